// Stand-in for the Facebook SDK's GraphRequest. No Graph API is served on this host, so a request answers,
// on the calling thread, with a GraphResponse holding an error.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;

public class GraphRequest {
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONArray(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(new FacebookRequestError());
        if (callback != null) callback.onCompleted(response);
        return response;
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
