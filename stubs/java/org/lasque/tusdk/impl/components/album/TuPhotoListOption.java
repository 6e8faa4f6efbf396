// Stand-in for TuSDK's TuPhotoListOption: builds the photo list fragment.
package org.lasque.tusdk.impl.components.album;

import org.lasque.tusdk.impl.components.TuComponentOption;

public class TuPhotoListOption extends TuComponentOption<TuPhotoListFragment> {

    public TuPhotoListOption() {
        super(TuPhotoListFragment.class);
    }

    /** The stand-in's grid has no header. */
    public void setHeaderLayoutId(int headerLayoutId) {
    }
}
