/*
 * Data holder for one story book by another user: cover, title, creator, view count, status flags
 * and its pages. Most fields are Strings, including counts.
 */
package com.dorvoria.longlongago.entity;

import java.util.List;

/**
 * @des 其他人故事书
 */

public class OtherStoryBook {

    public String userId; //用户id
    public String work_id;
    public String work_pic; //绘本封面
    /**
     * Separate from work_pic; the one-argument constructor sets only this field and leaves every
     * other one null.
     */
    public String coverLocalPath;
    public String creatTime; //创建时间
    public String work_title; //绘本标题
    public String isLoad;
    public String type; //类型
    public String nick_name; //昵称
    public String id;
    public String user_name;
    /**
     * Kept as a String, so any arithmetic on the count needs a parse first.
     */
    public String work_view_number; //阅读数量
    public String groupId;
    public String read_status;
    public String market_status;
    /**
     * The page list is stored as passed; the constructor does not copy it, so changes to the
     * caller's list show here.
     */
    public List<OtherStoryPage> work_items; //这本书的所有page

    public OtherStoryBook() {

    }

    /**
     * Builds a book that carries only a local cover path; every other field stays null.
     */
    public OtherStoryBook(String coverLocalPath) {
        this.coverLocalPath = coverLocalPath;
    }

    /**
     * Assigns all sixteen fields in parameter order; nothing is checked or defaulted.
     */
    public OtherStoryBook(String userId, String work_id, String work_pic, String coverLocalPath, String creatTime,
                          String work_title, String isLoad, String type, String nick_name, String id, String user_name,
                          String work_view_number, String groupId, String read_status, String market_status,
                          List<OtherStoryPage> work_items) {
        super();
        this.userId = userId;
        this.work_id = work_id;
        this.work_pic = work_pic;
        this.coverLocalPath = coverLocalPath;
        this.creatTime = creatTime;
        this.work_title = work_title;
        this.isLoad = isLoad;
        this.type = type;
        this.nick_name = nick_name;
        this.id = id;
        this.user_name = user_name;
        this.work_view_number = work_view_number;
        this.groupId = groupId;
        this.read_status = read_status;
        this.market_status = market_status;
        this.work_items = work_items;
    }

    /**
     * Includes work_items, so the output also contains each OtherStoryPage's own toString text,
     * and it can get long for books with many pages.
     */
    @Override
    public String toString() {
        return "OtherStoryBook [userId=" + userId + ", work_id=" + work_id + ", work_pic=" + work_pic
                + ", coverLocalPath=" + coverLocalPath + ", creatTime=" + creatTime + ", work_title=" + work_title
                + ", isLoad=" + isLoad + ", type=" + type + ", nick_name=" + nick_name + ", id=" + id + ", user_name="
                + user_name + ", work_view_number=" + work_view_number + ", groupId=" + groupId + ", read_status="
                + read_status + ", market_status=" + market_status + ", work_items=" + work_items + "]";
    }

}
