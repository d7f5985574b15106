package com.dorvoria.longlongago.domain;

/**
 * An order as the server returns it.
 */
public class OrderTemp {

	public String orderId; // order id
	public String pay_status; // "2" when paid
	public String pay_url; // payment URL
	public String pay_price; // price
	public String compete_id; // competition id

	public OrderTemp() {

	}

	@Override
	public String toString() {
		return "OrderTemp [orderId=" + orderId + ", pay_status=" + pay_status + ", pay_url=" + pay_url
				+ ", pay_price=" + pay_price + ", compete_id=" + compete_id + "]";
	}

}
