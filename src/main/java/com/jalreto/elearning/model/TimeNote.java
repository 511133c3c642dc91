package com.jalreto.elearning.model;

import java.io.Serializable;

/**
 * Holds one time mark of a video. Serializable, because the list travels in an Intent.
 */
public class TimeNote implements Serializable {
    private static final long serialVersionUID = 1L;
    private int time;//时间（秒）
    private String note;//内容

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
