/*
 * Plain data holder for a followed user: identity, nickname and real name, avatar, sort letter,
 * and the ranking and points used for rankings. All fields are public and mutable; nothing here
 * checks them.
 */
package com.dorvoria.longlongago.entity;

/**
 * 我的关注的人的信息类
 */
public class MyFriend {
    /**
     * Set independently of user_id; neither constructor derives one from the other, so a caller
     * must fill each one it needs.
     */
    public String userId; //我关注的人的用户id
    public String groupId; //group Id
    public String userName; //用户昵称
    public String realName; //用户姓名
    public String photo; //用户头像
    public String token;
    public String sortLetters;
    public String loginId;
    public String user_id;
    public String serverPath;

    /**
     * Kept as a String rather than a boolean, so callers compare it as text.
     */
    public String isLoad;
    /**
     * Both ints default to 0 when the eleven-argument constructor or the no-argument constructor
     * is used.
     */
    public int ranking; //创建排版排名
    public int fraction; //创建积分

    public MyFriend() {

    }

    /**
     * Leaves ranking and fraction at 0; use the thirteen-argument form when those values are
     * known.
     */
    public MyFriend(String userId, String groupId, String userName, String realName, String photo, String token,
                    String sortLetters, String loginId, String user_id, String serverPath, String isLoad) {
        super();
        this.userId = userId;
        this.groupId = groupId;
        this.userName = userName;
        this.realName = realName;
        this.photo = photo;
        this.token = token;
        this.sortLetters = sortLetters;
        this.loginId = loginId;
        this.user_id = user_id;
        this.serverPath = serverPath;
        this.isLoad = isLoad;
    }

    public MyFriend(String userId, String groupId, String userName, String realName, String photo, String token,
                    String sortLetters, String loginId, String user_id, String serverPath, String isLoad, int ranking,
                    int fraction) {
        super();
        this.userId = userId;
        this.groupId = groupId;
        this.userName = userName;
        this.realName = realName;
        this.photo = photo;
        this.token = token;
        this.sortLetters = sortLetters;
        this.loginId = loginId;
        this.user_id = user_id;
        this.serverPath = serverPath;
        this.isLoad = isLoad;
        this.ranking = ranking;
        this.fraction = fraction;
    }

    /**
     * Lists every field, including token, in declaration order; null fields print as "null".
     */
    @Override
    public String toString() {
        return "MyFriend [userId=" + userId + ", groupId=" + groupId + ", userName=" + userName + ", realName="
                + realName + ", photo=" + photo + ", token=" + token + ", sortLetters=" + sortLetters + ", loginId="
                + loginId + ", user_id=" + user_id + ", serverPath=" + serverPath + ", isLoad=" + isLoad + ", ranking="
                + ranking + ", fraction=" + fraction + "]";
    }

}
