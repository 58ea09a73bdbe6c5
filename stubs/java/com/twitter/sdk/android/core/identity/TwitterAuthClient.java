// Stand-in for Twitter Kit's TwitterAuthClient. authorize signs in the local test identity (name from the system
// property standin.twitter, default twtester), makes its session TwitterCore's active one and reports it, on the main
// thread. No authorization activity runs on this host, so activity results carry nothing for it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session = new TwitterSession(System.getProperty("standin.twitter", "twtester"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                callback.success(new Result<TwitterSession>(session));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
