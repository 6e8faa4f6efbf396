// Stand-in for TuSDK's ActivityAnimType: the animations of an activity change.
package org.lasque.tusdk.core.type;

public interface ActivityAnimType {

    int getEnterAnim();

    int getExitAnim();
}
