// Stand-in for TuSDK's RatioType: width / height of a camera view; type 2 is the square.
package org.lasque.tusdk.core.utils.image;

public class RatioType {

    /** 0 means no fixed ratio. */
    public static float ratio(int type) {
        return type == 2 ? 1f : 0f;
    }
}
