// Stand-in for TuSDK's TuAlbumListOption: builds the album list fragment.
package org.lasque.tusdk.impl.components.album;

import org.lasque.tusdk.impl.components.TuComponentOption;

public class TuAlbumListOption extends TuComponentOption<TuAlbumListFragment> {

    public TuAlbumListOption() {
        super(TuAlbumListFragment.class);
    }

    /** The stand-in never skips to a photo list by itself. */
    public void setDisableAutoSkipToPhotoList(boolean disable) {
    }

    /** The stand-in's rows are plain text rows. */
    public void setCellLayoutId(int cellLayoutId) {
    }
}
