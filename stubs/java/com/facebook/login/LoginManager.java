// Stand-in for the Facebook SDK's LoginManager. A login signs in the local test identity (name from the system property
// standin.facebook, default fbtester; token "fb:<abs(name.hashCode())>:<name>") and delivers the result, on the main
// thread, to the callback registered on the last CallbackManager given to registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
        this.callbackManager = callbackManager;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String name = System.getProperty("standin.facebook", "fbtester");
        final AccessToken accessToken = new AccessToken("fb:" + Math.abs(name.hashCode()) + ":" + name);
        final CallbackManager manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(accessToken);
                if (manager != null) manager.getLoginCallback().onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
