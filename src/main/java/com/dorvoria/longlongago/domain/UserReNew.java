package com.dorvoria.longlongago.domain;

/**
 * A renewal choice offered to the user.
 */
public class UserReNew {

	public String goods_id;
	public String goods_name;

	public UserReNew() {

	}

	@Override
	public String toString() {
		return "UserReNew [goods_id=" + goods_id + ", goods_name=" + goods_name + "]";
	}

}
