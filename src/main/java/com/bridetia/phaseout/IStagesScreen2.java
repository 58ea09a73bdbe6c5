/*
 * Second stages page. It shows the stage_2 body with the "(CONT.)" marker. Next leads to
 * IContractsScreen and back returns to IStagesScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//STAGES p2
public class IStagesScreen2 extends InstructionsScreen {
	
	public IStagesScreen2(Game game) {
		super(game);
		title = "STAGES";
		body = game.getString(R.string.stage_2);
		cont = true;
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IContractsScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IStagesScreen(game));
		}

	}
	
	/**
	 * Empty, so only the base class's drawing appears.
	 */
	@Override
	public void writeText() {
		
	}
}
