/*
 * Plain serializable record of one chat message or discussion comment. The screens fill it from
 * server JSON, and ChatDataAdapter and CommentsDataAdapter read it. Every field has a default, so
 * a record built from partial data shows empty text rather than null.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

public class Comment implements Serializable {

    String commentId = "";
    String commentContent = "";
    String commentByName = "";
    String commentByPic = "";
    String commentDate = "";
    String commentBYSpecialty = "";
    /**
     * 0 means a text message; the adapters treat 1 as a file whose URL is held in commentContent.
     */
    int commentType = 0;
    /**
     * Stays -1 until set. ChatFragment compares it with the signed-in user's id to pick the sender
     * name.
     */
    int commentByID = -1;

    public Comment() {
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String newCommentId) {
        commentId = newCommentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String newCommentContent) {
        commentContent = newCommentContent;
    }

    public String getCommentByName() {
        return commentByName;
    }

    public void setCommentByName(String newCommentByName) {
        commentByName = newCommentByName;
    }

    public String getCommentByPic() {
        return commentByPic;
    }

    public void setCommentByPic(String newCommentByPic) {
        commentByPic = newCommentByPic;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String newCommentDate) {
        commentDate = newCommentDate;
    }

    public String getCommentBYSpecialty() {
        return commentBYSpecialty;
    }

    public void setCommentBYSpecialty(String newCommentBYSpecialty) {
        commentBYSpecialty = newCommentBYSpecialty;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int newCommentType) {
        commentType = newCommentType;
    }

    public int getCommentByID() {
        return commentByID;
    }

    public void setCommentByID(int newCommentByID) {
        commentByID = newCommentByID;
    }
}
