/*
 * Wraps the game's account, achievement and chat network calls. Logging out clears the local game
 * cache, fires a server logout request without waiting for it, and signs out of the social login
 * SDK. Refreshing achievements fetches the server copy and keeps whichever of the server set or
 * the local set has the higher total; the local set is uploaded when it is ahead or when the
 * server answers with an error status. Chat posting and fetching each run on a new background
 * thread with a one-shot HTTP client that is shut down afterwards, and fetched chat is handed back
 * through a callback on that thread.
 */
package com.bridetia.phaseout.online;

import android.util.Log;

import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Achievements;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.networking.services.AchievementsService;
import com.facebook.login.LoginManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParseHelper {
    public static final int msgLimit = 70;

    private PhaseOutGame game;

    public ParseHelper(PhaseOutGame game) {
        this.game = game;
    }

    /**
     * Callback carrying a success flag and an optional exception.
     */
    public abstract static class BoolCallback {
        public abstract void done(boolean success, Exception e);
    }
    /**
     * Result hook for getChat: bytes is null whenever e is set, and also when the server answers
     * with any status other than 200.
     */
    public abstract static class ByteArrayCallback {
        public abstract void done(byte[] bytes, IOException e);
    }

    public void logOut() {
        // The cache is cleared synchronously, before the network logout is even queued, so local
        // data is gone whatever the server replies.
        GameCache.getInstance(game).clear();
        // The response is ignored and a failure is only logged, so the SDK logout below runs
        // regardless of the server result.
        game.getRetrofit().create(AccountService.class).logout().enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {}
            @Override public void onFailure(Call<Void> call, Throwable t) { t.printStackTrace(); }
        });
        LoginManager.getInstance().logOut();
    }



    public void refreshAchievements() {
        // A negative id means no signed-in user, so no request is made at all.
        if (User.getCurrentUserId(game) < 0) { return; }
        final AchievementsService service = game.getRetrofit().create(AchievementsService.class);
        service.getAchievements().enqueue(new Callback<Achievements>() {
            @Override public void onResponse(Call<Achievements> call, Response<Achievements> response) {
                final GameState state = game.getState();
                boolean syncAchievements = true;
                if (response.isSuccessful()) {
                    final Achievements achievements = response.body();
                    // The server copy wins ties. For example, local 5 and server 5 adopts the
                    // server object with no upload, while local 6 and server 5 keeps the local set
                    // and uploads it.
                    if (state.achievements.getTotal() <= achievements.getTotal()) {
                        // Carries the local queuer and game references onto the freshly
                        // deserialized object before it replaces the state's achievements.
                        achievements.queuer = state.achievements.queuer;
                        achievements.game = state.achievements.game;
                        state.achievements = achievements;
                        syncAchievements = false;
                    }
                }
                // Reached when the fetch returned an error status or the local total was higher.
                if (syncAchievements) {
                    service.saveAchievements(state.achievements).enqueue(new Callback<Achievements>() {
                        @Override public void onResponse(Call<Achievements> call, Response<Achievements> response) {}
                        @Override public void onFailure(Call<Achievements> call, Throwable t) { t.printStackTrace(); }
                    });
                }
            }
            // A transport failure is only logged; unlike an error status, it does not trigger an
            // upload.
            @Override public void onFailure(Call<Achievements> call, Throwable t) { t.printStackTrace(); }
        });
    }

    /**
     * Fire-and-forget: no result reaches the caller, and turn is sent as its decimal string among
     * the form-encoded fields.
     */
    public static void postChat(final String gameID, final String name, final String msg, final int turn) {
        new Thread(new Runnable() {
            @Override public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpPost request = new HttpPost("http://chatserver.example/addchat");
                List<BasicNameValuePair> params = new ArrayList<>(4);
                params.add(new BasicNameValuePair("gameID", gameID));
                params.add(new BasicNameValuePair("name", name));
                params.add(new BasicNameValuePair("msg", msg));
                params.add(new BasicNameValuePair("turn", ""+turn));
                try {
                    request.setEntity(new UrlEncodedFormEntity(params));
                    client.execute(request);
                    Log.d("chat", "sent");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Shutting down in finally releases the client's connections even after an
                    // IOException.
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    /**
     * lowerLimit is sent as the turn query parameter.
     */
    public static void getChat(final String gameID, final int lowerLimit, final ByteArrayCallback callback) {
        new Thread(new Runnable() {
            @Override public void run() {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet("http://chatserver.example/chat?gameID=" + gameID + "&turn=" + lowerLimit);
                try {
                    byte[] bytes = null;
                    HttpResponse response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                        bytes = EntityUtils.toByteArray(response.getEntity());
                        Log.d("chat", "received");
                    }
                    // The callback runs on this worker thread, not the caller's thread.
                    callback.done(bytes, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On an IOException the callback gets null bytes plus the exception.
                    callback.done(null, e);
                } finally {
                    client.getConnectionManager().shutdown();
                }

            }
        }).start();
    }


}
