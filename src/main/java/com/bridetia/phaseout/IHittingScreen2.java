/*
 * Second hitting page. It shows the hitting_2 body and the "(CONT.)" marker. Next leads to
 * ITradingScreen and back returns to IHittingScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//HITTING p2
public class IHittingScreen2 extends InstructionsScreen {

	public IHittingScreen2(Game game) {
		super(game);
		title = "HITTING";
		body = game.getString(R.string.hitting_2);
		cont = true;
	}

	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new ITradingScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IHittingScreen(game));
		}

	}

	/**
	 * Empty, so only the base class's drawing appears.
	 */
	@Override
	public void writeText() {

	}

}
