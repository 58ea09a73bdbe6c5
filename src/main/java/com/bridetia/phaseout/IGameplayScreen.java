/*
 * First gameplay page. Its body text comes from the gameplay_1 string resource and is drawn by the
 * base class. Next leads to IGameplayScreen2 and back returns to IDefaultsScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//GAMEPLAY p1
public class IGameplayScreen extends InstructionsScreen{

	public IGameplayScreen(Game game) {
		super(game);
		title = "GAMEPLAY";
		body = game.getString(R.string.gameplay_1);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGameplayScreen2(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IDefaultsScreen(game));
		}

	}
	
	/**
	 * Left empty, so only the base class's title, body and buttons appear on this page.
	 */
	@Override
	public void writeText() {
		
	}

}
