/*
 * Second gameplay page. It shows the gameplay_2 body with the continuation marker, plus a tip line
 * lower down. Next leads to IHittingScreen and back returns to IGameplayScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//GAMEPLAY p2
public class IGameplayScreen2 extends InstructionsScreen {

	public IGameplayScreen2(Game game) {
		super(game);
		title = "GAMEPLAY";
		body = game.getString(R.string.gameplay_2);
		// Makes the base class draw "(CONT.)" beside the title.
		cont = true;
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IHittingScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGameplayScreen(game));
		}

	}
	
	@Override
	public void writeText() {
		// The tip is drawn at y = 13, well below the body that starts at 37, so a long body can
		// wrap into the space between them.
		Assets.font.wrapText(batcher, game.getString(R.string.tip), 7, 13, 2.2f, 67, 1);
	}

}
