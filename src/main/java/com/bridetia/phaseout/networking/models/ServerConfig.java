package com.bridetia.phaseout.networking.models;

/**
 * Settings the server sends at start-up. apiUrl is the server root, without "/api".
 */
public class ServerConfig {
	private String apiUrl;
	private int adFrequency;
	private int offlineAdFrequency;
	private int freeMinimumVersionCode;
	private int paidMinimumVersionCode;

	public String getApiUrl() {
		return apiUrl;
	}

	public int getAdFrequency() {
		return adFrequency;
	}

	public int getOfflineAdFrequency() {
		return offlineAdFrequency;
	}

	public int getFreeMinimumVersionCode() {
		return freeMinimumVersionCode;
	}

	public int getPaidMinimumVersionCode() {
		return paidMinimumVersionCode;
	}
}
