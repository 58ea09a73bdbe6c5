/*
 * Shows a dialog over a parent CustomPhaseScreen that asks whether to save a custom game mode
 * before playing. update maps each touch into an 80x48 world and tests three buttons. SAVE either
 * stores the options in their slot and sets the parent to state 4 with a success screen, or opens
 * a save screen when no slot is set. PLAY starts player selection, and CANCEL sets the parent to
 * state 0. The parent must be a CustomPhaseScreen, and also a Confirmable for cancel to work.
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

public class StartingScreen extends SubScreen{
	Camera2D converter;
	Vector2 touchpoint;
	Button2 save;
	Button2 play;
	Button2 cancel;
	public StartingScreen(Screen parent,SpriteBatcher batcher) {
		super(parent,batcher);
		converter=new Camera2D(game.getGraphics(),80,48);
		touchpoint=new Vector2();
		play=new RectButton(40,15,11,5,Assets.redButton,Assets.redPushed);
		save=new RectButton(28,15,11,5,Assets.greenButton,Assets.greenPushed);
		cancel=new RectButton(52.2f,15,11.5f,5,Assets.blueButton,Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> touchEvents=game.getInput().getTouchEvents();
		int len=touchEvents.size();
		for(int i=0;i<len;i++){
			InputEvents.TouchEvent event=touchEvents.get(i);
			touchpoint.set(event.x,event.y);
			// Touches are converted first because the buttons are placed in 80x48 world units, not
			// pixels.
			converter.touchToWorld(touchpoint);
			// The else-if chain lets one event trigger at most one button.
			if(save.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				GameOptions options=((CustomPhaseScreen)screen).options;
				// Integer division gives the phase count, so an offset of 25 yields 25/10+1 = 3.
				int phases=((CustomPhaseScreen)screen).offset/10+1;
				// Slot 0 means no slot is chosen, and slot n is stored at index n-1.
				if(options.slot!=0){
					game.getState().saveOptions(options,options.slot-1);
					game.getState().oSaved[options.slot-1]=true;
					// The state is written after the options and the saved flag are set, so the
					// file holds both.
					game.save(game.getState());
					((CustomPhaseScreen)screen).savedScreen=new CSuccessScreen(screen,((CustomPhaseScreen)screen).batcher, options,phases);
					((CustomPhaseScreen)screen).setState(4);
				}else game.setScreen(new CustomSaveScreen(game, options, phases));
			}
			else if(play.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				GameOptions options=((CustomPhaseScreen)screen).options;
				int phases=((CustomPhaseScreen)screen).offset/10+1;
				game.setScreen(new PlayerNumberScreen(game,options,phases));
			}
			else if(cancel.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				((Confirmable) screen).setState(0);
			}
		}
	}	

	@Override
	public void present(float deltaTime) {
		// Each texture needs its own batch, so the box is drawn before the button atlas.
		batcher.beginBatch(Assets.blueBox);
		batcher.drawSprite(39.5f, 24, 42, 22,Assets.boxRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.wrapText(batcher, "DO YOU WANT TO SAVE THIS GAME MODE BEFORE PLAYING?", 40, 30.5f, 2.5f,30,3);
		batcher.drawSprite(save.getX(),save.getY(),save.getWidth(),save.getHeight(),save.region);
		// Labels are half the button height, so 5 * 0.5 gives a size of 2.5.
		Assets.font.drawText(batcher, "SAVE", save.getX(), save.getY(), save.getHeight()*.50f, 3);
		batcher.drawSprite(play.getX(),play.getY(),play.getWidth(),play.getHeight(),play.region);
		Assets.font.drawText(batcher, "PLAY", play.getX(), play.getY(), play.getHeight()*.50f, 3);
		batcher.drawSprite(cancel.getX(),cancel.getY(),cancel.getWidth(),cancel.getHeight(),cancel.region);
		Assets.font.drawText(batcher,"CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*.50f, 3);
		batcher.endBatch();
	}

}
