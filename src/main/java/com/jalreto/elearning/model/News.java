/*
 * Plain mutable bean of three Strings and one Date, each with a getter and setter and no logic.
 */
package com.jalreto.elearning.model;

import java.util.Date;

/**
 * Holds one news item.
 */
public class News {
    private String title;//标题
    private String url;//链接地址
    private String content;//内容
    /**
     * Date is mutable and the accessors pass the same object in and out, so changing the Date a
     * caller holds also changes this item's time.
     */
    private Date newsTime;//发布时间

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getNewsTime() {
        return newsTime;
    }

    public void setNewsTime(Date newsTime) {
        this.newsTime = newsTime;
    }

}
