// Stand-in for TuSDK's TuAlbumComponentOption: the options of the album list and the photo list.
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.components.album.TuAlbumListOption;
import org.lasque.tusdk.impl.components.album.TuPhotoListOption;

public class TuAlbumComponentOption {
    private final TuAlbumListOption albumListOption = new TuAlbumListOption();
    private final TuPhotoListOption photoListOption = new TuPhotoListOption();

    public TuAlbumListOption albumListOption() {
        return albumListOption;
    }

    public TuPhotoListOption photoListOption() {
        return photoListOption;
    }
}
