/*
 * Four tab constants, each carrying a package-private index from 0 to 3.
 */
package com.ixmenia.kuaibu.models.enums;

public enum TabType {
	BUY(0), SUPPLY(1), SHOP(2), PRODUCT(3);
	final int nativeIn;

	private TabType(int in) {
		nativeIn = in;
	}
}
