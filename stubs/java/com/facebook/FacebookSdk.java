// Stand-in for the Facebook SDK's FacebookSdk: the local sign-in of LoginManager needs no app id, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context applicationContext) {
    }
}
