package com.dorvoria.longlongago.entity;

/**
 * One story book of the user's own library (table SaveOneBookStory).
 */
public class SaveOneBookStory {

	public String oneBookId; // book id
	public String storyTitle; // title
	public String storyAuthor; // author
	public String coverId; // local path of the cover image
	public String bookTime; // time the book was saved
	public String isPublish; // published flag
	public String isCover; // "1" when the cover file is present
	public String serverPathUrl; // server URL of the cover
	public String userId; // owner; "" while nobody is logged in
	public String isUpload; // "1" once uploaded
	public String isDownLoad; // "1" when the book came from the server and its files still have to be fetched
	public String coverName; // cover resource name
	public String progress; // competition progress of the work
	public String isChoose; // "1" while chosen in the library's manage mode (not stored)

	public SaveOneBookStory() {

	}

	@Override
	public String toString() {
		return "SaveOneBookStory [oneBookId=" + oneBookId + ", storyTitle=" + storyTitle + ", storyAuthor="
				+ storyAuthor + ", coverId=" + coverId + ", bookTime=" + bookTime + ", isPublish=" + isPublish
				+ ", isCover=" + isCover + ", serverPathUrl=" + serverPathUrl + ", userId=" + userId
				+ ", isUpload=" + isUpload + ", isDownLoad=" + isDownLoad + ", coverName=" + coverName
				+ ", progress=" + progress + ", isChoose=" + isChoose + "]";
	}

}
