/*
 * Builds log tags as the application name, a dot and the class's simple name.
 */
package com.jalrira.stardroid.util;

import com.jalrira.stardroid.ApplicationConstants;

public class MiscUtil {
	/**
	 * クラスごとのログタグ
	 */
	public static String getTag(Class<?> clazz) {
		return ApplicationConstants.APP_NAME + "." + clazz.getSimpleName();
	}
}
