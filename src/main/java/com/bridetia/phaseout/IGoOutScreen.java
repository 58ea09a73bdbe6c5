/*
 * First page on going out. It shows the out_1 body with no extra text. Next leads to IGoOutScreen2
 * and back returns to ITradingScreen2, the last trading page.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//GOING OUT p1
public class IGoOutScreen extends InstructionsScreen {

	public IGoOutScreen(Game game) {
		super(game);
		title = "GOING OUT";
		body = game.getString(R.string.out_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGoOutScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new ITradingScreen2(game));
		}

	}
	
	/**
	 * Empty, because the body set in the constructor is the page's only text.
	 */
	@Override
	public void writeText() {
		
	}

}
