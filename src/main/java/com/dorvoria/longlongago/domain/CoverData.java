package com.dorvoria.longlongago.domain;

/**
 * The cover chosen for a printed book.
 */
public class CoverData {

	public String cover_pic; // local picture
	public String cover_name;
	public String cover_title;
	public String cover_author;

	public CoverData() {

	}

	@Override
	public String toString() {
		return "CoverData [cover_pic=" + cover_pic + ", cover_name=" + cover_name + ", cover_title="
				+ cover_title + ", cover_author=" + cover_author + "]";
	}

}
