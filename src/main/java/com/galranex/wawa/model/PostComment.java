/*
 * Carries a server reply to a comment update: the post's raw and formatted comment counts plus a
 * single Comment object, all with plain getters and setters.
 */
package com.galranex.wawa.model;

/**
 * Description： 服务器返回的更新评论结果
 */
public class PostComment extends ServerResponse {

    //当前动态的总评论数
    private int commentsCount;
    //已格式化的动态总评论数
    private String formattedCommentsCount;

    /**
     * One Comment object, not a list, despite the field name.
     */
    private Comment comments;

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

    public Comment getComments() {
        return comments;
    }

    public void setComments(Comment comments) {
        this.comments = comments;
    }
}
