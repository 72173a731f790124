/*
 * Writes each message to Android's verbose log under the given tag.
 */
package com.galberex.cn.utils;

import android.util.Log;

public class LogUtils {
	public static void setTag(String TAG, String msg) {
		boolean isDebug = true;
		if (isDebug) {
			Log.v(TAG, msg);
		}
	}
}
