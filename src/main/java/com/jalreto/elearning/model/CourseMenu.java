package com.jalreto.elearning.model;

/**
 * Holds one entry of the course menu or one download task row. Built by hand, not from JSON.
 */
public class CourseMenu {
    private String id;//id
    private String name;//名称
    private String content;//内容
    /**
     * One of "ios", "menu", "xmsx", "openclass".
     */
    private String type;//类型
    private String parentId;//父id
    /**
     * 1 未添加, 2 已暂停, 3 下载中, 8 下载完成.
     */
    private int stat;//下载状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

}
