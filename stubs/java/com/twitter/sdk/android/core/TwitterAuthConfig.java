// Stand-in for Twitter Kit's TwitterAuthConfig, the app's consumer credentials: none exist on this host.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
}
