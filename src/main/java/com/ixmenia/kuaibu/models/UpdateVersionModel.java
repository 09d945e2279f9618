/*
 * Holds a title, content, int force flag, download url and version string.
 */
package com.ixmenia.kuaibu.models;

public class UpdateVersionModel {

	public String title;
	public String content;
	public int force;
	public String url;
	public String version;
}
