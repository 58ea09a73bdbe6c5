/*
 * First winning page. It shows the winning_1 body through the base class. Next leads to
 * IWinningScreen2 and back returns to IGoOutScreen2.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//WINNING p1
public class IWinningScreen extends InstructionsScreen{
	
	public IWinningScreen(Game game) {
		super(game);
		title = "WINNING";
		body =  game.getString(R.string.winning_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IWinningScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGoOutScreen2(game));
		}

	}
	
	/**
	 * Empty, so only the base class's title, body and buttons appear on this page.
	 */
	@Override
	public void writeText() {
		
	}

}
