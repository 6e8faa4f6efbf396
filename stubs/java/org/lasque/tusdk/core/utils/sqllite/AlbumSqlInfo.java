// Stand-in for TuSDK's AlbumSqlInfo: one MediaStore image bucket.
package org.lasque.tusdk.core.utils.sqllite;

public class AlbumSqlInfo {
    public long id;
    public String title;
    public int total;

    /** The album list's row text. */
    @Override
    public String toString() {
        return title + " (" + total + ")";
    }
}
