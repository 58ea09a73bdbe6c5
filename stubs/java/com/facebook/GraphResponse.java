// Stand-in for the Facebook SDK's GraphResponse: here always an answer with an error, which carries no data and no further page.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return null;
    }

    public JSONArray getJSONArray() {
        return null;
    }

    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return null;
    }

    public enum PagingDirection {
        NEXT
    }
}
