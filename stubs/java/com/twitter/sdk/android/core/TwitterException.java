// Stand-in for Twitter Kit's TwitterException, the error a Callback receives.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
