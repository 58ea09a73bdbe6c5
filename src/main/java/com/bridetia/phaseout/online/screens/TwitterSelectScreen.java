/*
 * Lists the signed-in Twitter user's contacts for a game invite, reusing the Facebook selection
 * screen's list, scroller and player hand-off. getFriends pages through contact ids on a worker
 * thread, and buildFriends stores each id and looks up profile data in batches. addData then fills
 * in the name, handle and picture for each contact. The worker sets the volatile fetched flag when
 * paging ends, and update hands the list to the scroller on the next frame. Choosing a contact
 * calls getUser to find the matching game account, and sendInvite direct-messages a contact who
 * has none.
 */
package com.bridetia.phaseout.online.screens;

import android.os.Looper;
import android.util.Log;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.UserService;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TwitterSelectScreen extends FacebookSelectScreen {

	private OAuthSigning oAuth;
	private TwitterSession twitterSession;
	/**
	 * Written by the worker thread and read by update() on the game thread, hence volatile.
	 */
	private volatile boolean fetched;

	public TwitterSelectScreen(Game game, final CreateGameScreen createScreen) {
		super(game, createScreen);
		title = "FOLLOWERS";
	}

	@Override
	public void update(float deltaTime) {
		// The scroller is initialized once, and only after fetching has ended.
		if (!scroller.initialized && fetched)
			scroller.initialize(friends, true);
		super.update(deltaTime);
	}

	public void getUser(String data) {
		((PhaseOutGame) game).ui.loadStart();
		((PhaseOutGame) game).getRetrofit().create(UserService.class)
				.getByTwitter(data).enqueue(new Callback<User>() {

					public void onResponse(Call<User> call,
							Response<User> response) {
						((PhaseOutGame) game).ui.loadFinish();
						// A found account is added to the create-game screen, which is then shown.
						// A 404 means the contact has no account and sets the invite state
						// instead.
						if (response.isSuccessful()) {
							screen.addPlayer(response.body());
							game.postScreen(screen);
						} else if (response.code() == 404) {
							inviting = true;
						} else {
							((PhaseOutGame) game).ui.networkError();
						}
					}

					@Override
					public void onFailure(Call<User> call, Throwable t) {
						t.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
						((PhaseOutGame) game).ui.networkError();
					}

				});
	}
	
	/**
	 * Reads the active session and builds the OAuth signer on the calling thread; all network work
	 * then runs on a new thread.
	 */
	public void getFriends() {
		TwitterCore twitterCore = TwitterCore.getInstance();
		// Assume a Twitter session is active, like after a successful login
		twitterSession = twitterCore.getSessionManager()
				.getActiveSession();
		oAuth = new OAuthSigning(twitterCore.getAuthConfig(),
				twitterSession.getAuthToken());
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				HttpResponse rp = null;
				// Cursor -1 requests the first page. Each response supplies the next cursor, and
				// the value 0 ends paging.
				String next_cursor = "-1";
				String url;
				HttpGet get;
				HttpClient client = new DefaultHttpClient();
				do {
					try {
						url = String.format(game
								.getString(R.string.friend_get), next_cursor,
								twitterSession.getUserName());
						get = new HttpGet(url);
						get.setHeader("Authorization", oAuth
								.getAuthorizationHeader("GET", url, null));
						rp = client.execute(get);
						// Any non-200 status or caught exception stops paging early. fetched is
						// still set, so whatever pages were read are shown.
						if (rp.getStatusLine().getStatusCode() == 200) {
							String s = EntityUtils
									.toString(rp.getEntity());
							JSONObject json = new JSONObject(s);
							next_cursor = json.getString("next_cursor_str");
							JSONArray array = json.getJSONArray("ids");
							buildFriends(array);
						} else {
							Log.d("error", "twitter: "
									+ rp.getStatusLine().getStatusCode());
							break;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						((PhaseOutGame) game).ui.networkError();
						break;
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				} while (!next_cursor.equals("0"));
				// update() hands the list to the scroller only after every page has been fetched.
				fetched = true;
			}
		}).start();
	}

	/**
	 * Synchronized on this screen. It first appends an entry holding only the id to friends for
	 * each id, then requests profiles in batches and merges them in with addData.
	 */
	public synchronized void buildFriends(JSONArray ids) throws ClientProtocolException,
			IOException, JSONException {
		for (int x = 0; x < ids.length(); x++) {
			JSONObject obj = new JSONObject();
			obj.put("id", ids.getString(x));
			friends.add(obj);
		}
		StringBuilder uids = new StringBuilder();
		int length;
		// Look up users in batches of at most 100 ids, keeping the request URL short
		for (int x = 0; x < ids.length();) {
			// A batch ends at 100 ids, or when the joined ids plus the fixed allowances would pass
			// 1000 characters. With ten-digit ids the length test stops after 86 ids, when the
			// joined string is 945 characters.
			for (length = 0; length < 100 && x < ids.length()
					&& uids.length() + 9 + ids.getString(x).length() + 44 <= 1000; length++, x++) {
				if (length > 0)
					uids.append(',');
				uids.append(ids.getString(x));
			}

			String url = String.format(game.getString(R.string.user_lookup),
					uids.toString());
			HttpPost post = new HttpPost(url);
			post.setHeader("Authorization", oAuth.getAuthorizationHeader(
					"POST", url, null));
			HttpClient client = new DefaultHttpClient();
			HttpResponse rp = client.execute(post);
			// A failed lookup is only logged, so those entries keep only their id.
			if (rp.getStatusLine().getStatusCode() == 200) {

				String s = EntityUtils.toString(rp.getEntity());
				JSONArray users = new JSONArray(s);
				for (int y = 0; y < users.length(); y++) {
					addData(users.getJSONObject(y));
				}
			} else {
				Log.d("error",
						"twitter: " + rp.getStatusLine().getStatusCode());
			}
			// Empties the id list for the next batch.
			uids.delete(0, uids.length());
		}
	}

	/**
	 * Fills the friends entry whose id equals the user's id_str. Search stops at the first match,
	 * and unmatched users are ignored.
	 */
	public void addData(JSONObject user) throws JSONException {
		for (JSONObject obj : friends) {
			if (obj.optString("id").equals(user.optString("id_str"))) {
				obj.put("name", user.optString("name"));
				obj.put("screen_name", "@" + user.optString("screen_name"));
				StringBuilder url = new StringBuilder();
				url.append(user.optString("profile_image_url"));
				// Swaps the last "normal" in the image URL for "bigger", so a_normal.png becomes
				// a_bigger.png.
				int start = url.lastIndexOf("normal");
				url.replace(start, start + 6, "bigger");
				obj.put("url", url.toString());
				return;
			}
		}
	}

	/**
	 * Shows the progress dialog, then on a worker thread sends the invite message to the given id
	 * as a signed POST; a 200 status sets successful.
	 */
	public void sendInvite(final String id) {
		UIUtils.progress.show();
		new Thread(new Runnable() {

			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					// Both the id and the invite text are URL-encoded before being placed into the
					// direct_message format.
					String url = game.getString(
							R.string.direct_message,
							URLEncoder.encode(id, "utf-8"),
							URLEncoder
									.encode(
											game
													.getString(R.string.invite_message),
											"utf-8"));
					HttpPost post = new HttpPost(url);
					post.addHeader("Authorization", oAuth
							.getAuthorizationHeader("POST", url, null));
					HttpResponse rp = client.execute(post);
					if (rp.getStatusLine().getStatusCode() == 200) {
						successful = true;
					} else {
						Log.d(
								"error",
								"twitter: "
										+ rp.getStatusLine().getStatusCode());
					}
					// Dialog calls go back to the UI thread. The dialog is dismissed after a
					// response and after either caught exception, and an IOException also shows
					// the network error.
					game.runOnUiThread(new Runnable() {
						public void run() {
							UIUtils.progress.dismiss();
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					game.runOnUiThread(new Runnable() {
						public void run() {
							UIUtils.progress.dismiss();
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					game.runOnUiThread(new Runnable() {
						public void run() {
							UIUtils.progress.dismiss();
							((PhaseOutGame) game).ui.networkError();
						}
					});
				}
			}

		}).start();
	}
}
