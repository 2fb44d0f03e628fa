/*
 * Reads values from the app's manifest meta-data. A missing bundle or a failed package lookup
 * gives an empty bundle, so getInt then returns 0 and getString returns null for any key.
 */
package com.android.huawei.pay.install;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's meta-data from its manifest.
 */
final class ConfigReader {

	private static Bundle metaData(Context context) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return data == null ? Bundle.EMPTY : data;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return Bundle.EMPTY;
		}
	}

	static int getInt(Context context, String key) {
		return metaData(context).getInt(key);
	}

	static String getString(Context context, String key) {
		return metaData(context).getString(key);
	}
}
