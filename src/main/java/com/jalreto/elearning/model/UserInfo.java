/*
 * Plain mutable bean of one int and twenty Strings, each with a getter and setter and no logic;
 * unset Strings read null. Some pairs hold the same kind of data under different keys (image and
 * head, address and addr), and the class keeps each pair apart, so a caller must read the one its
 * source filled.
 */
package com.jalreto.elearning.model;

/**
 * Holds a user's profile. addr and address are separate keys.
 */
public class UserInfo {
    /**
     * image and head are separate fields; setting one leaves the other null, and neither getter
     * falls back to the other.
     */
    private String image;//头像
    private String head;//头像
    private String userName;//用户名
    /**
     * Free text; no set of values is enforced.
     */
    private String sex;//性别
    /**
     * 0 means absent.
     */
    private int age;//年龄
    /**
     * nickName and userName are separate; neither getter falls back to the other.
     */
    private String nickName;//昵称
    private String qq;//QQ
    private String education;//学历
    private String major;//专业
    /**
     * Kept as text, so a leading 0 or a + survives; the same holds for qq.
     */
    private String phone;//电话
    private String address;//地址
    /**
     * setAddr and setAddress write different fields; a value set through one is not visible
     * through the other's getter.
     */
    private String addr;//地址
    /**
     * Skills as one String; nothing here splits it into a list.
     */
    private String skill;//技能
    private String sign;//签名
    private String email;//邮箱
    /**
     * Work history lives in three fixed company/position slots, not a list; each slot is set on
     * its own, so company2 can be filled while company1 is null, and a fourth job has no place
     * here.
     */
    private String company1;//公司1
    private String position1;//职位1
    private String company2;//公司2
    private String position2;//职位2
    private String company3;//公司3
    private String position3;//职位3

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompany1() {
        return company1;
    }

    public void setCompany1(String company1) {
        this.company1 = company1;
    }

    public String getPosition1() {
        return position1;
    }

    public void setPosition1(String position1) {
        this.position1 = position1;
    }

    public String getCompany2() {
        return company2;
    }

    public void setCompany2(String company2) {
        this.company2 = company2;
    }

    public String getPosition2() {
        return position2;
    }

    public void setPosition2(String position2) {
        this.position2 = position2;
    }

    public String getCompany3() {
        return company3;
    }

    public void setCompany3(String company3) {
        this.company3 = company3;
    }

    public String getPosition3() {
        return position3;
    }

    public void setPosition3(String position3) {
        this.position3 = position3;
    }

}
