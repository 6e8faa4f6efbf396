/*
 * Holds one system notice: who caused it, its text, an integer object type, its creation time and
 * a new flag. It also holds several optional linked objects: an event, subject, user, label,
 * recommendation, timeline or page. Equality and hashing look only at notifier, description, type
 * and creation time. The linked objects and the new flag therefore never affect whether two
 * notices match in sets or maps.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.model.event.Subject;

import java.io.Serializable;

/**
 * Description：系统返回的不同类型的消息Bean
 */
public class SysNotify implements Serializable {

    private UserBasicProfile notifier;//thefriendShipObject
    private String notifyDescription;
    private int notifiedObjectType;//1、timeline | 3、topic | 14添加Label
    private String created;
    private Event event;
    private Subject subject;
    private UserBasicProfile user;
    private Label label;
    private RecommendGroup recommend;
    private Timeline timeline;
    private Page page;

    public UserBasicProfile getNotifier() {
        return notifier;
    }

    public void setNotifier(UserBasicProfile notifier) {
        this.notifier = notifier;
    }

    public String getNotifyDescription() {
        return notifyDescription;
    }

    public void setNotifyDescription(String notifyDescription) {
        this.notifyDescription = notifyDescription;
    }

    public int getNotifiedObjectType() {
        return notifiedObjectType;
    }

    public void setNotifiedObjectType(int notifiedObjectType) {
        this.notifiedObjectType = notifiedObjectType;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Declared after its accessors; it stays false until setIsNew is called.
     */
    private boolean isNew;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Subject getSubject() {
        return subject;
    }

    public void setSubject(Subject subject) {
        this.subject = subject;
    }

    public UserBasicProfile getUser() {
        return user;
    }

    public void setUser(UserBasicProfile user) {
        this.user = user;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public RecommendGroup getRecommend() {
        return recommend;
    }

    public void setRecommend(RecommendGroup recommend) {
        this.recommend = recommend;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Two notices are equal when notifier, description, object type and creation time all match.
     * Unset fields are equal only to unset fields, and objects of other types are never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SysNotify)) return false;
        // The notifier is compared through its own equals method, which UserBasicProfile itself
        // does not override.
        return same(notifier, ((SysNotify) o).getNotifier())
                && same(notifyDescription, ((SysNotify) o).getNotifyDescription())
                && notifiedObjectType == ((SysNotify) o).getNotifiedObjectType()
                && same(created, ((SysNotify) o).getCreated());
    }

    @Override
    public int hashCode() {
        // Hashes description, type and creation time but not notifier. These fields are a subset
        // of those equals checks, so equal notices always get equal hashes. Example: description
        // null, type 3 and created null give 31*(31*0+3)+0 = 93.
        int result = notifyDescription != null ? notifyDescription.hashCode() : 0;
        result = 31 * result + notifiedObjectType;
        result = 31 * result + (created != null ? created.hashCode() : 0);
        return result;
    }

    /**
     * Null-safe equality: two nulls match, a single null never matches, and otherwise the first
     * value's equals decides.
     */
    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
