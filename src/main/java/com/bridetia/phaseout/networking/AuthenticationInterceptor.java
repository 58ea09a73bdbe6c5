/*
 * An OkHttp interceptor that attaches the stored access token and installation id to each request,
 * answers current-user requests from a local cache, and reads JSON responses to keep the login
 * state in step with the server. Token and cached user are held in fields and mirrored in shared
 * preferences. The getters load them lazily, and onLoginResponse and logOut rewrite both copies. A
 * response carrying an access token is handled as a login, a 401 with an invalid-token error as a
 * forced logout, and other successful user responses refresh the cached user.
 */
package com.bridetia.phaseout.networking;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.networking.models.Installation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class AuthenticationInterceptor implements Interceptor {

    private static final String INVALID_TOKEN_MESSAGE = "InvalidAccessToken";
    private static final int STATUS_UNAUTHORIZED = 401;
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json;charset=UTF-8");
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private static final String ME_SUB_PATH = "me";
    private static final String LOGOUT_SUB_PATH = "logout";
    private static final String ACHIEVEMENTS_SUB_PATH = "achievements";
    /**
     * Current-user endpoints whose successful responses replace the cached user; they are matched
     * anywhere in the encoded path.
     */
    private static final Pattern CURRENT_USER_PATTERN = Pattern.compile("linkFacebook|linkTwitter|updateEmail|changePassword|setUserName");

    private PhaseApplication context;
    private String accessToken;
    private String currentUserString;

    public AuthenticationInterceptor(PhaseApplication context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        List<String> pathSegments = originalRequest.url().pathSegments();
        // A request counts as a current-user request when any path segment equals "me" exactly.
        boolean isMe = pathSegments.contains(ME_SUB_PATH);

        String accessToken = getAccessToken();
        Request request = originalRequest;
        // The token goes into the Authorization header as stored, with no scheme prefix; an empty
        // token adds no header.
        if (!TextUtils.isEmpty(accessToken)) {
            request = originalRequest.newBuilder()
                    .addHeader("Authorization", accessToken)
                    .build();
        }

        Installation installation = InstallationManager.getInstance(context).getInstallation();
        if (installation != null) {
            request = request.newBuilder()
                    .addHeader("PhaseOut-Installation-Id", "" + installation.getId())
                    .build();
        }

        // A current-user request is answered from the cache without touching the network unless it
        // carries Cache-Control no-cache, which is how a caller forces a fresh fetch. With nothing
        // cached the request goes to the server.
        if (isMe && !request.cacheControl().noCache()) {
            String cachedMe = getCurrentUserString();
            if (cachedMe != null) {
                ResponseBody body = ResponseBody.create(JSON_MEDIA_TYPE, cachedMe);
                return new Response.Builder()
                        .request(request)
                        .protocol(Protocol.HTTP_2)
                        .code(HttpURLConnection.HTTP_OK)
                        .message("OK")
                        .body(body)
                        .build();
            }
        }

        // Local login state is cleared before the logout call is sent, while the request built
        // above still carries the old Authorization header.
        if (pathSegments.contains(LOGOUT_SUB_PATH)) {
            logOut();
        }

        Response response = chain.proceed(request);
        if (isJson(response)) {
            try {
                BufferedSource source = response.body().source();
                // Buffers the whole body and parses a clone of the buffer, so the response body is
                // still fully readable by whoever receives it.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.buffer().clone();
                JsonElement parse = new JsonParser().parse(buffer.readUtf8());

                // Any non-401 JSON object holding accessToken is handled as a login whatever its
                // status; otherwise only successful current-user responses are cached.
                if (response.code() != STATUS_UNAUTHORIZED) {
                    if (parse.isJsonObject() && parse.getAsJsonObject().has(ACCESS_TOKEN_KEY)) {
                        onLoginResponse(parse.getAsJsonObject());
                    } else if (response.isSuccessful() && (isMe || CURRENT_USER_PATTERN.matcher(request.url().encodedPath()).find())) {
                        setCurrentUserString(parse.toString());
                    }

                } else if (parse.isJsonObject()) {
                    JsonElement error = parse.getAsJsonObject().get("error");
                    // Only a 401 whose error field equals InvalidAccessToken logs out; other 401
                    // bodies pass through untouched. Achievement requests clear the session
                    // quietly, without the logout broadcast.
                    if (error != null && error.isJsonPrimitive() && INVALID_TOKEN_MESSAGE.equals(error.getAsString())) {
                        logOut();
                        if (!pathSegments.contains(ACHIEVEMENTS_SUB_PATH)) {
                            Intent intent = new Intent("com.bridetia.phaseout.action.LOGOUT");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                // A malformed body is logged and the response is returned as it came.
                e.printStackTrace();
            }
        }

        return response;
    }

    private boolean isJson(Response response) {
        // Type, subtype and charset must all match application/json with UTF-8; a JSON response
        // that declares no charset is not inspected.
        MediaType contentType = response.body().contentType();
        return contentType != null &&
                JSON_MEDIA_TYPE.type().equalsIgnoreCase(contentType.type()) &&
                JSON_MEDIA_TYPE.subtype().equalsIgnoreCase(contentType.subtype()) &&
                contentType.charset() != null &&
                JSON_MEDIA_TYPE.charset().name().equalsIgnoreCase(contentType.charset().name());
    }

    private String getCurrentUserString() {
        // Loaded from preferences on first use. It stays null, and is re-read on later calls,
        // while nothing is cached.
        if (currentUserString == null) {
            currentUserString = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                    .getString("cachedCurrentUser", null);
        }
        return currentUserString;
    }

    private void setCurrentUserString(String currentUserString) {
        this.currentUserString = currentUserString;
        context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                .edit()
                .putString("cachedCurrentUser", currentUserString)
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis())
                .apply();
    }

    /**
     * Clears the token and user both in memory and in storage, updates the cache timestamp and
     * tells the installation record that no user is signed in.
     */
    private void logOut() {
        accessToken = null;
        currentUserString = null;
        context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                .edit()
                .remove(ACCESS_TOKEN_KEY)
                .remove("currentUserId")
                .remove("cachedCurrentUser")
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis())
                .apply();

        InstallationManager.getInstance(context).updateUserId(null);
    }

    private void onLoginResponse(JsonObject response) {
        // Expects a user object with a numeric id next to the token. If either is absent the call
        // throws out of intercept before preferences are written.
        accessToken = response.get(ACCESS_TOKEN_KEY).getAsString();
        JsonElement user = response.get("user");
        currentUserString = user.toString();
        long currentUserId = user.getAsJsonObject().get("id").getAsLong();

        context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                .edit()
                .putString(ACCESS_TOKEN_KEY, accessToken)
                .putLong("currentUserId", currentUserId)
                .putString("cachedCurrentUser", currentUserString)
                .putLong("cachedCurrentTimestamp", System.currentTimeMillis())
                .apply();

        InstallationManager.getInstance(context).updateUserId(currentUserId);
    }

    /**
     * Gets the access token, if it exists.
     *
     * @return the access token.
     */
    @NonNull
    private String getAccessToken() {
        // A missing token reads as the empty string, which intercept treats as no token; after
        // logOut nulls the field, the next call re-reads preferences.
        if (accessToken == null) {
            accessToken = context.getSharedPreferences(context.getString(R.string.preferences), Context.MODE_PRIVATE)
                    .getString(ACCESS_TOKEN_KEY, "");
        }
        return accessToken;
    }
}
