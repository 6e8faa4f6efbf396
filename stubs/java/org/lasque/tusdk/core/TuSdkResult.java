// Stand-in for TuSDK's TuSdkResult: the picture a camera or edit step hands on.
package org.lasque.tusdk.core;

import android.graphics.Bitmap;

public class TuSdkResult {
    public Bitmap image;
}
