/*
 * Runs the card table screen. update clamps the frame time and sends input to whichever overlay is
 * active (ad, pause menu, quit dialog, tip). Otherwise it handles touches by hand state and, for a
 * human player, by player state, using one of the update methods. Those methods share touchpoint,
 * converted into the 80 by 48 world that Camera2D and resume's projection both use. They move the
 * player's curCard between hand, piles and phase slots, queuing animations on the mover that the
 * hand also holds. present draws background, glows, table and buttons, then the same overlays on
 * top. Button flags are armed by a type 0 event and fire on a later type 1 event inside the same
 * bounds, so those flags persist between frames.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.phaseout.online.screens.AdScreen;

import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps two levels of state: state pauses the whole screen, while player.state picks the input
 * handler for a human turn.
 */
public class GameScreen extends Screen {
	
	/**Current state constant for game that is being actively played*/
	public static final int GAME_PLAYING = 0;
	
	/**Current state constant for game that is paused*/
	public static final int GAME_PAUSED = 1;
	
	/**Player currently being handled*/
	public Player player;
	
	/**Current state time in seconds*/
	public float stateTime;
	
	/**Time of the last tap, for determining whether a double-tap happened*/
	public float clickTime = -1;
	
	/**Game graphics reference to handle communication with surface*/
	Graphics graphics;
	
	/**The current round of the game*/
	public Round round;
	
	/**Batcher for rendering loaded textures and regions to correct spots on the screen*/
	protected SpriteBatcher batcher;
	
	/**Renderer for drawing the game objects in their correct place, with final state or animated*/
	protected TableRenderer renderer;
	
	/**Camera for processing touch events and converting to game coordinate system*/
	public Camera2D converter;
	/**
	 * Animates card centers toward targets; round.hand holds the same instance, and the back and
	 * clear handlers read its object count to choose sounds.
	 */
	public ObjMover mover;
	public PauseScreen pauseScreen;
	public SubScreen tipScreen;
	public PopUpSubScreen startScreen;
	/**
	 * Reused for every event; after converter.touchToWorld it holds the event's position in world
	 * units.
	 */
	public Vector2 touchpoint;
	
	/**
	 * Hit areas in world units; okBounds sits on nearly the same spot as phaseBounds, and
	 * drawButtons shows only one of the two per player state.
	 */
	Rectangle phaseBounds;
	Rectangle backBounds;
	public Rectangle okBounds;
	Rectangle clearBounds;
	/**
	 * One flag per seat index, so round.players must hold at most four entries; clickedHit and
	 * clickedSkip both arm and clear these.
	 */
	public boolean[] hitPressed;
	boolean[] skipPressed;
	public Button2 pause;
	/**
	 * Armed-button flags: set when a type 0 event lands in the matching bounds, cleared by any
	 * type 1 event, and read by drawButtons to pick the pushed image.
	 */
	boolean backPressed;
	public boolean okPressed;
	boolean clearPressed;
	boolean phasePressed;

	/**
	 * Chosen each frame in drawButtons between the plain and the pushed image.
	 */
	TextureRegion phaseRegion;
	TextureRegion backRegion;
	TextureRegion okRegion;
	TextureRegion clearRegion;
	
	/**
	 * This frame's events, fetched once in update; every handler walks the same list.
	 */
	public List<TouchEvent> touchevents;
	/**
	 * World y of the first touch on curCard; selectCard measures a drag from it.
	 */
	public float touchDown;
	/**
	 * GAME_PLAYING or GAME_PAUSED.
	 */
	public int state; 
	/**
	 * Set by back() when it quits under autosave or online play, so pause() no longer switches to
	 * GAME_PAUSED.
	 */
	protected boolean exiting;
	/**
	 * Starts as the inverse of the is_full resource flag and gates every ad path in update,
	 * endHand and drawScreens.
	 */
	private boolean showAds;
	private AdScreen adScreen;


	/**
	 * Constructor with game and round parameters for new game.
	 * 
	 * @param game The game being run
	 * @param round The first round
	 */
	public GameScreen(Game game, Round round) {
		super(game);
		graphics = game.getGraphics();
		this.round = round;
		batcher = new SpriteBatcher(graphics, 800, true);
		renderer = new TableRenderer(batcher, round);
		// Camera over an 80 by 48 world, matching the glOrthof call in resume.
		converter = new Camera2D(graphics, 80, 48);
		mover = new ObjMover();
		// The hand queues its own animations on this same mover, which update steps once per
		// frame.
		round.hand.mover = mover;
		round.hand.gState = game.getState();
		pauseScreen = new PauseScreen(this, batcher);
		tipScreen = new TipsSubScreen(this, batcher);
		startScreen = new PopUpSubScreen(this, batcher);
		touchpoint = new Vector2();
		round.setMotion();
		phaseBounds = new Rectangle(70, 4, 16, 7.5f);
		backBounds = new Rectangle(7, 45, 13, 7);
		okBounds = new Rectangle(70, 5, 15, 7.5f);
		clearBounds = new Rectangle(73, 45, 13, 7);
		hitPressed = new boolean [4]; 
		skipPressed = new boolean [4]; 
		pause = new CircleButton(4.3f, 4.3f, 3, Assets.redCircle, Assets.redCirclePushed);
		state = GAME_PLAYING;
		showAds = !game.getResources().getBoolean(R.bool.is_full);
		adScreen = new AdScreen(this, batcher);
	}

