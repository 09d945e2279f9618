/*
 * Plain data holder pairing an image pid with its thumbnail string.
 */
package com.ixmenia.kuaibu.network.model.tupian;

public class ImageUrlDo {
	public int pid;
	public String thumb;
}
