/*
 * Shows the ten default stage requirements on one instructions page. Stage 1 goes in the inherited
 * body, which the base class draws at the top, and writeText draws stages 2 to 10 as separate
 * lines below it. Next leads to IGameplayScreen and back leads to IContractsScreen2.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//DEFAULT STAGES
public class IDefaultsScreen extends InstructionsScreen {

	/**
	 * Stages 2 to 10, one line each; stage 1 is not here because it is stored in body.
	 */
	String body2,body3,body4,body5,body6,body7,body8,body9,body10;

	public IDefaultsScreen(Game game) {
		super(game);
		title = "DEFAULT STAGES";
		body = "STAGE 1: SET OF 3 + SET OF 3";
		body2 = "STAGE 2: SET OF 3 + RUN OF 4";
		body3 = "STAGE 3: SET OF 4 + RUN OF 4";
		body4 = "STAGE 4: RUN OF 7";
		body5 = "STAGE 5: RUN OF 8";
		body6 = "STAGE 6: RUN OF 9";
		body7 = "STAGE 7: SET OF 4 + SET OF 4";
		body8 = "STAGE 8: 7 OF THE SAME COLOR";
		body9 = "STAGE 9: SET OF 5 + SET OF 2";
		body10 = "STAGE 10: SET OF 5 + SET OF 3";
		
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		// The base class checks the exit button first, and this runs on every event before the
		// page's own next and back checks.
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGameplayScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IContractsScreen2(game));
		}

	}
	
	@Override
	public void writeText() {
		// Each line sits 3.3 units below the one before it, starting from the body's y of 37: 37 -
		// 3.3 = 33.7, and so on down to 7.3 for stage 10. The x, size and wrap width match the
		// body's.
		Assets.font.wrapText(batcher, body2, 7, 33.7f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body3, 7, 30.4f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body4, 7, 27.1f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body5, 7, 23.8f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body6, 7, 20.5f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body7, 7, 17.2f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body8, 7, 13.9f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body9, 7, 10.6f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body10, 7, 7.3f, 2.2f, 67, 1);
	}

}
