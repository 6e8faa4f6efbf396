// Stand-in for TuSDK's TuAnimType: push slides a screen in, pop slides it out.
package org.lasque.tusdk.impl;

import org.lasque.tusdk.core.type.ActivityAnimType;

public enum TuAnimType implements ActivityAnimType {
    push(android.R.anim.slide_in_left, android.R.anim.fade_out),
    pop(android.R.anim.fade_in, android.R.anim.slide_out_right);

    private final int enterAnim;
    private final int exitAnim;

    TuAnimType(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    @Override
    public int getEnterAnim() {
        return enterAnim;
    }

    @Override
    public int getExitAnim() {
        return exitAnim;
    }
}
