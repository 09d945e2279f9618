/*
 * Adds an ImageUrlDo payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.tupian.ImageUrlDo;

public class UploadDo extends BaseDo {

	public ImageUrlDo data;
}
