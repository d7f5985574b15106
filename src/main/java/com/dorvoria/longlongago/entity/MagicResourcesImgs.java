package com.dorvoria.longlongago.entity;

/**
 * A picture resource of the editor (table MagicResourcesImgs).
 */
public class MagicResourcesImgs {

	public String img_name; // name
	public String resources_type; // resource kind
	public String resources_name; // resource kind name
	public String group_f_type;
	public String group_f_name;
	public String group_s_type;
	public String group_s_name;
	public String group_t_type;
	public String group_t_name;
	public String type_id; // type id
	public String low_img_name; // large picture file
	public String small_img_name; // thumbnail file
	public String LoaclLow_img_name; // local large picture
	public String LoaclSmall_img_name; // local thumbnail
	public String img_order; // sort order
	public String img_static; // status
	public String version; // version
	public String title_font; // cover title font
	public String title_color; // cover title colour
	public String author_font; // cover author font
	public String author_color; // cover author colour
	public String isLocalPhoto;
	public String isLow_img_nameLoad; // "1" once the large picture is downloaded
	public String isSmall_img_nameLoad; // "1" once the thumbnail is downloaded
	public String isCollection; // "1" when collected

	public MagicResourcesImgs() {

	}

	@Override
	public String toString() {
		return "MagicResourcesImgs [img_name=" + img_name + ", resources_type=" + resources_type
				+ ", resources_name=" + resources_name + ", group_f_type=" + group_f_type + ", group_f_name="
				+ group_f_name + ", group_s_type=" + group_s_type + ", group_s_name=" + group_s_name
				+ ", group_t_type=" + group_t_type + ", group_t_name=" + group_t_name + ", type_id=" + type_id
				+ ", low_img_name=" + low_img_name + ", small_img_name=" + small_img_name
				+ ", LoaclLow_img_name=" + LoaclLow_img_name + ", LoaclSmall_img_name=" + LoaclSmall_img_name
				+ ", img_order=" + img_order + ", img_static=" + img_static + ", version=" + version
				+ ", title_font=" + title_font + ", title_color=" + title_color + ", author_font="
				+ author_font + ", author_color=" + author_color + ", isLocalPhoto=" + isLocalPhoto
				+ ", isLow_img_nameLoad=" + isLow_img_nameLoad + ", isSmall_img_nameLoad="
				+ isSmall_img_nameLoad + ", isCollection=" + isCollection + "]";
	}

}
