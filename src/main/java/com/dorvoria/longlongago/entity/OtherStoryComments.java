package com.dorvoria.longlongago.entity;

/**
 * A comment on a work (table OtherStoryComments).
 */
public class OtherStoryComments {

	public String commentId; // comment id
	public String workId; // work id
	public String user_id; // commenting user
	public String nick_name; // nickname of the commenting user
	public String content; // comment text
	public String create_time; // time of the comment
	public String reply_user_id; // user replied to
	public String reply_nick_name; // nickname of the user replied to
	public String CommentPhoto; // server URL of the commenter's picture
	public String LocalPhoto; // local copy of that picture
	public String isLoad; // "1" once the picture is downloaded

	public OtherStoryComments() {

	}

	@Override
	public String toString() {
		return "OtherStoryComments [commentId=" + commentId + ", workId=" + workId + ", user_id=" + user_id
				+ ", nick_name=" + nick_name + ", content=" + content + ", create_time=" + create_time
				+ ", reply_user_id=" + reply_user_id + ", reply_nick_name=" + reply_nick_name
				+ ", CommentPhoto=" + CommentPhoto + ", LocalPhoto=" + LocalPhoto + ", isLoad=" + isLoad + "]";
	}

}
