/*
 * Cart modes, update or normal; toString returns the lowercase word.
 */
package com.ixmenia.kuaibu.models.enums;

public enum CartType {
	UPDATE("update"), NORMAL("normal");
	private String name;

	private CartType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
