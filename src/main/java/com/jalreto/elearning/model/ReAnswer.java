/*
 * Plain mutable bean of two Strings, a name and a message, each with a getter and setter and no
 * logic; unset fields read null.
 */
package com.jalreto.elearning.model;

/**
 * Holds one reply to an answer.
 */
public class ReAnswer {
    private String userName;//回复人名称
    private String msg;//回复内容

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

}
