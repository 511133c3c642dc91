package com.jalreto.elearning.model;

/**
 * Holds one system message.
 */
public class SystemMsg {
    private String id;//消息id
    private String content;//消息内容
    /**
     * 1 is a pending friend request, 2 shows no buttons, any other value shows delete.
     */
    private int isFriend;//消息类型
    private String friendId;//好友id

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

}
