/*
 * Cart submit actions, delete or account; toString returns the lowercase word.
 */
package com.ixmenia.kuaibu.models.enums;

public enum CartSubmitType {
	DELETE("delete"), ACCOUNT("account");
	private String name;

	private CartSubmitType(String type) {
		this.name = type;
	}

	public String toString() {
		return name;
	}
}
