/*
 * Hide or show flag, whose toString returns "1" for HIDE and "0" for SHOW.
 */
package com.ixmenia.kuaibu.models.enums;

public enum IsHideInfoState {
	HIDE("1"), SHOW("0");
	private String name;

	private IsHideInfoState(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
