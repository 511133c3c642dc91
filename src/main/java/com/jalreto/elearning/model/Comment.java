/*
 * Plain holder for one comment: each of the five String fields starts null, and its setter stores
 * the value unchanged with no checks.
 */
package com.jalreto.elearning.model;

/**
 * Holds one comment or one reply to a comment.
 */
public class Comment {
    private String id;//评论id
    /**
     * Holds the commenter's picture value as given; this class does not build a full address from
     * it.
     */
    private String head;//评论人头像
    private String name;//评论人名称
    private String time;//评论时间
    private String content;//评论内容

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
