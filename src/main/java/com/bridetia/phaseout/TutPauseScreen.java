/*
 * Shows the tutorial's pause menu: a dimmed table summary listing each player's name, current
 * phase and points, plus resume, quit, mute and rules buttons. The state field decides who handles
 * input and drawing: at 0 the menu reads touches itself, while in state 1 (quitting) and INFORMING
 * it hands update to the confirm or rules sub-screen. Those sub-screens are drawn over the menu
 * and give control back through setState. Resume returns to play by setting the owning game
 * screen's state to 0.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class TutPauseScreen extends PauseScreen implements Quittable {
	/**
	 * Rules-view state, kept apart from 0 (menu) and 1 (quit confirmation) so update and present
	 * can route to infoScreen.
	 */
	final static int INFORMING = 5;
	
	/**
	 * Layout of the player rows: the first row sits at y 38 and each next one 9 lower, so four
	 * players land at 38, 29, 20 and 11.
	 */
	float initX = 9;
	float initY = 38;
	float spacing = -9;
	Button2 resume;
	Button2 volume;
	Button2 info;
	Button2 quit;
	/**
	 * Taken from the game screen so touches map into the same world coordinates the buttons were
	 * laid out in.
	 */
	Camera2D converter;
	int state;
	Vector2 touchpoint;
	Round round;
	/**
	 * A field rather than a local; it is reassigned for each row from the player's number before
	 * that row's diamond is drawn.
	 */
	float[] color;
	SubScreen quitScreen;
	SubScreen infoScreen;
	TutorialRenderer renderer;

	/**
	 * The owning screen must be both a GameScreen and a TutorialScreen, since both casts below
	 * throw otherwise.
	 */
	public TutPauseScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);
		GameScreen gScreen = (GameScreen)screen;
		converter = gScreen.converter;
		round = gScreen.round;
		touchpoint = new Vector2();
		renderer = ((TutorialScreen)screen).tutRenderer;
		quitScreen = new TutQuitScreen(this, batcher);
		infoScreen = new RulesSubScreen(this, batcher, round.options);
		
		resume = new RectButton(72.5f, 2.5f, 14, 5, Assets.greenButton, Assets.greenPushed);
		quit = new RectButton(6, 2.5f, 11, 5, Assets.redButton, Assets.redPushed);
		volume = new CircleButton(76.5f, 44.5f, 3, Assets.greenCircle, Assets.greenCirclePushed);
		info = new CircleButton(3.5f, 44.5f, 2.4f, Assets.greenCircle, Assets.greenCirclePushed);
		state = 0;
	}

	@Override
	public void update(float deltaTime) {
		
		// While a sub-screen is open it gets the touch events alone, so the pause buttons cannot
		// fire underneath it.
		if (state == 1) { //quitting
			quitScreen.update(deltaTime);
			return;
		}
		else if (state == INFORMING) {
			infoScreen.update(deltaTime);
			return;
		}
		
		List<InputEvents.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		for (int i = 0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// Returning here drops any remaining events in this batch once play resumes.
			if (resume.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				((GameScreen)screen).state = 0;

				return;
			}
			else if (quit.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				state = 1;
			}
			else if (volume.isClicked(event, touchpoint)) {
				game.getState().toggleMute();
				Assets.playSound(Assets.click);
			}
			else if (info.isClicked(event, touchpoint)) {
				state = INFORMING;
				Assets.playSound(Assets.click);
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.glowAtlas);
		//clear screen to a slightly transparent black
		batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[]{0,0,0,0.75f});

		float x = initX;
		float y = initY;
		// The bars go in a first batch on the glow atlas, so all text and buttons drawn in the
		// second batch land on top of them.
		for (int i=0; i<round.players.size(); i++) { //for whatever number of players we need, lines to hold each player's info
			batcher.drawSprite(42, y-0.5f, 10, 69, 270, Assets.menuBar);
			y += spacing;
		}
		
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);

		Assets.font.drawText(batcher, "PAUSED", 40, 45, 3.5f, 3);
		
		x = initX;
		y = initY;
		for (int i=0; i<round.players.size(); i++) { //for whatever number of players we need, lines to hold each player's info
			
			// Rows start from the current player and go around the table: getPlayer subtracts the
			// player count once, so with three players and curPlayer 2 the rows show players 2, 0,
			// 1.
			Player player = round.players.get(round.hand.getPlayer(round.hand.curPlayer+i)); //get a player, start with the current player and move from there
			
			switch (player.number) {
			case 1: color = Colors.BLUE; break;
			case 2: color = Colors.RED; break;
			case 3: color = Colors.GREEN; break;
			case 4: color = Colors.YELLOW; break;
			}

			batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke); //draw some appropriately colored diamonds for each player
			batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, new float[]{color[0], color[1], color[2], color[3]});

			Assets.font.drawText(batcher, player.name, x, y, 2.5f, 3);
			
			Phase phase = player.phaseStack.get(player.curPhase);
			
			Assets.font.drawText(batcher, phase.name, x+28, y+1.6f, 2.5f, 2); //draw text that says the player's curPhase
			// curPhase is zero-based, so the first of ten phases reads (1/10).
			Assets.font.drawText(batcher, " ("+(player.curPhase+1)+"/"+player.phaseStack.size()+")", x+29.5f, y+1.6f, 2.1f, 1); //draw the phase number out of the total
			if (phase.contract2==null) { //if the phase has one contract
				Assets.font.drawText(batcher, phase.contract1.description, x+28, y-1.6f, 2.1f, 3);
			}
			else {
				// With two contracts the text is split around a slash at x+28, and a type 3
				// contract is shown by its length plus OF A COLOR instead of its description.
				if (phase.contract1.type==3)
					Assets.font.drawText(batcher, phase.contract1.length+" OF A COLOR", x+25.5f, y-1.6f, 2f, 2);
				else
					Assets.font.drawText(batcher, phase.contract1.description, x+25.5f, y-1.6f, 2.1f, 2);
				Assets.font.drawText(batcher, "/", x+28, y-1.6f, 2.7f, 27f, 3);
				if (phase.contract2.type==3)
					Assets.font.drawText(batcher, phase.contract2.length+" OF A COLOR", x+30.5f, y-1.6f, 2f, 1);
				else
					Assets.font.drawText(batcher, phase.contract2.description, x+30.5f, y-1.6f, 2.1f, 1);
			}

			Assets.font.drawText(batcher, "POINTS:", x+57, y+1.6f, 2.5f, 3);
			Assets.font.drawText(batcher, ""+player.points, x+57, y-1.6f, 2.2f, 3);
			
			y+=spacing;
		}
		
		batcher.drawSprite(resume.getX(), resume.getY(), resume.getWidth(), resume.getHeight(), resume.region);
		Assets.font.drawText(batcher, "RESUME", resume.getX(), resume.getY(), resume.getHeight()*0.5f, 3);
		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
		Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*0.5f, 3);

		batcher.drawSprite(volume.getX(), volume.getY(), volume.getWidth(), volume.getHeight(), volume.region);
		batcher.drawSprite(volume.getX()-(volume.getWidth()*0.15f), volume.getY(), 2.357143f, 3.4885716f, Assets.speaker);
		// The speaker is always drawn, but the sound waves beside it only while sound is on, so
		// the icon follows the mute toggle.
		if (GameState.soundEnabled)
			batcher.drawSprite(volume.getX()+(volume.getWidth()*0.2f), volume.getY(), 1.6028574f, 2.5714285f, Assets.sound);
		
		batcher.drawSprite(info.getX()-0.4f, info.getY()-0.4f, info.getWidth()*1.111f, info.getHeight()*1.111f, Assets.shadowCircle);
		batcher.drawSprite(info.getX(), info.getY(), info.getWidth(), info.getHeight(), info.region);
		Assets.font.drawText(batcher, "?", info.getX(), info.getY()-0.2f, info.getHeight()*0.7f, 3);
		
		// The tutorial's box and arrow are drawn inside the button batch, and only at tutorial
		// place 1.
		if (((TutorialScreen)screen).place == 1) {
			//render the box and arrow
			renderer.render();
		}
		
		batcher.endBatch();
		
		// Sub-screens are presented after the menu's batch ends, so they cover the menu instead of
		// replacing it.
		if (state == 1) { //quitting
			quitScreen.present(deltaTime);
			return;
		}
		else if (state == INFORMING) {
			infoScreen.present(deltaTime);
			return;
		}
		
	}
	
	@Override
	public void setState(int states) {
		// Called back by the sub-screens; the quit dialog's cancel uses it to reopen the menu.
		state = states;
		return;
	}

	@Override
	public Round getRound() {
		return round;
	}
}
