package com.dorvoria.longlongago.entity;

/**
 * A user account known on this device (table User); loginStatic "true" marks the one logged in.
 */
public class User {

	public String userId; // user id
	public String loginId; // login name (phone number)
	public String userName; // nickname
	public String realName; // real name
	public String photo; // head picture
	public String token; // session token
	public String loginStatic; // "true" for the logged-in user, "false" otherwise

	public User() {

	}

	@Override
	public String toString() {
		return "User [userId=" + userId + ", loginId=" + loginId + ", userName=" + userName + ", realName="
				+ realName + ", photo=" + photo + ", token=" + token + ", loginStatic=" + loginStatic + "]";
	}

}
