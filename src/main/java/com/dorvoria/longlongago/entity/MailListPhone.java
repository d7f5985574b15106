package com.dorvoria.longlongago.entity;

/**
 * A contact of the phone's address book.
 */
public class MailListPhone {

	public MailListPhone() {

	}

}
