package com.dorvoria.longlongago.entity;

/**
 * Background of one page (table SaveBackGround).
 */
public class SaveBackGround {

	public String backGroundId; // id
	public String oneBookId; // book id
	public String onePageId; // page id
	public String backGroundPath; // local path
	public String backgroundName; // name or local path
	public String backgroundIsphoto; // "1" when the background is a picture file
	public String serverPath; // server URL
	public String isLoad; // "1" once the file is downloaded

	public SaveBackGround() {

	}

	@Override
	public String toString() {
		return "SaveBackGround [backGroundId=" + backGroundId + ", oneBookId=" + oneBookId + ", onePageId="
				+ onePageId + ", backGroundPath=" + backGroundPath + ", backgroundName=" + backgroundName
				+ ", backgroundIsphoto=" + backgroundIsphoto + ", serverPath=" + serverPath + ", isLoad="
				+ isLoad + "]";
	}

}
