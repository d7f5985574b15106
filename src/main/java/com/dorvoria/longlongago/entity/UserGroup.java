package com.dorvoria.longlongago.entity;

/**
 * A class group the user belongs to (table UserGroup).
 */
public class UserGroup {

	public String groupId; // group id
	public String userId; // the user the row belongs to
	public String groupName; // group name
	public String photo; // picture: a bitmap path when isLoad is "1", a drawable id when "-1"
	public String isLoad; // picture state
	public String in_group; // membership flag

	public UserGroup() {

	}

	@Override
	public String toString() {
		return "UserGroup [groupId=" + groupId + ", userId=" + userId + ", groupName=" + groupName
				+ ", photo=" + photo + ", isLoad=" + isLoad + ", in_group=" + in_group + "]";
	}

}
