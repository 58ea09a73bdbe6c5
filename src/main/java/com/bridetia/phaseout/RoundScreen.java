/*
 * Shows the end-of-hand summary with one row per player, giving their next stage and points, plus
 * CONTINUE and QUIT buttons. The constructor computes the hand's points. update either starts the
 * next hand in a new GameScreen or leaves the round. The int state decides whether this screen or
 * its quit overlay handles input and draws on top. The overlay and other callers change that state
 * through setState from Quittable. pause saves the round only when the round autosaves.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class RoundScreen extends Screen implements Quittable{
	float[] color;
	/**
	 * initX/initY place the first player row, and each later row is drawn 9 units lower (spacing
	 * -9); present uses these for both the bars and the row text, so they stay aligned.
	 */
	float initX = 9, initY = 38, spacing = -9;
	Graphics graphics;
	public Round round;
	protected SpriteBatcher batcher;
	protected Camera2D converter;
	protected Vector2 touchpoint;
	protected SubScreen quitScreen;
	protected Button2 next, quit;
	/**
	 * 0 means the summary takes touches; 1 means update goes only to quitScreen and present draws
	 * that overlay over the summary.
	 */
	int state;

	public RoundScreen(Game game, Round round) {
		super(game);
		this.graphics = game.getGraphics();
		this.round = round;
		this.batcher = new SpriteBatcher(graphics, 700, true);
		// The 80 by 48 world matches the glOrthof setup in resume and every coordinate used in
		// present.
		this.converter = new Camera2D(graphics, 80, 48);
		this.touchpoint = new Vector2();
		// Which overlay is built depends on autoSave; update and back only switch to state 1
		// themselves when autoSave is false.
		if (round.autoSave) {
			this.quitScreen = new QuitScreen(this, this.batcher);
		} else {
			this.quitScreen = new QuitSaveScreen(this, this.batcher);
		}
		this.next = new RectButton(71.5f, 2.5f, 15, 5, Assets.greenButton,
				Assets.greenPushed);
		this.quit = new RectButton(6, 2.5f, 11, 5, Assets.redButton,
				Assets.redPushed);

		this.state = 0;
		// Called once before any frame; finalizePoints runs only later, when CONTINUE is pressed.
		round.calcPoints();
	}
	
	@Override
	public void update(float deltaTime) {
		// While the overlay is open this screen's buttons ignore input, and the overlay reads
		// touches itself.
		if(state == 1){
			quitScreen.update(deltaTime);
			return;
		}
		
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		InputEvents.TouchEvent event;
		for (int i = 0; i < events.size(); i++) {
			event = events.get(i);
			touchpoint.set(event.x, event.y);
			// Touches are converted to the 80x48 world before hit-testing so they match the button
			// rectangles.
			this.converter.touchToWorld(touchpoint);
			if (next.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// The round is advanced in this order before a new Hand is built from it, so the
				// Hand sees the updated dealer and phases. The return skips the remaining events
				// because this screen has been replaced.
				this.round.finalizePoints();
				this.round.clearPlayers();
				this.round.advanceDealer();
				this.round.advancePhases();
				this.round.setMotion();
				this.round.hand = new Hand(this.round);
				game.setScreen(new GameScreen(game, this.round));
				return;
			} else if (quit.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// There is no return here, so the remaining events in this batch are still tested
				// against the buttons; the overlay only takes over on the next update.
				if (this.round.autoSave) {
					game.setScreen(new PlayScreen(game));
				} else {
					state = 1;
				}
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
		
		float x = initX, y = initY;
		// One bar per player, rotated 270 degrees and placed 33 units right of the row start,
		// stepping down by spacing.
		for(int i = 0; i < round.players.size(); i++){
			batcher.drawSprite(x+33, y-.5f, 10, 69, 270, Assets.menuBar);
			y += spacing;
		}
		
		batcher.endBatch();

		
		// Only y is reset because x was never changed by the bar loop.
		y = initY;

		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "HAND OVER", 40, 45, 3.5f, 3);
		for (int h = 0; h < round.players.size(); h++) {

			Player player = round.players.get(h);
			// Only staticNumber 1 to 4 pick a colour; any other value keeps whatever color holds
			// from the previous row or frame.
			switch (player.staticNumber) {
				case 1: color = Colors.BLUE;
					break;
				case 2: color = Colors.RED;
					break;
				case 3: color = Colors.GREEN;
					break;
				case 4: color = Colors.YELLOW;
					break;
			}
			batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
			batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});
			
			String name = Font.ellipsizeText(player.name, 15);
			Assets.font.drawText(batcher, name, x, y,
					Assets.font.fitHeight(name, 17, 2.3f), 3);
			
			Phase phase = player.phaseStack.get(player.curPhase);
			Assets.font.drawText(batcher, "NEXT STAGE:", x+28, y+1.6f, 2.3f,
					3);
			// A completed stage shows the following one, and its one-based position is curPhase +
			// 2: curPhase 2 complete with 10 stages shows the stage at index 3 as " (4/10)".
			if (phase.isComplete) {
				Phase nPhase = player.phaseStack.get(player.curPhase + 1);
				Assets.font.drawText(batcher, nPhase.name,
						x + 27.6f, y - 1.6f, 2.1f,
						2);
				Assets.font.drawText(batcher, " (" + (player.curPhase + 2) + "/"
						+ player.phaseStack.size() + ")", x + 28.4f, y - 1.6f,
						1.9f, 1);
			} else {
				Assets.font.drawText(batcher, "--", x + 28, y - 1.6f, 2.1f,
						3);
			}

			Assets.font.drawText(batcher, "POINTS:", x+57, y+1.6f, 2.5f,
					3);
			Assets.font.drawText(batcher, player.points + "", x+57, y-1.6f, 2.2f,
					3);

			if (player.addPoints > 0) {
				// Added points are green when the score counts toward winning and red when points
				// count against the player.
				if (round.options.scoreToWin) {
					color = Colors.GREEN;
				} else {
					color = Colors.RED;
				}
				Assets.font.drawText(batcher, "+" + player.addPoints, x+61, y-1.6f,
						2.3f, color[0], color[1], color[2], color[3],
						1);
			}
			y += spacing;
		}

		batcher.drawSprite(next.getX(), next.getY(), next.getWidth(),
				next.getHeight(), next.region);
		Assets.font.drawText(batcher, "CONTINUE", next.getX(), next.getY(),
				next.getHeight() * .5f, 3);
		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(),
				quit.getHeight(), quit.region);
		Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(),
				quit.getHeight() * .5f, 3);

		// Called inside the buttonAtlas batch, so an override can draw with that atlas before
		// endBatch.
		drawAdditional();

		batcher.endBatch();
		
		// The overlay is drawn last so it appears over the finished summary.
		if(state == 1){
			quitScreen.present(deltaTime);
			return;
		}
	}
	
	@Override
	public void pause() {
		if (round.autoSave) {
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}

	@Override
	public void resume() {
		// Restores the 0..80 by 0..48 orthographic projection and alpha blending that present
		// relies on.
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
	}

	@Override
	public void dispose() {

	}

	@Override
	public boolean back() {
		// Back closes an open overlay; otherwise it acts like the QUIT button. It always returns
		// true, so the event is always reported as handled.
		if(state == 1){
			state = 0;
		}else if (round.autoSave) {
			game.setScreen(new PlayScreen(game));
		}else{
			state = 1;
		}
		return true;
	}
	
	@Override
	public void setState(int state){
		this.state = state;
	}
	
	@Override
	public Round getRound(){
		return round;
	}
	
	/**
	 * Empty hook for subclasses; see the call in present.
	 */
	public void drawAdditional(){}

}
