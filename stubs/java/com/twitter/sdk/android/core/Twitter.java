// Stand-in for Twitter Kit's Twitter: keeps the application context in which TwitterCore keeps the active session.
package com.twitter.sdk.android.core;

import android.content.Context;

public class Twitter {
    static Context context;

    public static void initialize(Context context) {
        Twitter.context = context.getApplicationContext();
    }
}
