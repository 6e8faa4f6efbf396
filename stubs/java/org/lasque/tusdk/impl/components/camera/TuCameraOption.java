// Stand-in for TuSDK's TuCameraOption: builds the camera fragment; the filter and look settings take no effect (no filters).
package org.lasque.tusdk.impl.components.camera;

import java.util.List;

import org.lasque.tusdk.impl.components.TuComponentOption;

public class TuCameraOption extends TuComponentOption<TuCameraFragment> {
    private boolean saveToAlbum;
    private boolean enableFilters;
    private float cameraViewRatio;

    public TuCameraOption() {
        super(TuCameraFragment.class);
    }

    public void setSaveToAlbum(boolean saveToAlbum) {
        this.saveToAlbum = saveToAlbum;
    }

    public void setEnableFilters(boolean enableFilters) {
        this.enableFilters = enableFilters;
    }

    public void setCameraViewRatio(float cameraViewRatio) {
        this.cameraViewRatio = cameraViewRatio;
    }

    public void setGroupFilterCellWidthDP(int dp) {
    }

    public void setFilterBarHeightDP(int dp) {
    }

    public void setFilterGroup(List<String> filterCodes) {
    }

    public void setAutoSelectGroupDefaultFilter(boolean select) {
    }

    public void setPreviewEffectScale(float scale) {
    }

    public void setRegionViewColor(int color) {
    }

    @Override
    public TuCameraFragment fragment() {
        TuCameraFragment fragment = super.fragment();
        fragment.saveToAlbum = saveToAlbum;
        fragment.enableFilters = enableFilters;
        fragment.cameraViewRatio = cameraViewRatio;
        return fragment;
    }
}
