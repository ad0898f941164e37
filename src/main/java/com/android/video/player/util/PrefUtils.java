/*
 * Static helpers over the default SharedPreferences: typed reads with a fallback, and a save that
 * picks the stored type from the value's class.
 */
package com.android.video.player.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return prefs(context).getBoolean(key, defaultValue);
	}

	public static float getFloat(Context context, String key, float defaultValue) {
		return prefs(context).getFloat(key, defaultValue);
	}

	// Saves a Boolean or a Float.
	public static void save(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putFloat(key, (Float) value);
		editor.apply();
	}
}
