/*
 * First page of the instructions sequence. It shows the obj_1 body, and next leads to
 * IStagesScreen. The back button is moved out of view, so this page has no way backward except
 * exit or the device back key.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//OBJECTIVE
public class IObjectiveScreen extends InstructionsScreen {
	
	public IObjectiveScreen(Game game) {
		super(game);
		title = "OBJECTIVE";
		body = game.getString(R.string.obj_1);
		// With its 10 by 5 size centred at (-10, -10), the button lies wholly outside the 0 to 80
		// by 0 to 48 view set up in resume.
		back.set(-10, -10);
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IStagesScreen(game));
		} else {
			// first page: back is moved off screen and leads nowhere
			back.isClicked(event, touchpoint);
		}

	}
	
	@Override
	public void writeText() {
		
	}
}
