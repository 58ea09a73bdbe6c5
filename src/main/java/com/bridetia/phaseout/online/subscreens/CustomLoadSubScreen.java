/*
 * Modal overlay on the game creation screen that lists saved custom game mode slots. It lets the
 * player load a slot into the parent screen, open the rules editor for a new mode, or cancel back
 * to classic mode. While state is 0, update handles touches and present draws the list. A slot
 * whose options fail checkOptions is cleared and state becomes 1; from then on updates go only to
 * the error sub screen, which is drawn on top until confirm sets state back to 0. The slot rows
 * share one RectArray whose bounds are stepped once per slot and reset after each pass, in both
 * update and present.
 */
package com.bridetia.phaseout.online.subscreens;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Confirmable;
import com.bridetia.phaseout.CustomRulesScreen;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.GameState;
import com.bridetia.phaseout.InfoSubScreen;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

public class CustomLoadSubScreen extends SubScreen implements Confirmable {
	Camera2D converter;
	Vector2 touchpoint;
	GameState gameState;
	InfoSubScreen errorScreen;
	Button2 create, cancel;
	RectArray load;
	// 0 = slot list, 1 = error message shown
	public int state;
	public CustomLoadSubScreen(CreateGameScreen parent, SpriteBatcher batcher) {
		super(parent, batcher);
		Graphics g = game.getGraphics();
		converter = new Camera2D(g, 80, 48);
		touchpoint = new Vector2();
		gameState = game.getState();
		// errorScreen is created with this object as its parent; its update and present run only
		// while state is 1.
		errorScreen = new InfoSubScreen(this, this.batcher, game.getString(R.string.mode_error));
		errorScreen.setDimensions(44, 28);
		create = new RectButton(31, 6, 25, 5, Assets.blueButton, Assets.bluePushed);
		cancel = new RectButton(52, 6, 13, 5, Assets.redButton, Assets.redPushed);
		// A single RectArray serves all slot rows; the loops below index gameState.oSaved and
		// names up to load.getSize(), so those arrays must be at least that long.
		load = new RectArray(60, 35.5f, 9, 4.5f, 0, -5.7f, 5, Assets.greenButton, Assets.greenPushed);
		state = 0;
	}

	@Override
	public void update(float delta) {
		// While the error is showing, the slot and bottom buttons ignore input.
		if(state == 1){
			errorScreen.update(delta);
			return;
		}

        List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
        for (int i = 0; i < events.size(); i++) {
        	InputEvents.TouchEvent event = events.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// cancel is checked before create, but the slot loop below runs for every event
			// regardless of either.
			if(cancel.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				cancel();
			}
			else if(create.isClicked(event, touchpoint)){ 
				Assets.playSound(Assets.click);
				// Replaces the whole screen with the rules editor, passing it the parent
				// CreateGameScreen.
				game.setScreen(new CustomRulesScreen(game, (CreateGameScreen)screen));
			}
			for(int j = 0; j < load.getSize(); j++){
				// Empty slots still reach updateBounds, so the row geometry stays in step with j.
				if(gameState.oSaved[j]){
					if(load.isClicked(event, touchpoint, j)){
						Assets.playSound(Assets.click);
						GameOptions go = gameState.loadOptions(j);
						if(checkOptions(go)){
							// Names longer than 12 characters are cut to their first 13; for
							// example, a 20-character name keeps 13 characters, and a 13-character
							// name is kept whole.
							if(gameState.names[j].length() > 12)
								((CreateGameScreen)screen).label = gameState.names[j].substring(0,13);
							else
								((CreateGameScreen)screen).label = gameState.names[j];
							((CreateGameScreen)screen).setOptions(go);
						}
						else{
							// Saved mode is invalid: show the error and drop the slot
							state = 1;
							gameState.clearOptions(j);
						}
					}
				}
				load.updateBounds();
			}
			// Returns the array to its first row so that the next event, and present, start again
			// from slot 0.
			load.resetBounds();
		}
	}
	/**
	 * Puts the parent back to classic mode: rules state 0, configType 0, the classic label and
	 * custom off. Nothing here hides this sub screen.
	 */
	public void cancel(){
		((CreateGameScreen)screen).rules.setState(0);
		((CreateGameScreen)screen).configType = 0;
		((CreateGameScreen)screen).label = "CLASSIC MODE";
		((CreateGameScreen)screen).custom = false;
	}

	/**
	 * A mode is valid only if every phase has a non-null first contract; an empty phase list
	 * passes.
	 */
	public boolean checkOptions(GameOptions go){
		for(int i = 0; i < go.phases.size(); i++){
			if(go.phases.get(i).contract1 == null)
				return false;
		}
		return true;
	}

	@Override
	public void present(float delta) {
		batcher.beginBatch(Assets.blueBox);
		// Dims the parent with a 70% black sprite that covers the whole 80x48 world, then draws
		// the 65x43 box over it.
		batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[]{0,0,0,.7f});
		batcher.drawSprite(39, 24, 65, 43, Assets.boxRegion);	
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "SAVED GAME MODES", 40, 41.5f, 3.5f, 3);
		
		for(int i = 0; i < load.getSize(); i++){
			if(gameState.oSaved[i]){
				Assets.font.drawText(batcher, (i+1) + ". " + gameState.names[i], 14, load.getY(), 2.5f, 1);
				// The shadow is offset 0.6 down and left and drawn slightly larger than the
				// button.
				batcher.drawSprite(load.getX()-.6f, load.getY()-.6f, load.getWidth()*1.07f, load.getHeight()*1.176f, Assets.shadow);
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(), load.getHeight(), load.getRegion(i));
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(), load.getHeight()*.5f, 3);
			}
			else{
				Assets.font.drawText(batcher, (i+1) + ". (EMPTY)", 14, load.getY(), 2.5f, 1);
				batcher.drawSprite(load.getX()-.6f, load.getY()-.6f, load.getWidth()*1.07f, load.getHeight()*1.176f, Assets.shadow);
				// Empty slots are drawn with a 0.4 grey tint and grey LOAD text; update never
				// loads them because it skips unsaved slots.
				batcher.drawSprite(load.getX(), load.getY(), load.getWidth(), load.getHeight(), load.getRegion(i), new float[]{.4f, .4f, .4f, 1});
				Assets.font.drawText(batcher, "LOAD", load.getX(), load.getY(), load.getHeight()*.5f, .5f, .5f, .5f, 1, 3);
			}
			load.updateBounds();
		}
		load.resetBounds();
		
		batcher.drawSprite(create.getX(), create.getY(), create.getWidth(), create.getHeight(), create.region);
		Assets.font.drawText(batcher, "CREATE NEW MODE", create.getX(), create.getY(), create.getHeight()*.43f, 3);
		batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
		Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*.5f, 3);
		batcher.endBatch();
		// Drawn after the list so the error dialog sits on top of it.
		if(state == 1)
			errorScreen.present(delta);
	}
	@Override
	public void setState(int i) {	
		state = i;
	}

	@Override
	public void confirm() {
		setState(0);
	}

}