	/**
	 * Sets whether ads should show
	 */
	protected void setShowAds(boolean b) {
		this.showAds = b;
	}
	
	/**
	 * Leaves every field at its default, so round, batcher, adScreen and the rest must be set
	 * before update, present or pause run, or they throw NullPointerException.
	 */
	public GameScreen(Game game) {
		super(game);
	}
	
	/**
	 * Seat whose turn it is; update refreshes player from this each frame, while present picks by
	 * isOnline.
	 */
	public Player getPlayerForInteraction() {
		return round.players.get(round.hand.curPlayer);
	}
	
	/**
	 * Updates the hand, passing touch input to the active sub screen or to the handler for the
	 * current human player's state.
	 * 
	 * @param float deltaTime - Time between frames
	 */
	@Override
	public void update(float deltaTime) {	
		player = getPlayerForInteraction();
		// Clamps long frames: a 0.2 s stall is stepped as 0.05 s, so timers and animations advance
		// at most 0.05 s per frame.
		if(deltaTime > .05f)
			deltaTime = .05f;
    	
    	// Overlays are checked in priority order and each consumes the whole frame: an active ad,
    	// the pause menu, its quit dialog, then the first-time tip while in play.
    	if (adScreen != null && adScreen.isActive && showAds) {
    		adScreen.update(deltaTime);
    		return;
    	}
    	if (state == GAME_PAUSED) {
    		pauseScreen.update(deltaTime);
    		return;
    	}
    	else if (pauseScreen.state == GAME_PAUSED) {
    		pauseScreen.quitScreen.update(deltaTime);
    		return;
    	}		
    	else if (round.hand.state == Hand.IN_PLAY && !game.getState().tipShown) {
    		tipScreen.update(deltaTime);
    		return;
    	}
    		
		// Saves once per flag raised by the hand, then clears the flag so the save does not repeat
		// every frame.
		if (round.hand.save && round.autoSave) {
			round.hand.save = false;
			game.getState().saveGame(round);
			game.save(game.getState());
		}
    	touchevents = game.getInput().getTouchEvents();		
		
		// Records that round.update already ran this frame, so the call near the end is skipped.
		boolean roundUpdated = round.hand.state == Hand.TO_DEAL;
		if (roundUpdated) {
			// stateTime 0 means the deal just began, so the start pop-up is reset; after more than
			// 3 seconds a type 1 event jumps stateTime to 20, as back() does, and the events are
			// cleared so no later handler also sees that tap.
			if (round.hand.stateTime == 0) startScreen.reset();
			else if (round.hand.stateTime > 3 && touchevents.size() > 0 && touchevents.get(0).type == 1) {
				round.hand.stateTime = 20;
				touchevents.clear();
			}
			round.update(deltaTime);
			startScreen.update(deltaTime); 
		}
		
		if (round.hand.state == Hand.IN_PLAY) {
			
			stateTime+= deltaTime;
			// A double tap sorts the hand: with taps at stateTime 1.00 and 1.20 the gap 0.20 is
			// under 0.25 and sortHand runs; clickTime is not moved by that sort, so it still marks
			// the first tap.
			for(int i = 0; i < touchevents.size(); i++) {
				
				TouchEvent event = touchevents.get(i);
				if(event.type == 1)
			        if(stateTime-clickTime<.25) {
			        	Assets.playSound(Assets.flip);
			        	round.hand.sortHand();
			        }
			        else clickTime = stateTime;
			}
			// Only a human player reads touches here, and only then does the player's own
			// stateTime advance.
			if (!player.isAI) {
				updatePlayer(deltaTime);
				player.stateTime+=deltaTime;
			}
		}
			
		else if (round.hand.state == Hand.HAND_OVER) {
			// Any type 1 event ends the hand and leaves this screen, so nothing below runs.
			for(int i = 0; i < touchevents.size(); i++) {
				if(touchevents.get(i).type == 1){
					endHand();
					return;
				}
			}			
		}
			
		// turn is read before round.update so a change during this frame can be detected for ads.
		int turn = round.hand.turn;
		if (!roundUpdated) round.update(deltaTime);
		mover.update(deltaTime);
		// An ad shows only when the turn advanced this frame, is above 0, lands on the main player
		// and is a multiple of the offline frequency; with a frequency of 5, turns 5, 10 and 15
		// qualify.
		if (showAds && turn != round.hand.turn && round.hand.turn > 0 && round.hand.curPlayer == round.mainPlayer) {
			if (round.hand.turn%((PhaseOutGame) game).getOfflineAdFrequency() == 0) {
				adScreen.show();
			}
		}
	}	
	
