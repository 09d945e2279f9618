/*
 * Declares an empty class with no fields or methods.
 */
package com.ixmenia.kuaibu.ui;

public class Test {
}
