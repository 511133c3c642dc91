/*
 * Plain holder for one live broadcast. Each field starts null and its setter stores the given
 * String unchanged, with no parsing or checks, so the time format and any link between cid,
 * resourseId and url depend on whoever fills it.
 */
package com.jalreto.elearning.model;

/**
 * Holds one live broadcast. Times are text in "yyyy-MM-dd HH:mm:ss".
 */
public class BroadCast {
    private String id;//直播id
    private String name;//直播名称
    private String desc;//直播简介
    private String img;//图片地址
    private String startTime;//开始时间
    private String endTime;//结束时间
    /**
     * Stored as text like the other two times; this class compares none of them, so any parsing or
     * ordering happens in callers.
     */
    private String serverTime;//服务器时间
    /**
     * Ids are Strings here, not numbers, so no numeric conversion happens on set or get.
     */
    private String cid;//课程id
    private String resourseId;//资源id
    private String url;//直播地址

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getResourseId() {
        return resourseId;
    }

    public void setResourseId(String resourseId) {
        this.resourseId = resourseId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
