/*
 * Presents the second melds instructions page, drawing one extra text block and linking forward to
 * IDefaultsScreen and back to IContractsScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.math.Vector2;

public class IContractsScreen2 extends InstructionsScreen {

	String body2;
	
	public IContractsScreen2(Game game) {
		super(game);
		title = "MELDS";
		body = game.getString(R.string.contracts_color);
		body2 = game.getString(R.string.contracts_2);
		cont = true;
	}
	
	@Override
	public void processInput(InputEvents.TouchEvent event, Vector2 touchpoint) {
		// Inherited input handling runs before this page's next and back buttons are checked.
		super.processInput(event, touchpoint);
		if(next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IDefaultsScreen(game));
		} else if(back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IContractsScreen(game));
		}
	}

	@Override
	public void writeText() {
		// The extra text is wrapped 67 units wide, starting at x 7 and height 29.
		Assets.font.wrapText(batcher, body2, 7, 29, 2.2f, 67, 1);
	}
}
