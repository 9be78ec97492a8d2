/*
 * Holds one news item as five strings (id, title, content, picture URL and date) with plain
 * getters and setters. It is Serializable so that it can travel in a Bundle, as NewsFragment reads
 * it, and every field starts as an empty string rather than null.
 */
package com.ralritia.physioonline;

import java.io.Serializable;

public class News implements Serializable {

    /**
     * The fields default to "", so the getters return null only if null was passed to a setter.
     */
    String newsContent = "";
    String newsDate = "";
    String newsId = "";
    String newsPic = "";
    String newsTitle = "";

    public News() {

    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String id) {
        this.newsId = id;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String title) {
        this.newsTitle = title;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public void setNewsContent( String content) {
        this.newsContent = content;
    }

    public String getNewsPic() {
        return newsPic;
    }

    public void setNewsPic(String pic) {
        this.newsPic = pic;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String date) {
        this.newsDate = date;
    }

}
