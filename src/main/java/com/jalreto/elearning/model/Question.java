/*
 * Plain mutable bean of five Strings and two ints, each with a getter and setter and no logic.
 */
package com.jalreto.elearning.model;

/**
 * Holds one question on a lesson or a course.
 */
public class Question {
    private String id;//问题id
    private String userPic;//提问者头像
    private String userName;//提问者名称
    private String msg;//问题内容
    /**
     * Text, not a date type; sort questions by it only after parsing.
     */
    private String asktime;//提问时间
    /**
     * Both counts are primitive ints, so unset reads 0. They are stored values, not counted here,
     * and change only through their setters.
     */
    private int looknum;//浏览数
    private int answernum;//回答数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAsktime() {
        return asktime;
    }

    public void setAsktime(String asktime) {
        this.asktime = asktime;
    }

    public int getLooknum() {
        return looknum;
    }

    public void setLooknum(int looknum) {
        this.looknum = looknum;
    }

    public int getAnswernum() {
        return answernum;
    }

    public void setAnswernum(int answernum) {
        this.answernum = answernum;
    }

}
