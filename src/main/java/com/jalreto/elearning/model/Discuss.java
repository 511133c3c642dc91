/*
 * Plain holder for one course review with four String fields. Each starts null, the setters store
 * values unchanged, and there is no id field, so this class cannot tell reviews apart by a key.
 */
package com.jalreto.elearning.model;

/**
 * Holds one course review.
 */
public class Discuss {
    private String userPic;//评价人头像
    private String userName;//评价人名称
    private String time;//评价时间
    private String content;//评价内容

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
