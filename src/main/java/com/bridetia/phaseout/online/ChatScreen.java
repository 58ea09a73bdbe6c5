/*
 * Screen that lists a round's previous chat messages in a vertically scrolling box under a fixed
 * header, in an 80 by 48 world. On the first update it initializes the scroll with the round and
 * batcher. If the log is not yet marked updated, it starts a load once. Each touch is converted to
 * world units and passed to the scroll. resume sets up the GL projection and marks the game as
 * chatting; dispose clears that mark. Back returns to the screen given at construction.
 */
package com.bridetia.phaseout.online;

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
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.Round;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class ChatScreen extends Screen {

	/**
	 * Values for which; only GAME is compared.
	 */
	public static final int GAME = 1;
	public static final int ROUND = 2;
	public static final int OVER = 3;
	
	boolean online;
	
	Graphics graphics;
	List<InputEvents.TouchEvent> touchevents;
	Camera2D converter;
	Vector2 touchpoint;
	SpriteBatcher batcher;
	
	public ChatScroll scroll;
	public Round round;
	Button2 back;
	Button2 comment;

	public Screen screen;
	public int which;
	
	float[] color;
	
	public ChatScreen(Game game, Round round, Screen screen, int which) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		// The 80 by 48 camera matches the glOrthof bounds set in resume.
		converter = new Camera2D(graphics, 80, 48);
		batcher = new SpriteBatcher(graphics, 500, true);
		
		this.round = round;
		// The scroll area is centred at (40, 21.5), 80 wide and 43 tall, and moves only
		// vertically.
		scroll = new ChatScroll(game, 80, 48,
				false, true, 40, 21.5f, 80,
				43);
		
		back = new RectButton(6, 3, 10, 4.5f, Assets.blueButton, Assets.bluePushed);
		comment = new RectButton(46, 3, 65, 6, Assets.bubble, Assets.bubble);
		
		this.screen = screen;
		this.which = which;
		
		// Main player 0 to 3 maps to blue, red, green or yellow; any other value leaves color
		// null.
		switch (round.mainPlayer) {
		case 0:
			this.color = Colors.BLUE2;
			break;
		case 1:
			this.color = Colors.RED2;
			break;
		case 2:
			this.color = Colors.GREEN2;
			break;
		case 3:
			this.color = Colors.YELLOW2;
			break;
		}
		
	}

	public void updateChat() {
		
	}
	
	@Override
	public void update(float deltaTime) {
		// The scroll is initialized here rather than in the constructor, on the first frame.
		if (!scroll.isInitialized) {
			scroll.initialize(round, batcher);
		}
		if (!scroll.log.updated) {
			// scroll.update() sets log.updated, so the load starts once per log.
			scroll.update();
		}
		
		touchevents = game.getInput().getTouchEvents();
		
		for (int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			// Screen coordinates become world units before the scroll sees the touch.
			converter.touchToWorld(touchpoint);
			
			scroll.dispatch(event, touchpoint, deltaTime);
		}
		
		scroll.update(deltaTime);
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Each batch binds one texture, so the background and the header are drawn in separate
		// batches.
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		batcher.drawSprite(40, 45.5f, 90, 5.5f, Assets.bar, new float[]{0.38f, 0.38f, 0.38f, 1});
		Assets.font.drawText(batcher, "PREVIOUS MESSAGES", 40, 45.5f, 3, 3);
		batcher.endBatch();

		// The scroll's batcher is only assigned during initialize, so it is not drawn before that.
		if (scroll.isInitialized) {
			scroll.present();
		}
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Same 80 by 48 projection as the camera.
		gl.glOrthof(0, 80, 0, 48, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		((PhaseOutGame)game).chatting = true;
	}

	@Override
	public void dispose() {
		((PhaseOutGame)game).chatting = false;
	}
	
	@Override
	public boolean back() {
		if (which == GAME) {
			
		}
		// Returning true reports that back was handled.
		game.setScreen(screen);
		return true;
	}
}
