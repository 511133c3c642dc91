/*
 * Plain mutable bean of six String fields, each with a getter and setter and no logic; unset
 * fields read null.
 */
package com.jalreto.elearning.model;

/**
 * Holds one teacher.
 */
public class Teacher {
    private String id;//教师id
    /**
     * Lowercase n, with accessors getDeptname and setDeptname; MyCheckout spells it deptName and
     * ProficiencyTest uses department.
     */
    private String deptname;//部门
    private String pic;//头像
    private String showName;//名称
    /**
     * Short and long descriptions are independent; nothing here derives desce from abstract1.
     */
    private String desce;//简介
    private String abstract1;//详细介绍

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getDesce() {
        return desce;
    }

    public void setDesce(String desce) {
        this.desce = desce;
    }

    public String getAbstract1() {
        return abstract1;
    }

    public void setAbstract1(String abstract1) {
        this.abstract1 = abstract1;
    }

}
