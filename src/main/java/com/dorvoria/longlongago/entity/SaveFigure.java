package com.dorvoria.longlongago.entity;

/**
 * A figure (sticker) placed on a page (table SaveFigure).
 */
public class SaveFigure {

	public String figureId; // id
	public String oneBookId; // book id
	public String onePageId; // page id
	public String figureName; // name or local path
	public String figurePath; // local path
	public String figureIsphoto; // "1" when the figure is a picture file
	public String serverPath; // server URL
	public String isLoad; // "1" once the file is downloaded

	public SaveFigure() {

	}

	@Override
	public String toString() {
		return "SaveFigure [figureId=" + figureId + ", oneBookId=" + oneBookId + ", onePageId=" + onePageId
				+ ", figureName=" + figureName + ", figurePath=" + figurePath + ", figureIsphoto="
				+ figureIsphoto + ", serverPath=" + serverPath + ", isLoad=" + isLoad + "]";
	}

}
