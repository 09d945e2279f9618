/*
 * Holds one area's id and name plus a list of nested City entries, each carrying the same id and
 * name pair.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class AreaModel {

	public int areaid;
	public String areaname;
	public List<City> city;
	public class City{
		public int areaid;
		public String areaname;
	}
}
