/*
 * Runs the main menu: the constructor lays out nine buttons in an 80 by 48 world, update maps each
 * touch into that world and acts on the first button hit, and present draws background, buttons
 * and logo in three texture batches. resume sets the orthographic projection that matches the
 * touch camera and loads the round assets the background needs. The online button switches screens
 * at once, or, when no server config is held yet, starts an asynchronous config load and posts the
 * next screen from its callback. resume and dispose send paired show and hide messages through the
 * game's shared handler.
 */
package com.bridetia.phaseout;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.networking.models.ServerConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;
import com.bridetia.phaseout.screens.SettingsScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenuScreen extends Screen {
	Graphics graphics;
	Camera2D converter;
	Vector2 touchpoint;
    SpriteBatcher batcher;
    /**
     * Rect and circle buttons are all handled through Button2, so hit tests and drawing treat them
     * alike; positions and sizes are in world units of the 80 by 48 camera.
     */
    Button2 play, online, instructions, quit, settings, more, achiev, facebook, twitter;
    /**
     * isShown and isChecked form a two-step latch in update: the first call only sets isShown, the
     * second sets isChecked and calls checkPrompt, and later calls change nothing.
     */
    boolean isShown, isChecked;
    
    public MainMenuScreen(Game game) {
        super(game);
        graphics = game.getGraphics();
        touchpoint = new Vector2();
        // The 80 by 48 extents match the glOrthof projection set in resume, so converted touch
        // points line up with where buttons are drawn.
        converter = new Camera2D(graphics, 80, 48);
        batcher = new SpriteBatcher(graphics, 200, true);
        // The five labelled buttons are 27 by 5.6 units, with x staggered between 53.6 and 59.8
        // and y stepping down roughly 8 units: play 41.1, online 33.3, help 25.3, more 17.7, quit
        // 9.9.
        play = new RectButton(53.6f, 41.1f, 27f, 5.6f, Assets.greenButton, Assets.greenPushed);
        online = new RectButton(57.6f, 33.3f, 27, 5.6f, Assets.greenButton, Assets.greenPushed);
        instructions = new RectButton(59.8f, 25.3f, 27f, 5.6f, Assets.blueButton, Assets.bluePushed);
        more = new RectButton(57.6f, 17.7f, 27f, 5.6f, Assets.blueButton, Assets.bluePushed);
        quit = new RectButton(53.6f, 9.9f, 27f, 5.6f, Assets.redButton, Assets.redPushed);
        settings = new CircleButton(75f, 4.0f, 3.5f, Assets.greenCircle, Assets.greenCirclePushed);
        achiev = new CircleButton(76f, 44.5f, 3.2f, Assets.blueCircle, Assets.blueCirclePushed);
        
        // The is_full boolean resource only moves the two social buttons: x 5 and 13 when true, x
        // 58 and 66 otherwise, with the same size either way.
        if(game.getResources().getBoolean(R.bool.is_full)){
        	facebook = new RectButton(5f, 3f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
        	twitter = new RectButton(13f, 3f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
        } else {
        	facebook = new RectButton(58f, 3f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
        	twitter = new RectButton(66f, 3f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
        }
    }
    
    @Override
    public void update(float deltaTime) {
        // the prompt is checked once, on the second update after the menu is shown
        if (isShown && !isChecked) {
        	isChecked = true;
        	((PhaseOutGame)game).checkPrompt();
        } else {
        	isShown = true;
        }
        // Each event is converted into world coordinates in the shared touchpoint before hit
        // testing, and isClicked gets both the raw event and the converted point.
        List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        
        for(int i = 0; i < touchEvents.size(); i++) {
            InputEvents.TouchEvent event = touchEvents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            
            // The else-if chain handles at most one button per event, tested in this order, so
            // overlapping hit areas go to the earlier button.
            if(play.isClicked(event, touchpoint)) {
                Assets.playSound(Assets.click);
                game.setScreen(new PlayScreen(game));
            } 
            
            else if(instructions.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
                // Building SettingsScreen can throw VerifyError; it is caught and passed to the
                // game's ui error handler instead of ending the app. The flags are set before
                // setScreen so the new screen starts with onHelp set and onGeneral cleared.
                try{
                SettingsScreen screen = new SettingsScreen(game);
                screen.onHelp = true;
                screen.onGeneral = false;
                game.setScreen(screen);
                } catch (VerifyError e){
                	((PhaseOutGame) game).ui.settingsError(e);
                }
            }
        
            else if(more.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	// The store link opens through an implicit VIEW intent, and startActivity throws
            	// ActivityNotFoundException when no installed activity can handle it.
            	Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
            	try {
            		game.startActivity(browseIntent);
            	} catch (ActivityNotFoundException ex) {
            		// Toast.makeText has to run on the UI thread, so the message is posted there
            		// with runOnUiThread.
            		game.runOnUiThread(new Runnable() {
            			public void run() {
            				Toast.makeText(game, "There is no app store installed.", Toast.LENGTH_SHORT).show();
            			}
            		});
            	}
            }
        
            else if(quit.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
                game.finish();
            }
        
            else if(settings.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
                try{
                game.setScreen(new SettingsScreen(game));
                } catch (VerifyError e){
                	((PhaseOutGame) game).ui.settingsError(e);
                }
            }
        
            else if(achiev.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
                game.setScreen(new AchievementScreen(game));
            }
        
            else if(facebook.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplegamepage"));
            	game.startActivity(browseIntent);
            }
            
            else if(twitter.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	Intent browseIntent = new Intent(Intent.ACTION_VIEW);
            	browseIntent.setData(Uri.parse("https://twitter.com/examplegamepage"));
            	game.startActivity(browseIntent);
            }

			else if (online.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// A null config means server settings are not loaded yet; the load is
				// asynchronous, so the screen change waits for the callback.
				if (((PhaseOutGame) game).getConfig() == null) {
					((PhaseOutGame) game).loadServerConfig(new Callback<ServerConfig>() {
						@Override
						public void onResponse(Call<ServerConfig> call, Response<ServerConfig> response) {
							if (response.isSuccessful()) {
								// A negative stored user id means nobody is logged in and leads to
								// the login screen; an id of 0 or more leads to the logged-in
								// screen. The callback uses postScreen, not setScreen.
								if (User.getCurrentUserId(game) < 0) {
									game.postScreen(new LoginScreen(game));
								} else {
									game.postScreen(new LoggedInScreen(game));
								}
							}
						}

						@Override
						public void onFailure(Call<ServerConfig> call, Throwable t) {

						}
					});
				} else {
					// With the config already held, the same user-id test runs at once and the
					// screen is switched directly.
					if (User.getCurrentUserId(game) < 0) {
						game.setScreen(new LoginScreen(game));
					} else {
						game.setScreen(new LoggedInScreen(game));
					}
				}
			}
        }
    }

    @Override
    public void present(float deltaTime) {
        GL10 gl = graphics.getGL();
        // Only the color buffer is cleared; the background sprite drawn next is sized to the full
        // 80 by 48 world.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        
        // Each beginBatch binds one texture, so sprites are grouped by texture: background first,
        // then everything on the button atlas, then the logo on the glow atlas.
        batcher.beginBatch(Assets.blackRound);
        batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
        batcher.endBatch();
        
        batcher.beginBatch(Assets.buttonAtlas);
            // Each labelled button gets a shadow shifted 1 unit left and down and enlarged 7% in
            // width and 17.6% in height; for play that is 28.89 by 6.59 against 27 by 5.6. The
            // label is half the button height, 2.8 units here.
            batcher.drawSprite(play.getX() - 1f, play.getY() - 1f, play.getWidth() * 1.07f, play.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(play.getX(), play.getY(), play.getWidth(), play.getHeight(), play.region);
            Assets.font.drawText(batcher, "PLAY", play.getX(), play.getY(), play.getHeight() * 0.5f, 3); 
            
            batcher.drawSprite(instructions.getX() - 1f, instructions.getY() - 1f, instructions.getWidth() * 1.07f, instructions.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(instructions.getX(), instructions.getY(), instructions.getWidth(), instructions.getHeight(), instructions.region);  
            Assets.font.drawText(batcher, "HELP", instructions.getX(), instructions.getY(), instructions.getHeight() * 0.5f, 3);
            
            batcher.drawSprite(more.getX() - 1f, more.getY() - 1f, more.getWidth() * 1.07f, more.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(more.getX(), more.getY(), more.getWidth(), more.getHeight(), more.region);  
            Assets.font.drawText(batcher, "MORE GAMES", more.getX(), more.getY(), more.getHeight() * 0.5f, 3); 
            
            batcher.drawSprite(quit.getX() - 1f, quit.getY() - 1f, quit.getWidth() * 1.07f, quit.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);  
            Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight() * 0.5f, 3); 
                
            // The two circle buttons get no shadow; a fixed-size icon is drawn over each one.
            batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.region);
            batcher.drawSprite(settings.getX(), settings.getY(), 4.6f, 4.6f, Assets.gear);
            
            batcher.drawSprite(achiev.getX(), achiev.getY(), achiev.getWidth(), achiev.getHeight(), achiev.region);
            batcher.drawSprite(achiev.getX(), achiev.getY(), 2.75f, 3.96f, Assets.glare);
            
            batcher.drawSprite(facebook.getX() - 1f, facebook.getY() - 1f, facebook.getWidth() * 1.07f, facebook.getHeight() * 1.176f, Assets.shadow);
            // The tint array sets the color channels to 0.75 with full alpha, darkening this
            // button.
            batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(), facebook.getHeight(), facebook.region, new float[] {0.75f, 0.75f, 0.75f, 1f});
            batcher.drawSprite(facebook.getX() + facebook.getWidth() * 0.1f, facebook.getY(), 1.63f, 3.5f, Assets.facebook);
            
            batcher.drawSprite(twitter.getX() - 1f, twitter.getY() - 1f, twitter.getWidth() * 1.07f, twitter.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(twitter.getX(), twitter.getY(), twitter.getWidth(), twitter.getHeight(), twitter.region);
            batcher.drawSprite(twitter.getX(), twitter.getY(), 3f, 3.8f, 90f, Assets.twitter);
            
            batcher.drawSprite(online.getX() - 1f, online.getY() - 1f, online.getWidth() * 1.07f, online.getHeight() * 1.176f, Assets.shadow);
            batcher.drawSprite(online.getX(), online.getY(), online.getWidth(), online.getHeight(), online.region);
            // This label uses 0.47 of the button height instead of 0.5, so 2.63 units, a smaller
            // size for the longer text.
            Assets.font.drawText(batcher, "PLAY ONLINE", online.getX(), online.getY(), online.getHeight() * 0.47f, 3);
        batcher.endBatch();
        
        batcher.beginBatch(Assets.glowAtlas);
            // The logo is drawn twice: first tinted black at half alpha and shifted 2.5 units left
            // and down as a drop shadow, then in full color on top.
            batcher.drawSprite(16.5f, 23.2f, 38f, 37.4f, Assets.logoLarge, new float[] {0, 0, 0, 0.5f});
            batcher.drawSprite(19f, 25.7f, 38f, 37.4f, Assets.logoLarge);
        batcher.endBatch();
    }

    @Override
    public void pause() {}
    
    @Override
    public void resume() {
        GL10 gl = graphics.getGL();
        // The viewport covers the whole surface while glOrthof maps it to 0 to 80 by 0 to 48,
        // matching the camera used for touches; the projection is rebuilt on every resume.
        gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, 80, 0, 48, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Standard alpha blending lets sprite alpha and tint alpha, such as the logo shadow's 0.5,
        // show through.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
        // SHOW_MAIN here is paired with HIDE_MAIN in dispose().
        PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_MAIN);
        // The round assets are loaded here only if absent, before present draws Assets.blackRound
        // as the background.
        if(Assets.blackRound == null) {
        	Assets.loadRound(game);
        }
    }
    
    @Override
    public void dispose() {
        PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.HIDE_MAIN);
    	// On leaving the menu the black assets are loaded, but only if they are not already
    	// present.
    	if(Assets.blackBg == null) {
        	Assets.loadBlack(game);
        }
    }
    
    @Override
    public boolean back() {
    	return false;
    }
}
