/*
 * Main game activity: it sets up social login callbacks, ads for the free build, and the server
 * config download, tracks launches for the rating prompt, and routes incoming push broadcasts into
 * the current screen. onCreate has to build ui before loadServerConfig runs, because the request
 * shows ui's loading state first. config stays null until the response arrives, so its readers
 * fall back to defaults until then. Work started by screens reaches the UI through the static
 * handler, whose message codes are dispatched in MyHandler. Broadcast receivers are registered in
 * onResume and removed in onPause, so notifications are only intercepted while the activity is in
 * front.
 */
package com.bridetia.phaseout;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.ConfigService;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.notifications.NotificationReceiver;
import com.bridetia.phaseout.online.screens.ChatScreen;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.online.screens.OnlineGameScreen;
import com.bridetia.phaseout.online.screens.OnlineRoundScreen;
import com.bridetia.phaseout.online.screens.OnlineStatsScreen;
import com.bridetia.phaseout.online.screens.WaitScreen;
import com.bridetia.phaseout.screens.SettingsScreen;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PhaseOutGame extends Game implements DialogInterface.OnClickListener {

    public static final float SCREEN_WIDTH = 80;
    public static final float SCREEN_HEIGHT = 48;
    /**
     * Message codes EDIT_WILDS through SHOW_INTERSTITIAL are sent through handler and dispatched
     * in MyHandler.handleMessage; they must not collide with the literal codes 0-3, 11-12 and
     * 20-24 handled there.
     */
    public static final int EDIT_WILDS = 4;
    public static final int EDIT_SKIPS = 5;

    public static final int PROMPT_RATING = 78;

    public static final int SHOW_MAIN = 101;
    public static final int HIDE_MAIN = 102;
    public static final int SHOW_SMART = 103;
    public static final int HIDE_SMART = 104;
    public static final int SHOW_INTERSTITIAL = 105;
    /**
     * Assigned in onCreate, so posting to it before the activity is created throws a
     * NullPointerException; it reaches the activity only through a weak reference.
     */
    public static Handler handler;
    public boolean playing;
    public boolean update;
    public UIUtils ui;
    public boolean isInterstitialVisible;

    public boolean round;
    public static final String ACTION_LOGOUT = "com.bridetia.phaseout.action.LOGOUT";

    public AdView adView, smartView;
    public InterstitialAd interstitial;
    /**
     * True between onResume and onPause; static, so it reflects whichever instance last resumed or
     * paused.
     */
    public static boolean running;

    public NotificationQueuer notifs;
    public ParseHelper parseHelper;
    private CallbackManager fbCallbackManager;
    /**
     * One-shot wrappers from registerOneShotFbCallback; each removes itself on its first result,
     * so the list only holds pending listeners.
     */
    private List<FacebookCallback<LoginResult>> fbCallbacks = new ArrayList<FacebookCallback<LoginResult>>();

    private TwitterAuthClient twitterAuthClient;
    private ServerConfig config;

    boolean firstTime = true;
    /**
     * Read from R.bool.is_full; when true, no ads are created and the Play Services check is
     * skipped, so adView, smartView and interstitial stay null.
     */
    private boolean isFull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFull = getResources().getBoolean(R.bool.is_full);
        twitterAuthClient = new TwitterAuthClient();
        FacebookSdk.sdkInitialize(getApplicationContext());
        fbCallbackManager = CallbackManager.Factory.create();
        // Registered once here; every login result is then fanned out to the entries in
        // fbCallbacks by mainFbLoginCallback.
        LoginManager.getInstance().registerCallback(fbCallbackManager, mainFbLoginCallback);

        ui = new UIUtils(this);
        if (!isFull) setupAds();
        // Created after ui because the handler's messages call into ui.
        handler = new MyHandler(this);
        update = true;
        parseHelper = new ParseHelper(this);
        notifs = new NotificationQueuer(this, getGraphics());
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Runs on each creation, so numLaunches counts activity creations, which checkPrompt later
        // compares against its thresholds.
        updateUsage();
        loadServerConfig();
        if (!isFull) {
            int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
            // A nonzero result means Play Services is missing or out of date; the dialog lets the
            // user fix it but does not stop startup.
            if (ret != 0) GoogleApiAvailability.getInstance().showErrorDialogFragment(this, ret, 0);

        }

        LoggedInScreen.reset();
    }

    @Override
    public Screen getStartScreen() {
        return new SplashScreen(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both login clients get every result and each reacts only to its own request codes, so
        // the order of these two calls does not matter.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public Retrofit getRetrofit() {
        return ((PhaseApplication) getApplicationContext()).getRetrofit();
    }

    /**
     * Wraps the caller's listener so it runs for only the next login result and then drops out of
     * fbCallbacks.
     */
    public void registerOneShotFbCallback(final FacebookCallback<LoginResult> callback) {
        fbCallbacks.add(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fbCallbacks.remove(this);
                callback.onSuccess(loginResult);
            }

            @Override
            public void onCancel() {
                fbCallbacks.remove(this);
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                fbCallbacks.remove(this);
                callback.onError(error);
            }
        });
    }

    public TwitterAuthClient getTwitterAuthClient() {
        return twitterAuthClient;
    }

    private FacebookCallback<LoginResult> mainFbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Walking from the end also keeps indices valid while each one-shot wrapper removes
            // itself from the list during the loop; a forward loop would skip the entry after each
            // removal.
            for (int i = fbCallbacks.size() - 1; i >= 0; i--) { //do backwards to get most recent registrations
                fbCallbacks.get(i).onSuccess(loginResult);
            }
        }

        @Override
        public void onCancel() {
            for (int i = fbCallbacks.size() - 1; i >= 0; i--) { //do backwards to get most recent registrations
                fbCallbacks.get(i).onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            for (int i = fbCallbacks.size() - 1; i >= 0; i--) { //do backwards to get most recent registrations
                fbCallbacks.get(i).onError(error);
            }
        }
    };

    private void setupAds() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);

        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        smartView = new AdView(this);
        smartView.setAdUnitId("YOUR_AD_UNIT_ID");
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
        // The three ad views are created and configured here but only made visible later through
        // SHOW_MAIN, SHOW_SMART and SHOW_INTERSTITIAL messages.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Re-apply the current visibility once the ad has loaded.
                int visibility = adView.getVisibility();
                adView.setVisibility(View.GONE);
                adView.setVisibility(visibility);
            }
        });
        smartView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Re-apply the current visibility once the ad has loaded.
                int visibility = smartView.getVisibility();
                smartView.setVisibility(View.GONE);
                smartView.setVisibility(visibility);
            }
        });
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                isInterstitialVisible = true;
            }

            @Override
            public void onAdClosed() {
                isInterstitialVisible = false;
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice("YOUR_TEST_DEVICE_ID")
                        .build();
                interstitial.loadAd(adRequest);
            }
        });
        // getSize returns the diagonal in inches; for example, 1080x1920 pixels at 480 dpi gives
        // sqrt(2.25² + 4²) ≈ 4.6, which gets the smaller BANNER.
        if (getSize() < 6) {
            Log.d("size", "phone");
            adView.setAdSize(AdSize.BANNER);
        } else {
            Log.d("size", "tablet");
            adView.setAdSize(AdSize.FULL_BANNER);
        }
        AdSize smartSize = new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT);
        smartView.setAdSize(smartSize);
        // Both banners start hidden, keeping their layout space, until a SHOW message arrives.
        adView.setVisibility(View.INVISIBLE);
        smartView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);

        layout.addView(adView, param);
        FrameLayout.LayoutParams smartParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        layout.addView(smartView, smartParam);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
        smartView.loadAd(adRequest);
        // The same request object is reused for all three ads.
        interstitial.loadAd(adRequest);
    }

    public void loadServerConfig() {
        loadServerConfig(null);
    }

    /**
     * Shows the loading state, then fetches the server config asynchronously; extraCallback, if
     * given, runs after this method's own handling and gets the same call and response, including
     * unsuccessful responses.
     */
    public void loadServerConfig(final Callback<ServerConfig> extraCallback) {
        ui.loadOrExit();
        getRetrofit().create(ConfigService.class).getConfig().enqueue(new Callback<ServerConfig>() {
            @Override
            public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
                ui.loadOrExitFinish();
                if (response.isSuccessful()) {
                    ((PhaseApplication) getApplicationContext()).setApiUrl(response.body().getApiUrl());
                    config = response.body();
                } else {
                    ui.networkErrorKickOut();
                }
                if (extraCallback != null) extraCallback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<ServerConfig> call, Throwable t) {
                t.printStackTrace();
                // On a network failure the error is shown before the loading state is cleared, the
                // opposite order from onResponse.
                ui.networkErrorKickOut();
                ui.loadOrExitFinish();
                if (extraCallback != null) extraCallback.onFailure(call, t);
            }
        });
    }

    public ServerConfig getConfig() {
        return config;
    }

    /**
     * Falls back to 7 until the server config has loaded, or when it failed to load.
     */
    public int getOfflineAdFrequency() {
        if (config != null) return config.getOfflineAdFrequency();
        return 7;
    }

    /**
     * Screen diagonal in inches, from the pixel sizes divided by the physical dpi on each axis;
     * setupAds uses it to tell phones from tablets.
     */
    public float getSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float ox = metrics.widthPixels / metrics.xdpi;
        float oy = metrics.heightPixels / metrics.ydpi;
        return (float) Math.sqrt(ox * ox + oy * oy);
    }

    public void checkPrompt() { //checks if we should prompt for rating the app.
        SharedPreferences preferences = getSharedPreferences(getString(R.string.preferences), 0);
        if (preferences.getBoolean("hasRated", false)) return;
        // A first prompt fires once numLaunches exceeds 2; that sets isOld and resets the
        // counters, so every later prompt needs both more than 7 days and more than 15 launches.
        GameState thegamestate = getState();
        if (!thegamestate.isOld) {
            if (thegamestate.numLaunches > 2) {
                handler.sendEmptyMessage(PROMPT_RATING);
                thegamestate.isOld = true;
                thegamestate.numLaunches = 0;
                thegamestate.lastDate = 0;
            }
        } else { //it gets more particular the second time. If it's been more than 7 days since they had asked, and they've launched more than 15 times, ask again.
            if (thegamestate.daysPassed > 7 && thegamestate.numLaunches > 15) {
                handler.sendEmptyMessage(PROMPT_RATING);
                thegamestate.numLaunches = 0;
                thegamestate.lastDate = 0;
            }
        }
        // Saved on every call, so the launch and day counts persist even when no prompt is sent.
        save(thegamestate);
    }

    public void updateUsage() { //tracks program usage.
        GregorianCalendar date = new GregorianCalendar();
        int currentDay = date.get(Calendar.DAY_OF_YEAR);
        // A lastDate of 0 means no start date is recorded, as after checkPrompt resets it, so
        // today becomes the start and daysPassed comes out 0.
        if (gamestate.lastDate == 0) {
            gamestate.lastDate = currentDay;
        }
        if (currentDay < gamestate.lastDate) { //the year has wrapped around since the last launch, e.g. from December 31 to January 1.
            // Example: lastDate 360 and currentDay 3 give 3 + 365 - 360 = 8 days.
            gamestate.daysPassed = currentDay + 365 - gamestate.lastDate;
        } else {
            gamestate.daysPassed = currentDay - gamestate.lastDate;
        }
        gamestate.numLaunches++;
    }

    @Override
    public void addUpdate(float deltaTime) {
        // Runs every frame alongside the current screen, so colors and on-screen notifications
        // keep moving whatever screen is active.
        Colors.update(deltaTime);
        notifs.update(deltaTime);
    }

    @Override
    public void addPresent(float deltaTime) {
        notifs.present();
    }

    @Override
    public void onResume() {
        super.onResume();
        running = true;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        getSharedPreferences("notificationsPrefs", MODE_PRIVATE).edit().clear().apply();
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                new IntentFilter(ACTION_LOGOUT));
        IntentFilter filter = new IntentFilter(getString(R.string.push_action));
        // Priority 10 makes this receiver run ahead of lower-priority receivers of the ordered
        // broadcast, which abortBroadcast relies on to stop them.
        filter.setPriority(10);
        registerReceiver(inGameNotificationReceiver, filter); //this way, we get ahead of the notifications service, and get a chance to block notifications.
        if (adView != null) adView.resume();
        if (smartView != null) smartView.resume();
    }

    @Override
    public void onPause() {
        running = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
        // Must mirror the registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(inGameNotificationReceiver);
        if (adView != null) adView.pause();
        if (smartView != null) smartView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The game cache is emptied when the activity is destroyed, so a new instance fetches
        // games again.
        GameCache.getInstance(this).clear();
        if (adView != null) adView.destroy();
        if (smartView != null) smartView.destroy();
        super.onDestroy();

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The first surface creation is skipped because assets are not loaded yet; after that, a
        // new GL surface needs its textures reloaded, but only if Assets has already been loaded,
        // as the blueBox check shows.
        if (firstTime) {
            firstTime = false;
        } else { //If not first time, reload all our assets.
            if (Assets.blueBox != null) Assets.reload(PhaseOutGame.this);
        }
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // This case has no break, so after opening the store page it falls through into
            // BUTTON_NEUTRAL and also records hasRated, even when no store app was found.
            case DialogInterface.BUTTON_POSITIVE: //rate
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse(getString(R.string.store_url)));
                try {
                    startActivity(browseIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "There is no app store installed.", Toast.LENGTH_SHORT).show();
                }
            case DialogInterface.BUTTON_NEUTRAL: //already rated
                gamestate.hasRated = true;
                SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.preferences), 0).edit();
                editor.putBoolean("hasRated", true);
                editor.apply();
                break;
            case DialogInterface.BUTTON_NEGATIVE: //remind me later
                // Dismisses the dialog and leaves hasRated unset, so checkPrompt can ask again on
                // a later launch.
                UIUtils.dismiss();
                break;
        }
    }

    /**
     * Returns 0 if the package cannot be found, which makes checkForUpdates report an update
     * whenever the required minimum is above 0.
     */
    public int getVersion() {
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
        return info.versionCode;
    }

    /**
     * Compares the installed version with the minimum for this build type; for example, version 40
     * against a paid minimum of 42 returns true. Returns false while no config has loaded.
     */
    public boolean checkForUpdates() {
        if (config == null) return false;
        int freeUpdateVersion = config.getFreeMinimumVersionCode();
        int paidUpdateVersion = config.getPaidMinimumVersionCode();
        int version = getVersion();
        return version < (isFull ? paidUpdateVersion : freeUpdateVersion);
    }

    /**
     * With R.bool.offline_enabled set, leaving online play returns to the main menu; otherwise the
     * whole activity finishes.
     */
    public void exitOnlineMode() {
        if (getResources().getBoolean(R.bool.offline_enabled)) {
            postScreen(new MainMenuScreen(this));
        } else {
            finish();
        }
    }

    /**
     * Picks the screen for an online game: the wait screen while no hands exist, otherwise a
     * result screen if the hand is over, or the live game screen.
     */
    public void goToGame(GameService.GameResponse response) {
        if (response.getHands().size() == 0) {
            postScreen(new WaitScreen(PhaseOutGame.this, response));
        } else {
            // A hand snapshot, when present, is used ahead of the current hand.
            com.bridetia.phaseout.networking.models.Hand hand = response.getHandSnapshot();
            if (hand == null) hand = response.getCurrentHand();
            if (hand.isOver()) {
                //If the hand is over, go to the online round-over screen.
                if (response.isFinished() && response.getHandIndex(hand.getId()) == response.getHands().size() - 1) {
                    //If that round was the last round in the game, display the stats screen with ranking.
                    postScreen(new OnlineStatsScreen(PhaseOutGame.this, response));
                    return;
                }
                postScreen(new OnlineRoundScreen(PhaseOutGame.this, response, hand));
                return;
            }
            Round round = new Round(response, hand);
            OnlineGameScreen screen = new OnlineGameScreen(PhaseOutGame.this, round, response, hand);
            // Moves the server returned for playback are queued on the screen before it is posted.
            screen.setQueuedMoves(response.getPlaybackMoves());
            postScreen(screen);
        }
    }

    /**
     * Opens the live game screen for the current hand straight away, without the wait, round-over
     * or stats checks of the response overload.
     */
    public void goToGame(com.bridetia.phaseout.networking.models.Game game) {
        Round round = new Round(game, game.getCurrentHand());
        postScreen(new OnlineGameScreen(PhaseOutGame.this, round, game, game.getCurrentHand()));
    }

    /**
     * Holds the activity weakly so queued messages do not keep a destroyed activity alive;
     * messages that arrive after it has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<PhaseOutGame> gameRef;

        MyHandler(PhaseOutGame game) {
            gameRef = new WeakReference<>(game);
        }

        @Override
        public void handleMessage(Message msg) {
            PhaseOutGame game = gameRef.get();
            if (game == null) return;
            switch (msg.what) {
                // Codes 0-3, 11-12 and 20-24 are passed on unchanged as msg.what, so the ui
                // methods tell the cases apart themselves.
                case 0:
                case 1:
                case 2:
                case 3:
                    game.ui.editPlayer(msg.what);
                    break;
                case EDIT_WILDS:
                    game.ui.editWilds();
                    break;
                case EDIT_SKIPS:
                    game.ui.editSkips();
                    break;
                case 11:
                case 12:
                    game.ui.editLength(msg.what);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    game.ui.editOptions(msg.what);
                    break;
                case SHOW_MAIN:
                    if (game.adView != null) game.adView.setVisibility(View.VISIBLE);
                    break;
                case HIDE_MAIN:
                    if (game.adView != null) game.adView.setVisibility(View.INVISIBLE);
                    break;
                case SHOW_SMART:
                    if (game.smartView != null) game.smartView.setVisibility(View.VISIBLE);
                    break;
                case HIDE_SMART:
                    if (game.smartView != null) game.smartView.setVisibility(View.INVISIBLE);
                    break;
                case PROMPT_RATING:
                    game.ui.promptRating();
                    break;
                case SHOW_INTERSTITIAL:
                    if (game.interstitial != null) game.interstitial.show();
                    break;
                default:
                    break;
            }
        }
    }

    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GameCache.getInstance(PhaseOutGame.this).clear();
            // Cached games are always dropped, but the screen stays put on SettingsScreen, so
            // logging out from settings does not jump to the login screen.
            if (!(getCurrentScreen() instanceof SettingsScreen))
                postScreen(new LoginScreen(PhaseOutGame.this));
        }
    };

    private BroadcastReceiver inGameNotificationReceiver = new NotificationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // The parent receiver may already have aborted the broadcast; in that case nothing
            // here runs.
            if (getAbortBroadcast()) return;
            long targetGame = intent.getLongExtra("gameId", -1);
            Screen screen = getCurrentScreen();
            // A non-chat push for the game on screen makes that game screen resync instead of
            // showing a banner.
            if (screen instanceof OnlineGameScreen && !"chat".equals(intent.getStringExtra("type"))
                    && ((OnlineGameScreen) screen).getGameModel().getId() == targetGame) {
                OnlineGameScreen gameScreen = (OnlineGameScreen) screen;
                gameScreen.resyncGame();
            } else if ("chat".equals(intent.getStringExtra("type")) && screen instanceof ChatScreen
                    && ((ChatScreen) screen).getGameId() == targetGame) {
                ChatScreen chatScreen = (ChatScreen) screen;
                chatScreen.loadChat();
            } else {
                long userId = User.getCurrentUserId(context);
                // Pushes about another player's turn or skip return before abortBroadcast, so the
                // broadcast goes on to lower-priority receivers.
                if (intent.hasExtra("nextPlayerId") && intent.getLongExtra("nextPlayerId", -1) != userId)
                    return;
                if (intent.hasExtra("skippedPlayerId") && intent.getLongExtra("skippedPlayerId", -1) != userId)
                    return;
                String message = intent.getStringExtra("message");
                if ("chat".equals(intent.getStringExtra("type"))) {
                    message = intent.getStringExtra("senderName") + ": " + message;
                    // Chat pushes refresh the cached game only on LoggedInScreen, while every
                    // other push always requests a refresh of that game.
                    if (screen instanceof LoggedInScreen) {
                        GameCache.getInstance(PhaseOutGame.this).requestGameUpdate(targetGame);
                    }
                } else {
                    GameCache.getInstance(PhaseOutGame.this).requestGameUpdate(targetGame);
                }
                // The in-game banner is skipped until the font asset is loaded, but the broadcast
                // is still aborted below.
                if (Assets.font != null) notifs.add(new Notification(message));
            }
            //Intercept the broadcast so the system notification isn't shown.
            abortBroadcast();
        }
    };
}
