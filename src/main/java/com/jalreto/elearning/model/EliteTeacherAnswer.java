/*
 * A data holder for one question and a teacher's reply to it; each field is a String with a plain
 * getter and setter, and nothing is checked or converted on the way in or out.
 */
package com.jalreto.elearning.model;

/**
 * Only the implicit no-argument constructor exists, so every field stays null until its setter is
 * called.
 */
public class EliteTeacherAnswer {
    private String title;//标题
    private String tpic;//回复人头像
    /**
     * Both times are stored as text with no format imposed, so whatever string a caller sets is
     * returned as is.
     */
    private String askTime;//提问时间
    private String answerMsg;//问题回复内容
    private String answerTime;//问题回复时间
    private String tname;//回复人名称
    private String askPic;//提问者头像
    private String askName;//提问者名称
    /**
     * Identifiers are kept as Strings, so leading zeros or non-numeric values are preserved rather
     * than rejected.
     */
    private String tid;//教师id
    private String askId;//问题id

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTpic() {
        return tpic;
    }

    public void setTpic(String tpic) {
        this.tpic = tpic;
    }

    public String getAskTime() {
        return askTime;
    }

    public void setAskTime(String askTime) {
        this.askTime = askTime;
    }

    public String getAnswerMsg() {
        return answerMsg;
    }

    public void setAnswerMsg(String answerMsg) {
        this.answerMsg = answerMsg;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getAskPic() {
        return askPic;
    }

    public void setAskPic(String askPic) {
        this.askPic = askPic;
    }

    public String getAskName() {
        return askName;
    }

    public void setAskName(String askName) {
        this.askName = askName;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAskId() {
        return askId;
    }

    public void setAskId(String askId) {
        this.askId = askId;
    }

}
