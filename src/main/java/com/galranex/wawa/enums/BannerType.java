/*
 * Banner kinds, each carrying an int code equal to its declaration position.
 */
package com.galranex.wawa.enums;

public enum BannerType {
    NO_ACTION(0),
    TALENT_INTERVIEW(1),
    IMAGE_SHOW(2),
    EDITOR_PAGE(3),
    TOPIC_PAGE(4);

    private int val;

    private BannerType(int val) {
        this.val = val;
    }

    /**
     * Indexes values() directly, which matches because each code equals its ordinal; any index
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static BannerType valueOf(int i) {
        return BannerType.values()[i];
    }

    public int getValue() {
        return val;
    }
}
