/*
 * Third and last page of the phase editor, showing phases 20 to 29; back returns to the second
 * page.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

public class CustomPhaseScreen3 extends CustomPhaseScreen {

	public CustomPhaseScreen3(Game game, GameOptions options) {
		super(game, options);
		offset = 20;
		setButtons();
	}
	
	public CustomPhaseScreen3(Game game, GameOptions options, CreateGameScreen screen) {
		super(game, options, screen);
		offset = 20;
		setButtons();
	}
	
	@Override
	public void nextScreen() {
		if (screen != null) {
			screen.setOptions(options);
			game.setScreen(screen);
		} else {
			state = STARTING;
		}
	}
	
	@Override
	public boolean back() {
		if (state == 0) {
			if (screen != null) {
				game.setScreen(new CustomPhaseScreen2(game, options, screen));
			} else {
				game.setScreen(new CustomPhaseScreen2(game, options));
			}
			return true;
		} else {
			return super.back();
		}
	}

}
