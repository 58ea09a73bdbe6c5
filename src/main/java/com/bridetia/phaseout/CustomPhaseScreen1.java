/*
 * First page of the phase editor, showing phases 0 to 9: next opens the second page and back
 * returns to the deck screen, keeping the CreateGameScreen target when one was given.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

public class CustomPhaseScreen1 extends CustomPhaseScreen {

	public CustomPhaseScreen1(Game game, GameOptions options) {
		super(game, options);
		// setButtons reads offset, so it runs only after offset is set.
		offset = 0;
		setButtons();
	}
	
	public CustomPhaseScreen1(Game game, GameOptions options, CreateGameScreen screen) {
		super(game, options, screen);
		offset = 0;
		setButtons();
	}
	
	@Override
	public void nextScreen() {
		if (screen != null) {
			game.setScreen(new CustomPhaseScreen2(game, options, screen));
		} else {
			game.setScreen(new CustomPhaseScreen2(game, options));
		}
	}
	
	@Override
	public boolean back() {
		if (state == 0) {
			if (screen != null) {
				game.setScreen(new CustomDeckScreen(game, options, screen));
			} else {
				game.setScreen(new CustomDeckScreen(game, options));
			}
			return true;
		} else {
			return super.back();
		}
	}

}