	/**
	 * checkWin must run first because round.state then decides between GameOverScreen and
	 * RoundScreen.
	 */
	public void endHand() {
		round.checkWin();
		if (showAds) {
			// With ads on, the next screen is handed to adScreen, which is marked inactive and set
			// as the game's screen in its place.
			PhaseOutGame.handler.sendEmptyMessage(PhaseOutGame.SHOW_INTERSTITIAL);
			if (round.state == Round.ROUND_OVER) adScreen.show(new GameOverScreen(game, round));
			else adScreen.show(new RoundScreen(game, round));
			adScreen.isActive = false;
			game.setScreen(adScreen);
		} else
			if (round.state == Round.ROUND_OVER) game.setScreen(new GameOverScreen(game, round));
			else game.setScreen(new RoundScreen(game, round));
	}

	public void updatePlayer(float deltaTime) {
		
		// With no curCard nothing can be in flight, so the moving flag is dropped.
		if(player.curCard == null) 
			player.isMoving = false;
		// States map to handlers: 1 ready, 2 drawing, 3 playing, 4 melding, 5 hitting, 6 skipping;
		// state 0, set after a discard or a chosen skip, and any other value do nothing here.
		switch (player.state) {
		
		case 1: {
			updateReady();	
			break;
		}
		case 2: {
			updateDrawing();
			break;
		}
		case 3: {
			updatePlaying();
			break;
		}
		case 4: {
			updateMelding();
			break;
		}
		case 5: {
			updateHitting();
			break;
		}
		case 6: {
			updateSkipping();
		}
		}
	}
	
