// Stand-in for Twitter Kit's TwitterSession: the session of a local test identity, its token "tw:<abs(name.hashCode())>:<name>"
// with the secret "tw-secret".
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final String userName;
    private final TwitterAuthToken authToken;

    public TwitterSession(String userName) {
        this.userName = userName;
        authToken = new TwitterAuthToken("tw:" + Math.abs(userName.hashCode()) + ":" + userName, "tw-secret");
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
