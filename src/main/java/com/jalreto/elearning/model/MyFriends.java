/*
 * Plain mutable bean with a getter and setter per field and no logic; the friend-row fields and
 * the message fields sit side by side, and whichever ones a caller leaves unset keep their
 * defaults, null for the Strings and 0 for unRead.
 */
package com.jalreto.elearning.model;

/**
 * Holds one friend, or one message in the chat history with a friend.
 */
public class MyFriends {
    private String id;//好友关系id
    private String friendid;//好友id
    private String friendName;//好友名称
    private String friendHead;//好友头像
    /**
     * A primitive int, so an unset count reads 0 and cannot be told apart from a real zero.
     */
    private int unRead;//未读消息数
    private String msgFrom;//消息发送人id
    /**
     * Held as text, not a date type; sorting messages by time needs it parsed first.
     */
    private String postTime;//发送时间
    private String msg;//消息内容

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFriendid() {
        return friendid;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendHead() {
        return friendHead;
    }

    public void setFriendHead(String friendHead) {
        this.friendHead = friendHead;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
