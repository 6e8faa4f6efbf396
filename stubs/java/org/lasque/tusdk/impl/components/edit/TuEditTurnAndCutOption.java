// Stand-in for TuSDK's TuEditTurnAndCutOption: builds the turn-and-cut editor; the filter settings take no effect (no filters).
package org.lasque.tusdk.impl.components.edit;

import java.util.List;

import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.impl.components.TuComponentOption;

public class TuEditTurnAndCutOption extends TuComponentOption<TuEditTurnAndCutFragment> {
    private TuSdkSize cutSize;

    public TuEditTurnAndCutOption() {
        super(TuEditTurnAndCutFragment.class);
    }

    public void setCutSize(TuSdkSize cutSize) {
        this.cutSize = cutSize;
    }

    public void setEnableFilters(boolean enable) {
    }

    public void setEnableFiltersHistory(boolean enable) {
    }

    public void setDisplayFiltersSubtitles(boolean display) {
    }

    public void setFilterGroup(List<String> filterCodes) {
    }

    /** The editor writes no temporary files. */
    public void setAutoRemoveTemp(boolean remove) {
    }

    /** The editor shows its cut all along. */
    public void setShowResultPreview(boolean show) {
    }

    @Override
    public TuEditTurnAndCutFragment fragment() {
        TuEditTurnAndCutFragment fragment = super.fragment();
        fragment.cutSize = cutSize;
        return fragment;
    }
}
