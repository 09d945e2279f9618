/*
 * Order status codes, whose toString gives a digit string ranging from "1" for PAY to "5" for
 * REFUND.
 */
package com.ixmenia.kuaibu.models.enums;

public enum OrderStatusType {
	PAY("1"), SEND("2"), RECEIVE("3"), OrderStatusType("4"), REFUND("5");
	private String name;

	private OrderStatusType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
