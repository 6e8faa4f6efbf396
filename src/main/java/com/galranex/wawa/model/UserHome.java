/*
 * Holds a user's home page data as a tree of plain holders: the top level keeps basic profile
 * details, a set of counters and a content section, and the content section in turn keeps one
 * timeline entry and one favorite gift. Every class here only stores what its setters receive and
 * returns it unchanged from its getters, with no validation, copying or defaults, so any part that
 * is not set stays null, zero or false. Status handling comes from ServerResponse, which this
 * class extends. The nested types are static, so each can be built and filled on its own before
 * being attached.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.paster.PasterGifElement;

import java.util.List;

public class UserHome extends ServerResponse{

    /**
     * Starts null, like numbers and contentInfo, so code reading the tree must null-check each
     * level, for example checking getContentInfo() before calling getTimeline() on it and reaching
     * gifPasterList.
     */
    private BasicInfo basicInfo;
    private Numbers numbers;
    /**
     * contentInfo bundles the timeline and the favorite gift, which adds a second level of nesting
     * that basicInfo and numbers do not have.
     */
    private ContentInfo contentInfo;

    /**
     * Only links one Timeline and one FavoriteGift and has no logic of its own, so either may be
     * null independently of the other.
     */
    public static class ContentInfo {
        private Timeline timeline;
        private FavoriteGift favoriteGift;

        public FavoriteGift getFavoriteGift() {
            return favoriteGift;
        }

        public void setFavoriteGift(FavoriteGift favoriteGift) {
            this.favoriteGift = favoriteGift;
        }

        public Timeline getTimeline() {
            return timeline;
        }

        public void setTimeline(Timeline timeline) {
            this.timeline = timeline;
        }
    }

    /**
     * Describes the favorite gift shown on the home page, with its link, several image URLs,
     * favorite state and subject data, each kept exactly as set.
     */
    public static class FavoriteGift {
        private String destinationLink;
        private String imgURL;
        private boolean isFavorited;
        private String name;
        private ShareInfo shareInfo;
        private boolean subjectDisabled;
        /**
         * subjectID and subjectType are plain ints with no checks, so 0 can mean either a real
         * value or that the setter was never called.
         */
        private int subjectID;
        private int subjectType;
        /**
         * The three width-named URLs are independent of imgURL: nothing here derives one from
         * another, so each must be set separately, and any of them may be null while the others
         * are filled.
         */
        private String w1242ImgURL;
        private String w640ImgURL;
        private String w750ImgURl;

        public String getDestinationLink() {
            return destinationLink;
        }

        public void setDestinationLink(String destinationLink) {
            this.destinationLink = destinationLink;
        }

        public String getImgURL() {
            return imgURL;
        }

        public void setImgURL(String imgURL) {
            this.imgURL = imgURL;
        }

        /**
         * The getter is isFavorited while the setter is setIsFavorited, so code that pairs
         * accessors by name must use these exact forms; the same pattern holds for isRecommended,
         * isOfficial and isCore below.
         */
        public boolean isFavorited() {
            return isFavorited;
        }

        public void setIsFavorited(boolean isFavorited) {
            this.isFavorited = isFavorited;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ShareInfo getShareInfo() {
            return shareInfo;
        }

        public void setShareInfo(ShareInfo shareInfo) {
            this.shareInfo = shareInfo;
        }

        public boolean isSubjectDisabled() {
            return subjectDisabled;
        }

        public void setSubjectDisabled(boolean subjectDisabled) {
            this.subjectDisabled = subjectDisabled;
        }

        public int getSubjectID() {
            return subjectID;
        }

        public void setSubjectID(int subjectID) {
            this.subjectID = subjectID;
        }

        public int getSubjectType() {
            return subjectType;
        }

        public void setSubjectType(int subjectType) {
            this.subjectType = subjectType;
        }

        public String getW1242ImgURL() {
            return w1242ImgURL;
        }

        public void setW1242ImgURL(String w1242ImgURL) {
            this.w1242ImgURL = w1242ImgURL;
        }

        public String getW640ImgURL() {
            return w640ImgURL;
        }

        public void setW640ImgURL(String w640ImgURL) {
            this.w640ImgURL = w640ImgURL;
        }

        public String getW750ImgURl() {
            return w750ImgURl;
        }

        public void setW750ImgURl(String w750ImgURl) {
            this.w750ImgURl = w750ImgURl;
        }
    }

    /**
     * Inside UserHome this empty nested class, not com.galranex.wawa.model.event.ShareInfo, is
     * the type of FavoriteGift.shareInfo. It carries no fields, so no share data can be read from
     * it.
     */
    public static class ShareInfo{}

    /**
     * Describes one timeline entry: when it was created, its image and thumbnail URLs, whether it
     * is recommended, its own ID and its owner's ID, and the GIF pasters placed on it.
     */
    public static class Timeline {
        /**
         * Kept as a String and never parsed here, so any date format handling belongs to the code
         * that reads it.
         */
        private String created;
        private String imgURL;
        private String thumbnailURL;
        private boolean isRecommended;
        private int timelineID;
        private int userID;

        /**
         * Holds PasterGifElement items, which add nothing to PasterBasicElement, so each one
         * carries an ID, an image URL, two flags and a Frame.
         */
        private List<PasterGifElement> gifPasterList;

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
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

        public boolean isRecommended() {
            return isRecommended;
        }

        public void setIsRecommended(boolean isRecommended) {
            this.isRecommended = isRecommended;
        }

        public int getTimelineID() {
            return timelineID;
        }

        public void setTimelineID(int timelineID) {
            this.timelineID = timelineID;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        /**
         * Returns the same list object that was passed to the setter, so changes a caller makes to
         * it are seen by every other holder of this Timeline.
         */
        public List<PasterGifElement> getGifPasterList() {
            return gifPasterList;
        }

        public void setGifPasterList(List<PasterGifElement> gifPasterList) {
            this.gifPasterList = gifPasterList;
        }
    }

    /**
     * Profile details of the user: blocked state, description, followed value, role flags, profile
     * image, ID, level and name.
     */
    public static class BasicInfo {
        private boolean blocked;
        private String desc;
        /**
         * followed is an int rather than a boolean, unlike the other flags here, and this class
         * attaches no meaning to its values.
         */
        private int followed;
        private boolean isCore;
        private boolean isOfficial;
        private String profileImgURL;
        /**
         * This userID is separate from Timeline.userID, and nothing here checks that the two
         * match.
         */
        private int userID;
        private int userLevel;
        private String userName;

        public boolean isBlocked() {
            return blocked;
        }

        public void setBlocked(boolean blocked) {
            this.blocked = blocked;
        }

        public boolean isOfficial() {
            return isOfficial;
        }

        public void setIsOfficial(boolean isOfficial) {
            this.isOfficial = isOfficial;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getProfileImgURL() {
            return profileImgURL;
        }

        public void setProfileImgURL(String profileImgURL) {
            this.profileImgURL = profileImgURL;
        }

        public int getFollowed() {
            return followed;
        }

        public void setFollowed(int followed) {
            this.followed = followed;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        public boolean isCore() {
            return isCore;
        }

        public void setIsCore(boolean isCore) {
            this.isCore = isCore;
        }
    }

    /**
     * Every counter here is a String, so callers that need arithmetic must parse it themselves and
     * handle null or non-numeric text; for example, a followerCount of "12" must go through
     * Integer.parseInt before it can be compared with a number.
     */
    public static class Numbers {
        private String directMessageCount;
        private String editorRecommendedCount;
        private String favoriteActivityCount;
        private String favoriteGiftCount;
        private String favoriteBookCount;
        private String followerCount;
        private String followingCount;
        private String friendRecommendedActivityCount;
        private String friendRecommendedBookCount;
        private String likedCount;
        private String reservedAcitivityCount;
        private String timelineCount;
        private String subjectCount;

        public String getFavoriteGiftCount() {
            return favoriteGiftCount;
        }

        public void setFavoriteGiftCount(String favoriteGiftCount) {
            this.favoriteGiftCount = favoriteGiftCount;
        }

        public String getDirectMessageCount() {
            return directMessageCount;
        }

        public void setDirectMessageCount(String directMessageCount) {
            this.directMessageCount = directMessageCount;
        }

        public String getFavoriteActivityCount() {
            return favoriteActivityCount;
        }

        public void setFavoriteActivityCount(String favoriteActivityCount) {
            this.favoriteActivityCount = favoriteActivityCount;
        }

        public String getFavoriteBookCount() {
            return favoriteBookCount;
        }

        public void setFavoriteBookCount(String favoriteBookCount) {
            this.favoriteBookCount = favoriteBookCount;
        }

        public String getFollowerCount() {
            return followerCount;
        }

        public void setFollowerCount(String followerCount) {
            this.followerCount = followerCount;
        }

        public String getFollowingCount() {
            return followingCount;
        }

        public void setFollowingCount(String followingCount) {
            this.followingCount = followingCount;
        }

        public String getLikedCount() {
            return likedCount;
        }

        public void setLikedCount(String likedCount) {
            this.likedCount = likedCount;
        }

        public String getEditorRecommendedCount() {
            return editorRecommendedCount;
        }

        public void setEditorRecommendedCount(String editorRecommendedCount) {
            this.editorRecommendedCount = editorRecommendedCount;
        }

        public String getTimelineCount() {
            return timelineCount;
        }

        public void setTimelineCount(String timelineCount) {
            this.timelineCount = timelineCount;
        }

        public String getReservedAcitivityCount() {
            return reservedAcitivityCount;
        }

        public void setReservedAcitivityCount(String reservedAcitivityCount) {
            this.reservedAcitivityCount = reservedAcitivityCount;
        }

        public String getFriendRecommendedBookCount() {
            return friendRecommendedBookCount;
        }

        public void setFriendRecommendedBookCount(String friendRecommendedBookCount) {
            this.friendRecommendedBookCount = friendRecommendedBookCount;
        }

        public String getFriendRecommendedActivityCount() {
            return friendRecommendedActivityCount;
        }

        public void setFriendRecommendedActivityCount(String friendRecommendedActivityCount) {
            this.friendRecommendedActivityCount = friendRecommendedActivityCount;
        }

        public String getSubjectCount() {
            return subjectCount;
        }

        public void setSubjectCount(String subjectCount) {
            this.subjectCount = subjectCount;
        }
    }

    /**
     * The three top-level getters return whatever was last set, or null if nothing was, and never
     * build a section on demand.
     */
    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public void setBasicInfo(BasicInfo basicInfo) {
        this.basicInfo = basicInfo;
    }

    public Numbers getNumbers() {
        return numbers;
    }

    public void setNumbers(Numbers numbers) {
        this.numbers = numbers;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(ContentInfo contentInfo) {
        this.contentInfo = contentInfo;
    }
}
