/*
 * Holds the app id, app key, Android Context and version-check level used at initialization;
 * GamePluginServiceBridge converts it with SwitchData.switchAppInfo before handing it to the
 * plugin.
 */
package com.sdk.commplatform.entry;

import android.content.Context;

/**
 * 游戏信息
 */
public class AppInfo {

	/**
	 * These are the intended values for versionCheckStatus, but nothing here enforces them; the
	 * field defaults to 0, which equals VERSION_CHECK_LEVEL_STRICT.
	 */
	public static final int VERSION_CHECK_LEVEL_STRICT = 0;
	public static final int VERSION_CHECK_LEVEL_NORMAL = 1;

	private String appId;
	private String appKey;
	public Context ctx;
	private int versionCheckStatus;

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public Context getCtx() {
		return ctx;
	}

	public int getVersionCheckStatus() {
		return versionCheckStatus;
	}

	/**
	 * Stores the numeric id as its decimal string, so 1234 becomes "1234".
	 */
	@Deprecated
	public void setAppId(int appId) {
		this.appId = String.valueOf(appId);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setVersionCheckStatus(int versionCheckStatus) {
		this.versionCheckStatus = versionCheckStatus;
	}
}
