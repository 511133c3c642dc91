/*
 * Plain mutable bean of four Strings and one int, each with a getter and setter and no logic.
 */
package com.jalreto.elearning.model;

/**
 * Holds one open class.
 */
public class OpenClassInfo {
    private String id;//开班id
    private String className;//班级名称
    /**
     * Text, not a date type; compare or sort only after parsing.
     */
    private String startTime;//开班时间
    private String image;//图片地址
    /**
     * Primitive int, so a class whose count was never set reads 0, the same as one nobody has
     * joined.
     */
    private int signupPeople;//报名人数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSignupPeople() {
        return signupPeople;
    }

    public void setSignupPeople(int signupPeople) {
        this.signupPeople = signupPeople;
    }

}