	/**
	 * State-specific update methods. Since they are very similar, each has a time of the turn that dictates where the touch event is valid.
	 */
	public void updateReady() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			// Only the first pointer is handled in every handler; extra fingers are ignored.
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// Unlike the other handlers this sets state directly instead of calling pause(), so no
			// autosave runs here.
			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				state = GAME_PAUSED; 
				return;
			}
			
			// A type 1 event anywhere else starts the draw step.
			if(event.type == 1){
				player.changeState(2);
				Assets.playSound(Assets.select);
				return;
			}
		}
	}
	
	public void updateDrawing() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				pause(); 
				return;
			}
			
			// A type 0 event arms the deck or the discard pile; a type 1 event over the same pile
			// draws only if it was armed there.
			if (event.type == 0) {
				if(OverlapTester.pointInRectangle(round.hand.deck.bounds, touchpoint)) 
					round.hand.deck.isPressed = true;
				else if(OverlapTester.pointInRectangle(round.hand.discard.bounds, touchpoint)) 
					round.hand.discard.isPressed = true;
			} else if (event.type == 1) {
				if(OverlapTester.pointInRectangle(round.hand.deck.bounds, touchpoint) && round.hand.deck.isPressed) {
					// The top card is placed on the pile and sent toward the current last hand
					// card before drawCard takes it.
					round.hand.deck.getTopCard().setPosition(round.hand.deck.getX(), round.hand.deck.getY());
					mover.add(round.hand.deck.getTopCard().bounds.center, player.hand.get(player.hand.size()-1).bounds.center);
					player.drawCard(round.hand.deck);
					Assets.playSound(Assets.flip);
				}
				else if(OverlapTester.pointInRectangle(round.hand.discard.bounds, touchpoint) 
						&& round.hand.discard.isPressed && round.hand.discard.getTopCard().type != -2) {
					round.hand.discard.getTopCard().setPosition(round.hand.discard.getX(), round.hand.discard.getY());
					mover.add(round.hand.discard.getTopCard().bounds.center, player.hand.get(player.hand.size()-1).bounds.center);
					player.drawCard(round.hand.discard);
					Assets.playSound(Assets.flip);
				}
				else insertCard(touchpoint);

				// Armed piles and the held card reset on every type 1 event; once a draw moves the
				// player out of state 2 the remaining events are left for the next frame.
				round.hand.deck.isPressed = false;
				round.hand.discard.isPressed = false;
				player.curCard=null; 
				player.isMoving = false;
				if (player.state != 2) return;
			}
			// Runs for type 0 and other non-release events, picking up or dragging a hand card.
			selectCard(event, touchpoint);
		}
	}
	
	public void updatePlaying() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				pause(); 
				return;
			}
			
			// The phase button opens melding for an incomplete phase and hitting for a completed
			// one; hitPhase is the player's own phase in both cases.
			if (clickedPhase(event, touchpoint)) {
				Assets.playSound(Assets.click);
				round.hand.hitPhase = player.phaseStack.get(player.curPhase);
				if (player.phaseStack.get(player.curPhase).isComplete)
					player.changeState(5);
				else 
					player.changeState(4);
			} else if (clickedHit(event, touchpoint)) {
				Assets.playSound(Assets.click);
				player.changeState(5);
			} else if (event.type == 1) {
				// A release off the discard pile returns the card to hand; a discard that empties
				// the hand ends the hand at once.
				if (!discard(touchpoint)) insertCard(touchpoint);
				else if (player.hand.size() == 0) {
					round.hand.state = Hand.HAND_OVER;
					game.getState().achievements.checkOut(round);
					round.checkWin();
				} else if (round.hand.discard.getTopCard().type == -2) {
					// Count the players still in the game
					int activePlayers = 0;
					for (Player other : round.players)
						if (!other.isResigned) activePlayers++;
					if (round.options.chooseSkip && activePlayers > 2) {
						player.changeState(6);
					} else
						round.players.get(round.hand.getNextPlayer()).isSkipped = true;
				}
				player.curCard=null; 
				player.isMoving = false;
			}
			selectCard(event, touchpoint);
			// Entering melding or hitting slides the seats aside through the mover; moveSeatsBack
			// undoes it.
			if (player.state == 4 || player.state == 5)
				round.hand.moveSeats(mover);
		}
	}
	
	public void updateMelding() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				pause(); 
				return;
			}
			
			// Back returns laid cards through the mover and drops to playing; one flip plays if
			// one card moves, two if several do, and a click if none.
			if (clickedBack(event, touchpoint)) {
				player.clearPhase(mover);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
				player.changeState(3);
				
			} else if (clickedClear(event, touchpoint)) {
				player.clearPhase(mover);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
			} else if (clickedOk(event, touchpoint, player.phaseStack.get(player.curPhase))) {
				Assets.playSound(Assets.click);
				game.getState().achievements.checkMeld(round);
				player.phaseStack.get(player.curPhase).consolidate();
				player.changeState(3);
			} else if (event.type == 0) {
				if(!player.phaseStack.get(player.curPhase).isComplete) pickUp(touchpoint);
				pickUpHit(touchpoint, player.phaseStack.get(player.curPhase));
			} else if (event.type == 1) {
				// A card layDown does not accept goes back to the hand.
				if(!layDown(touchpoint, player.phaseStack.get(player.curPhase))) insertCard(touchpoint);
				player.curCard=null; 
				player.isMoving = false;
			}
			selectCard(event, touchpoint);
			if (player.state == 3) round.hand.moveSeatsBack(mover);
		}
	}
	
	public void updateHitting() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);

			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				pause(); 
				return;
			}
			
			// Back and clear both pull back cards added to hitPhase; only back also leaves state
			// 5.
			if (clickedBack(event, touchpoint)) {
				player.clearHits(round.hand.hitPhase,mover);
				player.changeState(3);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
			} else if (clickedClear(event, touchpoint)) {
				player.clearHits(round.hand.hitPhase,mover);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
			} else if (clickedOk(event, touchpoint, round.hand.hitPhase)) {
				Assets.playSound(Assets.click);
				round.hand.hitPhase.consolidate();
				player.changeState(3);
			} else if (event.type == 0) {
				pickUpHit(touchpoint, round.hand.hitPhase);
			} else if (event.type == 1) {
				// With a completed phase the player extends hitPhase; with an incomplete one the
				// only move is trading for a wild in it.
				if (player.phaseStack.get(player.curPhase).isComplete) {
					if(!layDown(touchpoint, round.hand.hitPhase)) insertCard(touchpoint);
				} else if (!tradeWild(touchpoint)) insertCard(touchpoint);
				player.curCard=null; 
				player.isMoving = false;
			}
			selectCard(event, touchpoint);
			if (player.state == 3) round.hand.moveSeatsBack(mover);
		}
	}
	
	public void updateSkipping() {
		TouchEvent event;
		for(int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			if (event.pointer > 0) continue;
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			if (pause.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				pause(); 
				return;
			}
			
			// A successful skip ends the turn with state 0; tapping a player already skipped does
			// nothing.
			if (clickedSkip(event, touchpoint)) {
				Assets.playSound(Assets.click);
				player.changeState(0);
			}
		}
	}

	/**
	 * Returns true only on a type 1 event inside backBounds after a type 0 event inside it; any
	 * other type 1 event clears the flag. clickedClear, clickedOk and clickedPhase follow the same
	 * pattern.
	 */
	public boolean clickedBack(TouchEvent event, Vector2 touchpoint) {
		if (event.type == 0) {
			if (OverlapTester.pointInRectangle(backBounds, touchpoint)) backPressed = true;
		} else if (event.type == 1) {
			if (OverlapTester.pointInRectangle(backBounds, touchpoint) && backPressed) {
				backPressed = false;
			   	return true;
		   	} else backPressed = false;
		}
		return false;
	}
	
	public boolean clickedClear(TouchEvent event, Vector2 touchpoint) {
		if (event.type == 0) {
			if (OverlapTester.pointInRectangle(clearBounds, touchpoint)) clearPressed = true;
		} else if (event.type == 1) {
			if (OverlapTester.pointInRectangle(clearBounds, touchpoint) && clearPressed) {
			   	clearPressed = false;
			   	return true;
		   	} else clearPressed = false;
		}
		return false;
	}
	
	public boolean clickedOk(TouchEvent event, Vector2 touchpoint, Phase phase) {
		// An unready phase returns before okPressed is touched, so the button cannot be armed.
		if(!phase.isReady) return false;
		if (event.type == 0) {
			if (OverlapTester.pointInRectangle(okBounds, touchpoint)) okPressed = true;
		} else if (event.type == 1) {
			if (OverlapTester.pointInRectangle(okBounds, touchpoint) && okPressed) {
			   	okPressed = false;
			   	return true;
		   	} else okPressed = false;
		}
		return false;
	}

	public boolean clickedPhase(TouchEvent event, Vector2 touchpoint) {
		if (event.type == 0) {
			if (OverlapTester.pointInRectangle(phaseBounds, touchpoint)) phasePressed = true;
		} else if (event.type == 1) {
			if (OverlapTester.pointInRectangle(phaseBounds, touchpoint) && phasePressed) {
			   	phasePressed = false;
			   	return true;
		   	} else phasePressed = false;
		}
		return false;
	}
	
	/**
	 * Arming needs the touched player's current phase to be complete; a release fires on the first
	 * armed phaseArea circle in seat order and sets hitPhase to that phase, clearing the flags of
	 * seats checked before it.
	 */
	public boolean clickedHit(TouchEvent event, Vector2 touchpoint) {
		
		if (event.type == 0) {
			Player player;
			for (int i = 0; i < round.players.size(); i++) {
				player = round.players.get(i);
				if(OverlapTester.pointInCircle(player.phaseArea, touchpoint) && player.phaseStack.get(player.curPhase).isComplete) 
					hitPressed[i] = true;
			}
		} else if (event.type == 1) {
			Player player;
			for (int i = 0; i < round.players.size(); i++) {
				player = round.players.get(i);
				if(OverlapTester.pointInCircle(player.phaseArea, touchpoint) && hitPressed[i]) {
					hitPressed[i] = false;
					round.hand.hitPhase = player.phaseStack.get(player.curPhase);
					return true;
				} else
					hitPressed[i] = false;
			}
		}
		return false;
	}
	
	/**
	 * Reuses hitPressed for seat bounds, and the current player cannot be armed. Tests read the
	 * touchpoint field, which every caller has just filled. A release on an armed seat already
	 * skipped returns false; otherwise that seat is marked skipped.
	 */
	public boolean clickedSkip(TouchEvent event, Vector2 touchpoint) {
		if (event.type == 0) {
			for (int i = 0; i < round.players.size(); i++) {
				if (OverlapTester.pointInRectangle(round.players.get(i).bounds, this.touchpoint) && i != round.hand.curPlayer)
					hitPressed[i] = true;
			}
		} else if (event.type == 1) {
			for (int i = 0; i < round.players.size(); i++) {
				Player player = round.players.get(i);
				if(OverlapTester.pointInRectangle(player.bounds, this.touchpoint) && hitPressed[i]) {
					if (player.isSkipped) {
						hitPressed[i] = false;
						return false;
					} else {
						hitPressed[i] = false;
						player.isSkipped = true;
						return true;
					}
				} else
					hitPressed[i] = false;
			}
		}
		return false;
	}

	/**
	 * Does nothing unless a card is moving. Below y 9 the card snaps into the hand, which is
	 * re-sorted by x; elsewhere it flies to the last card's center, or to (40, 4) when the hand is
	 * empty, and is appended.
	 */
	public void insertCard(Vector2 touchpoint) {
		if(touchpoint.y < 9 && player.isMoving) {
			player.hand.add(player.curCard);
			Collections.sort(player.hand, new Card.XComparator());
			Assets.playSound(Assets.snap);
		} else if (player.isMoving) {
			if (player.hand.size() == 0)
				mover.add(player.curCard.bounds.center, 40, 4);
			else
				mover.add(player.curCard.bounds.center, player.hand.get(player.hand.size()-1).bounds.center);
			player.hand.add(player.curCard);
			Assets.playSound(Assets.flip);
		}
	}

	/**
	 * Needs reuseWild on and the player's own phase incomplete. The held card replaces the topmost
	 * touched card of type -1 in hitPhase; if the contract still checks as a meld, the replaced
	 * card flies to the hand, otherwise the swap is undone and curCard restored. Only the first
	 * touched card is tried.
	 */
	public boolean tradeWild(Vector2 touchpoint) {
		
		if (round.options.reuseWild && !player.phaseStack.get(player.curPhase).isComplete) {

			// The replaced card's flight target is the last hand card, so an empty hand is
			// refused.
			if (player.hand.size() == 0) return false;
			List<Card> list = round.hand.hitPhase.contCards1;
			
			for (int i = list.size()-1; i >= 0; i--) {
				if (OverlapTester.pointInRectangle(list.get(i).bounds, touchpoint) && list.get(i).type == -1) {
					Card card = list.set(i, player.curCard);
					if (round.hand.hitPhase.contract1.checkMeld(list, round.options.colorRuns)) {
						Assets.playSound(Assets.snap);
						mover.add(card.bounds.center, player.hand.get(player.hand.size()-1).bounds.center);
						player.hand.add(card);
						Assets.playSound(Assets.flip);
						return true;
					} else {
						player.curCard = list.set(i, card);
						return false;
					}
				}
			}
					
			if (round.hand.hitPhase.contract2 != null) {
				list = round.hand.hitPhase.contCards2;
				for (int i = list.size()-1; i >= 0; i--) {
					if (OverlapTester.pointInRectangle(list.get(i).bounds, touchpoint) && list.get(i).type == -1) {
						Card card = list.set(i, player.curCard);
						if (round.hand.hitPhase.contract2.checkMeld(list, round.options.colorRuns)) {
							Assets.playSound(Assets.snap);
							mover.add(card.bounds.center, player.hand.get(player.hand.size()-1).bounds.center);
							player.hand.add(card);
							Assets.playSound(Assets.flip);
							return true;
						} else {
							player.curCard = list.set(i, card);
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	
	public boolean layDown(Vector2 touchpoint, Phase phase) {
		if (!player.isMoving || player.hand.size() == 0) return false;
			
		// While contract1's cards do not yet form a meld and the phase is incomplete, the card
		// fills the touched empty marker slot; once they meld, or the phase is complete, it may
		// only be added at the front (prefix, index 0) or the back (suffix).
		if (!phase.contract1.checkMeld(phase.contCards1, round.options.colorRuns) && !phase.isComplete) {
			for (int i = 0; i < phase.markers1.size(); i++) {
				if (OverlapTester.pointInRectangle(phase.markers1.get(i), touchpoint) && phase.contCards1.get(i) == null) {
					phase.contCards1.set(i, player.curCard);
					Assets.playSound(Assets.snap);
					return true;
				}
			}
		} else {
			if (OverlapTester.pointInRectangle(phase.prefixBounds1, touchpoint)) {
				phase.prefix1.add(0, player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			}
			else if (OverlapTester.pointInRectangle(phase.suffixBounds1, touchpoint)) {
				phase.suffix1.add(player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			}
		}
		
		// The second contract follows the same rules when present.
		if (phase.contract2 != null) {
			if (!phase.contract2.checkMeld(phase.contCards2, round.options.colorRuns) && !phase.isComplete) {
				for (int i = 0; i < phase.markers2.size(); i++) {
					if (OverlapTester.pointInRectangle(phase.markers2.get(i), touchpoint) && phase.contCards2.get(i) == null) {
						phase.contCards2.set(i, player.curCard);
						Assets.playSound(Assets.snap);
						return true;
					}
				}
			} else {
				if (OverlapTester.pointInRectangle(phase.prefixBounds2, touchpoint)) {
					phase.prefix2.add(0, player.curCard);
					Assets.playSound(Assets.snap);
					return true;
				}
				else if (OverlapTester.pointInRectangle(phase.suffixBounds2, touchpoint)) {
					phase.suffix2.add(player.curCard);
					Assets.playSound(Assets.snap);
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean discard(Vector2 touchpoint) {
		// Adding to the pile ends the turn through state 0; the caller still clears curCard.
		if(OverlapTester.pointInRectangle(round.hand.discard.bounds, touchpoint) && player.isMoving) {
			round.hand.discard.add(player.curCard);
			player.changeState(0);
			Assets.playSound(Assets.snap);
			return true;
		}
		return false;
	}
	
	/**
	 * Moves a card from a touched marker slot to the finger and empties the slot; the loops do not
	 * stop at a match, so if slots overlap the last one touched wins.
	 */
	public void pickUp(Vector2 touchpoint) {
		Phase phase = player.phaseStack.get(player.curPhase);
		for(int i = 0; i < phase.markers1.size(); i++) 
			if (phase.contCards1.get(i) != null && OverlapTester.pointInRectangle(phase.markers1.get(i), touchpoint)) {
				player.curCard = phase.contCards1.get(i);
				player.isMoving = true;
				phase.contCards1.set(i, null);
				Assets.playSound(Assets.select);
			}
		if (phase.contract2 != null)
		for(int i = 0; i < phase.markers2.size(); i++)
			if (phase.contCards2.get(i) != null && OverlapTester.pointInRectangle(phase.markers2.get(i), touchpoint)) {
				player.curCard = phase.contCards2.get(i);
				player.isMoving = true;
				phase.contCards2.set(i, null);
				Assets.playSound(Assets.select);
			}
	}
	
	public void pickUpHit(Vector2 touchpoint, Phase phase) {

		// Checks prefix1, suffix1, prefix2 and suffix2 in that order, each from the highest index
		// down, and stops at the first touched card.
		for (int i = phase.prefix1.size()-1; i >= 0; i--) {
			if (OverlapTester.pointInRectangle(phase.prefix1.get(i).bounds, touchpoint)) {
				player.curCard = phase.prefix1.get(i);
				player.isMoving = true;
				phase.prefix1.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
		}
		for (int i = phase.suffix1.size()-1; i >= 0; i--) {
			if (OverlapTester.pointInRectangle(phase.suffix1.get(i).bounds, touchpoint)) {
				player.curCard = phase.suffix1.get(i);
				player.isMoving = true;
				phase.suffix1.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
		}
		
		if (phase.contract2 != null) {
			
			for (int i = phase.prefix2.size()-1; i >= 0; i--) {
				if (OverlapTester.pointInRectangle(phase.prefix2.get(i).bounds, touchpoint)) {
					player.curCard = phase.prefix2.get(i);
					player.isMoving = true;
					phase.prefix2.remove(i);
					Assets.playSound(Assets.select);
				return;
				}
			}
			for (int i = phase.suffix2.size()-1; i >= 0; i--) {
				if (OverlapTester.pointInRectangle(phase.suffix2.get(i).bounds, touchpoint)) {
					player.curCard = phase.suffix2.get(i);
					player.isMoving = true;
					phase.suffix2.remove(i);
					Assets.playSound(Assets.select);
					return;
				}
			}
		}
	}
		
	public void selectCard(TouchEvent event, Vector2 touchpoint) {
		// A held hand card starts moving once the finger rises more than 1.7 above touchDown or
		// passes y 7: with touchDown 3.0 and the finger at 4.8 the gap 1.8 lifts it out of the
		// hand. A moving card follows the finger 4.2 higher; otherwise the hand is scanned.
		if (event.type != 1) {	
			if (player.curCard != null && ((touchpoint.y-touchDown > 1.7f || touchpoint.y > 7))) {
				player.isMoving = true;
				player.hand.remove(player.curCard);
			}
			if(player.isMoving && player.curCard != null) player.curCard.setPosition(touchpoint.x, touchpoint.y+4.2f);
			else scanCards(touchpoint);
			
		}
	}
	
	/**
	 * Compare the parameter vector to the bounds of each card in hand and set the current card if one is touched.
	 * @param touchpoint The point of contact with the touchscreen as a {@link Vector2}
	 */
	public void scanCards(Vector2 touchpoint) {
		// Checks from the last card down, so where cards overlap the later one wins; the sound and
		// touchDown change only when the selection changes.
		for(int i = player.hand.size() - 1; i >= 0; i--) {
			Card card = player.hand.get(i);			
			if(OverlapTester.pointInRectangle(card.bounds, touchpoint)) {
				if (player.curCard != card) {
					Assets.playSound(Assets.select);
					touchDown = touchpoint.y;
				}
				player.curCard = card;
				break;
			}		
		}
	}
	
	@Override
	public void present(float deltaTime) {  

        GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT); 
    	
    	// Online play always shows the main player's view; otherwise the seat in turn.
    	if (!round.isOnline)
    		player = round.players.get(round.hand.curPlayer);
    	else player = round.players.get(round.mainPlayer);
    	batcher.beginBatch(Assets.blueBg);	
    	batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
	    batcher.endBatch();
		if (!player.isAI || round.isOnline) {
	    	// Glows use additive blending, and the default blend is restored before the table
	    	// batch.
	    	gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			if (!player.isAI)
		    	drawGlows();
		    if (round.isOnline)
		    	drawCurrent();
		    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
	    batcher.beginBatch(Assets.gameAtlas);	
        renderer.renderTable();
		if (round.hand.state == Hand.HAND_OVER) {
			Assets.font.drawText(batcher, "HAND OVER", 40, 31.5f, 3, 3);
			Assets.font.drawText(batcher, "TAP TO CONTINUE", 40, 13.5f, 3, 3);
		}
		else if (!player.isAI) drawButtons();
		batcher.endBatch();
		// Overlays are drawn last, on top of the table.
		drawScreens(deltaTime);
	}
	
	public void drawScreens(float deltaTime) {
    	// Follows update's overlay order, but the tip and start screens sit in a separate chain
    	// and are drawn even under the pause menu.
    	if (adScreen != null && adScreen.isActive && showAds) {
    		adScreen.present(deltaTime);
    		return;
    	}
    	else if (state == GAME_PAUSED) pauseScreen.present(deltaTime);
    	else if (pauseScreen.state == GAME_PAUSED) pauseScreen.quitScreen.present(deltaTime);
    	if (round.hand.state == Hand.IN_PLAY && !game.getState().tipShown)
    		tipScreen.present(deltaTime);
    	else if (round.hand.state == Hand.TO_DEAL)
    		startScreen.present(deltaTime);


	}

	public void drawGlows() {
		// In drawing state both piles glow with a flashing alpha, sized 1.6 by 1.4 times the pile.
		if (player.state == 2) {
			batcher.beginBatch(Assets.glowAtlas);	
		    batcher.drawSprite(round.hand.deck.getX(), round.hand.deck.getY(), round.hand.deck.width*1.6f, round.hand.deck.height*1.4f, Assets.glow,
	      				new float[] {1f, 1f, 1f, Colors.Flashing[3]});
		    if (round.hand.discard.getTopCard().type != -2) 
			    batcher.drawSprite(round.hand.discard.getX(), round.hand.discard.getY(), round.hand.discard.width*1.6f, round.hand.discard.height*1.4f, Assets.glow,
	      				new float[] {1f, 1f, 1f, Colors.Flashing[3]});
			batcher.endBatch();
		} else if ((player.state == 4 && player.phaseStack.get(player.curPhase).isReady) || 
				(player.state == 5 && round.hand.hitPhase.isReady && 
				(!round.hand.hitPhase.prefix1.isEmpty() || !round.hand.hitPhase.suffix1.isEmpty() ||
			  	(round.hand.hitPhase.contract2 != null && (!round.hand.hitPhase.prefix2.isEmpty() || !round.hand.hitPhase.suffix2.isEmpty())))))  
		{
			batcher.beginBatch(Assets.glowAtlas);	
		    batcher.drawSprite(okBounds.center.x, okBounds.center.y, okBounds.height*1.1f, okBounds.width*1.22f, 90, Assets.glow,
      				new float[] {1, 1, 1, Colors.Flashing[3]});
			batcher.endBatch();
		}	
		else if (player.state == 6) {
			batcher.beginBatch(Assets.glowAtlas);	
			for (int i = 0; i < round.players.size(); i++) {
				Player player = round.players.get(i);
				if (i != round.hand.curPlayer && !player.isSkipped)
					batcher.drawSprite(player.getX(), player.getY(), 11.8f, 11.8f, Assets.glowCircle,
		      				new float[] {1, 1, 1, Colors.Flashing[3]});
			}
			batcher.endBatch();
		}
	}

	public void drawButtons() {

		// Melding and hitting show BACK and CLEAR, plus SUBMIT once the phase is ready; when
		// hitting, at least one card must also sit in a prefix or suffix.
		if (player.state == 4 || player.state == 5) {
			if (backPressed) backRegion = Assets.bluePushed;
			else backRegion = Assets.blueButton;
			batcher.drawSprite(backBounds.center.x, backBounds.center.y, backBounds.width-1, backBounds.height-2, backRegion);
			Assets.font.drawText(batcher, "BACK", backBounds.center.x , backBounds.center.y, backBounds.height*.34f, 3);
			
			if (clearPressed) clearRegion = Assets.bluePushed;
			else clearRegion = Assets.blueButton;
			batcher.drawSprite(clearBounds.center.x, clearBounds.center.y, clearBounds.width-1, clearBounds.height-2, clearRegion);
			Assets.font.drawText(batcher, "CLEAR", clearBounds.center.x , clearBounds.center.y, clearBounds.height*.34f, 3);
			
			if ((player.state == 4 && player.phaseStack.get(player.curPhase).isReady) || 
					(player.state == 5 && round.hand.hitPhase.isReady && 
					(!round.hand.hitPhase.prefix1.isEmpty() || !round.hand.hitPhase.suffix1.isEmpty() ||
				  	(round.hand.hitPhase.contract2 != null && (!round.hand.hitPhase.prefix2.isEmpty() || !round.hand.hitPhase.suffix2.isEmpty())))))  {
				if (okPressed) okRegion = Assets.greenPushed;
				else okRegion = Assets.greenButton;
				batcher.drawSprite(okBounds.center.x, okBounds.center.y, okBounds.width-1, okBounds.height-2, okRegion);
				Assets.font.drawText(batcher, "SUBMIT", okBounds.center.x , okBounds.center.y, okBounds.height*.34f, 3);
			}	
		} else if (player.state == 3) {
			// Playing shows the phase button labeled with the current phase's name.
			if (phasePressed) phaseRegion = Assets.bluePushed;
			else phaseRegion = Assets.blueButton;
			batcher.drawSprite(phaseBounds.center.x, phaseBounds.center.y, phaseBounds.width-1, phaseBounds.height-2, phaseRegion);
			Assets.font.drawText(batcher, player.phaseStack.get(player.curPhase).name, phaseBounds.center.x, phaseBounds.center.y, 2.5f, 3);
		}
		// The pause button is drawn in every state.
		batcher.drawSprite(pause.getX(), pause.getY(), 5, 5, pause.region);
		Assets.font.drawText(batcher, "=", pause.getX()+.25f, pause.getY(), 4.5f, 90, 3);
	}

	public void drawCurrent() {
	}
	
	@Override
	public void pause() {
		// There is no pause while exiting, after the hand is over, or while an ad shows; the game
		// autosaves at every stage except TO_DEAL.
		if (!exiting && round.hand.state != Hand.HAND_OVER && !adScreen.isActive)
			state = GAME_PAUSED; 
		if (round.autoSave && round.hand.state != Hand.TO_DEAL) {
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		// Rebuilds the GL state on each resume: viewport, an orthographic 80 by 48 projection to
		// match converter, textures and alpha blending; assets load again when blueBg is null.
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();	
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
			
		gl.glEnable(GL10.GL_TEXTURE_2D);			
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		if (Assets.blueBg == null)
			Assets.loadGame(game);
	}

	@Override
	public void dispose() {
	}
		
	@Override
	public boolean back() {
		// Checks in priority order: dismiss the tip, skip the deal animation, end a finished hand,
		// close a pause sub-state, unpause, back out of melding or hitting; only if none applies
		// does the quit dialog open. Every path returns true.
		if (round.hand.state == Hand.IN_PLAY && !game.getState().tipShown) {
			((TipsSubScreen) tipScreen).confirm();
			return true;
		}
		else if (round.hand.state == Hand.TO_DEAL) {
			round.hand.stateTime = 20;
			return true;
		}
		else if (round.hand.state == Hand.HAND_OVER) {
			endHand();
			return true;
		}
		else if (pauseScreen.state != 0) {
			pauseScreen.state = 0;
			return true;
		}
		else if(this.state != GAME_PLAYING) {
			state = GAME_PLAYING;
			return true;
		}
		else if(player != null && !player.isAI) {
		    if (player.state == 4) {
		    	player.clearPhase(mover);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
		    	player.changeState(3);
		    	round.hand.moveSeatsBack(mover);
		    	return true;
		    } else if (player.state == 5) {
		    	player.clearHits(round.hand.hitPhase,mover);
				player.changeState(3);
				if (mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if (mover.getObjects().size() > 1) Assets.playSound(Assets.flip);
				} else 
					Assets.playSound(Assets.click);
				round.hand.moveSeatsBack(mover);
			    return true;
		    }			
		}
		// Setting exiting first stops a later pause() from switching to GAME_PAUSED when the game
		// autosaves or is online.
		exiting = round.autoSave  || round.isOnline;
		pauseScreen.quit();
		return true;
	}
}
