// Stand-in for Twitter Kit's OAuthSigning: the OAuth header that names the session's token to the stand-in server.
// No consumer secret exists on this host, so the header carries no signature.
package com.twitter.sdk.android.core;

import java.util.Map;
import java.util.UUID;

public class OAuthSigning {
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public String getAuthorizationHeader(String method, String url, Map<String, String> postParams) {
        return "OAuth oauth_token=\"" + authToken.token + "\", oauth_nonce=\"" + UUID.randomUUID()
                + "\", oauth_timestamp=\"" + System.currentTimeMillis() / 1000 + "\", oauth_version=\"1.0\"";
    }
}
