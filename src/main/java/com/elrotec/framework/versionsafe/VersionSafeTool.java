/*
 * Checks whether a three-part dotted version string is not newer than a fixed maximum, by parsing
 * both strings into int arrays and comparing them part by part.
 */
package com.elrotec.framework.versionsafe;

import com.elrotec.framework.utils.StringUtil;

/**
 * 版本兼容性工具
 */
@AvailableAfterVersion("0.4.0")
public class VersionSafeTool {

	private VersionSafeTool() {
		super();
	}

	public static boolean checkAvailability(String useVersion) {
		boolean result = true;
		String maxVersion = "0.9.10";
		int[] maxVersionArray = fetchVersionArray(maxVersion);
		int[] useVersionArray = fetchVersionArray(useVersion);
		if (maxVersionArray == null || useVersionArray == null) {
			return false;
		}
		// The first part that differs decides the result. For example, "0.9.9" passes because 9 <
		// 10 at index 2, "0.10.0" fails because 10 > 9 at index 1, and an equal version passes.
		for (int i = 0; i < maxVersionArray.length; i++) {
			if (maxVersionArray[i] > useVersionArray[i]) {
				break;
			} else if (maxVersionArray[i] < useVersionArray[i]) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns null unless the string has exactly three dot-separated parts and StringUtil.isNumber
	 * accepts each of them.
	 */
	private static int[] fetchVersionArray(String versionCode) {
		int[] result = null;
		String[] versionCodeArray = versionCode.split("\\.");
		if (versionCodeArray.length == 3) {
			result = new int[3];
			for (int i = 0; i < versionCodeArray.length; i++) {
				if (StringUtil.isNumber(versionCodeArray[i])) {
					result[i] = Integer.valueOf(versionCodeArray[i]);
				} else {
					result = null;
					break;
				}
			}
		}
		return result;
	}
}
