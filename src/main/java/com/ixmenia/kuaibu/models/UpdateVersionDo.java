/*
 * Adds an UpdateVersionModel payload to the result and error fields from BaseDo.
 */
package com.ixmenia.kuaibu.models;

public class UpdateVersionDo extends BaseDo {

	public UpdateVersionModel data;
}
