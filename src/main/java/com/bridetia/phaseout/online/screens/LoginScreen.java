/*
 * Shows the online sign-in menu with four stacked buttons and sends each tap to a login path.
 * update converts touches into the 80 by 48 world that resume and present use, then starts
 * username login or sign-up through the game's UIUtils, or a Facebook or Twitter flow that runs on
 * the UI thread. Both social flows send the provider's credentials to AccountService through
 * Retrofit. A user returned without a username goes to setUsername; otherwise success clears
 * GameCache, refreshes achievements when offline play is enabled and posts LoggedInScreen.
 * UIUtils.progress is shown when a social flow starts and dismissed on each way that flow can end.
 */
package com.bridetia.phaseout.online.screens;

import android.text.TextUtils;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.AccountService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginScreen extends Screen {

    Graphics graphics;
    /**
     * Maps raw touch coordinates into the same 80 by 48 world that resume sets with glOrthof, so
     * hit tests and drawing share units.
     */
    Camera2D converter;
    SpriteBatcher batcher;

    Vector2 touchpoint;

    List<InputEvents.TouchEvent> touchevents;

    /**
     * Taken from PhaseOutGame and used only by success, to refresh achievements.
     */
    ParseHelper helper;

    /**
     * Each button's x and y are its centre in world units, which is how present passes them to
     * drawSprite.
     */
    Button2 signIn, facebook, twitter, signUp;

    public LoginScreen(Game game) {
        super(game);

        graphics = game.getGraphics();
        touchpoint = new Vector2();
        converter = new Camera2D(graphics, 80, 48);
        batcher = new SpriteBatcher(graphics, 200, true);

        // The Game given here must be a PhaseOutGame; this cast and the ones in every callback
        // below depend on it.
        PhaseOutGame phaseOutGame = (PhaseOutGame) game;
        helper = phaseOutGame.parseHelper;

        //BUTTONS-----------------------------------------

        // LOGIN
        signIn = new RectButton(40, 42, 40, 7, Assets.bar, Assets.bar);

        //Facebook Login
        facebook = new RectButton(40, 32, 40, 7, Assets.bar, Assets.bar);

        //Twitter Login
        twitter = new RectButton(40, 22, 40, 7, Assets.bar, Assets.bar);

        //Sign up
        signUp = new RectButton(40, 10, 30, 7, Assets.bar, Assets.bar);

        //check for updates
        UIUtils ui = phaseOutGame.ui;
        // The update check runs on each construction, so every new LoginScreen can prompt again.
        if (phaseOutGame.checkForUpdates()) {
            ui.promptUpdate();
        }
    }

    @Override
    public void update(float deltaTime) {

        // Touch events are read fresh each frame, and the list size is taken once before the loop.
        touchevents = game.getInput().getTouchEvents();
        int len = touchevents.size();

        for(int i=0; i<len; i++) {

            InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);

            // The else-if chain lets at most one button act per event. The buttons cannot overlap
            // anyway: with height 7 around centres 42, 32, 22 and 10 they span 38.5–45.5,
            // 28.5–35.5, 18.5–25.5 and 6.5–13.5.
            if(signIn.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                logIn();
            }

            else if(facebook.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                logInFacebook();
            }

            else if(twitter.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                logInTwitter();
            }

            else if(signUp.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                signUp();
            }
        }
    }

    /**
     * Username login is left entirely to UIUtils, which is handed this screen.
     */
    private void logIn() {
        ((PhaseOutGame)game).ui.logIn(this);
    }

    private void logInFacebook() {
        // The progress dialog and the LoginManager calls are made on the UI thread, not on the
        // thread that runs update.
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.progress.show();
                PhaseOutGame phaseOutGame = (PhaseOutGame)game;
                // The callback is registered before logInWithReadPermissions is called below, so
                // it is in place when the login result arrives.
                phaseOutGame.registerOneShotFbCallback(new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        com.facebook.AccessToken accessToken = loginResult.getAccessToken();
                        PhaseOutGame phaseOutGame = (PhaseOutGame) game;
                        AccountService accountService = phaseOutGame.getRetrofit().create(AccountService.class);
                        // Only the access token string is sent to the server, and the reply is
                        // handled asynchronously.
                        accountService.logInFacebook(accessToken.getToken()).enqueue(new Callback<AccountService.LoginResponse>() {
                            @Override
                            public void onResponse(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
                                UIUtils.progress.dismiss();
                                // Any unsuccessful HTTP response ends in networkError, after the
                                // progress dialog has already been dismissed.
                                if (response.isSuccessful()) {
                                    AccountService.LoginResponse loginResponse = response.body();
                                    User user = loginResponse.getUser();
                                    // TextUtils.isEmpty is true for both null and "", so either
                                    // case asks for a username, seeded with the Facebook name.
                                    // This path passes true where the Twitter path passes false.
                                    if (TextUtils.isEmpty(user.getUserName())) {
                                        ((PhaseOutGame) game).ui.setUsername(true, user.getFacebookName(), LoginScreen.this);
                                    } else {
                                        success();
                                    }
                                } else {
                                    ((PhaseOutGame) game).ui.networkError();
                                }
                            }

                            @Override
                            public void onFailure(Call<AccountService.LoginResponse> call, Throwable t) {
                                t.printStackTrace();
                                UIUtils.progress.dismiss();
                                ((PhaseOutGame) game).ui.networkError();
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        UIUtils.progress.dismiss();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        UIUtils.progress.dismiss();
                        ((PhaseOutGame) game).ui.networkError();
                    }
                });
                // The requested read permissions come from a resource array, so they can change
                // without code edits.
                List<String> permissions = Arrays.asList(game.getResources().getStringArray(R.array.facebook_permissions));
                LoginManager.getInstance().logInWithReadPermissions(game, permissions);
            }
        });

    }

    private void logInTwitter() {
        game.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UIUtils.progress.show();
                PhaseOutGame phaseOutGame = (PhaseOutGame) game;
                TwitterAuthClient twitterAuthClient = phaseOutGame.getTwitterAuthClient();
                // The game is passed to authorize as the Activity that hosts the Twitter
                // authorization.
                twitterAuthClient.authorize(game, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        TwitterAuthToken twitterAuthToken = result.data.getAuthToken();
                        PhaseOutGame phaseOutGame = (PhaseOutGame) game;
                        AccountService accountService = phaseOutGame.getRetrofit().create(AccountService.class);
                        // Both the token and the secret of the Twitter auth token are wrapped in a
                        // TwitterRequest body.
                        accountService.logInTwitter(new AccountService.TwitterRequest(twitterAuthToken.token, twitterAuthToken.secret))
                                .enqueue(new Callback<AccountService.LoginResponse>() {
                                    @Override
                                    public void onResponse(Call<AccountService.LoginResponse> call, Response<AccountService.LoginResponse> response) {
                                        UIUtils.progress.dismiss();
                                        if (response.isSuccessful()) {
                                            AccountService.LoginResponse loginResponse = response.body();
                                            User user = loginResponse.getUser();
                                            if (TextUtils.isEmpty(user.getUserName())) {
                                                ((PhaseOutGame) game).ui.setUsername(false, user.getTwitterName(), LoginScreen.this);
                                            } else {
                                                LoginScreen.this.success();
                                            }
                                        } else {
                                            ((PhaseOutGame) game).ui.networkError();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<AccountService.LoginResponse> call, Throwable t) {
                                        t.printStackTrace();
                                        UIUtils.progress.dismiss();
                                        ((PhaseOutGame) game).ui.networkError();
                                    }
                                });
                    }

                    @Override
                    public void failure(TwitterException twitterException) {
                        twitterException.printStackTrace();
                        UIUtils.progress.dismiss();
                        String message = twitterException.getMessage();
                        // A failure whose message contains "canceled" only dismisses progress, so
                        // a user backing out of Twitter sees no error dialog.
                        if (!message.contains("canceled")) {
                            ((PhaseOutGame) game).ui.networkError();
                        }
                    }
                });
            }
        });
    }

    private void signUp() {
        ((PhaseOutGame)game).ui.signUp(this);
    }

    /**
     * Called from both social callbacks once a username exists. It is public, so code outside this
     * class can also finish a login this way.
     */
    public void success() {
        // The shared GameCache is emptied before the next screen is posted.
        GameCache.getInstance((PhaseOutGame)game).clear();
        if (game.getResources().getBoolean(R.bool.offline_enabled)) {
            helper.refreshAchievements();
        }
        game.postScreen(new LoggedInScreen(game));
    }

    @Override
    public void present(float deltaTime) {

        GL10 gl = graphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

        //GAME BACKGROUND
        batcher.beginBatch(Assets.blackBg);
        // A sprite centred at (40, 24) and sized 80 by 48 covers the whole world set up in resume.
        batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
        batcher.endBatch();

        // All buttons, labels and icons go into a single batch on the button atlas, which is
        // closed only at the end of present.
        batcher.beginBatch(Assets.buttonAtlas);

        // SIGN IN BUTTON
        batcher.drawSprite(signIn.getX(), signIn.getY(), signIn.getWidth(), signIn.getHeight(), signIn.region);
        Assets.font.drawText(batcher, "LOG IN WITH USERNAME", signIn.getX(), signIn.getY(), 2f, .3f, .3f, .3f, 1f, 3);
        // A dark overlay at 0.3 alpha is drawn over a button while it is held.
        if(signIn.isPressed) {
            batcher.drawSprite(signIn.getX(), signIn.getY(), signIn.getWidth(), signIn.getHeight(), signIn.region, new float[] {.1f, .1f, .1f, .3f});
        }

        //FACEBOOK BUTTON
        batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region);
        Assets.font.drawText(batcher, "LOG IN VIA FACEBOOK", facebook.getX(), facebook.getY(), 2f, .3f, .3f, .3f, 1f, 3);
        // The badge sits 3.5 units inside the button's left edge: x = 40 − 40/2 + 3.5 = 23.5,
        // tinted with the Facebook colour at full alpha.
        batcher.drawSprite(facebook.getX() -facebook.getWidth()/2f + 3.5f, facebook.getY(), 4f, 4f, Assets.smallBar, new float[]{Colors.FACEBOOK[0], Colors.FACEBOOK[1], Colors.FACEBOOK[2], 1f});
        batcher.drawSprite(facebook.getX() -facebook.getWidth()/2f +4.06f, facebook.getY(), 1.3f, 2.8f, Assets.facebook);
        if(facebook.isPressed) {
            batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[] {.1f, .1f, .1f, .3f});
        }

        //TWITTER BUTTON
        batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region);
        Assets.font.drawText(batcher, "LOG IN VIA TWITTER", twitter.getX(), twitter.getY(), 2f, .3f, .3f, .3f, 1f, 3);
        batcher.drawSprite(twitter.getX() -twitter.getWidth()/2f + 3.5f, twitter.getY(), 4f, 4f, Assets.smallBar, new float[]{Colors.TWITTER[0], Colors.TWITTER[1], Colors.TWITTER[2], 1f});
        // The Twitter icon is drawn rotated by 90 at the same 3.5-unit inset as its coloured
        // badge.
        batcher.drawSprite(twitter.getX() -twitter.getWidth()/2f + 3.5f, twitter.getY(), 2.4f, 3f, 90f, Assets.twitter);
        if(twitter.isPressed) {
            batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region, new float[] {.1f, .1f, .1f, .3f});
        }

        //SIGN UP BUTTON
        batcher.drawSprite(signUp.getX(), signUp.getY(), signUp.getWidth(), signUp.getHeight(), signUp.region);
        Assets.font.drawText(batcher, "CREATE AN ACCOUNT", signUp.getX(), signUp.getY(), 2f, .3f, .3f, .3f, 1f, 3);

        if(signUp.isPressed) {
            batcher.drawSprite(signUp.getX(), signUp.getY(), signUp.getWidth(), signUp.getHeight(), signUp.region, new float[] {.1f, .1f, .1f, .3f});
        }

        batcher.endBatch();

    }


    @Override
    public void resume() {
        GL10 gl = graphics.getGL();

        // GL state is rebuilt on every resume: the viewport fills the surface and the projection
        // is reset to the 0–80 by 0–48 world.
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        // Standard alpha blending, so the translucent pressed overlays darken the buttons beneath
        // them.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Message 103 is sent on resume and 104 on dispose, as a pair.
        PhaseOutGame.handler.sendEmptyMessage(103);

        //background
        if(Assets.blackBg == null)
            Assets.loadBlack(game);

    }

    /**
     * Nothing is released here, because resume re-establishes all GL state.
     */
    @Override
    public void pause() {

    }



    @Override
    public void dispose() {
        PhaseOutGame.handler.sendEmptyMessage(104);

    }

    @Override
    public boolean back() {
        //if offline enabled, load main menu screen
            if (game.getResources().getBoolean(R.bool.offline_enabled)) {
                // With offline play enabled, back opens the main menu and reports the press as
                // handled. Otherwise it returns false.
                game.postScreen(new MainMenuScreen(game));
                return true;
            }
        return false;
    }
}
