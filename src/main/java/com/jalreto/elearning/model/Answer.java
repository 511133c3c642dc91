package com.jalreto.elearning.model;

/**
 * Holds one answer to a question, or one reply to an answer. Text fields are Strings
 * stored exactly as set; each stays null until its setter runs.
 */
public class Answer {
    private String id;//回答id
    private String userPic;//回答人头像
    private String userName;//回答人名称
    private String answerTime;//回答时间
    private String msg;//回答内容
    private int renum;//评论数
    private String createTime;//回复时间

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

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRenum() {
        return renum;
    }

    public void setRenum(int renum) {
        this.renum = renum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
