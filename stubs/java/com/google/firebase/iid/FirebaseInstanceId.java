// Stand-in for Firebase's FirebaseInstanceId: a push token generated once per install and kept in shared preferences.
// The token is there once a FirebaseInstanceIdService has been created; until then getToken() gives null.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private Context context;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    public synchronized String getToken() {
        if (context == null) return null;
        SharedPreferences preferences = context.getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
