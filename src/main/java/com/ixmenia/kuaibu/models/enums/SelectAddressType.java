/*
 * Two plain constants, NORMAL and ORDER, with no string value attached.
 */
package com.ixmenia.kuaibu.models.enums;

public enum SelectAddressType {
	NORMAL, ORDER
}
