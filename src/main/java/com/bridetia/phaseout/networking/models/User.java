package com.bridetia.phaseout.networking.models;

import android.content.Context;

import com.bridetia.phaseout.R;
import com.google.gson.GsonBuilder;

/**
 * An account as the server sends it. The current user is stored in preferences by
 * AuthenticationInterceptor.
 */
public class User {
	private long id;
	private String userName;
	private String displayName;
	private String email;
	private String facebookId;
	private String facebookName;
	private String twitterId;
	private String twitterName;
	private boolean hasPassword;

	/**
	 * -1 when logged out.
	 */
	public static long getCurrentUserId(Context context) {
		return context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
				.getLong("currentUserId", -1);
	}

	/**
	 * null when no user is cached.
	 */
	public static User getCachedCurrentUser(Context context) {
		String json = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
				.getString("cachedCurrentUser", null);
		return new GsonBuilder().setDateFormat(context.getString(R.string.gson_date_format)).create()
				.fromJson(json, User.class);
	}

	public long getId() {
		return id;
	}

	/**
	 * Empty until the user has chosen one.
	 */
	public String getUserName() {
		return userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public String getTwitterName() {
		return twitterName;
	}

	public boolean hasPassword() {
		return hasPassword;
	}
}
