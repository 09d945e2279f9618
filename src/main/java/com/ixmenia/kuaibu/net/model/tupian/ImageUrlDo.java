/*
 * Result of an image upload made while publishing: the image's thumb address and its pid.
 */
package com.ixmenia.kuaibu.net.model.tupian;

/**
 * 发布时上传图片的Url
 */
public class ImageUrlDo {
	public String thumb;
	public int pid;
}
