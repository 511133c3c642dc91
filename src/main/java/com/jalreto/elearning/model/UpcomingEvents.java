/*
 * Plain mutable bean of nine Strings and two ints, each with a getter and setter and no logic.
 * Every field is a String or int, both of which Java serialization handles, so the whole object
 * can be written and read back.
 */
package com.jalreto.elearning.model;

import java.io.Serializable;

/**
 * Holds one upcoming event. Serializable, because it travels in a Bundle.
 */
public class UpcomingEvents implements Serializable {
    /**
     * Declared so Java serialization uses this fixed value instead of computing one from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;
    private String id;//活动id
    private String name;//活动名称
    private String teacherName;//讲师名称
    private String place;//活动地点
    /**
     * Start and end are text; nothing here checks that the end comes after the start.
     */
    private String startTime;//开始时间
    private String lastTime;//结束时间
    private String pic;//图片地址
    private String desce;//活动介绍
    /**
     * "overdate" or "nooverdate".
     */
    private String isoutdate;//是否过期
    private int totalNum;//总名额
    /**
     * Stored counts only: places left are worked out by the reader, e.g. 30 total with 12 signed
     * up leaves 18, and nothing here keeps careentNum at or below totalNum.
     */
    private int careentNum;//已报名人数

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

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDesce() {
        return desce;
    }

    public void setDesce(String desce) {
        this.desce = desce;
    }

    public String getIsoutdate() {
        return isoutdate;
    }

    public void setIsoutdate(String isoutdate) {
        this.isoutdate = isoutdate;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getCareentNum() {
        return careentNum;
    }

    public void setCareentNum(int careentNum) {
        this.careentNum = careentNum;
    }

}
