/*
 * First trading page. It shows the trading_1 body through the base class. Next leads to
 * ITradingScreen2 and back returns to IHittingScreen2.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//TRADING p1
public class ITradingScreen extends InstructionsScreen{

	public ITradingScreen(Game game) {
		super(game);
		title = "TRADING";
		body = game.getString(R.string.trading_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new ITradingScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IHittingScreen2(game));
		}

	}
	
	/**
	 * Empty, so only the base class's title, body and buttons appear on this page.
	 */
	@Override
	public void writeText() {
		
	}

}
