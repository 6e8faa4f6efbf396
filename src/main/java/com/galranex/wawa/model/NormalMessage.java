/*
 * Holds one page of Comment entries for the messages screen with its paging value; the list is
 * stored as given, not filtered or sorted.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 我的消息>>评论和赞的消息列表。
 */
public class NormalMessage extends ServerResponse {

    private int nextID;
    private List<Comment> commentsList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<Comment> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(List<Comment> commentsList) {
        this.commentsList = commentsList;
    }
}
