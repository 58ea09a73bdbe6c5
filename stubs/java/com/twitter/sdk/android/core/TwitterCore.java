// Stand-in for Twitter Kit's TwitterCore: the session manager and auth config, after Twitter.initialize.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager sessionManager = new SessionManager(Twitter.context);
    private final TwitterAuthConfig authConfig = new TwitterAuthConfig();

    public static synchronized TwitterCore getInstance() {
        if (instance == null) instance = new TwitterCore();
        return instance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
