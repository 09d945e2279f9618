package com.ixmenia.kuaibu.ddactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small strings (the cached message reply, the last-time mark) in the app's preferences.
 */
public class UserData {

	SharedPreferences preferences;

	public UserData(Activity context) {
		preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
	}

	public String getStringData(String key) {
		return preferences.getString(key, "");
	}

	public void saveData(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
