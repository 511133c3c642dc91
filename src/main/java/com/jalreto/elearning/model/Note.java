/*
 * Plain mutable bean of six String fields with a getter and setter each and no logic; the same
 * names and types also appear on MyNotes, so a note read into either class carries the same
 * values.
 */
package com.jalreto.elearning.model;

/**
 * Holds one note on a video.
 */
public class Note {
    private String id;//笔记id
    private String note;//笔记内容
    private String recordAddr;//录音地址
    /**
     * Also held as text; this class fixes no unit for it.
     */
    private String recordTime;//录音时长
    private String createTime;//创建时间
    /**
     * Milliseconds held as text; parse before arithmetic, e.g. "1500" is 1.5 s.
     */
    private String realTime;//视频时间（毫秒）

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getRealTime() {
        return realTime;
    }

    public void setRealTime(String realTime) {
        this.realTime = realTime;
    }

}
