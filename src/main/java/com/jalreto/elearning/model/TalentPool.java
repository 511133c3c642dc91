/*
 * Plain mutable bean with a getter and setter per field and no logic; list rows and detail rows
 * share the type, so fields a source does not fill stay null, or false for the three booleans.
 * Apart from those booleans every field is a String, age and the graduation data included.
 */
package com.jalreto.elearning.model;

/**
 * Holds one student of the talent pool, in the list or in the detail.
 */
public class TalentPool {
    private String id;//学员id
    private String pic;//头像
    /**
     * Spelled gradutePic, and so are getGradutePic and setGradutePic; the graduation photo is
     * separate from pic.
     */
    private String gradutePic;//毕业照
    private String name;//姓名
    private String className;//班级
    /**
     * Text, unlike the int age on UserInfo; parse before comparing, e.g. "9" sorts after "23" as
     * text but before it as a number.
     */
    private String age;//年龄
    /**
     * Student number as text, so leading zeros survive.
     */
    private String psid;//学号
    private String professional;//专业
    private String ed;//学历
    private String school;//学校
    private String description;//自我描述
    private String skill;//技能
    private String graduateNumber;//毕业证号
    /**
     * Text, not a date type; parse before ordering graduates by it.
     */
    private String graduateTime;//毕业时间
    /**
     * Free text, and not tied to either employment flag; a student can have company set while both
     * flags are false.
     */
    private String company;//就业单位
    /**
     * work and hasWork are two independent flags with accessors isWork and isHasWork; setting one
     * leaves the other unchanged, so code that reads one must be kept in step with code that sets
     * it.
     */
    private boolean work;//是否就业
    private boolean hasWork;//是否就业
    /**
     * Client-side batch flag; false until setSelect runs.
     */
    private boolean select;//是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGradutePic() {
        return gradutePic;
    }

    public void setGradutePic(String gradutePic) {
        this.gradutePic = gradutePic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPsid() {
        return psid;
    }

    public void setPsid(String psid) {
        this.psid = psid;
    }

    public String getProfessional() {
        return professional;
    }

    public void setProfessional(String professional) {
        this.professional = professional;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getGraduateNumber() {
        return graduateNumber;
    }

    public void setGraduateNumber(String graduateNumber) {
        this.graduateNumber = graduateNumber;
    }

    public String getGraduateTime() {
        return graduateTime;
    }

    public void setGraduateTime(String graduateTime) {
        this.graduateTime = graduateTime;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

    public boolean isHasWork() {
        return hasWork;
    }

    public void setHasWork(boolean hasWork) {
        this.hasWork = hasWork;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
