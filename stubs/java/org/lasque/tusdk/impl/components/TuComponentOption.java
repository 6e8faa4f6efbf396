// Part of the TuSDK stand-in: what the component options share; fragment() makes the chosen class.
package org.lasque.tusdk.impl.components;

import org.lasque.tusdk.impl.activity.TuFragment;

public abstract class TuComponentOption<T extends TuFragment> {
    private Class<? extends T> componentClazz;
    private int rootViewLayoutId;

    protected TuComponentOption(Class<? extends T> componentClazz) {
        this.componentClazz = componentClazz;
    }

    public void setComponentClazz(Class<? extends T> componentClazz) {
        this.componentClazz = componentClazz;
    }

    /** Used only when the fragment sets no layout of its own. */
    public void setRootViewLayoutId(int rootViewLayoutId) {
        this.rootViewLayoutId = rootViewLayoutId;
    }

    public T fragment() {
        T fragment;
        try {
            fragment = componentClazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (fragment.getRootViewLayoutId() == 0) {
            fragment.setRootViewLayoutId(rootViewLayoutId);
        }
        return fragment;
    }
}
