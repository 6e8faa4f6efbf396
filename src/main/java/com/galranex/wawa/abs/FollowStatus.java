/*
 * Integer codes for a follow relation: self, not yet known, followed, unfollowed.
 */
package com.galranex.wawa.abs;

public interface FollowStatus {

    public static final int MYSELF=-1;//自己
    public static final int UNKNOWN=-2;//还没获取到

    public static final int FOLLOWED =1;//已关注
    public static final int UNFOLLOWED =0;//未关注

}
