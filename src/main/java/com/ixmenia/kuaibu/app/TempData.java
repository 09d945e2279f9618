/*
 * Holds one public mutable static token string shared across the app.
 */
package com.ixmenia.kuaibu.app;

public class TempData
{    
	public static String mtemptoken  = "YOUR_TEMP_TOKEN";
}
