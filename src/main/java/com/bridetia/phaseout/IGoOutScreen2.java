/*
 * Second going-out page. It shows the out_2 body, a four-line points table and a closing paragraph
 * from out_3, drawn by writeText below the body. Next leads to IWinningScreen and back returns to
 * IGoOutScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.math.Vector2;

//GOING OUT p2
public class IGoOutScreen2 extends InstructionsScreen {

	/**
	 * body2 to body5 hold the points table rows; body6 holds the paragraph that follows the table.
	 */
	String body2, body3, body4, body5, body6;
	
	public IGoOutScreen2(Game game) {
		super(game);
		title = "GOING OUT";
		body = game.getString(R.string.out_2);
			body2 = "1-9:     5 PTS.";
			body3 = "10-12:  10 PTS.";
			body4 = "SKIP:   15 PTS.";
			body5 = "WILD:   25 PTS.";
		body6 = game.getString(R.string.out_3);
		cont = true;
	}
	
	@Override
	public void processInput(TouchEvent event, Vector2 touchpoint) {
		super.processInput(event, touchpoint);
		if (next.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IWinningScreen(game));
		} else if (back.isClicked(event, touchpoint)) {
			Assets.playSound(Assets.click);
			game.setScreen(new IGoOutScreen(game));
		}

	}
	
	@Override
	public void writeText() {
		// The table rows step down by 3.6 units (33, 29.4, 25.8, 22.2). The last paragraph drops
		// 4.7 units to 17.5, which leaves a visible gap after the table.
		Assets.font.wrapText(batcher, body2, 7, 33, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body3, 7, 29.4f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body4, 7, 25.8f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body5, 7, 22.2f, 2.2f, 67, 1);
		Assets.font.wrapText(batcher, body6, 7, 17.5f, 2.2f, 67, 1);
	}

}
