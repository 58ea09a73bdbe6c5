/*
 * Second page of the phase editor, showing phases 10 to 19: next goes on to the third page and
 * back returns to the first, passing along the CreateGameScreen target when one is present.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

public class CustomPhaseScreen2 extends CustomPhaseScreen {

	public CustomPhaseScreen2(Game game, GameOptions options) {
		super(game, options);
		// Page two starts at phase 10, and the setButtons call below depends on this value.
		offset = 10;
		
		setButtons();
	}
	
	public CustomPhaseScreen2(Game game, GameOptions options, CreateGameScreen screen) {
		super(game, options, screen);
		offset = 10;
		setButtons();
	}
	
	@Override
	public void nextScreen() {
		if (screen != null) {
			game.setScreen(new CustomPhaseScreen3(game, options, screen));
		} else {
			game.setScreen(new CustomPhaseScreen3(game, options));
		}
	}
	
	@Override
	public boolean back() {
		if (state == 0) {
			if (screen != null) {
				game.setScreen(new CustomPhaseScreen1(game, options, screen));
			} else {
				game.setScreen(new CustomPhaseScreen1(game, options));
			}
			return true;
		} else {
			return super.back();
		}
	}

}
