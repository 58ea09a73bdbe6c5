/*
 * Last page of the instructions sequence. It shows the winning_2 body with the "(CONT.)" marker.
 * Back returns to IWinningScreen, and exit or the device back key leave the sequence.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//WINNING p2
public class IWinningScreen2 extends InstructionsScreen{

	public IWinningScreen2(Game game) {
		super(game);
		title = "WINNING";
		body =  game.getString(R.string.winning_2);
		cont = true;
		// This centres the 10 by 5 next button at (-10, -10), wholly outside the 80 by 48 view, so
		// it is not seen.
		next.set(-10, -10);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			// last page: next is moved off screen and leads nowhere
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IWinningScreen(game));
		}

	}
	
	@Override
	public void writeText() {
		
	}

}
