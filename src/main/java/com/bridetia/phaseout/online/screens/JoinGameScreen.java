/*
 * Shows the server's list of open games in a JoinScroller. The constructor starts an asynchronous
 * fetch whose callback fills openGames and initializes the scroller. Until then, present() draws a
 * spinner and update() ignores touches. Picking a row opens a ViewScreen for that game, and
 * removeGame drops a game and rebuilds the list.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.ui.JoinScroller;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinGameScreen extends Screen {

	/**
	 * Starts empty, so a failed fetch still initializes the scroller with an empty list; a
	 * successful response body replaces it wholesale.
	 */
	private List<Game> openGames = new ArrayList<Game>();
	
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	public SpriteBatcher batcher;
	float stateTime;
	
	JoinScroller scroller;
	ParseHelper helper;
	
	public JoinGameScreen(com.bridetia.badlogic.framework.Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80f, 48f);
		batcher = new SpriteBatcher(graphics, 500, true);
		
		scroller = new JoinScroller(game, 80f, 48f, false, true, 40f, 21.5f, 80f, 43f, this);
		
		helper = ((PhaseOutGame)game).parseHelper;
		loadGames();
	}

	private void loadGames() {
		((PhaseOutGame)game).ui.loadStart();
		((PhaseOutGame)game).getRetrofit().create(GameService.class).getOpenGames().enqueue(new Callback<List<Game>>() {
			@Override
			public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
				((PhaseOutGame)game).ui.loadFinish();
				if (response.isSuccessful())
					openGames = response.body();
				else
					((PhaseOutGame)game).ui.networkError();
				
				// The scroller is initialized in every outcome, so the spinner stops even after an
				// error.
				scroller.initialize(openGames);
			}
			@Override
			public void onFailure(Call<List<Game>> call, Throwable t) {
				t.printStackTrace();
				((PhaseOutGame)game).ui.loadFinish();
				((PhaseOutGame)game).ui.networkError();
				scroller.initialize(openGames);
			}
		});
	}
	
	List<InputEvents.TouchEvent> touchevents;
	@Override
	public void update(float deltaTime) {
		stateTime += deltaTime;
		
		touchevents = game.getInput().getTouchEvents();	
		for(int eventNo = 0; eventNo < touchevents.size(); eventNo++) {
			InputEvents.TouchEvent event = touchevents.get(eventNo);			
			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);	
			
			if (scroller.initialized)
				scroller.dispatch(event, touchpoint, deltaTime);
		}
		if (scroller.initialized)
			scroller.update(deltaTime);
	}
	
	public void selectGame(int index) {
		// index is a position in openGames, the same list the scroller was last initialized with.
		game.setScreen(new ViewScreen(game, this, openGames.get(index)));
	}
	
	public void removeGame(Game selected) {
		openGames.remove(selected);
		// Rebuilds the scroller from the shortened list so row positions match openGames again.
		scroller.initialize(openGames);
	}
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
		batcher.endBatch();
		
		if (scroller.initialized)
			scroller.present();
		else {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			batcher.beginBatch(Assets.glowAtlas);
			int rotation = (int)(stateTime * 350);
			// Snaps rotation to 30 degree steps: at stateTime 1, 350 becomes 330.
			rotation = (rotation / 30) * 30;
			batcher.drawSprite(40f, 22f, 5f, 5f, -rotation, Assets.load);
			batcher.drawSprite(40f, 22f, 5f, 5f, -rotation, Assets.load);
			batcher.endBatch();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		batcher.beginBatch(Assets.buttonAtlas);
		batcher.drawSprite(40f, 45.5f, 90f, 5.5f, Assets.bar, new float[] {.38f, .38f, .38f, 1f});
		Assets.font.drawText(batcher, "OPEN GAMES", 40f, 45.5f, 3f, 3);		
		batcher.endBatch();
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80f, 0, 48f, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		PhaseOutGame.handler.sendEmptyMessage(103);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
		PhaseOutGame.handler.sendEmptyMessage(104);
	}

	@Override
	public boolean back() {
		// Back always builds a fresh NewGameScreen instead of returning to an earlier screen
		// object.
		game.setScreen(new NewGameScreen(game));
		return true;
	}
}
