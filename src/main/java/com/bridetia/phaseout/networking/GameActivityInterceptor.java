/*
 * Watches successful API responses and asks the game cache to refresh. Rematch and tie-breaker
 * calls trigger an update of active games, and resign calls trigger a sync of finished games.
 */
package com.bridetia.phaseout.networking;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.online.GameCache;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GameActivityInterceptor implements Interceptor {

    private static final Pattern JOIN_GAMES_PATTERN = Pattern.compile("games/(?:rematch|tieBreaker)");
    private static final Pattern FINISH_GAMES_PATTERN = Pattern.compile("games/resign");

    private PhaseApplication context;

    public GameActivityInterceptor(PhaseApplication context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Failed responses leave the cache alone. The patterns are found anywhere in the encoded
        // path, so longer paths containing them also match.
        if (response.isSuccessful()) {
            String encodedPath = request.url().encodedPath();

            if (JOIN_GAMES_PATTERN.matcher(encodedPath).find()) {
                GameCache.getInstance(context).requestActiveUpdate();
            }

            if (FINISH_GAMES_PATTERN.matcher(encodedPath).find()) {
                GameCache.getInstance(context).requestFinishedSync();
            }
        }
        return response;
    }
}
