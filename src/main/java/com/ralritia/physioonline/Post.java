/*
 * Serializable data object for one post. It carries the author's id, name, picture and speciality,
 * plus the post's own id, title, content, four picture slots, date, category and comment count.
 * Each field has a plain getter and setter. Being Serializable lets a Post be put into a Bundle or
 * Intent extra.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

public class Post implements Serializable {


    /**
     * The author id is an int, while the post id and comment count are Strings and are stored
     * exactly as set.
     */
    int postById;
    String postByName,postByPic,postBySpeciality,postCommentCount;
    String postId,postTitle,postContent,postPicA,postPicB,postPicC,postPicD,postDate,post_category;

    /**
     * postById starts at -1 and every String field starts as "", so each getter returns a non-null
     * value before any setter runs.
     */
    public Post() {

        postById=-1;
        postByName="";
        postByPic="";
        postBySpeciality="";
        postId="";
        postTitle="";
        postContent="";
        postPicA="";
        postPicB="";
        postPicC="";
        postPicD="";
        postDate="";
        post_category="";
        postCommentCount="";

    }

    public String getPostCommentCount() {
        return postCommentCount;
    }

    public void setPostCommentCount(String newPostCommentCount) {
        postCommentCount = newPostCommentCount;
    }

    public String getPostBySpeciality() {
        return postBySpeciality;
    }

    public void setPostBySpeciality(String newPostBySpeciality) {
        postBySpeciality = newPostBySpeciality;
    }

    public int getPostById() {
        return postById;
    }

    public void setPostById(int newPostById) {
        postById = newPostById;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String newPostId) {
        postId = newPostId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String newPostTitle) {
        postTitle = newPostTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String newPostContent) {
        postContent = newPostContent;
    }

    public String getPostPicA() {
        return postPicA;
    }

    public void setPostPicA(String newPostPicA) {
        postPicA = newPostPicA;
    }

    public String getPostPicB() {
        return postPicB;
    }

    public void setPostPicB(String newPostPicB) {
        postPicB = newPostPicB;
    }

    public String getPostPicC() {
        return postPicC;
    }

    public void setPostPicC(String newPostPicC) {
        postPicC = newPostPicC;
    }

    public String getPostPicD() {
        return postPicD;
    }

    public void setPostPicD(String newPostPicD) {
        postPicD = newPostPicD;
    }

    public String getPostByName() {
        return postByName;
    }

    public void setPostByName(String newPostByName) {
        postByName = newPostByName;
    }

    public String getPostByPic() {
        return postByPic;
    }

    public void setPostByPic(String newPostByPic) {
        postByPic = newPostByPic;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String newPostDate) {
        postDate = newPostDate;
    }

    public String getPost_category() {
        return post_category;
    }

    public void setPost_category(String newPost_category) {
        post_category = newPost_category;
    }
}
