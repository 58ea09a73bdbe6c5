// Stand-in for Twitter Kit's SessionManager: the active session, kept in shared preferences across launches.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private final SharedPreferences preferences;
    private TwitterSession activeSession;

    SessionManager(Context context) {
        preferences = context.getSharedPreferences("twitter_session", Context.MODE_PRIVATE);
        String userName = preferences.getString("userName", null);
        if (userName != null) activeSession = new TwitterSession(userName);
    }

    public TwitterSession getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
        // Only the user name is stored here, whereas Twitter Kit stores the whole session, token
        // included.
        preferences.edit().putString("userName", session.getUserName()).apply();
    }
}
