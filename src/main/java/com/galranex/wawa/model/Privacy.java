/*
 * Carries a server reply holding a single integer privacy level.
 */
package com.galranex.wawa.model;

public class Privacy extends ServerResponse {
    private int privacyLevel;

    public int getPrivacyLevel() {
        return privacyLevel;
    }

    public void setPrivacyLevel(int privacyLevel) {
        this.privacyLevel = privacyLevel;
    }
}
