/*
 * First hitting page. It shows the hitting_1 body through the base class. Next leads to
 * IHittingScreen2 and back returns to IGameplayScreen2.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//HITTING p1
public class IHittingScreen extends InstructionsScreen {

	public IHittingScreen(Game game) {
		super(game);
		title = "HITTING";
		body = game.getString(R.string.hitting_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IHittingScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGameplayScreen2(game));
		}

	}
	
	/**
	 * Empty, so only the base class's title, body and buttons appear on this page.
	 */
	@Override
	public void writeText() {
		
	}

}
