/*
 * Two address action constants, whose toString returns a lowercase word rather than the constant
 * name.
 */
package com.ixmenia.kuaibu.models.address;

public enum AddressAction {
	UPDATE("update"), ORDER("order");
	private String name;

	private AddressAction(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
