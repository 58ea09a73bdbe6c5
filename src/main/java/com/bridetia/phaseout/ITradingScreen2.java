/*
 * Second trading page. It shows the trading_2 body with the "(CONT.)" marker. Next leads to
 * IGoOutScreen and back returns to ITradingScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//TRADING p2
public class ITradingScreen2 extends InstructionsScreen{

	public ITradingScreen2(Game game) {
		super(game);
		title = "TRADING";
		body =  game.getString(R.string.trading_2);
		cont = true;
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGoOutScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new ITradingScreen(game));
		}

	}
	
	/**
	 * Empty, so only the base class's drawing appears.
	 */
	@Override
	public void writeText() {
		
	}
}
