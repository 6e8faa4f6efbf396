/*
 * Holds one posted image and everything shown around it. That covers the owner profile, image and
 * thumbnail URLs, description, raw and formatted like, comment and share counts, labels, animated
 * paster elements, the users who liked it, and share data. equals and hashCode depend only on
 * timelineID, so lists and sets match a refreshed copy to its stale one.
 * RecommendGroup.initRecommendIndex writes recommendIndex. The owner getters fall back to null or
 * 0 when owner is null.
 */
package com.galranex.wawa.model;

import android.text.TextUtils;

import com.galranex.wawa.model.event.ShareInfo;
import com.galranex.wawa.model.paster.PasterGifElement;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 一条晒图(时间线)实体。
 */
public class Timeline implements Serializable {

    /**
     * Kept as a String; getTimelineIntID parses it when an int is needed.
     */
    private String timelineID;
    //本地缓存来源，见TTimeLine.SOURCE_*
    private int source;
    //缓存时所属的推荐组ID或话题ID
    private String relativeID;
    // 仅有 timelineID 时(消息列表打开详情)为空资料，详情页刷新后替换
    private UserBasicProfile owner = new UserBasicProfile();
    private String imgURL;
    private String thumbnailURL;
    private String created;
    private String description;
    private boolean liked;
    /**
     * A long, while commentsCount and sharedCount are ints. Each formatted string is stored
     * separately and not recomputed, so code that changes likedCount must also set
     * formattedLikedCount.
     */
    private long likedCount;
    private String formattedLikedCount;
    private int commentsCount;
    private String formattedCommentsCount;
    private int sharedCount;
    private String formattedSharedCount;
    private boolean isRecommended;
    /**
     * Plain int that nothing in this class reads.
     */
    private int headerId;
    private int recommendIndex;
    private List<Label> labelList;
    private List<PasterGifElement> gifPasterList;
    private List<UserBasicProfile> likeList;
    private ShareInfo shareInfo;

    public String getTimelineID() {
        return timelineID;
    }

    public void setTimelineID(String timelineID) {
        this.timelineID = timelineID;
    }

    public int getTimelineIntID() {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric id. For example,
        // "123" gives 123 but "abc" fails, so call this only once timelineID holds digits.
        return Integer.parseInt(timelineID);
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getRelativeID() {
        return relativeID;
    }

    public void setRelativeID(String relativeID) {
        this.relativeID = relativeID;
    }

    public UserBasicProfile getOwner() {
        return owner;
    }

    public void setOwner(UserBasicProfile owner) {
        this.owner = owner;
    }

    public String getUserName() {
        // owner starts as an empty profile, so these getters return its defaults; the null checks
        // only matter after setOwner(null).
        return owner == null ? null : owner.getUserName();
    }

    public String getProfileImgURL() {
        return owner == null ? null : owner.getProfileImgURL();
    }

    public int getUserLevel() {
        // Falls back to 0 when owner is null, the same as an int field's default.
        return owner == null ? 0 : owner.getUserLevel();
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(long likedCount) {
        this.likedCount = likedCount;
    }

    public String getFormattedLikedCount() {
        return formattedLikedCount;
    }

    public void setFormattedLikedCount(String formattedLikedCount) {
        this.formattedLikedCount = formattedLikedCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public String getFormattedCommentsCount() {
        return formattedCommentsCount;
    }

    public void setFormattedCommentsCount(String formattedCommentsCount) {
        this.formattedCommentsCount = formattedCommentsCount;
    }

    public int getSharedCount() {
        return sharedCount;
    }

    public void setSharedCount(int sharedCount) {
        this.sharedCount = sharedCount;
    }

    public String getFormattedSharedCount() {
        return formattedSharedCount;
    }

    public void setFormattedSharedCount(String formattedSharedCount) {
        this.formattedSharedCount = formattedSharedCount;
    }

    public boolean isRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getRecommendIndex() {
        return recommendIndex;
    }

    public void setRecommendIndex(int recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public List<PasterGifElement> getGifPasterList() {
        return gifPasterList;
    }

    public void setGifPasterList(List<PasterGifElement> gifPasterList) {
        this.gifPasterList = gifPasterList;
    }

    /**
     * The screens read this list as List<UserBasicProfile>, the older fragment copies as
     * List<FriendInfo>; the list itself is shared, not copied.
     */
    @SuppressWarnings("unchecked")
    public <U extends UserBasicProfile> List<U> getLikeList() {
        // The cast is unchecked and the caller picks U, so an element that is not a U fails with
        // ClassCastException only when it is read, not here.
        return (List<U>) likeList;
    }

    @SuppressWarnings("unchecked")
    public void setLikeList(List<? extends UserBasicProfile> likeList) {
        // Stores the given list itself, so an add through either reference shows in both; null is
        // stored as null.
        this.likeList = (List<UserBasicProfile>) likeList;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Two timelines are equal when their timelineIDs match.
     */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two timelines without ids compare
        // equal. A null or non-Timeline argument gives false through instanceof.
        return o instanceof Timeline && TextUtils.equals(timelineID, ((Timeline) o).getTimelineID());
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and a null id hashes to 0, as the null-id
        // equal case requires.
        return timelineID == null ? 0 : timelineID.hashCode();
    }
}
