/*
 * Wraps a byte array as a Retrofit TypedByteArray body that reports a fixed image MIME type, a
 * given file name and the array's length.
 */
package com.ixmenia.kuaibu.models;

import retrofit.mime.TypedByteArray;

public class FileTypedByte extends TypedByteArray {
	private byte[] fileByte;
	private String fileName;
	/**
	 * Static and shared, so every instance reports the same wildcard image type, both to the
	 * superclass and from mimeType().
	 */
	private static String mimeType = "image/*";

	public FileTypedByte(byte[] bytes, String fileName) {
		super(mimeType, bytes);
		this.fileByte = bytes;
		this.fileName = fileName;
	}

	@Override
	public String fileName() {
		return fileName;
	}

	@Override
	public String mimeType() {
		return mimeType;
	}
	
	@Override
	public long length() {
		return fileByte.length;
	}
}
