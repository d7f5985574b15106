/*
 * Plain holder of the title, description, link and head picture of a work's share; toString prints
 * all four fields.
 */
package com.dorvoria.longlongago.entity;

/**
 * What a share of a work shows.
 */
public class Share {

	public String share_title;
	public String share_desc;
	public String share_url;
	public String share_head_img;

	public Share() {

	}

	@Override
	public String toString() {
		return "Share [share_title=" + share_title + ", share_desc=" + share_desc + ", share_url=" + share_url
				+ ", share_head_img=" + share_head_img + "]";
	}

}
