/*
 * Reads and writes the remove-ads flag in the private appLock_pref preferences file. The flag
 * reads false until set, and setAdsRemoved writes it synchronously with commit.
 */
package com.lambda.downloader.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

	public static boolean isAdsRemoved(Context con) {
		return con.getSharedPreferences("appLock_pref", Context.MODE_PRIVATE)
				.getBoolean("remove_ads", false);
	}

	public static void setAdsRemoved(Context con, boolean isRemoved) {
		SharedPreferences.Editor editor = con.getSharedPreferences(
				"appLock_pref", Context.MODE_PRIVATE).edit();
		editor.putBoolean("remove_ads", isRemoved);
		editor.commit();
	}
}
