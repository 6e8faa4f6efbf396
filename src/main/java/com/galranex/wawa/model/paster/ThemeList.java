/*
 * Response carrying a list of PasterTheme entries, their category lists and a nextID string. Like
 * ElementList, it overrides the success accessors to use its own private field instead of any
 * state in ServerResponse.
 */
package com.galranex.wawa.model.paster;

import com.galranex.wawa.model.ServerResponse;

import java.util.List;

public class ThemeList extends ServerResponse {
    private boolean success;
    private String nextID;
    private List<PasterCategoryList> categoryList;

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<PasterTheme> getThemeList() {
        return themeList;
    }

    public void setThemeList(List<PasterTheme> themeList) {
        this.themeList = themeList;
    }

    public List<PasterCategoryList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<PasterCategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

    /**
     * Declared after its accessors, which Java allows for instance fields; it stays null until
     * setThemeList is called.
     */
    private List<PasterTheme> themeList;


}
