package com.jalreto.elearning.model;

/**
 * Holds the detail of one news item.
 */
public class News2 {
    /**
     * "url": content is a URL; "content": content is HTML.
     */
    private String type;//类型
    private String title;//标题
    private String time;//发布时间
    private String content;//内容

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
