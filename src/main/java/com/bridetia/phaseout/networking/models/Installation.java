package com.bridetia.phaseout.networking.models;

/**
 * This device's record on the server. id is -1 until the server has assigned one.
 */
public class Installation {
	private Long id;
	private Long userId;
	private String pushToken;
	private String appVersion;

	public Installation(long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	/**
	 * "versionName (versionCode)".
	 */
	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
