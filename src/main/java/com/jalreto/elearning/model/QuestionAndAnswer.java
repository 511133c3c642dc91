/*
 * Plain mutable bean with a getter and setter per field and no logic, wide enough that one type
 * can hold a row from any of the four lists. A list that does not use a field leaves it null, or 0
 * for the four counts, so a field's value tells nothing about whether the row's list supplies it.
 */
package com.jalreto.elearning.model;

/**
 * Holds one row of the user's question-and-answer pages. The four lists use different keys;
 * username and userName are separate keys.
 */
public class QuestionAndAnswer {
    /**
     * Free text; no set of values is enforced here.
     */
    private String style;//类型
    private String lessonId;//课程id
    private String tid;//教师id
    /**
     * id, questionid, lessonId and tid are four independent keys; nothing here links one to
     * another.
     */
    private String id;//id
    private String questionid;//问题id
    private String courseName;//课程名称
    private String msg;//内容
    private String videoname;//视频名称
    private String asktime;//提问时间
    /**
     * Differs from userName only in case, and so do their accessors, getUsername and getUserName;
     * pick the accessor by exact spelling when changing mapping code.
     */
    private String username;//回答人名称
    private String userName;//评论人名称
    /**
     * Text, like asktime; the two times are separate fields and are not compared here.
     */
    private String createTime;//评论时间
    /**
     * Three separate image fields, pic, image and userPic; none falls back to another when empty.
     */
    private String pic;//课程图片
    private String image;//回答人头像
    private String userPic;//评论人头像
    /**
     * The four counts are primitive ints, so an unset count reads 0; e.g. a row whose list
     * supplies only looknum and answernum still reports askNum and tipsNum as 0.
     */
    private int askNum;//提问数
    private int looknum;//浏览数
    private int answernum;//回答数
    private int tipsNum;//评论数

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getAsktime() {
        return asktime;
    }

    public void setAsktime(String asktime) {
        this.asktime = asktime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getAskNum() {
        return askNum;
    }

    public void setAskNum(int askNum) {
        this.askNum = askNum;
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

    public int getTipsNum() {
        return tipsNum;
    }

    public void setTipsNum(int tipsNum) {
        this.tipsNum = tipsNum;
    }

}
