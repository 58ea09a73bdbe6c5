/*
 * A Retrofit request-body converter that wraps one value under the configured property name. Gson
 * turns the value into a tree, and the enclosing object into a JSON string sent with a UTF-8 JSON
 * media type.
 */
package com.bridetia.phaseout.networking;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Sends a single value as the JSON object {"propName": value}.
 */
public class SimpleRequestBodyConverter<T> implements Converter<T, RequestBody> {

    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    private final Gson gson;
    private final String propName;

    public SimpleRequestBodyConverter(Gson gson, String propName) {
        this.gson = gson;
        this.propName = propName;
    }

    @Override
    public RequestBody convert(T value) {
        JsonObject body = new JsonObject();
        // Example: propName "userName" and value "abc" give {"userName":"abc"}.
        body.add(propName, gson.toJsonTree(value));
        return RequestBody.create(MEDIA_TYPE, gson.toJson(body));
    }
}
