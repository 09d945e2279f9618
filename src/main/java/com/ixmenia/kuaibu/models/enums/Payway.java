/*
 * Payment methods, whose toString returns the lowercase word for each one.
 */
package com.ixmenia.kuaibu.models.enums;

public enum Payway {
	ALIPAY("alipay"), WEIXIN("weixin");
	private String way;

	private Payway(String way) {
		this.way = way;
	}

	public String toString() {
		return way;
	}
}
