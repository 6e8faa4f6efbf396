// Stand-in for TuSDK's ImageSqlInfo: one MediaStore image.
package org.lasque.tusdk.core.utils.sqllite;

public class ImageSqlInfo {
    public long id;
    public String path;
    /** Degrees clockwise the picture must be turned to stand upright. */
    public int orientation;
}
