/*
 * Groups other users' story books under one recording time, so a list of these forms a timeline.
 */
package com.dorvoria.longlongago.entity;

import java.util.List;

/**
 * @description 别人的故事
 */
public class OtherStory {

    public String storyTime; //录制时间
    public List<OtherStoryBook> otherStoryBooks; //该时间下的故事书

    public OtherStory() {

    }

    /**
     * The time argument is stored in storyTime; the toString label still prints it as "time".
     */
    public OtherStory(String time, List<OtherStoryBook> otherStoryBooks) {
        super();
        this.storyTime = time;
        this.otherStoryBooks = otherStoryBooks;
    }

    @Override
    public String toString() {
        return "OtherStory [time=" + storyTime + ", otherStoryBooks=" + otherStoryBooks + "]";
    }

}
