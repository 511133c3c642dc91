/*
 * Plain mutable bean with a getter and setter per field and no logic. Its note-level fields (note,
 * recordAddr, recordTime, createTime, realTime) have the same names and types as those on Note, so
 * values copy across field by field; the group-level fields and the two ints stay null or 0 when
 * not set.
 */
package com.jalreto.elearning.model;

/**
 * Holds one notes group (a course), or one note in it.
 */
public class MyNotes {
    private String id;//id
    private String name;//课程名称
    private String pic;//课程图片
    /**
     * Primitive int: an unset count reads 0, the same as an empty group.
     */
    private int count;//笔记数
    private String videoName;//视频名称
    /**
     * A String although it holds milliseconds; parse before arithmetic, e.g. "90000" becomes 90000
     * ms, which is 90 s into the video.
     */
    private String realTime;//视频时间（毫秒）
    /**
     * Kept apart from realTime; nothing here derives one from the other.
     */
    private int timePercent;//视频进度
    private String note;//笔记内容
    private String recordAddr;//录音地址
    private String recordTime;//录音时长
    private String createTime;//创建时间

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getRealTime() {
        return realTime;
    }

    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }

    public int getTimePercent() {
        return timePercent;
    }

    public void setTimePercent(int timePercent) {
        this.timePercent = timePercent;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRecordAddr() {
        return recordAddr;
    }

    public void setRecordAddr(String recordAddr) {
        this.recordAddr = recordAddr;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
