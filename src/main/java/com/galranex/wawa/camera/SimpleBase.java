/*
 * Abstract base for a demo entry that carries the group id used to file it under a matching
 * SimpleGroup header and a title string resource, with showSimple opening it from an activity.
 */
package com.galranex.wawa.camera;

import android.app.Activity;

import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

/**
 * 快速开发基类
 *
 */
public abstract class SimpleBase {

    public int groupId;
    public int titleResId;
    public TuSdkHelperComponent componentHelper;


    public SimpleBase(int groupId, int titleResId){
        this.groupId = groupId;
        this.titleResId = titleResId;
    }

    /**
     * 显示范例
     * @param activity
     */
    public abstract void showSimple(Activity activity);


}
