/*
 * Quit confirmation dialog drawn over a Quittable game screen, with QUIT and CANCEL buttons.
 * update maps touches into an 80 by 48 world. QUIT stores the host's round in the game state,
 * passes that state to game.save and opens the main menu, so progress is kept without asking.
 * CANCEL sets the host back to ACTIVE. present dims the host, draws the box, then the prompt and
 * buttons from the button atlas.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

public class QuitScreen extends SubScreen {
	
	Camera2D converter;
	Vector2 touchpoint;
	
	Button2 quit, cancel;
	
	public QuitScreen(Screen screen, SpriteBatcher batcher){
		super(screen, batcher);
		converter = new Camera2D(game.getGraphics(), 80, 48);
		touchpoint = new Vector2();
		
		quit = new RectButton(30, 14, 16, 5, 
				Assets.redButton, Assets.redPushed);
		
		cancel = new RectButton(50, 14, 16, 5, 
				Assets.blueButton, Assets.bluePushed);
	}

	@Override
	public void update(float deltaTime) {
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		for(int i=0; i<events.size(); i++){
			InputEvents.TouchEvent touch = events.get(i);
			touchpoint.set(touch.x, touch.y);
			converter.touchToWorld(touchpoint);
			
			if(quit.isClicked(touch, touchpoint)){
				Assets.playSound(Assets.click);
                // The cast requires the host screen given to the constructor to implement
                // Quittable; any other screen fails here with a ClassCastException.
                Round r = ((Quittable)screen).getRound();
                game.getState().saveGame(r);
                game.save(game.getState());
				game.setScreen(new MainMenuScreen(game));
			}else if(cancel.isClicked(touch, touchpoint)){
				Assets.playSound(Assets.click);
				((Quittable)screen).setState(Quittable.ACTIVE);
			}
		}
	}

	@Override
	public void present(float deltaTime) {
        batcher.beginBatch(Assets.blueBox);
        // The 100 by 60 quad is larger than the 80 by 48 view, so the 0.7-alpha black tint covers
        // it fully.
        batcher.drawSprite(40, 24, 100, 60, Assets.boxRegion, new float[] {0, 0, 0, 0.7f});
        batcher.drawSprite(39, 24, 45, 25, Assets.boxRegion);
        batcher.endBatch();

        // Text and buttons use another texture, hence a second batch after the box batch has
        // ended.
        batcher.beginBatch(Assets.buttonAtlas);

        // DRAW THE TEXT
        Assets.font.wrapText(batcher, "ARE YOU SURE YOU WANT TO QUIT?", 40, 28.5f, 3.0f, 35f, 3);
        batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(), quit.region);
        Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*0.5f, 3);
        batcher.drawSprite(cancel.getX(), cancel.getY(), cancel.getWidth(), cancel.getHeight(), cancel.region);
        Assets.font.drawText(batcher, "CANCEL", cancel.getX(), cancel.getY(), cancel.getHeight()*0.5f, 3);
        batcher.endBatch();
	}

}
