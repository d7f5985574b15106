package com.dorvoria.longlongago.entity;

/**
 * One page of a story book (table SaveOnePageStory).
 */
public class SaveOnePageStory {

	public String onePageId; // page id
	public String oneBookId; // book id
	public String pageNum; // 1-based position of the page in the book
	public String textId; // id of the page's SaveText
	public String screenshots2; // local path of the page picture
	public String serverPathUrl; // server URL of the page picture
	public String brushPath; // local path of the brush layer
	public String serverbrushUrl; // server URL of the brush layer
	public String backGroundPath; // local path of the page background
	public String backgroundName; // background name (local path for photo backgrounds)

	public SaveOnePageStory() {

	}

	@Override
	public String toString() {
		return "SaveOnePageStory [onePageId=" + onePageId + ", oneBookId=" + oneBookId + ", pageNum="
				+ pageNum + ", textId=" + textId + ", screenshots2=" + screenshots2 + ", serverPathUrl="
				+ serverPathUrl + ", brushPath=" + brushPath + ", serverbrushUrl=" + serverbrushUrl
				+ ", backGroundPath=" + backGroundPath + ", backgroundName=" + backgroundName + "]";
	}

}
