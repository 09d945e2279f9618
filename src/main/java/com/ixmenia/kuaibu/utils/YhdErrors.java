/*
 * Shows the given text as a long-duration toast.
 */
package com.ixmenia.kuaibu.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class YhdErrors {

	public static void showToast(Context context, String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}

}
