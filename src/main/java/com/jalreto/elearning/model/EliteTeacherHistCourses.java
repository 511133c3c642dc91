package com.jalreto.elearning.model;

import java.util.List;

/**
 * Holds one category of a teacher's courses. Built by hand, not from JSON.
 */
public class EliteTeacherHistCourses {
    private String name;//分类名称
    private List<Course> courseList;//课程列表
    private int number;//课程数

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<Course> courseList) {
        this.courseList = courseList;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

}
