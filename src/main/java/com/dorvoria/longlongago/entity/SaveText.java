package com.dorvoria.longlongago.entity;

/**
 * Caption and voice of one page (table SaveText).
 */
public class SaveText {

	public String textId; // text id
	public String oneBookId; // book id
	public String onePageId; // page id
	public String caption; // caption text
	public String captionFontStyle; // font style
	public String captionFontSizeIndex; // font size index
	public String captionFontColorTag; // font colour tag
	public String captionBackgroundColorTag; // caption background colour tag
	public String recordPath; // local path of the recorded voice
	public String serverPathUrl; // server URL of the voice
	public String backimg; // page picture shown under the caption (not stored)
	public String isNotation; // "1" when notes may be shown (not stored)
	public String notationPath; // path of the teacher's note layer (not stored)

	public SaveText() {

	}

	@Override
	public String toString() {
		return "SaveText [textId=" + textId + ", oneBookId=" + oneBookId + ", onePageId=" + onePageId
				+ ", caption=" + caption + ", captionFontStyle=" + captionFontStyle
				+ ", captionFontSizeIndex=" + captionFontSizeIndex + ", captionFontColorTag="
				+ captionFontColorTag + ", captionBackgroundColorTag=" + captionBackgroundColorTag
				+ ", recordPath=" + recordPath + ", serverPathUrl=" + serverPathUrl + ", backimg=" + backimg
				+ ", isNotation=" + isNotation + ", notationPath=" + notationPath + "]";
	}

}
