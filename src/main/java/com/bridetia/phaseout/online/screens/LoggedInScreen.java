/*
 * Runs the online lobby: a sideways-scrolling strip of game tiles for either the player's ongoing
 * or finished games, plus tab buttons, a create-game tile and bar, a settings button, and either a
 * menu button or two social links. Both game lists load asynchronously from GameCache and reload
 * whenever the cache reports pending updates; every load recomputes the scroll limit. update turns
 * touches into drag scrolling with release momentum, or into taps that open a game, switch tabs or
 * change screens. present draws tiles at the same positions, origin.x + 16 + i * spacing, that
 * update hit-tests. Opening a game saves the tab and scroll offset in static fields, which the
 * next instance's constructor restores.
 */
package com.bridetia.phaseout.online.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.MainMenuScreen;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.UIUtils;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.MoveProcessor;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.phaseout.screens.SettingsScreen;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoggedInScreen extends Screen {

	Graphics graphics;
	Camera2D converter;
	SpriteBatcher batcher;
	TextureRegion left, right, square;
	SharedPreferences prefs;
	Vector2 touchpoint;
	List<TouchEvent> touchevents;
	/**
	 * Shared cache that loads both game lists and reports loading and pending-update state for the
	 * spinner and reload checks.
	 */
	private GameCache gameCache;

	/**
	 * Both lists start empty so drawing and hit-testing work before the first load; load callbacks
	 * replace a whole list rather than changing it in place.
	 */
	private List<Game> currentGames = new ArrayList<Game>();
	private List<Game> finishedGames = new ArrayList<Game>();
	Button2 twitter, create, createBar;
	Button2 actionButton, facebook, menu, settings;
	User user;

	//LINEAR SCROLL VARIABLES
	boolean scrolling, hasFocus, isShown, isChecked;
	/**
	 * Length of every isPressed array; tile indexes are used directly as positions in it.
	 */
	int max = 100;
	/**
	 * stateTime sums all update time; it stamps downTime and drives the spinner angle.
	 */
	float stateTime, downTime;
	/**
	 * vel and accel carry momentum in world units per second; dif and dTime keep the last drag
	 * step's distance and frame time so the release speed can be worked out.
	 */
	float vel, lastTouchX, accel, dTime, dif;
	Button2 finished, onGoing;
	boolean onFinished;
	/**
	 * Distance between tile centers in world units; the tile hit area is spacing - 4 wide.
	 */
	float spacing = 26;
	int index;
	/**
	 * Most negative value origin.x may take; setScroller recomputes it and never leaves it above
	 * 0.
	 */
	float stop = -80;
	/**
	 * One press flag per tile index of the shown tab; a fresh array replaces it when a drag starts
	 * or the tab changes, so no tile stays highlighted.
	 */
	boolean[] isPressed;
	/**
	 * World point of the last touch-down on a finished-game tile; dragging more than 0.5 units
	 * away from it clears downTime and index.
	 */
	Vector2 start;

	/**
	 * Welcome overlay; while it is active it takes over update, back handling and is drawn on top.
	 */
	MessageSubScreen introScreen;

	

	/**
	 * Builds the drawing helpers and buttons, starts the user and game loads, then applies any tab
	 * and scroll offset saved by loadGame.
	 */
	public LoggedInScreen(com.bridetia.badlogic.framework.Game game) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// Touches are mapped into an 80 by 48 world, the same area resume sets as the orthographic
		// projection.
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 700, true);
		left = new TextureRegion(Assets.onlineMenu, 0, 86, 10, 322);
		right = new TextureRegion(Assets.onlineMenu, 790, 86, 10, 322);
		square = new TextureRegion(Assets.buttonAtlas, 10, 215, 10, 10);
		// Mode 0 opens private preferences; the introShown and home flags are read from here.
		prefs = game.getSharedPreferences(game.getString(R.string.preferences),
				0);

		PhaseOutGame pogame = (PhaseOutGame) game;

		gameCache = GameCache.getInstance(pogame);

		// Fetches the current user in the background; user stays null until a successful response,
		// and a failure is only printed.
		UserService userService = pogame.getRetrofit().create(UserService.class);
        userService.me().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if(response.isSuccessful()){
                    user = response.body();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
				t.printStackTrace();
            }
        });

		UIUtils ui = pogame.ui;
		if (pogame.checkForUpdates()) {
			ui.promptUpdate();
		}

		// The loads are asynchronous, so setScroller runs here and again from each load callback,
		// keeping stop right whichever list arrives first.
		loadGames();

		setScroller();

		settings = new CircleButton(75f, 3.8f, 3.1f, Assets.greenCircle,
				Assets.greenCirclePushed);
		onGoing = new RectButton(16.15f, 40.55f, 27f, 3f,
				Assets.blueButton, Assets.blueButton);
		finished = new RectButton(41.15f, 40.55f, 27f, 3f,
				Assets.blueButton, Assets.blueButton);
		// createBar and the create tile both open NewGameScreen; the tile moves with the strip,
		// the bar stays fixed.
		createBar = new RectButton(66.65f, 40.95f, 18.15f, 3.15f,Assets.blueButton,Assets.blueButton);
        create = new RectButton(12f, 25.7f, 21.5f, 21.6f,Assets.blueButton,Assets.blueButton);
        actionButton = new RectButton(0, 13, 12.7f, 4.5f,Assets.smallBar,Assets.smallBar);

		
		// The offline_enabled resource picks one layout: a menu button, or the two social buttons.
		// The other fields stay null, so every use checks them.
		if(game.getResources().getBoolean(R.bool.offline_enabled)) {
			menu = new RectButton(6f, 45.5f, 10f, 4.2f, Assets.blueButton, Assets.bluePushed);
		} else{
			facebook =  new RectButton(  58 , 3.8f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
			twitter = new RectButton( 	66 , 3.8f, 5f, 6f, Assets.blueButton, Assets.bluePushed);
		}
		
		origin = new Vector2(0, 0);
		
		// One hit area, 22 wide and 27.5 tall, that update slides across the tiles on each event
		// instead of keeping one per tile.
		bounds = new Rectangle(0, 24.25f, spacing-4f,27.5f);
		isPressed = new boolean[max];			
		start = new Vector2();

		// Restores the tab and offset saved when a game was opened, rebuilds press flags and the
		// limit for that tab, then clears the statics so they apply only once.
		if (stayFinished || stayEx != 0) {
			onFinished = stayFinished;
			origin.set(stayEx, origin.y);
			isPressed = new boolean[max];
			setScroller();
			stayFinished = false;
			stayEx = 0;
		}

		// dismiss stores introShown so the overlay is not shown again and deactivates it; update
		// then stops calling show.
		introScreen = new MessageSubScreen(this, batcher) {
			@Override
			public void dismiss() {
				Assets.playSound(Assets.click);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("introShown", true);
				editor.apply();
				introScreen.active = false;
				// Same handler message update sends on every frame once the intro has been seen.
				PhaseOutGame.handler.sendEmptyMessage(101);
			}
		}.dropShadow(true)
				.setTitle("WELCOME TO PHASE OUT ONLINE!")
				.setBody(game.getString(R.string.intro_message))
				.setHeight(39f)
				.setWidth(60f)
				.setBodyPos(35f)
				.setTitleSize(2.6f)
				.setBodySize(2.1f);

	}

	/**
	 * Each callback replaces its list and recomputes the scroll limit; an error only shows the
	 * network error UI and leaves the old list in place.
	 */
	public void loadGames() {
		gameCache.getActiveGames(new GameCache.LoadGamesCallback() {
			@Override
			public void onLoaded(List<Game> items) {
				currentGames = items;
				setScroller();
			}

			@Override
			public void onError(Throwable t) {
				((PhaseOutGame) game).ui.networkError();
			}
		});
		gameCache.getFinishedGames(new GameCache.LoadGamesCallback() {
			@Override
			public void onLoaded(List<Game> items) {
				finishedGames = items;
				setScroller();
			}

			@Override
			public void onError(Throwable t) {
				((PhaseOutGame) game).ui.networkError();
			}
		});
	}

	@Override
	public void update(float dTime) {
		stateTime += dTime;
		// Polled every frame, so any pending change the cache reports reloads both lists on the
		// next frame.
		if(gameCache.areGameUpdatesPending()){
			loadGames();
		}
		
		// While the intro is active, no input is handled and momentum does not advance.
		if(introScreen.active) {
			introScreen.update(dTime);
			return;
		}

		// isShown is set on the first frame that gets past the intro, and checkPrompt runs on the
		// second; isChecked keeps it from running again.
		if(isShown && !isChecked) {
			isChecked = true;
			((PhaseOutGame)game).checkPrompt();
		} else {
            isShown = true;
        }

		// Read every frame, so once dismiss stores introShown the else branch runs from then on.
		if(!prefs.getBoolean("introShown", false)) {
			introScreen.show();
		} else {
			PhaseOutGame.handler.sendEmptyMessage(101);
		}

		touchevents = game.getInput().getTouchEvents();
		
		//LINEAR SCROLLING
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// A release, or a drag more than 0.5 units from the recorded touch-down point, cancels
			// the pending press timing.
			if (event.type == TouchEvent.TOUCH_UP 
					|| (event.type == TouchEvent.TOUCH_DRAGGED && touchpoint.dist(start) > 0.5f)) {
				downTime = 0.0f;
				index = 0;
			}
			
			// Runs before the scrolling test so a drag that crosses the threshold already moves
			// the strip on this event.
			checkScroll(touchpoint, event);
			if (scrolling) {
				// Moves the strip by the finger's sideways delta and keeps this step for the
				// release speed; origin.x is held within [stop, 0], and hitting either end also
				// stops momentum.
				dif = touchpoint.x - lastTouchX;
				this.dTime = dTime;
				origin.x += dif;
				lastTouchX = touchpoint.x;
				if(origin.x > 0) {
					origin.x = 0;
					vel = 0;
					accel = 0;
				}
				if(origin.x < stop) {
					origin.x = stop;
					vel = 0;
                    accel = 0;
				}
			} else {
				if(onFinished) {
					// bounds starts on the first tile and steps right by spacing per game, so tile
					// x is tested at origin.x + 16 + x * spacing, where present draws it.
					bounds.set(origin.x + 16f, bounds.center.y);
					for(int x = 0; x < finishedGames.size(); x++) {
						if (event.type == TouchEvent.TOUCH_DOWN) {
							if (OverlapTester.pointInRectangle(bounds, touchpoint)) {
                                isPressed[x] = true;
								downTime = stateTime;
								index = x+1;
								start.set(touchpoint);
							}
						} else if(event.type == TouchEvent.TOUCH_UP) {
							if (OverlapTester.pointInRectangle(bounds, touchpoint)
									&& isPressed[x]) {
                                isPressed[x] = false;
								Assets.playSound(Assets.click);
								loadGame(finishedGames.get(x));
							}
							isPressed[x] = false;
						}
						bounds.set(bounds.center.x + spacing, bounds.center.y);
					}
				} else {
					bounds.set(origin.x + 16f, bounds.center.y);
					for(int x = 0; x < currentGames.size(); x++) {
                        if (event.type == TouchEvent.TOUCH_DOWN) {
                            if (OverlapTester.pointInRectangle(bounds, touchpoint)) {
                                isPressed[x] = true;
                            }
                        } else if (event.type == TouchEvent.TOUCH_UP) {
                            if (OverlapTester.pointInRectangle(bounds, touchpoint) && isPressed[x]) {
                                isPressed[x] = false;
                                Assets.playSound(Assets.click);
                                loadGame(currentGames.get(x));
                            }
                            isPressed[x] = false;
                        }
						bounds.set(bounds.center.x + spacing, bounds.center.y);
                    }
					// After the loop bounds sits one slot past the last game, so the create tile
					// goes there, 1.5 to the left, matching where present draws its outline.
					create.set(bounds.center.x - 1.5f, origin.y + 25.7f);
					if(create.isClicked(event, touchpoint)) {
						Assets.playSound(Assets.click);
						game.setScreen(new NewGameScreen(game));
					}
				}
				
				// Only the tab not being shown reacts; switching scrolls back to the start, clears
				// presses and recomputes the limit for the other list.
				if (onFinished && onGoing.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
                    onFinished = false;
					origin.set(0f,0f);
                    isPressed = new boolean[max];
					setScroller();
				} else if (!onFinished && finished.isClicked(event,
						touchpoint)) {
                    Assets.playSound(Assets.click);
                    onFinished = true;
					origin.set(0f,0f);
                    isPressed = new boolean[max];
					setScroller();
				} else if (createBar.isClicked(event,touchpoint)) {
                    Assets.playSound(Assets.click);
                  	game.setScreen(new NewGameScreen(game));
				} else if ( menu != null && menu.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
					game.setScreen(new MainMenuScreen(game));
				} else if (settings.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
					// Building the settings screen can throw VerifyError, which is reported
					// through the UI instead of ending the app.
					try {
						SettingsScreen settingsScreen = new SettingsScreen(game);
						settingsScreen.online = true;
						game.setScreen(settingsScreen);
					} catch(VerifyError e) {
						((PhaseOutGame) game).ui.settingsError(e);
					}
				} else if ( facebook != null && facebook.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
					Intent facebookIntent = new Intent(Intent.ACTION_VIEW, 
							Uri.parse("fb://profile/100000000000000"));
					// Tries the Facebook app link first and falls back to the web page when no
					// activity can handle it.
					try {
						game.startActivity(facebookIntent);
					} catch (ActivityNotFoundException ex) {
						facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));
						game.startActivity(facebookIntent);
					}
				} else if (twitter != null && twitter.isClicked(event, touchpoint)) {
                    Assets.playSound(Assets.click);
					Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
					twitterIntent.setData(Uri.parse("https://twitter.com/examplepage"));
					game.startActivity(twitterIntent);
                }
			}	
		}
		
		// Momentum runs once per frame after all events: vel changes by accel * dTime and the
		// strip moves by vel * dTime, held within [stop, 0]. Example: vel 300 with accel -100 over
		// a 0.02 s frame gives vel 298 and moves origin.x by about 5.96.
		vel += accel * dTime;
		origin.x += vel * dTime;
		if(origin.x > 0) {
			origin.x = 0;
			vel = 0;
			accel = 0;
		}
		if(origin.x < stop) {
			origin.x = stop;
			vel = 0;
            accel = 0;
		}
		// Stops momentum once vel is within 100 of accel, which happens just after vel changes
		// sign: vel 0.5, accel -100, dTime 0.02 gives vel -1.5 and a gap of 98.5, so both are
		// zeroed.
		if(Math.abs(accel - vel) < 100) {
			vel = 0;
			accel = 0;
		}
	}

	/**
	 * A touch-down in the y band 10 to 34 gains focus and stops momentum; a later drag of more
	 * than 0.5 units sideways from the last x starts scrolling and cancels tile and create
	 * presses. On a scroll release, velocity is the last step's distance over its frame time, held
	 * to ±400, with a deceleration of 100 against it; dif 4 over 0.02 s gives 200 and accel -100.
	 */
	public void checkScroll(Vector2 touchpoint, TouchEvent e) {
		if (e.type == TouchEvent.TOUCH_DOWN) {
			if (touchpoint.y > 10 && touchpoint.y < 34) {
				hasFocus = true;
				lastTouchX = touchpoint.x;
				vel = 0;
				accel = 0;
			}
		} else if (e.type == TouchEvent.TOUCH_DRAGGED) {
			if (hasFocus && (((touchpoint.x - lastTouchX) > 0.5f) || touchpoint.x - lastTouchX < -0.5f)) {
				isPressed = new boolean[max];
                create.isPressed = false;
				scrolling = true;
			}
		} else if (e.type == TouchEvent.TOUCH_UP) {
			hasFocus = false;
			if (scrolling) {
				scrolling = false;
				lastTouchX = 0;
				// A zero dTime means no drag step was recorded, so there is no speed to carry
				// over.
				if(this.dTime == 0) {
					vel = 0;
				} else {
					vel = this.dif / this.dTime;
				}
				if(vel > 400) {
					vel = 400;
				}
				if(vel < -400) {
					vel = -400;
				}
				if(dif > 0) {
					accel = -100;
				} else if(dif < 0) {
					accel = 100;
				}
				// Cleared so a later release with no new drag step gives zero velocity.
				this.dTime = 0;
				this.dif = 0;
			}
		}
	}

	/**
	 * stop lets the strip scroll until its end is on screen: the ongoing tab keeps 40 units so the
	 * create tile after the last game stays reachable, the finished tab 75. Five ongoing games
	 * give -5 * 26 + 40 = -90; one gives 14, held at 0, so the strip cannot scroll.
	 */
	public void setScroller() {
		if (onFinished == true) {
			stop = -finishedGames.size() * spacing + 75f;
		} else if (!onFinished) {
			stop = -currentGames.size() * spacing + 40f;
		}
		if (stop > 0)
			stop = 0;
	}

	/**
	 * Shows a blocking load indicator, asks the server for the game with the last hand and turn
	 * this device has seen (-1 when none is stored), and hides the indicator on every outcome. On
	 * success the response goes into the cache, the tab and offset are saved for the next lobby
	 * instance, and the game opens.
	 */
	public void loadGame(Game game) {
		((PhaseOutGame) this.game).ui.forceLoad();
		// last hand and turn already seen for this game
		SharedPreferences gamePrefs = this.game.getSharedPreferences("" + game.getId(), 0);
		int lastHand = gamePrefs.getInt(MoveProcessor.KEY_LAST_HAND, -1);
		int lastTurn = gamePrefs.getInt(MoveProcessor.KEY_LAST_TURN, -1);
		GameService gameService = ((PhaseOutGame) this.game).getRetrofit().create(GameService.class);
		gameService.get(game.getId(), lastHand, lastTurn).enqueue(new Callback<GameService.GameResponse>() {
			@Override
			public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
				((PhaseOutGame) LoggedInScreen.this.game).ui.forceLoadFinish();
				if (response.isSuccessful()) {
					GameService.GameResponse gameResponse = response.body();
					gameCache.updateGame(gameResponse);
					stayFinished = onFinished;
					stayEx = origin.x;
					((PhaseOutGame) LoggedInScreen.this.game).goToGame(gameResponse);
				} else {
					((PhaseOutGame) LoggedInScreen.this.game).ui.networkError();
				}
			}

			@Override
			public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
				t.printStackTrace();
				((PhaseOutGame) LoggedInScreen.this.game).ui.forceLoadFinish();
				((PhaseOutGame) LoggedInScreen.this.game).ui.networkError();
			}
		});
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		

		// Layers in order, one texture atlas per batch: background, tile bars, tab and create
		// outline; then text, buttons and dividers; chat badges; additive glows and spinner; edge
		// caps over the strip; the intro overlay last.
		batcher.beginBatch(Assets.onlineMenu);
		batcher.drawSprite(40f, 24f, 80f, 48f,Assets.bgRegion);
		batcher.drawSprite(60.2f, 40.95f, 2.5f, 2.5f, Assets.parseOutline, new float[]{.6f,.6f,.6f,1f});
		drawTiles();
		
		if (onFinished == true) {
			batcher.drawSprite(41.15f, 40.46f, 27.9f, 2.9f, Assets.tab);
		} else {
			batcher.drawSprite(16.15f, 40.46f, 27.9f, 2.9f, Assets.tab);
			// The spot update moves the create button to, one spacing past the last game tile.
			float createFocusPosition = origin.x + 16.5f + (spacing*currentGames.size());
			if(create.isPressed) {
				batcher.drawSprite(createFocusPosition-1f , origin.y + 25.5f, 23, 23, 90, square, new float[]{.7f,.7f,1f,.3f});
			}
			batcher.drawSprite(createFocusPosition-1f , origin.y + 25.5f, 21.5f, 21.5f, Assets.parseOutline, new float[]{.7f,.7f,.7f,1f});
		}
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		if (onFinished == true) {
			float focusPosition = origin.x + 16f;
			for (int x = 0; x < finishedGames.size(); x++) {
				// Skips tiles whose center is more than one spacing outside the 0 to 80 visible
				// width; focusPosition still advances so later tiles keep their slots.
				if(focusPosition + spacing> 0 && focusPosition-spacing < 80) {
					Game game = finishedGames.get(x);
					if(isPressed[x]) {
						batcher.drawSprite(focusPosition, origin.y + 24.10f, 29, spacing-1f, 90, square, new float[]{.7f,.7f,1f,.4f});
					}
                    // Finished tiles show one of three bodies: a tie, a game this user resigned,
                    // or a normal result.
                    if(game.isTie()) {
                        drawTie(focusPosition, game);
                    } else if(game.didPlayerResign(User.getCurrentUserId(this.game))) {
                        drawForfeit(focusPosition, game);
                    } else {
                        drawOver(focusPosition,  game);
                     }
					Assets.font.drawText(batcher, "VIEW", focusPosition, actionButton.getY(),
							actionButton.getHeight()*0.5f, 3);
					// Thin divider halfway to the next tile.
					batcher.drawSprite(focusPosition + spacing/2f, 24.3f, 27.3f, 0.4f, 90, Assets.shadow, new float[]{1,1,1,0.2f});
				}
				focusPosition += spacing;
			}
		} else {
            float focusPosition = origin.x + 16f;
			for (int x = 0; x < currentGames.size(); x++) {
				if(focusPosition + spacing > 0 && focusPosition-spacing < 80) {
					Game game = currentGames.get(x);
					if(isPressed[x]) {
                        batcher.drawSprite(focusPosition, origin.y + 24.10f, 29, spacing-1f, 90, square, new float[]{.7f,.7f,1f,.4f});
                    }
					// A game still waiting for players gets the waiting body; otherwise the body
					// shows whose turn it is.
					if (game.getOpenSeats() > 0) {
						drawWaiting(focusPosition, game);
					} else {
						drawPlay(focusPosition, game);
					}
					batcher.drawSprite(focusPosition + spacing/2f, 24.3f, 27.3f, 0.4f, 90, Assets.shadow, new float[]{1,1,1,0.2f});
				}
				focusPosition += spacing;
			}
			// focusPosition now sits one slot past the last tile, where the create tile is.
			Assets.font.wrapText(batcher, "CREATE NEW GAME", focusPosition-1f , origin.y + 28.5f, 2f, 9f, 0.7f, 0.7f, 0.7f, 1f, 3);
		}
		Assets.font.drawText(batcher,"+" , 60.2f, 40.75f, 2.4f,0.6f,0.6f,0.6f,1.0f, 3);
		Assets.font.drawText(batcher,"ON-GOING GAMES" , 16.15f, 40.55f, 2f,0.4f,0.4f,0.4f,1.0f, 3);
        Assets.font.drawText(batcher,"FINISHED GAMES" , 41.15f, 40.55f, 2f,0.4f,0.4f,0.4f,1.0f, 3);
        Assets.font.drawText(batcher,"NEW GAME" , 63, 40.95f, 1.8f, 0.45f, 0.45f, 0.45f, 1f, 1);
		if(menu != null) {
			batcher.drawSprite(menu.getX()-1f,  menu.getY()-1f,  menu.getWidth()*1.07f,  menu.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(menu.getX(), menu.getY(), menu.getWidth(), menu.getHeight(), menu.region);
			Assets.font.drawText(batcher, "MENU", menu.getX(),
					menu.getY(), menu.getHeight() * 0.50f, 3);
		}
		batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(), settings.region);
		batcher.drawSprite(settings.getX(), settings.getY(), 4.6f, 4.6f,
				 Assets.gear);
		
		if(facebook != null) {
			batcher.drawSprite(facebook.getX()-1f,  facebook.getY()-1f,  facebook.getWidth()*1.07f,  facebook.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(facebook.getX(), facebook.getY(), facebook.getWidth(),
					facebook.getHeight(), facebook.region, new float[]{0.75f,0.75f,0.75f,1f});	
			batcher.drawSprite(facebook.getX() + facebook.getWidth()*0.1f, facebook.getY(), 1.63f, 3.5f, Assets.facebook);			
		}
		if (twitter != null) {
			batcher.drawSprite(twitter.getX()-1f,  twitter.getY()-1f,  twitter.getWidth()*1.07f,  twitter.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(twitter.getX(), twitter.getY(),
					twitter.getWidth(), twitter.getHeight(),
					twitter.region);
			batcher.drawSprite(twitter.getX(), twitter.getY(), 3f, 3.8f, 90,
					Assets.twitter);
		}
		batcher.drawSprite(0, 23.1f, 27.3f, 1f, -90, Assets.bar);
        batcher.drawSprite(80, 23.1f, 27.3f, 1f, 90, Assets.bar);
        if(createBar.isPressed) {
            batcher.drawSprite(createBar.getX(), createBar.getY(), createBar.getWidth(), createBar.getHeight(), Assets.bar, new float[]{.1f,.1f,.1f,.3f});
        }
		batcher.endBatch();

        drawChatIndicators();

		// Additive blending brightens the glow sprites; the normal blend is restored right after
		// this batch so later layers draw as usual.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		batcher.beginBatch(Assets.glowAtlas);

		batcher.drawSprite(2.2f, 23.3f,30, 4f, -90, Assets.fade);
		batcher.drawSprite(80-2.2f, 23.3f,30, 4f, 90, Assets.fade);

		if(gameCache.isLoadingActive() || gameCache.isLoadingFinished()) {
			// Integer math snaps the spinner to 30-degree steps: at stateTime 1.0 the product is
			// 350, and 350 / 30 * 30 gives 330.
			float sweep = ((int) (stateTime * 350))/30*30;
			float loadX = 5f;
			if(menu != null)
				loadX = menu.getX() + menu.getWidth()/2f + 5f;
			batcher.drawSprite(loadX,  45f, 4.5f, 4.5f, -sweep, Assets.load);
			// Drawing the same sprite twice under additive blending makes it brighter.
			batcher.drawSprite(loadX,  45f, 4.5f, 4.5f, -sweep, Assets.load);
		}

		batcher.endBatch();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		batcher.beginBatch(Assets.onlineMenu);
		// Edge caps are drawn after the tiles so they cover tiles scrolled under the screen edges.
		batcher.drawSprite(0.5f, 23.3f, 1, 32.2f, left);
		batcher.drawSprite(79.5f, 23.3f, 1, 32.2f, right);
		batcher.endBatch();
		
		if (introScreen.active) {
				introScreen.present(deltaTime);
		}
	}

	/**
	 * A batch begins only when a game in the shown list has its newMessages flag set, and ends
	 * only if it began. Each badge sits 10 units right of its tile center, at origin.x + 26 + i *
	 * spacing, and is skipped when fully off the 80-unit width.
	 */
	private void drawChatIndicators() {
		boolean openBatch = false;

		List<Game> games;
		if(onFinished) {
			games = finishedGames;
		} else {
			games = currentGames;
		}
		for(int i = 0; i < games.size(); i++) {
			Game game = games.get(i);
			boolean isMessaged = this.game.getSharedPreferences("" + game.getId(), 0).getBoolean("newMessages", false);
			if(!isMessaged) {
				continue;
			}
			if(!openBatch) {
				openBatch = true;
				batcher.beginBatch(Assets.chatAtlas);
			}

			float leftx = origin.x +26.0f;
			float x = leftx + spacing *i;
			if(x + 1.2f < 0 || x - 1.2f > 80)
				continue;

			batcher.drawSprite(x-0.5f,36.5f,-1f,0.6f,Assets.triangle,Colors.RED);
			batcher.drawSprite(x,37.5f,2.3f,1.6f,Assets.whiteBubble,Colors.RED);
			Assets.font.centerText(batcher,"!",x+0.1f,37.5f,1.3f,1,1,1,1);

		}
		if(openBatch) {
			batcher.endBatch();
		}
	}

	/**
	 * Draws each visible tile's top bar and action bar; ongoing games are green when the current
	 * player is this user, blue otherwise, and finished games are grey.
	 */
	public void drawTiles() {
		float leftx = origin.x +16.0f;
		float x = leftx;
        float[] color = {0.7f,0.7f,0.7f,1.0f};
		if(onFinished) {
			for(int i = 0; i < finishedGames.size(); i++) {
				if(x + spacing  > 0 && x - spacing < 80) {
					batcher.drawSprite(x, 34f, bounds.width, 7.6f, Assets.largeBar,color);
					batcher.drawSprite(x,  actionButton.getY(), actionButton.getWidth(), actionButton.getHeight(), Assets.largeBar, color);
				}
				x+=spacing;
			}
		} else {
			for(int i = 0; i < currentGames.size(); i++) {
				if(x + spacing  > 0 && x - spacing < 80) {
					float[] turnColor = Colors.BLUE2;
					Game game = currentGames.get(i);
					if(game.getCurrentPlayer().getId() == User.getCurrentUserId(this.game)) {
						turnColor = Colors.GREEN2;
					}
					batcher.drawSprite(x, 34f, bounds.width, 7.6f, Assets.largeBar,turnColor);
					batcher.drawSprite(x,  actionButton.getY(), actionButton.getWidth(), actionButton.getHeight(), Assets.largeBar, turnColor);
				}
				x+=spacing;
			}
		}
	}

	/**
	 * Body of an ongoing game that still has open seats.
	 */
	public void drawWaiting(float x, Game game) {
		Assets.font.drawText(batcher, "WAITING\0", x, 34f, 2.5f, 3);
		Assets.font.drawText(batcher, "VIEW", x, actionButton.getY(), actionButton.getHeight()*0.5f, 3);
		Assets.font.wrapText(batcher, "WAITING FOR OTHER PLAYERS TO JOIN",x,26f,1.8f,21f, 0.4f, 0.4f, 0.4f, 1f, 3);
	}

	/**
	 * The heading shows one of three states: finished; this user's turn, with the button labelled
	 * PLAY! and moved 0.5 right; or waiting on the current player, whose name height is fitted to
	 * its length. The WITH list appears on this user's turn or with over two active players, and
	 * skips the current player, this user and resigned players, moving down 2.4 per name.
	 */
	public void drawPlay(float x, Game game) {
		String button;
		boolean isMyTurn = game.getCurrentPlayer().getId() == User.getCurrentUserId(this.game);

		float buttonX = x;
		if(game.isFinished()) {
			button = "VIEW";
			Assets.font.drawText(batcher, "GAME OVER!", x, 35f, 2.5f, 3);
			Assets.font.drawText(batcher, "SEE WHO WON!", x, 32.2f, 1.6f, 3);
		} else if(isMyTurn) {
			button = "PLAY!";
			buttonX += 0.5f;
			Assets.font.drawText(batcher, 	"IT'S", x ,35.5f, 1.6f, 3);
			Assets.font.drawText(batcher, "YOUR TURN!", x,33f, 2.7f, 3);
		} else  {
			button = "VIEW";
			Assets.font.drawText(batcher, 	"WAITING FOR", x ,35.5f, 1.6f, 3);
			String name = Font.ellipsizeText(game.getCurrentPlayer().getDisplayName(), 15);
			float height = Assets.font.fitHeight(name, 18f, 2.5f);
			Assets.font.drawText(batcher, name, x ,33f, height, 3);
		}

		List<User> players = game.getPlayers();
		int activePlayers = game.getActivePlayersCount();
		if(isMyTurn || activePlayers > 2) {
			Assets.font.drawText(batcher, "WITH", x, 27f, 1.6f,0.4f,0.4f,0.4f,1, 3);
			int names = 0;
			float player_y = 23.5f;
			for (int i = 0; i < players.size(); i++) {
				User player = players.get(i);
				if (player.getId() == game.getCurrentPlayer().getId() || player.getId() == User.getCurrentUserId(this.game)) {
					continue;
				}
				if(game.getPlayerStats(i).isResigned()) {
					continue;
				}
				// Once at least two names are listed and the count reaches activePlayers - 1, the
				// next name gets an "&" prefix and ends the list.
				if(names > 1 && names == activePlayers-1) {
					String name = Font.ellipsizeText("& " + player.getDisplayName(), 16);
					Assets.font.drawText(batcher, name, x, player_y,
							1.8f,0.4f,0.4f,0.4f,1, 3);
					break;
				}
				String name = Font.ellipsizeText(player.getDisplayName(), 18);
				Assets.font.drawText(batcher, name, x, player_y,
						1.8f,0.4f,0.4f,0.4f,1, 3);
				player_y -= 2.4f;
				names++;
			}
		}
		Assets.font.drawText(batcher, button, buttonX, actionButton.getY(), actionButton.getHeight()*0.5f, 3);
	}

    /**
     * Lists every other player under AGAINST; a player at index 2 or later who is last in the list
     * gets an "&" prefix and ends the list.
     */
    public void drawForfeit(float x, Game game) {
        Assets.font.wrapText(batcher, "YOU FORFEITED", x, 35.5f, 2.4f, 17f, 3);
        Assets.font.drawText(batcher, "AGAINST", x, 27f, 1.6f,0.4f,0.4f,0.4f,1, 3);
        List<User> players = game.getPlayers();
        int total_names = players.size();

        float player_y = 23.5f;
        for (int i = 0; i < total_names; i++) {
            User player = players.get(i);
            if (player.getId() == User.getCurrentUserId(this.game)) {
                continue;
            }
            if(i > 1 && i == total_names-1) {
                String name = Font.ellipsizeText("& " + player.getDisplayName(), 16);
                Assets.font.drawText(batcher, name, x, player_y,
                        1.8f,0.4f,0.4f,0.4f,1, 3);
                break;
            }
            String name = Font.ellipsizeText(player.getDisplayName(), 18);
            Assets.font.drawText(batcher, name, x, player_y,
                    1.8f,0.4f,0.4f,0.4f,1, 3);
            player_y -= 2.4f;
        }
    }

	/**
	 * Only winners.get(0) is treated as the winner. If it is this user the heading reads YOU WON!
	 * and others are listed AGAINST; otherwise the winner's name is shown and the rest listed
	 * WITH, skipping the winner and this user. start counts players the heading already covers, so
	 * the label appears only when someone is left.
	 */
	public void drawOver(float x, Game game){
		List<User> winners = game.getWinners();

        int start = 0;
        String results;
        User winner = winners.get(0);
        if(winner.getId() == User.getCurrentUserId(this.game)) {
            Assets.font.drawText(batcher, "YOU WON!", x, 34f, 2.5f, 3);
            results = "AGAINST";
            start = 1;
        } else {
            results = "WITH";
            String name = Font.ellipsizeText(winner.getDisplayName(), 15);
            float height = Assets.font.fitHeight(name, 18f, 2.5f);
            Assets.font.wrapText(batcher, name, x, 35.5f, height, 26f, 3);
            Assets.font.drawText(batcher, "WON!", x, 32.5f, 2.5f, 3);
            start = 2;
        }
        List<User> players = game.getPlayers();
        int total_names = players.size();
        if(total_names > start) {
            Assets.font.drawText(batcher, results, x, 27f, 1.6f,0.4f,0.4f,0.4f,1, 3);

            float player_y = 23.5f;
            for (int i = 0; i < total_names; i++) {
                User player = players.get(i);
                if (player.getId() == winner.getId() || player.getId() == User.getCurrentUserId(this.game)) {
                    continue;
                }
                if(i > 1 && i == total_names-1) {
                    String name = Font.ellipsizeText("& " + player.getDisplayName(), 16);
                    Assets.font.drawText(batcher, name, x, player_y,
                            1.8f,0.4f,0.4f,0.4f,1, 3);
                    break;
                }
                String name = Font.ellipsizeText(player.getDisplayName(), 18);
                Assets.font.drawText(batcher, name, x, player_y,
                        1.8f,0.4f,0.4f,0.4f,1, 3);
                player_y -= 2.4f;
            }
        }
	}

	/**
	 * Names the tied winners other than this user; the heading is picked after the loop, YOU TIED!
	 * WITH when this user was among them, otherwise TIE BETWEEN.
	 */
	public void drawTie(float x, Game game) {
		List<User> winners = game.getWinners();
		int tie_count = winners.size();
		float player_y = 23.5f;
        boolean youSeen = false;
		for(int i = 0; i < tie_count; i++) {
			User player = winners.get(i);
			if(player.getId() == User.getCurrentUserId(this.game)) {
                youSeen = true;
                continue;
			}
            if(i > 1 && i == tie_count-1) {
                String name = Font.ellipsizeText("& " + player.getDisplayName(), 16);
                Assets.font.drawText(batcher, name, x, player_y,
                        1.8f, 0.4f, 0.4f, 0.4f, 1, 3);
                break;
            }
            String name = Font.ellipsizeText(player.getDisplayName(), 18);
            Assets.font.drawText(batcher, name, x, player_y,
                    1.8f, 0.4f, 0.4f, 0.4f, 1, 3);
            player_y -= 2.4f;
		}
        if(youSeen) {
            Assets.font.drawText(batcher, "YOU TIED!", x, 34f, 2.5f, 3);
            Assets.font.drawText(batcher, "WITH", x, 27f, 1.6f, 0.4f, 0.4f, 0.4f, 1, 3);
        } else {
            Assets.font.drawText(batcher, "TIE", x, 34f, 2.6f, 3);
            Assets.font.drawText(batcher, "BETWEEN", x, 27f, 1.6f, 0.4f, 0.4f, 0.4f, 1, 3);
        }
    }
	/**
	 * Clears the saved state so the next instance opens on the ongoing tab at the start.
	 */
	public static void reset() {
		stayFinished = false;
		stayEx = 0;
	}
	/**
	 * Static so they outlive this instance: loadGame writes them when a game opens, and the
	 * constructor reads and clears them.
	 */
	private static boolean stayFinished = false;
	private static float stayEx = 0;

	@Override
	public void pause() {
	}

	@Override
	public void resume() {		
		// Sets an orthographic projection of 0 to 80 by 0 to 48, matching the Camera2D world, with
		// alpha blending on; game assets reload when Assets.blueBg is null.
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if(Assets.blueBg==null) {
			Assets.loadGame(game);
		}
	}

	@Override
	public void dispose() {
		// Notifies the game's handler, then loads the black assets if Assets.blackBg is null.
		PhaseOutGame.handler.sendEmptyMessage(102);

		if(Assets.blackBg==null) {
			Assets.loadBlack(game);
		}		
	}

	@Override
	public boolean back() {
		// Back first dismisses the intro; in offline builds with the home preference (true when
		// unset) it posts the main menu; otherwise false leaves the key to the caller.
		if(introScreen.active) {
			introScreen.dismiss();
			return true;
		}

		if(game.getResources().getBoolean(R.bool.offline_enabled) && prefs.getBoolean("home", true)) {
			game.postScreen(new MainMenuScreen(game));
			return true;
		}
		return false;
	}
	
	/**
	 * Scroll offset of the strip; only x changes, kept between stop and 0. Created in the
	 * constructor, before anything reads it.
	 */
	Vector2 origin;
	/**
	 * Shared hit rectangle moved per tile; drawTiles also uses its width as the drawn tile width.
	 */
	Rectangle bounds;
}
