/*
 * Plain mutable bean of five String fields, each with a getter and setter that pass the value
 * through unchecked; a field never set reads null.
 */
package com.jalreto.elearning.model;

/**
 * Holds one exam or practice the user has taken.
 */
public class MyCheckout {
    private String id;//考试id
    private String deptName;//试卷得分
    /**
     * Level and score are both plain text, and nothing here ties the level to the score, so each
     * must be set on its own.
     */
    private String testLevel;//成绩等级
    private String state;//类型
    private String userName;//名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTestLevel() {
        return testLevel;
    }

    public void setTestLevel(String testLevel) {
        this.testLevel = testLevel;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
