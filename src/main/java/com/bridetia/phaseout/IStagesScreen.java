/*
 * First stages page. It shows the stage_1 body through the base class. Next leads to
 * IStagesScreen2 and back returns to IObjectiveScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//STAGES p1
public class IStagesScreen extends InstructionsScreen {
	
	public IStagesScreen(Game game) {
		super(game);
		title = "STAGES";
		body = game.getString(R.string.stage_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IStagesScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IObjectiveScreen(game));
		}

	}
	
	/**
	 * Empty, so only the base class's title, body and buttons appear on this page.
	 */
	@Override
	public void writeText() {
		
	}
}
