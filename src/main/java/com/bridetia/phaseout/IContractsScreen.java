/*
 * Presents the first instructions page about melds, drawing two extra text blocks and linking
 * forward to IContractsScreen2 and back to IStagesScreen2.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.math.Vector2;

public class IContractsScreen extends InstructionsScreen {

	String body2;
	String body3;
	
	public IContractsScreen(Game game) {
		super(game);
		title = "MELDS";
		body = game.getString(R.string.contracts_1);
		body2 = game.getString(R.string.contracts_set);
		body3 = game.getString(R.string.contracts_run);
	}
	
	@Override
	public void processInput(InputEvents.TouchEvent event, Vector2 touchpoint) {
		// The base class handles its input first; the next and back buttons then choose this
		// page's neighbours.
		super.processInput(event, touchpoint);
		if(next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IContractsScreen2(game));
		} else if(back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IStagesScreen2(game));
		}
	}

	@Override
	public void writeText() {
		// Both texts are wrapped 67 units wide from x 7, at heights 32 and 24.
		Assets.font.wrapText(batcher, body2, 7, 32, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body3, 7, 24, 2.2f, 67, 1);
	}
}
