// Stand-in for TuSDK's filter bar: TuSDK's filters are licensed assets, so the bar stays empty.
package org.lasque.tusdk.impl.components.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;

public class TuNormalFilterView extends FrameLayout {

    public interface TuNormalFilterViewDelegate {
        boolean onTuNormalFilterViewSelected(TuNormalFilterView view, GroupFilterItem item);
    }

    public TuNormalFilterView(Context context) {
        super(context);
    }

    public TuNormalFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getGroupFilterBar() {
        return this;
    }

    /** No filter can be selected, so the delegate is never asked. */
    public void setDelegate(TuNormalFilterViewDelegate delegate) {
    }

    public void toggleBarShowState() {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setDefaultShowState(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void loadFilters() {
    }
}
