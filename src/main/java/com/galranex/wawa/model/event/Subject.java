/*
 * An Event subtype whose identity is subjectID alone. Equality and hashing ignore name, the
 * favorite flag and every inherited Event field.
 */
package com.galranex.wawa.model.event;

/**
 * Description: 潮流单品。
 */
public class Subject extends Event {

    private int subjectID;
    private String name;
    private boolean isFavorited;

    /**
     * Every Subject built with this constructor carries type 2 from the start, before any setter
     * runs.
     */
    public Subject() {
        setType(2);
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    /**
     * Subjects carry no eventID, so two subjects are equal when their subjectIDs match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Subject && subjectID == ((Subject) o).getSubjectID();
    }

    /**
     * Returns subjectID itself, so equal subjects share a hash, as hash-based sets and maps
     * require.
     */
    @Override
    public int hashCode() {
        return subjectID;
    }
}
