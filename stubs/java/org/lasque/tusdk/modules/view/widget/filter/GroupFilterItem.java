// Stand-in for TuSDK's GroupFilterItem: an item of the filter bar (the stand-in has no filters, so none is made).
package org.lasque.tusdk.modules.view.widget.filter;

public class GroupFilterItem {

    public enum GroupFilterItemType {
        TypeFilter
    }

    public GroupFilterItemType type;
    private String filterCode;

    public String getFilterCode() {
        return filterCode;
    }
}
