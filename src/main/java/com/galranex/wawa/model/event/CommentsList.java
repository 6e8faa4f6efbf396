/*
 * Has the same shape as UserTimelineList but holds Comment items: a list plus nextID. As a
 * ServerResponse subtype, HttpSuccessDelegator can bind a successful response body to it.
 */
package com.galranex.wawa.model.event;

import com.galranex.wawa.model.Comment;
import com.galranex.wawa.model.ServerResponse;

import java.util.List;

/**
 * Description: 评论列表。
 */
public class CommentsList extends ServerResponse {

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
