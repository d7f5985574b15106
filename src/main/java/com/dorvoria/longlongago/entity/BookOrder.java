package com.dorvoria.longlongago.entity;

/**
 * An order of a printed book (table BookOrder).
 */
public class BookOrder {

	public String orderId; // order id
	public String oneBookId; // work ids
	public String loginId; // user id
	public String realName; // receiver
	public String address; // address
	public String phone; // phone
	public String bookSize; // size
	public String bookNum; // copies
	public String bookPrice; // price of one
	public String booktotal_price; // total
	public String page_number; // pages
	public String bookMessage; // message
	public String bookExpress; // delivery
	public String isFinish; // "1" when finished
	public String cover_pic; // cover
	public String cover_name; // cover name
	public String cover_title; // cover title
	public String cover_author; // cover author
	public String goods_id; // goods id

	public BookOrder() {

	}

	@Override
	public String toString() {
		return "BookOrder [orderId=" + orderId + ", oneBookId=" + oneBookId + ", loginId=" + loginId
				+ ", realName=" + realName + ", address=" + address + ", phone=" + phone + ", bookSize="
				+ bookSize + ", bookNum=" + bookNum + ", bookPrice=" + bookPrice + ", booktotal_price="
				+ booktotal_price + ", page_number=" + page_number + ", bookMessage=" + bookMessage
				+ ", bookExpress=" + bookExpress + ", isFinish=" + isFinish + ", cover_pic=" + cover_pic
				+ ", cover_name=" + cover_name + ", cover_title=" + cover_title + ", cover_author="
				+ cover_author + ", goods_id=" + goods_id + "]";
	}

}
