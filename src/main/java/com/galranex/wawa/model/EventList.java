/*
 * Holds one page of events from the server, together with the category list and a paging value.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.event.Event;

import java.util.List;

/**
 * Description: 达人活动列表。
 */
public class EventList extends ServerResponse {

    private int nextID;
    private List<Event> eventList;
    private List<Category> categoryList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    //没有活动时为true
    public boolean isEmpty() {
        // Checks eventList alone, and a null list counts the same as an empty one. For example, no
        // events with three categories still returns true.
        return eventList == null || eventList.isEmpty();
    }
}
