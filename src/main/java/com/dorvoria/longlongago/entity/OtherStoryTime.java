package com.dorvoria.longlongago.entity;

/**
 * A date under which other users' works are listed (table OtherStoryTime).
 */
public class OtherStoryTime {

	public String storyTime; // date
	public String type; // same kinds as OtherStoryPage.type
	public String groupId; // group id

	public OtherStoryTime() {

	}

	@Override
	public String toString() {
		return "OtherStoryTime [storyTime=" + storyTime + ", type=" + type + ", groupId=" + groupId + "]";
	}

}
