// Stand-in for the Facebook SDK's GameRequestDialog. No request service exists on this host, so show() sends nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public GameRequestDialog(Activity activity) {
    }

    public void show(GameRequestContent content) {
    }
}
