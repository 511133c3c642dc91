/*
 * Plain holder pairing a course picture with its name; both fields start null, and the setters
 * store values unchanged.
 */
package com.jalreto.elearning.model;

/**
 * Holds one course a friend studies.
 */
public class FriendInfo {
    private String image;//课程图片
    private String className;//课程名称

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
