package com.dorvoria.longlongago.entity;

/**
 * A type (group) of picture resources of the editor (table MagicResourcesImgsType).
 */
public class MagicResourcesImgsType {

	public String type_id; // type id
	public String resources_type; // resource kind
	public String resources_name; // resource kind name
	public String group_f_type;
	public String group_f_name;
	public int group_f_order; // -1 when the server gives none
	public String group_s_type;
	public String group_s_name;
	public int group_s_order; // -1 when the server gives none
	public String group_t_type;
	public String group_t_name;
	public int group_t_order; // always -1
	public String img_name; // picture of the type, without folder and extension
	public String type_status; // status; "1" means deleted on the server
	public String type_price; // price of the type
	public String type_pay_status; // "0" until the type is paid
	public String limit_fraction; // points needed

	public MagicResourcesImgsType() {

	}

	@Override
	public String toString() {
		return "MagicResourcesImgsType [type_id=" + type_id + ", resources_type=" + resources_type + ", resources_name="
				+ resources_name + ", group_f_type=" + group_f_type + ", group_f_name=" + group_f_name + ", group_f_order="
				+ group_f_order + ", group_s_type=" + group_s_type + ", group_s_name=" + group_s_name + ", group_s_order="
				+ group_s_order + ", group_t_type=" + group_t_type + ", group_t_name=" + group_t_name + ", group_t_order="
				+ group_t_order + ", img_name=" + img_name + ", type_status=" + type_status + ", type_price=" + type_price
				+ ", type_pay_status=" + type_pay_status + ", limit_fraction=" + limit_fraction + "]";
	}

}
