/*
 * Edits the phase list of a GameOptions in pages of up to ten phases, two columns of five,
 * starting at index offset; subclasses fix offset and supply page navigation through nextScreen
 * and back. setButtons sizes the columns and places the add and next controls from the phase
 * count, and must run after offset is set and after each add or removal. A touch in update either
 * opens EditPhaseScreen for a phase, appends a phase, or records an index and opens the delete
 * dialog, whose confirm removes that phase. On the last page the next button either hands the
 * options to a CreateGameScreen or opens the starting dialog.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleArray;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomPhaseScreen extends Screen implements Confirmable {
	public static final int STARTING = 3;
	public static final int SAVED = 4;
	List<InputEvents.TouchEvent> touchevents;
	Graphics graphics;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	GameOptions options;
	SubScreen delScreen;
	SubScreen startScreen;
	SubScreen savedScreen;
	Button2 back, next;
	/**
	 * offset is the index of the first phase on this page; remove holds the phase index awaiting
	 * delete confirmation.
	 */
	int offset, remove;
	/**
	 * Label of the next button, chosen by setButtons.
	 */
	String sNext;
	RectArray phases1, phases2;
	/**
	 * Round delete buttons beside each phase row, one per phase button, sized together with the
	 * phase columns.
	 */
	CircleArray remove1, remove2;
	Button2 addPhase;
	int state;
	/**
	 * Set only by the three-argument constructor; when it is present, finishing saves the options
	 * into it instead of opening the starting dialog.
	 */
	CreateGameScreen screen;
	
	public CustomPhaseScreen(Game game, GameOptions options) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80f, 48f);
		batcher = new SpriteBatcher(graphics, 400);
		this.options = options;
		
		delScreen = new DeleteScreen(this, batcher);
		startScreen = new StartingScreen(this, batcher);
		
		back = new RectButton(6f, 2.5f, 10f, 5f, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74f, 2.5f , 11f, 5f, Assets.greenButton, Assets.greenPushed);
		
		phases1 = new RectArray(14f, 38f, 14f, 4.5f, 0f, -7f, 5, Assets.blueButton, Assets.bluePushed);
		phases2 = new RectArray(52f, 38f, 14f, 4.5f, 0f, -7f, 5, Assets.blueButton, Assets.bluePushed);
		
		remove1 = new CircleArray(25f, 38f, 2.1f, 0f, -7f, 5, Assets.redCircle, Assets.redCirclePushed);
		remove2 = new CircleArray(63f, 38f, 2.1f, 0f, -7f, 5, Assets.redCircle, Assets.redCirclePushed);
		
		// Starts off-screen at (-10, -10); setButtons moves it below the last filled row when
		// there is room.
		addPhase = new RectButton(-10f, -10f, 19f, 4.5f, Assets.greenButton, Assets.greenPushed);
		
		// 0: normal, 1: delete dialog, STARTING, SAVED
		state = 0;
	}
	
	public CustomPhaseScreen(Game game, GameOptions options, CreateGameScreen screen) {
		this(game, options);
		this.screen = screen;
	}
	
	public void setButtons() {
		// With 7 phases and offset 0, slots1 = 5 and slots2 = 2, so the add button goes under
		// column two at y = 38 - 2*7 = 24 and the label becomes SAVE or START. With 12 phases,
		// both columns hold 5, the add button is parked off-screen and the label is NEXT.
		int slots1 = Math.min(options.phases.size() - offset, 5);
		int slots2 = Math.min(options.phases.size() - offset - 5, 5);
		
		phases1.setSize(slots1);
		remove1.setSize(slots1);
		phases2.setSize(slots2);
		remove2.setSize(slots2);
		
		// The phases fit in column one, so the add button sits one 7-unit row below its last
		// entry, counting down from y 38.
		if (options.phases.size() < offset + 5) {
			addPhase.set(18f, 38-(phases1.getSize()*7));
		} else if (options.phases.size() < offset + 10) {
			addPhase.set(56f, 38-(phases2.getSize()*7));
		} else {
			// The page is full. Centred at -10 with width 19, the button lies left of the 0..80
			// view, so it is neither seen nor reachable by a touch.
			addPhase.set(-10f, -10f);
		}
		// Fewer than offset + 10 phases means this is the last page.
		if (options.phases.size() < offset + 10) {
			if (screen != null) {
				sNext = "SAVE";
			} else {
				sNext = "START";
			}
		} else {
			sNext = "NEXT";
		}
	}

	@Override
	public void update(float deltaTime) {
		
		// Each dialog state hands the whole frame to its sub-screen.
		if (state == 1) {
			delScreen.update(deltaTime);
		} else if (state == STARTING) {
			startScreen.update(deltaTime);
		} else if (state == SAVED) {
			savedScreen.update(deltaTime);
		} else {
	        touchevents = game.getInput().getTouchEvents();

	        for(int i = 0; i < touchevents.size(); i++) {
	                InputEvents.TouchEvent event = touchevents.get(i);

	                touchpoint.set(event.x, event.y);
	                converter.touchToWorld(touchpoint);
	                
	                // The else-if chain means one event fires at most one of back, next and add,
	                // and the rows are only tested when none of these was hit.
	                if (back.isClicked(event, touchpoint)) {
	                	Assets.playSound(Assets.click);
	                	back();
	                } else if (next.isClicked(event, touchpoint)) {
	                	Assets.playSound(Assets.click);
	                	
	                	// This is the same last-page test as in setButtons, so the action matches
	                	// the label.
	                	if (options.phases.size() < offset + 10) {
	                		if (screen != null) {
	                			screen.setOptions(options);
	                			game.setScreen(screen);
	                		} else {
	                			state = STARTING;
	                		}
	                	} else {
	                		nextScreen();
	                	}
	                } else if (addPhase.isClicked(event, touchpoint)) {
	                	Assets.playSound(Assets.click);
	                	// The new phase is appended to the whole list; renamePhases runs before
	                	// setButtons re-places the add button for the larger count.
	                	options.phases.add(new Phase1());
	                	options.renamePhases();
	                	setButtons();
	                } else {
	                	
	                	for(int k = 0; k < phases1.getSize(); k++) {
	                		if (phases1.isClicked(event, touchpoint, k)) {
	                			Assets.playSound(Assets.click);
	                			// Row k of column one is phase offset + k, and this screen is
	                			// passed along to the editor.
	                			game.setScreen(new EditPhaseScreen(game, this, options.phases.get(offset+k)));
	                		} else if (remove1.isClicked(event, touchpoint, k) && options.phases.size() > 1) {
	                			Assets.playSound(Assets.click);
	                			remove = offset+k;
	                			state = 1;
	                		}
	                		phases1.updateBounds();
	                		remove1.updateBounds();
	                	}
	                	phases1.resetBounds();
                		remove1.resetBounds();
                		for(int k = 0; k < phases2.getSize(); k++) {
	                		if (phases2.isClicked(event, touchpoint, k)) {
	                			Assets.playSound(Assets.click);
	                			// Column two is shifted by 5: row k is phase offset + k + 5.
	                			game.setScreen(new EditPhaseScreen(game, this, options.phases.get(offset+k+5)));
	                		} else if (remove2.isClicked(event, touchpoint, k)) {
	                			Assets.playSound(Assets.click);
	                			remove = offset+k+5;
	                			state = 1;
	                		}
	                		phases2.updateBounds();
	                		remove2.updateBounds();
	                	}
	                	phases2.resetBounds();
                		remove2.resetBounds();
	            }
	        }
		}
	}
	
	/**
	 * Removes the phase recorded in remove and renames the rest. It then rebuilds the columns
	 * because the count shrank, and returns to the list.
	 */
	public void confirm() {
		options.phases.remove(remove);
		options.renamePhases();
		setButtons();
		state = 0;
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40f, 24f, 80f, 48f, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "EDIT STAGES", 40f, 43f, 3.5f, 3);
		
		/* BACK */
		batcher.drawSprite(back.getX()-1f, back.getY()-1f, back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(), back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		
		/* NEXT */
		batcher.drawSprite(next.getX()-1f, next.getY()-1f, next.getWidth()*1.07f, next.getHeight()*1.176f, Assets.shadow);
		batcher.drawSprite(next.getX(), next.getY(), next.getWidth(), next.getHeight(), next.region);
		Assets.font.drawText(batcher, sNext, next.getX(), next.getY(), next.getHeight()*0.5f, 3);
		
		for(int i=0; i < phases1.getSize(); i++) {
			batcher.drawSprite(phases1.getX()-0.6f, phases1.getY()-0.6f, phases1.getWidth()*1.07f, phases1.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(phases1.getX(), phases1.getY(), phases1.getWidth(), phases1.getHeight(), phases1.getRegion(i));
        	
            // Column one draws phase i + offset; the loop bound comes from the sizes set by
            // setButtons, so those must match the current list.
            Assets.font.drawText(batcher, options.phases.get(i+offset).name, phases1.getX(), phases1.getY(), phases1.getHeight()*0.5f, 3);

            batcher.drawSprite(remove1.getX()-0.4f, remove1.getY()-0.4f, remove1.getWidth()*1.111f, remove1.getHeight()*1.111f, Assets.shadowCircle);
			batcher.drawSprite(remove1.getX(), remove1.getY(), remove1.getWidth(), remove1.getHeight(), remove1.getRegion(i));
			Assets.font.drawText(batcher, "-", remove1.getX(), remove1.getY()-0.5f, remove1.getHeight(), 3);
        	
        	phases1.updateBounds();
        	remove1.updateBounds();
		}
		
		phases1.resetBounds();
		remove1.resetBounds();
		
		for(int i=0; i < phases2.getSize(); i++) {
			batcher.drawSprite(phases2.getX()-0.6f, phases2.getY()-0.6f, phases2.getWidth()*1.07f, phases2.getHeight()*1.176f, Assets.shadow);
			batcher.drawSprite(phases2.getX(), phases2.getY(), phases2.getWidth(), phases2.getHeight(), phases2.getRegion(i));
        	
            Assets.font.drawText(batcher, options.phases.get(i+offset+5).name, phases2.getX(), phases2.getY(), phases2.getHeight()*0.5f, 3);

            batcher.drawSprite(remove2.getX()-0.4f, remove2.getY()-0.4f, remove2.getWidth()*1.111f, remove2.getHeight()*1.111f, Assets.shadowCircle);
			batcher.drawSprite(remove2.getX(), remove2.getY(), remove2.getWidth(), remove2.getHeight(), remove2.getRegion(i));
			Assets.font.drawText(batcher, "-", remove2.getX(), remove2.getY()-0.5f, remove2.getHeight(), 3);
        	
        	phases2.updateBounds();
           	remove2.updateBounds();
		}
		
		phases2.resetBounds();
		remove2.resetBounds();
		
		/* ADD*/
    	batcher.drawSprite(addPhase.getX()-0.5f, addPhase.getY()-0.5f, addPhase.getWidth()*1.07f, addPhase.getHeight()*1.176f, Assets.shadow);
        batcher.drawSprite(addPhase.getX(), addPhase.getY(), addPhase.getWidth(), addPhase.getHeight(), addPhase.region);
    	Assets.font.drawText(batcher, "+ADD PHASE", addPhase.getX(), addPhase.getY(), addPhase.getHeight()*0.5f, 3);
    	
    	if (state == 1) {
    		// A 90 by 60 shadow centred on the 80 by 48 view covers the whole screen and dims the
    		// list. The batch then ends before the dialog draws, so the dialog lands on top.
    		batcher.drawSprite(40, 24, 90, 60, Assets.shadow);
			batcher.endBatch();
    		delScreen.present(deltaTime);
    	} else if (state == STARTING) {
    		batcher.drawSprite(40, 24, 90, 60, Assets.shadow);
			batcher.endBatch();
			startScreen.present(deltaTime);
    	} else if (state == SAVED) {
    		batcher.drawSprite(40, 24, 90, 60, Assets.shadow);
			batcher.endBatch();
			((CSuccessScreen)savedScreen).drawShade = false;
			savedScreen.present(deltaTime);
    	} else {
    		batcher.endBatch();
    	}
    	
		
	}
	
	public void nextScreen() {
    	
    }

	@Override
	public void resume() {
		// Sets a 0..80 by 0..48 orthographic view matching converter, with alpha blending, and
		// reloads the background rectangle if it is missing.
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (Assets.blackRect == null) {
			Assets.loadRect(game);
		}
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Closes any dialog; at state 0 it does nothing here, and subclasses override that case to
	 * move between pages. It always reports the press as handled.
	 */
	public boolean back() {
		if (state != 0) {
			state = 0;
		}
		return true;
	}


	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
		
	}	
}
