/*
 * Modal quit dialog drawn over a game screen that offers to save the current round before leaving.
 * The host screen given to the constructor is cast to Quittable, so it must implement that
 * interface. update maps each touch into an 80 by 48 world and acts by state. In PROMPTING, SAVE
 * stores the round and moves to SAVED, DON'T SAVE opens the main menu, and CANCEL returns the host
 * to ACTIVE. In any other state only OK responds, opening the main menu, and present draws to
 * match the same state.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class QuitSaveScreen extends SubScreen {
	Camera2D converter;
	Vector2 touchpoint;
	
	Button2 quit, save, cancel, ok;
	
	/**
	 * Stays PROMPTING until SAVE is pressed, then SAVED; both update and present treat any value
	 * other than PROMPTING as the saved view.
	 */
	int state;
	
	final static int PROMPTING = 1;
	final static int SAVED = 2;
	
	public QuitSaveScreen(Screen screen, SpriteBatcher batcher){
		super(screen, batcher);
		// Touches arrive in screen pixels; this camera maps them into the same 80 by 48 units used
		// for the button rectangles and drawing.
		converter = new Camera2D(game.getGraphics(), 80, 48);
		touchpoint = new Vector2();
		
		quit = new RectButton(40, 12, 18, 5, 
				Assets.redButton, Assets.redPushed);
		
		save = new RectButton(22, 12, 16, 5, 
				Assets.greenButton, Assets.greenPushed);
		
		cancel = new RectButton(58, 12, 16, 5, 
				Assets.blueButton, Assets.bluePushed);
		
		// OK overlaps the area of the quit button around x 40, which is harmless because update
		// only tests one set of buttons per state.
		ok = new RectButton(40, 16, 11.5f, 5, 
				Assets.greenButton, Assets.greenPushed);
		
		state = PROMPTING;
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		for(int i=0; i<events.size(); i++){
			InputEvents.TouchEvent touch = events.get(i);
			touchpoint.set(touch.x, touch.y);
			converter.touchToWorld(touchpoint);
			
			if(state == PROMPTING){
				if(save.isClicked(touch, touchpoint)){
					Assets.playSound(Assets.click);
					Round r = ((Quittable)screen).getRound();
					// The round is stored into the game state before that state is handed to
					// game.save, so the saved state already includes this round.
					game.getState().saveGame(r);
					state = SAVED;
					game.save(game.getState());
				}else if(quit.isClicked(touch, touchpoint)){
					Assets.playSound(Assets.click);
					game.setScreen(new MainMenuScreen(game));
				}else if(cancel.isClicked(touch, touchpoint)){
					Assets.playSound(Assets.click);
					((Quittable)screen).setState(Quittable.ACTIVE);
				}
			}else{
				if(ok.isClicked(touch, touchpoint)){
					Assets.playSound(Assets.click);
					game.setScreen(new MainMenuScreen(game));
				}
			}
		}
	}

	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.blueBox);
		// The 100 by 60 black quad at 0.7 alpha is larger than the 80 by 48 view, so it dims the
		// whole host screen behind the dialog.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] {0, 0, 0, 0.7f});
		
		if(state != PROMPTING){
			batcher.drawSprite(39, 24, 33, 20, Assets.boxRegion);
			
			// Text and buttons come from another texture, so the box batch is ended before a batch
			// on the button atlas begins.
			batcher.endBatch();
			batcher.beginBatch(Assets.buttonAtlas);
			
			Assets.font.drawText(batcher, "GAME SAVED", 40, 26, 3, 3);
			batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
			// Labels are centred on the button at half its height, 2.5 units for these 5-high
			// buttons.
			Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*0.5f, 3);
            batcher.endBatch();
		}else{
            // DRAW THE BACKGROUND
            batcher.drawSprite(39, 24, 60, 30, Assets.boxRegion);

            batcher.endBatch();

            // DRAW THE TEXT
            batcher.beginBatch(Assets.buttonAtlas);
            Assets.font.wrapText(batcher, "DO YOU WANT TO SAVE YOUR GAME BEFORE YOU QUIT?", 40, 30, 3.0f, 40f, 3);

            // DRAW THE BUTTONS
            batcher.drawSprite(save.getX(), save.getY(), save.getWidth(), save.getHeight(), save.region);
            Assets.font.drawText(batcher, "SAVE", save.getX(), save.getY(), save.getHeight()*0.5f, 3);
            batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
            // The longer label uses 0.45 of the height, 2.25 units, so it fits the 18-wide red
            // button.
            Assets.font.drawText(batcher, "DON'T SAVE", quit.getX(), quit.getY(), quit.getHeight()*0.45f, 3);
            batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
            Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*0.5f, 3);
            batcher.endBatch();
		}
	}

}
