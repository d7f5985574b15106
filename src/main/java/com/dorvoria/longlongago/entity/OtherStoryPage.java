package com.dorvoria.longlongago.entity;

/**
 * One page of another user's work (table OtherStoryPage).
 */
public class OtherStoryPage {

	public String oneBookId; // work id
	public String onePageId; // 1-based page number
	public String img; // server URL of the page picture
	public String audio; // server URL of the voice
	public String desc; // caption
	public String word_type; // font style
	public String word_size; // font size index
	public String word_color; // font colour
	public String background_color; // caption background colour
	public String localPath; // local page picture
	public String localAudio; // local voice
	public String isLoadImg; // "1" once the picture is downloaded
	public String isLoadAudio; // "1" once the voice is downloaded
	public String type; // "0" friend, "1" group, "2" classic, "3" other
	public String groupId; // group id, "-1" outside groups

	public OtherStoryPage() {

	}

	@Override
	public String toString() {
		return "OtherStoryPage [oneBookId=" + oneBookId + ", onePageId=" + onePageId + ", img=" + img
				+ ", audio=" + audio + ", desc=" + desc + ", word_type=" + word_type + ", word_size="
				+ word_size + ", word_color=" + word_color + ", background_color=" + background_color
				+ ", localPath=" + localPath + ", localAudio=" + localAudio + ", isLoadImg=" + isLoadImg
				+ ", isLoadAudio=" + isLoadAudio + ", type=" + type + ", groupId=" + groupId + "]";
	}

}
