/*
 * Pause overlay for a game screen. It dims the game, lists each non-resigned player's colour
 * badge, name, current phase with its contracts, and points, and shows resume, quit, rules and
 * settings buttons. update and present both branch on state. State 0 reads touches here. State 1,
 * INFORMING and SETTINGS pass update to the quit, rules or settings sub-screen instead. present
 * always draws the pause view first and then draws the active sub-screen over it.
 * activePlayerCount sets how many background bars are drawn, so it has to match the number of rows
 * the player loop draws.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.online.screens.LoggedInScreen;

import java.util.List;

public class PauseScreen extends SubScreen implements Quittable {
    final static int INFORMING = 5;
    final static int SETTINGS = 6;

    float[] color;

    protected List<InputEvents.TouchEvent> touchevents;

    /**
     * Rows start at y 38 and each next row sits 9 lower, so four players give rows at 38, 29, 20
     * and 11.
     */
    float initX = 9;
    float initY = 38;
    float spacing = -9;
    
    protected Camera2D converter;
    public Round round;
    protected Vector2 touchpoint;
    public SubScreen quitScreen;
    SubScreen rulesScreen;
    SubScreen settingsScrn;

    Button2 resume;
    Button2 quit;
    protected Button2 rules;
    Button2 settings;
    
    protected String quitLabel;

    /**
     * Counted in the constructor and refreshed only by recountPlayers.
     */
    private int activePlayerCount;

    // 0 = running, 1 = quitting, INFORMING, SETTINGS
    public int state;
	
	public PauseScreen(Screen screen, SpriteBatcher batcher) {
		super(screen, batcher);

		// The host screen must be a GameScreen, or this cast throws; its camera and round are
		// shared, not copied.
		GameScreen game = (GameScreen) screen;
		this.converter = game.converter;
		round = game.round;
		touchpoint = new Vector2();
		
		// The quit sub-screen is picked once here, so a later change to round.autoSave does not
		// swap it.
		if (round.autoSave) {
			quitScreen = new QuitScreen(this, batcher);
		}
		else {
			quitScreen = new QuitSaveScreen(this, batcher);
		}
		
		rulesScreen = new RulesSubScreen(this, batcher, round.options, game);
		
		settingsScrn = new SettingsSubScreen(this, batcher);
		
		resume = new RectButton(72.5f, 2.5f, 14, 5,	Assets.greenButton, Assets.greenPushed);
		quit = new RectButton(6,  2.5f, 11, 5, Assets.redButton, Assets.redPushed);
		rules = new RectButton(40, 2.5f, 20, 5, Assets.blueButton, Assets.bluePushed);
		settings = new CircleButton(76.5f, 44.5f, 3f, Assets.greenCircle, Assets.greenCirclePushed);

		quitLabel = "QUIT";
		
		//Count active players
        for (Player p : round.players) {
        	if (!p.isResigned) activePlayerCount++;
        }

        state = 0;
	}
	
	/**
	 * Call this after a player resigns so the bar count stays in step with the rows present draws.
	 */
	public void recountPlayers() {
		activePlayerCount = 0;
        for (Player p : round.players) {
        	if (!p.isResigned) activePlayerCount++;
        }
	}

	@Override   
	public void update(float deltaTime) {
		// While a sub-screen is active it gets the whole update and this screen reads no touches,
		// which leaves the events for the sub-screen.
		if (state == 1) {
			quitScreen.update(deltaTime);
			return;
		} else if (state == INFORMING) {
			rulesScreen.update(deltaTime); 
		    return;
		} else if (state == SETTINGS) {
			settingsScrn.update(deltaTime); 
		    return;
		}
		
	    touchevents = game.getInput().getTouchEvents();
	    
	    int len = touchevents.size();
	    for (int i = 0; i < len; i++) {
	    	InputEvents.TouchEvent event = touchevents.get(i);
	    	// Touches arrive in screen coordinates and are converted into world units before the
	    	// button hit tests.
	    	touchpoint.set(event.x, event.y);
	    	converter.touchToWorld(touchpoint);
	    	
	    	if (resume.isClicked(event, touchpoint)) {
	    		Assets.playSound(Assets.click);
	    		// Back to the running game
	    		((GameScreen) screen).state = 0;
	    		// Returning drops the rest of this frame's events once the game resumes.
	    		return;
	    	} else if (quit.isClicked(event, touchpoint)) {
	    		Assets.playSound(Assets.click);
	    		// quit may replace the whole screen; the loop still goes on over the remaining
	    		// events.
	    		quit();
	    	} else if (rules.isClicked(event, touchpoint)) {
	    		state = INFORMING;
	    		Assets.playSound(Assets.click);
	    	} else if (settings.isClicked(event, touchpoint)) {
	    		Assets.playSound(Assets.click);
	    		state = SETTINGS;
	    	}
	    }
		
	}
	
	/**
	 * Online rounds go back to the logged-in screen, and auto-saved rounds go straight to the play
	 * screen. Only rounds without auto-save show the quit sub-screen, which the constructor made a
	 * QuitSaveScreen in that case.
	 */
	public void quit() {
		if (round.isOnline) {
			game.setScreen(new LoggedInScreen(game));
		}
		else if (round.autoSave) {
			game.setScreen(new PlayScreen(game));
		}
		else {
			state = 1;
		}
	}

	@Override
	public void present(float deltaTime) {
		//Background
		batcher.beginBatch(Assets.glowAtlas); 
		// Black at 75% alpha, drawn larger than the view so it covers everything behind.
		batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0, 0, 0, .75f});
		
		//Markers for ordered players
		float x = initX;
    	float y = initY;
		for (int i = 0; i < activePlayerCount; i++) {
	    	// One horizontal bar per active player, at the same y steps the rows below use.
	    	batcher.drawSprite(42, y - .5f, 10f, 69f, 270, Assets.menuBar);

	    	y += spacing;
		}
		
    	batcher.endBatch(); 
		
		batcher.beginBatch(Assets.buttonAtlas); 

		//Pause logo
		Assets.font.drawText(batcher, "PAUSED", 40, 45, 3.5f, 3);
		
		//Round Info
    	x = initX;
    	y = initY;
    	
    	//Find starting player (ideally, mainPlayer)
    	int curP;
    	// Rows start from mainPlayer when the round is stationary, otherwise from the player whose
    	// turn it is. round.hand.getPlayer maps each offset to a list index.
    	if (round.stationary) {
    		curP = round.mainPlayer;
    	} else {
    		curP = round.hand.curPlayer;
    	}
    	for (int i = 0; i < round.players.size(); i++) {
    		Player p = round.players.get(round.hand.getPlayer(curP + i));
    		if (!p.isResigned) {
		    	// staticNumber 1 to 4 picks the tint; for any other value the field keeps whatever
		    	// the previous row set.
		    	switch(p.staticNumber) {
		    	case 1:
		    		color = Colors.BLUE;
		    		break;
		    	case 2:
		    		color = Colors.RED;
		    		break;
		    	case 3:
		    		color = Colors.GREEN;
		    		break;
		    	case 4:
		    		color = Colors.YELLOW;
		    		break;
		    	}
    	    	batcher.drawSprite(x, y, 9.174001f, 8.965f, Assets.designStroke);
    	    	batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design,
    	    			new float[] {color[0], color[1], color[2], color[3]});
    	    					
    	    	String name = Font.ellipsizeText(p.name, 15);
            	float size = Assets.font.fitHeight(name, 17, 2.3f);
    			Assets.font.drawText(batcher, name, x, y, size, 3);
    			
            	//Find current contract
    			Phase phase = p.phaseStack.get(p.curPhase);
    			
    			Assets.font.drawText(batcher, phase.name, x + 28, y + 1.6f, 2.5f, 2);
    			// curPhase is zero-based, so a player on index 2 of ten phases shows " (3/10)".
    			Assets.font.drawText(batcher, " (" + (p.curPhase + 1)  + "/" + p.phaseStack.size() + ")", x + 29.5f, y + 1.6f, 2.1f, 1);

        		// A single contract is centred under the phase name. Two contracts are drawn on
        		// each side of a slash.
        		if (phase.contract2 == null) {
    		    	Assets.font.drawText(batcher, phase.contract1.description, x + 28, y - 1.6f, 2.1f, 3);
    			}
    			else {
    				// Type 3 is a color group
    				if (phase.contract1.type == 3) {
    					// Instead of the description this shows the contract length, so a length
    					// of 7 reads "7 OF A COLOR".
    					Assets.font.drawText(batcher, (phase.contract1.length) + " OF A COLOR"
    								, x + 25.5f, y - 1.6f, 2, 2);	
    				}
    				else {
    					Assets.font.drawText(batcher, phase.contract1.description, x + 25.5f, y - 1.6f, 2.1f, 2);
    				}
    				Assets.font.drawText(batcher, "/", x + 28, y - 1.6f, 2.7f, 27, 3);
    				if (phase.contract2.type == 3) {
    					Assets.font.drawText(batcher, (phase.contract2.length) + " OF A COLOR"
    								, x + 30.5f, y - 1.6f, 2, 1);	
    				}
    				else {
    					Assets.font.drawText(batcher, phase.contract2.description, x + 30.5f, y - 1.6f, 2.1f, 1);	
    				}

    			}		

    	    	Assets.font.drawText(batcher, "POINTS:", x + 57, y + 1.6f, 2.5f, 3);
    	    	Assets.font.drawText(batcher, "" + p.points, x + 57, y - 1.6f, 2.2f, 3);

		    	// y moves only for drawn players, so resigned players leave no gap.
		    	y += spacing;
    		}
    	}
		drawButtons();
		
		batcher.endBatch();
		
		// Sub-screens are drawn after the batch ends so they sit on top of the pause view.
		if (state == 1) {
			quitScreen.present(deltaTime);
		} else if (state == INFORMING) {
			rulesScreen.present(deltaTime);
	    	return;
	    } else if (state == SETTINGS) {
	    	settingsScrn.present(deltaTime);
	    	return;
	    }
	}

	/**
	 * Must run inside a batch begun on the button atlas. Each label is half its button's height,
	 * so a 5-unit button gets 2.5-unit text.
	 */
	public void drawButtons() {
		batcher.drawSprite(resume.getX(), resume.getY(), resume.getWidth(), resume.getHeight(),
		resume.region);
		Assets.font.drawText(batcher, "RESUME", resume.getX(), resume.getY(), resume.getHeight() * .5f, 3);

		batcher.drawSprite(quit.getX(), quit.getY(), quit.getWidth(), quit.getHeight(),
				quit.region);
		Assets.font.drawText(batcher, quitLabel, quit.getX(), quit.getY(), quit.getHeight() * .5f, 3);

		batcher.drawSprite(rules.getX(), rules.getY(), rules.getWidth(), rules.getHeight(),
			rules.region);
		Assets.font.drawText(batcher, "VIEW RULES", rules.getX(), rules.getY(), rules.getHeight() * .5f, 3);
		
		batcher.drawSprite(settings.getX(), settings.getY(), settings.getWidth(), settings.getHeight(),
				settings.region);
		// The gear icon is drawn at 4x4 on the circle button's centre.
		batcher.drawSprite(settings.getX(), settings.getY(), 4, 4, Assets.gear);
	}
	
	@Override
	public void setState(int newState) {
		state = newState;
	}

	@Override
	public Round getRound() {
		return round;
	}
    
}
