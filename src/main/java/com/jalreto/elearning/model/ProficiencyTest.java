/*
 * Plain mutable bean of five String fields, each with a getter and setter and no logic; unset
 * fields read null.
 */
package com.jalreto.elearning.model;

/**
 * Holds one exam or practice paper.
 */
public class ProficiencyTest {
    private String id;//发布id
    private String name;//试卷名称
    private String department;//部门
    /**
     * Date and duration are both free text; nothing here fixes their format or unit, so parse them
     * where they are compared.
     */
    private String date;//考试日期
    private String time;//考试时长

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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
