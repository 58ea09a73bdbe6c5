/*
 * Runs a scripted tutorial hand of the card game. Each update caps the time step and sends the
 * frame's touch events to a handler chosen by the current human player's state number, and present
 * draws the table, glows, buttons and the tutorial overlay. The field place is the tutorial step:
 * handlers allow or block actions based on its value and call setPlace to move to the next step
 * when the expected action happens. Buttons count a click only when a TOUCH_DOWN inside their
 * rectangle sets a flag and a later TOUCH_UP lands inside the same rectangle. While state is 1 the
 * pause screen gets the updates and draws over the table.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents.TouchEvent;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.CircleButton;

import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class TutorialScreen extends GameScreen {
	/**
	 * Draws the tutorial overlay inside the button-atlas batch, but only when the screen is not
	 * paused.
	 */
	TutorialRenderer tutRenderer;
	/**
	 * Tutorial step, starting at 0; it only changes through setPlace, which adds one.
	 */
	int place;
	/**
	 * Seconds since the last step change; setPlace resets it, and it keeps counting while paused.
	 */
	float placeTime;
	
	
	/**
	 * Every object works in an 80 by 48 world, matching the camera and the orthographic projection
	 * set in resume.
	 */
	public TutorialScreen(Game game, TutRound round) {
		super(game);
		graphics = game.getGraphics();
		this.round = round;
		batcher = new SpriteBatcher(graphics, 700, true);
		renderer = new TableRenderer(batcher, round);
		tutRenderer = new TutorialRenderer(batcher, this);
		converter = new Camera2D(graphics, 80, 48);
		mover = new ObjMover();
		// The hand's card animations share this mover, which update advances once per frame.
		round.hand.mover = mover;
		pauseScreen = new TutPauseScreen(this, batcher);
		touchpoint = new Vector2();
		phaseBounds = new Rectangle(70, 4, 16, 7.5f);
		backBounds = new Rectangle(7, 45, 13, 7);
		okBounds = new Rectangle(70, 5, 15, 7.5f); 
		clearBounds = new Rectangle(73, 45, 13, 7);
		// One flag per seat, so clickedHit and clickedSkip need round.players to hold at most four
		// players.
		hitPressed = new boolean[4];
		skipPressed = new boolean[4];
		pause = new CircleButton(4.5f, 4.5f, 2.5f, Assets.redCircle, Assets.redCirclePushed); 
		state = 0;
	}
	
	public void update(float deltaTime) {
		// Caps long frame gaps, so a 0.2 s stall advances timers and animations by only 0.05 s.
		if(deltaTime > 0.05f) deltaTime = 0.05f;
		placeTime += deltaTime;
		if(state == 1){
			pauseScreen.update(deltaTime);
			return;
		}
		// Step 1 ends on the first unpaused update after back or the pause button moved place from
		// 0 to 1.
		if(place == 1) setPlace();
		Colors.update(deltaTime);
		touchevents = game.getInput().getTouchEvents();
		if (round.hand.state == Hand.TO_DEAL)
			round.update(deltaTime);
		// The handlers and present all read this cached current player.
		player = round.hand.players.get(round.hand.curPlayer);
		if (round.hand.state == Hand.IN_PLAY && !player.isAI) {
			updatePlayer(deltaTime);
			player.stateTime += deltaTime;
		} else if (round.hand.state == Hand.HAND_OVER) {
			round.checkWin();
			// Any touch release ends the hand screen: GameOverScreen if the round is over,
			// otherwise RoundScreen.
			for (int j = 0; j < touchevents.size(); j++)
				if (touchevents.get(j).type == TouchEvent.TOUCH_UP){
					if (round.state == Round.ROUND_OVER){
						game.setScreen(new GameOverScreen(game, round));
					} else{
						game.setScreen(new RoundScreen(game, round));
					}
				}
		}
		round.update(deltaTime);
		mover.update(deltaTime);
	}
	public void updatePlayer(float deltaTime){
		// Maps states to handlers: 1 ready, 2 drawing, 3 playing, 4 melding, 5 hitting, 6
		// skipping; any other state handles no input.
		switch (round.hand.players.get(round.hand.curPlayer).state) {
		case 1:
			updateReady();
			break;
		case 2:
			updateDrawing();
			break;
		case 3:
			updatePlaying();
			break;
		case 4:
			updateMelding();
			break;
		case 5:
			updateHitting();
			break;
		case 6:
			updateSkipping();
			break;
		}
	}
	public void updateReady(){
		// A release anywhere starts the turn; break stops a second release in the same frame from
		// repeating the change.
		for (int j = 0; j < touchevents.size(); j++)
			if (touchevents.get(j).type == TouchEvent.TOUCH_UP){
				player.changeState(2);
				Assets.playSound(Assets.select);
				break;
			}
		return;
	}
	public void updateDrawing() {
		for (int i = 0; i < touchevents.size(); i++){
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			// Pause is checked before everything else, and return drops the rest of this frame's
			// events.
			if(pause.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				pause();
				if(place == 1) setPlace();
				return;
			}
			if (event.type == TouchEvent.TOUCH_DOWN) {
				if (OverlapTester.pointInRectangle(
						round.hand.deck.bounds, touchpoint) && place > 0){
					round.hand.deck.isPressed = true;
				} else if (OverlapTester.pointInRectangle(
						round.hand.discard.bounds, touchpoint) && place > 0){
					round.hand.discard.isPressed = true;
				}
			} else if (event.type == TouchEvent.TOUCH_UP) {
				if (OverlapTester.pointInRectangle(
						round.hand.deck.bounds, touchpoint)
						&& round.hand.deck.isPressed) {
					// Places the top card at the pile, then animates it toward the last card
					// currently in the hand before drawCard moves it.
					round.hand.deck.getTopCard().setPosition(round.hand.deck.getX(),
							round.hand.deck.getY());
					mover.add(round.hand.deck.getTopCard().bounds.center,
						player.hand.get(player.hand.size() - 1).bounds.center);
					player.drawCard(round.hand.deck);
					Assets.playSound(Assets.flip);
					if(place == 2) setPlace();
				}
				else if (OverlapTester.pointInRectangle(
						round.hand.discard.bounds, touchpoint)
						&& round.hand.discard.isPressed && round.hand.discard.getTopCard().type != -2) {
					round.hand.discard.getTopCard().setPosition(
							round.hand.discard.getX(), round.hand.discard.getY());
					mover.add(round.hand.discard.getTopCard().bounds.center,
						player.hand.get(player.hand.size() - 1).bounds.center);
					player.drawCard(round.hand.discard);
					Assets.playSound(Assets.flip);
					if(place == 2) setPlace();
				} else {
					// A release away from both piles returns any dragged card to the hand.
					insertCard(touchpoint);
				}
				// Press flags and the drag are cleared after every release, whether or not a draw
				// happened.
				round.hand.deck.isPressed = false;
				round.hand.discard.isPressed = false;
				player.curCard = null;
				player.isMoving = false;
				// Once the player has left state 2, the rest of this frame's events are not
				// handled here.
				if(player.state != 2)
					return;
			}
			// Picking and dragging hand cards is only possible from step 4 on.
			if(place > 3) selectCard(event, touchpoint);
		}
	}


	public void updatePlaying() {
		for (int j = 0; j < touchevents.size(); j++) {
			TouchEvent event = touchevents.get(j);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(pause.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				pause();
				return;
			}
			// The phase button does nothing before step 8; pressing it at step 8 also ends that
			// step.
			if(clickedPhase(event, touchpoint) && place >= 8) {
				Assets.playSound(Assets.click);
				player.changeState(4);
				if(place == 8) setPlace();
			} else if(clickedHit(event, touchpoint)
					&& round.hand.hitPhase == round.players.get(1).phaseStack.get(round.players.get(1).curPhase)
					&& (place == 5 || place == 11)
					|| round.hand.hitPhase == player.phaseStack.get(player.curPhase)
					&& place == 17) {
				Assets.playSound(Assets.click);
				player.changeState(5);
				if(place == 5 || place == 11 || place == 17) setPlace();
			} else if (event.type == TouchEvent.TOUCH_UP) {
				// At steps 5 and 11 a drop is never a discard and the card goes back to the hand.
				// Otherwise a failed discard returns the card, and a discard that empties the hand
				// ends it.
				if(place == 5 || place == 11)
					insertCard(touchpoint);
				else if (!discard(touchpoint))
					insertCard(touchpoint); 
				else if (player.hand.size() == 0)
					round.hand.state = Hand.HAND_OVER;
				else if (round.hand.discard.getTopCard().type == -2) {
					// A discarded type -2 card starts a skip: with the chooseSkip option and more
					// than two players the player picks a target in state 6, otherwise the next
					// player is skipped.
					if (round.options.chooseSkip && round.players.size() > 2)
						player.changeState(6);
					else {
						round.hand.players.get(round.hand.getNextPlayer()).isSkipped = true;
					}
					if(place == 15) setPlace();
				} else {
					// Steps 4 and 14 end on an ordinary discard.
					if(place == 4 || place == 14) setPlace();
				}
				player.curCard = null;
				player.isMoving = false;
			}
			// Step 3 only highlights cards under the finger. Its 4 second timeout is checked
			// inside the event loop, so it fires only on a frame that has at least one touch
			// event.
			if(place > 3) selectCard(event, touchpoint);
			else if(place == 3) {
				if(event.type != TouchEvent.TOUCH_UP) scanCards(touchpoint);
				if(player.stateTime > 4) setPlace();
			}
			// Seats slide aside as soon as this frame's input has moved the player into melding or
			// hitting.
			if (player.state == 4 || player.state == 5) {
				round.hand.moveSeats(mover);
			}
		}
	}

	public void updateMelding() {
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(pause.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				pause();
				return;
			}
			// Back is ignored at steps 6, 9, 10, 12, 13, 18 and 19, while Clear and Submit still
			// work.
			if (clickedBack(event, touchpoint) && place != 6 && place != 9
					&& place != 10 && place != 12 && place != 13 && place != 18
					&& place != 19) {
				player.clearPhase(mover);
				// The sound depends on how many objects the mover holds after clearPhase: one flip
				// for one, two flips for more, a click for none. That count also includes
				// animations still running from earlier.
				if(mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if(mover.getObjects().size() > 1)
						Assets.playSound(Assets.flip);
				} else Assets.playSound(Assets.click);
				player.changeState(3);
			} else if (clickedClear(event, touchpoint)) {
				player.clearPhase(mover);
				if(mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if(mover.getObjects().size() > 1)
						Assets.playSound(Assets.flip);
				} else Assets.playSound(Assets.click);
			} else if (clickedOk(event, touchpoint, player.phaseStack.get(player.curPhase))) {
				Assets.playSound(Assets.click);
				// Submitting consolidates the phase before returning to state 3; step 10 ends
				// here.
				player.phaseStack.get(player.curPhase).consolidate();
				player.changeState(3);
				if(place == 10) setPlace();
			} else if (event.type == TouchEvent.TOUCH_DOWN) {
				// Contract slot cards can be picked up only while the phase is incomplete, while
				// pickUpHit always runs. If both find a card, the one pickUpHit finds becomes
				// curCard.
				if (!player.phaseStack.get(player.curPhase).isComplete)
					pickUp(touchpoint);
				pickUpHit(touchpoint, player.phaseStack.get(player.curPhase));
			} else if (event.type == TouchEvent.TOUCH_UP) {
				// The empty statement means a successful layDown needs nothing more; a failed one
				// returns the card to the hand.
				if (layDown(touchpoint, player.phaseStack.get(player.curPhase)));
				else
					insertCard(touchpoint);
				player.curCard = null;
				player.isMoving = false;
			}
			// selectCard runs for every event, including ones already handled as button taps.
			selectCard(event, touchpoint);
			// Step 9 ends as soon as the phase reports isReady.
			if (player.phaseStack.get(player.curPhase).isReady && place == 9)
				setPlace();
			// Seats slide back once Back or Submit has returned the player to state 3.
			if (player.state == 3) {
				round.hand.moveSeatsBack(mover);
			}
		}
	}

	public void updateHitting() {
		for (int i = 0; i < touchevents.size(); i++) {
			TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(pause.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				pause();
				return;
			}
			if (clickedBack(event, touchpoint) && place != 6 && place != 9
					&& place != 10 && place != 12 && place != 13 && place != 18
					&& place != 19) {
				// Back takes the hit cards off the target phase before leaving; step 7 ends on
				// this press.
				player.clearHits(round.hand.hitPhase, mover);
				player.changeState(3);
				if(mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if(mover.getObjects().size() > 1)
						Assets.playSound(Assets.flip);
				} else Assets.playSound(Assets.click);
				if(place == 7) setPlace();
			} else if (clickedClear(event, touchpoint)) {
				player.clearHits(round.hand.hitPhase, mover);
				if(mover.getObjects().size() > 0) {
					Assets.playSound(Assets.flip);
					if(mover.getObjects().size() > 1)
						Assets.playSound(Assets.flip);
				} else Assets.playSound(Assets.click);
			} else if (clickedOk(event, touchpoint, round.hand.hitPhase)) {
				Assets.playSound(Assets.click);
				round.hand.hitPhase.consolidate();
				player.changeState(3);
				if(place == 13 || place == 19) setPlace();
			} else if (event.type == TouchEvent.TOUCH_DOWN) {
				pickUpHit(touchpoint, round.hand.hitPhase);
			} else if (event.type == TouchEvent.TOUCH_UP) {
				// Hits onto prefix or suffix need the player's own phase to be complete; before
				// that the only move onto the target phase is a wild trade, and step 6 ends on the
				// first one.
				if (player.phaseStack.get(player.curPhase).isComplete) {
					if (layDown(touchpoint, round.hand.hitPhase));
					else {
						insertCard(touchpoint);
					}
				} else if (tradeWild(touchpoint)) {
					if (place == 6)
						setPlace();
				} else {
					insertCard(touchpoint);
				}
				player.curCard = null;
				player.isMoving = false;
			}
			// Steps 12 and 18 end when the hand drops below three and two cards.
			if (player.hand.size() < 3 && place == 12)
				setPlace();
			else if (player.hand.size() < 2 && place == 18)
				setPlace();
			selectCard(event, touchpoint);
			if (player.state == 3) {
				round.hand.moveSeatsBack(mover);
			}
		}
	}

	public void updateSkipping() {
		TouchEvent event;
		for (int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if(pause.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				pause();
				return;
			}
			// Choosing a target ends the turn with state 0; step 16 ends here.
			if (clickedSkip(event, touchpoint)) {
				Assets.playSound(Assets.click);
				player.changeState(0);
				if(place == 16) setPlace();
			}
		}
	}
	/**
	 * A release anywhere clears the flag, so sliding off the button before lifting cancels the
	 * click.
	 */
	public boolean clickedBack(TouchEvent event, Vector2 point) {
		if (event.type == TouchEvent.TOUCH_DOWN) {
			if (OverlapTester.pointInRectangle(backBounds, point))
				backPressed = true;
		} else if (event.type == TouchEvent.TOUCH_UP) {
			if (OverlapTester.pointInRectangle(backBounds, point)
					&& backPressed) {
				backPressed = false;
				return true;
			} else {
				backPressed = false;
			}
		}
		return false;
	}

	public boolean clickedClear(TouchEvent event, Vector2 point) {
		if (event.type == TouchEvent.TOUCH_DOWN) {
			if (OverlapTester.pointInRectangle(clearBounds, point))
				clearPressed = true;
		} else if (event.type == TouchEvent.TOUCH_UP) {
			if (OverlapTester.pointInRectangle(clearBounds, point)
					&& clearPressed) {
				clearPressed = false;
				return true;
			} else {
				clearPressed = false;
			}
		}
		return false;
	}

	public boolean clickedOk(TouchEvent event, Vector2 point, Phase phase) {
		// Until the phase is ready, taps on the Submit area are ignored and okPressed is left as
		// it was.
		if (!phase.isReady)
			return false;
		else if (event.type == TouchEvent.TOUCH_DOWN) {
			if (OverlapTester.pointInRectangle(okBounds, point))
				okPressed = true;
		} else if (event.type == TouchEvent.TOUCH_UP) {
			if (OverlapTester.pointInRectangle(okBounds, point) && okPressed) {
				okPressed = false;
				return true;
			} else {
				okPressed = false;
			}
		}
		return false;
	}

	public boolean clickedPhase(TouchEvent event, Vector2 point) {
		if (event.type == TouchEvent.TOUCH_DOWN) {
			if (OverlapTester.pointInRectangle(phaseBounds, point))
				phasePressed = true;
		} else if (event.type == TouchEvent.TOUCH_UP) {
			if (OverlapTester.pointInRectangle(phaseBounds, point)
					&& phasePressed) {
				phasePressed = false;
				return true;
			} else {
				phasePressed = false;
			}
		}
		return false;
	}

	public boolean clickedHit(TouchEvent event, Vector2 point) {
		Player player2;
		if (event.type == TouchEvent.TOUCH_DOWN) {
			// A seat is armed only if the tap is inside its phase circle and its current phase is
			// complete.
			for (int i = 0; i < round.players.size(); i++) {
				player2 = round.players.get(i);
				if (OverlapTester.pointInCircle(player2.phaseArea, point))
					if (player2.phaseStack.get(player2.curPhase).isComplete)
						hitPressed[i] = true;
			}
		} else if (event.type == TouchEvent.TOUCH_UP) {
			// The first armed seat under the release wins and sets hitPhase. Flags of seats
			// checked before it are cleared, while seats after it keep theirs because of the early
			// return.
			for (int i = 0; i < round.players.size(); i++) {
				player2 = round.players.get(i);
				if (OverlapTester.pointInCircle(player2.phaseArea, point)
						&& hitPressed[i]) {
					hitPressed[i] = false;
					round.hand.hitPhase = player2.phaseStack.get(player2.curPhase);
					return true;
				} else
					hitPressed[i] = false;
			}
		}
		return false;
	}

	/**
	 * Uses the hitPressed flags from clickedHit and tests the touchpoint field, which callers set
	 * to the same point they pass in.
	 */
	public boolean clickedSkip(TouchEvent event, Vector2 point) {
		Player player2;
		if (event.type == TouchEvent.TOUCH_DOWN) {
			for (int i = 0; i < round.players.size(); i++) {
				// The current player cannot mark their own seat.
				if (OverlapTester.pointInRectangle(
						round.players.get(i).bounds, touchpoint)
						&& i != round.hand.curPlayer)
					hitPressed[i] = true;
			}
		} else if (event.type == TouchEvent.TOUCH_UP) {
			for (int i = 0; i < round.players.size(); i++) {
				player2 = round.players.get(i);
				if (OverlapTester.pointInRectangle(
						player2.bounds, touchpoint)
						&& hitPressed[i]) {
					// Tapping a seat that is already skipped returns false, so the player stays in
					// state 6 to pick another seat.
					if(player2.isSkipped){
						hitPressed[i] = false;
						return false;
					}
					hitPressed[i] = false;
					player2.isSkipped = true;
					return true;
				} else
					hitPressed[i] = false;
			}
		}
		return false;
	}
	public void insertCard(Vector2 point){
		// Has no effect unless a card is being dragged. A drop below y 9 puts the card back and
		// re-sorts the hand with Card.XComparator; anywhere else the card animates back to the end
		// of the hand.
		if (point.y < 9 && player.isMoving) {
			player.hand.add(player.curCard);
			Collections.sort(player.hand,  new Card.XComparator());
			Assets.playSound(Assets.snap);
		} else if (player.isMoving) {
			if (player.hand.size() == 0)
				mover.add(player.curCard.bounds.center, 40, 4);
			else
				mover.add(player.curCard.bounds.center,
					player.hand.get(player.hand.size() - 1).bounds.center);
			player.hand.add(player.curCard);
			Assets.playSound(Assets.flip);
		}
	}
	public boolean tradeWild(Vector2 point) {
		// The empty-hand check matters because the success path uses the hand's last card as the
		// animation target.
		if (!round.options.reuseWild
				|| player.phaseStack.get(player.curPhase).isComplete || player.hand.size() == 0)
			return false;
		List<Card> contCards = round.hand.hitPhase.contCards1;
		Card card;
		// Scans from the last slot down and stops at the first type -1 card under the point. If
		// the trade fails in contract1, the method returns false without trying contract2.
		for (int i = contCards.size() - 1; i >= 0; i--) {
			if (OverlapTester.pointInRectangle(contCards.get(i).bounds,
					point) && contCards.get(i).type == -1) {
				// The held card is put into the slot first so checkMeld judges the group with the
				// trade applied; on failure the swap is undone and the card goes back to curCard.
				card = contCards.set(i, player.curCard);
				if (round.hand.hitPhase.contract1.checkMeld(contCards, round.options.colorRuns)) {
					Assets.playSound(Assets.snap);
					mover.add(card.bounds.center,
							player.hand.get(player.hand.size() - 1).bounds.center);
					player.hand.add(card);
					Assets.playSound(Assets.flip);
					return true;
				} else {
					player.curCard = contCards.set(i, card);
					return false;
				}
			}
		}
		if(round.hand.hitPhase.contract2 != null) {
			contCards = round.hand.hitPhase.contCards2;
			for (int i = contCards.size() - 1; i >= 0; i--) {
				if (OverlapTester.pointInRectangle(contCards.get(i).bounds,
						point) && contCards.get(i).type == -1) {
					card = contCards.set(i, player.curCard);
					if (round.hand.hitPhase.contract2.checkMeld(contCards, round.options.colorRuns)) {
						Assets.playSound(Assets.snap);
						mover.add(card.bounds.center,
								player.hand.get(player.hand.size() - 1).bounds.center);
						player.hand.add(card);
						Assets.playSound(Assets.flip);
						return true;
					} else {
						player.curCard = contCards.set(i, card);
						return false;
					}
				}
			}
		}
		return false;
	}

	public boolean layDown(Vector2 point, Phase phase) {
		if(!player.isMoving || player.hand.size() == 0)
			return false;
		else if(!phase.contract1.checkMeld(phase.contCards1, round.options.colorRuns) && !phase.isComplete) {
			for(int i = 0; i < phase.markers1.size(); i++)
				if (OverlapTester.pointInRectangle(
						phase.markers1.get(i), point) && phase.contCards1.get(i) == null) {
					phase.contCards1.set(i, player.curCard);
					Assets.playSound(Assets.snap);
					return true;
				}
		} else {
			if (OverlapTester.pointInRectangle(phase.prefixBounds1, point)) {
				phase.prefix1.add(0, player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			} else if (OverlapTester.pointInRectangle(phase.suffixBounds1, point)) {
				phase.suffix1.add(player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			}
		}
		// Reaches contract2 only if nothing in contract1 took the card; phases without a second
		// contract stop here.
		if(phase.contract2 == null)
			return false;
		else if(!phase.contract2.checkMeld(phase.contCards2, round.options.colorRuns) && !phase.isComplete) {
			for(int i = 0; i < phase.markers2.size(); i++)
				if (OverlapTester.pointInRectangle(
						phase.markers2.get(i), point) && phase.contCards2.get(i) == null) {
					phase.contCards2.set(i, player.curCard);
					Assets.playSound(Assets.snap);
					return true;
				}
		} else {
			if (OverlapTester.pointInRectangle(phase.prefixBounds2, point)) {
				phase.prefix2.add(0, player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			} else if (OverlapTester.pointInRectangle(phase.suffixBounds2, point)) {
				phase.suffix2.add(player.curCard);
				Assets.playSound(Assets.snap);
				return true;
			}
		}
		return false;
	}

	public boolean discard(Vector2 point) {
		// In the tutorial a card with value 10 or type -2 can always be discarded, and a value 1
		// card only at step 14. A discard ends the turn with state 0.
		if (OverlapTester.pointInRectangle(
				round.hand.discard.bounds, point) && player.isMoving
				&& (player.curCard.value == 10 || player.curCard.type == -2
				|| place > 16  //Any card may be discarded from step 17 on
				|| (player.curCard.value == 1 && place == 14))) {
			round.hand.discard.add(player.curCard);
			player.changeState(0);
			Assets.playSound(Assets.snap);
			return true;
		} else
			return false;
	}

	public void pickUp(Vector2 point) {
		Phase phase = player.phaseStack.get(player.curPhase);
		// There is no break, so if markers overlap, the last matching slot gives the card. Each
		// slot taken is left null for layDown to fill again.
		for(int i = 0; i < phase.markers1.size(); i++)
			if (phase.contCards1.get(i) != null && OverlapTester
					.pointInRectangle(phase.markers1.get(i), point)) {
				player.curCard = phase.contCards1.get(i);
				player.isMoving = true;
				phase.contCards1.set(i, null);
				Assets.playSound(Assets.select);
			}
		// Phases with no second marker list have only one contract.
		if(phase.markers2 == null) return;
		for(int i = 0; i < phase.markers2.size(); i++)
			if (phase.contCards2.get(i) != null && OverlapTester
					.pointInRectangle(phase.markers2.get(i), point)) {
				player.curCard = phase.contCards2.get(i);
				player.isMoving = true;
				phase.contCards2.set(i, null);
				Assets.playSound(Assets.select);
			}
	}

	/**
	 * Each list is searched from its end so the card drawn on top wins. Lists are tried in the
	 * order prefix1, suffix1, prefix2, suffix2, and the first hit returns.
	 */
	public void pickUpHit(Vector2 point, Phase phase) {
		for (int i = phase.prefix1.size() - 1; i >= 0; i--)
			if (OverlapTester.pointInRectangle(
					phase.prefix1.get(i).bounds, point)) {
				player.curCard = phase.prefix1.get(i);
				player.isMoving = true;
				phase.prefix1.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
		for (int i = phase.suffix1.size() - 1; i >= 0; i--)
			if (OverlapTester.pointInRectangle(
					phase.suffix1.get(i).bounds, point)) {
				player.curCard = phase.suffix1.get(i);
				player.isMoving = true;
				phase.suffix1.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
		if(phase.contract2 == null) return;
		for (int i = phase.prefix2.size() - 1; i >= 0; i--)
			if (OverlapTester.pointInRectangle(
					phase.prefix2.get(i).bounds, point)) {
				player.curCard = phase.prefix2.get(i);
				player.isMoving = true;
				phase.prefix2.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
		for (int i = phase.suffix2.size() - 1; i >= 0; i--)
			if (OverlapTester.pointInRectangle(
					phase.suffix2.get(i).bounds, point)) {
				player.curCard = phase.suffix2.get(i);
				player.isMoving = true;
				phase.suffix2.remove(i);
				Assets.playSound(Assets.select);
				return;
			}
	}
	
	public void selectCard(TouchEvent event, Vector2 point){
		if (event.type != TouchEvent.TOUCH_UP) {
			// A highlighted card is lifted out of the hand only once the touch moves above y 6.75.
			// While dragged, its center sits 4.2 units above the touch point.
			if (player.curCard != null && point.y > 6.75f) {
				player.isMoving = true;
				player.hand.remove(player.curCard);
			}
			if (player.isMoving)
				player.curCard.setPosition(point.x, point.y + 4.2f);
			else
				scanCards(point);
		}
	}
	public void scanCards(Vector2 point){
		Card card;
		// Searches from the end of the hand so the topmost of overlapping cards is chosen; the
		// select sound plays only when the highlight changes.
		int index = player.hand.size() - 1;
		for (int j = index; j >= 0; j--) {
			card = player.hand.get(j);
			if (OverlapTester.pointInRectangle(card.bounds, point)) {
				if(player.curCard != card)
					Assets.playSound(Assets.select);
				player.curCard = card;
				return;
			}
		}
	}
	/**
	 * The only place the tutorial step advances; resetting placeTime restarts the timer for the
	 * new step.
	 */
	public void setPlace(){
		place++;
		placeTime = 0;
	}

	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		// Draw order: background, additive glows, table, then either hand-over text or buttons,
		// then the tutorial or pause overlay.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blueBg);
		batcher.drawSprite(40, 24, 80, 48,
				Assets.bgRegion);
		batcher.endBatch();
		if (!player.isAI) {
			// Glows use additive blending; standard alpha blending is restored for everything
			// drawn after.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			drawGlows();
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		batcher.beginBatch(Assets.buttonAtlas);
		renderer.renderTable();
		if (round.hand.state == Hand.HAND_OVER) {
			Assets.font.drawText(batcher, "HAND OVER", 40,
					31.5f, 3, 3);
			Assets.font.drawText(batcher, "TAP TO CONTINUE", 40,
					13.5f, 3, 3);
		} else if (!player.isAI) {
			drawButtons();
		}
		// The batch is ended before the pause screen draws. The tutorial overlay is drawn inside
		// the same batch instead.
		if(state == 1) {
			batcher.endBatch();
			pauseScreen.present(deltaTime);
		} else {
			tutRenderer.render();
			batcher.endBatch();
		}
	}
	
	public void drawGlows(){
		if (player.state == 2) {
			batcher.beginBatch(Assets.glowAtlas);
			// Uses the alpha from Colors.Flashing, which update advances through Colors.update, so
			// the highlight pulses.
			batcher.drawSprite(round.hand.deck.getX(), round.hand.deck.getY(),
					round.hand.deck.width * 1.6f, round.hand.deck.height * 1.4f,
					Assets.glow,
					new float[] { 1, 1, 1, Colors.Flashing[3] });
			if(round.hand.discard.getTopCard().type != -2) batcher.drawSprite(
					round.hand.discard.getX(), round.hand.discard.getY(),
					round.hand.discard.width * 1.6f,
					round.hand.discard.height * 1.4f, Assets.glow,
					new float[] { 1, 1, 1, Colors.Flashing[3] });
			batcher.endBatch();
		} else if (player.state == 4
				&& player.phaseStack.get(player.curPhase).isReady
				|| (player.state == 5 && round.hand.hitPhase.isReady && (!round.hand.hitPhase.prefix1.isEmpty() ||
				!round.hand.hitPhase.suffix1.isEmpty() || (round.hand.hitPhase.contract2 != null &&
				(!round.hand.hitPhase.prefix2.isEmpty() || !round.hand.hitPhase.suffix2.isEmpty()))))) {
			batcher.beginBatch(Assets.glowAtlas);
			// Drawn rotated 90 degrees, so width and height are swapped to cover the button.
			batcher.drawSprite(okBounds.center.x, okBounds.center.y,
					okBounds.height * 1.1f, okBounds.width * 1.22f, 90,
					Assets.glow,
					new float[] { 1, 1, 1, Colors.Flashing[3] });
			batcher.endBatch();
		} else if (player.state == 6) {
			batcher.beginBatch(Assets.glowAtlas);
			Player player2;
			for (int i = 0; i < round.players.size(); i++) {
				player2 = round.players.get(i);
				// In state 6 every seat that can still be chosen glows, matching what clickedSkip
				// accepts.
				if(i == round.hand.curPlayer || player2.isSkipped) continue;
				batcher.drawSprite(player2.getX(), player2.getY(),
						11.8f, 11.8f, Assets.glowCircle,
						new float[] { 1, 1, 1, Colors.Flashing[3] });
			}
			batcher.endBatch();
		}
	}
	public void drawButtons(){
		if (player.state == 4 || player.state == 5) {
			if (backPressed)
				backRegion = Assets.bluePushed;
			else
				backRegion = Assets.blueButton;
			// Buttons are drawn 1 unit narrower and 2 units shorter than their touch bounds, so
			// the touch area is a little larger than the drawn button.
			batcher.drawSprite(backBounds.center.x, backBounds.center.y,
					backBounds.width - 1, backBounds.height - 2, backRegion);
			Assets.font.drawText(batcher, "BACK", backBounds.center.x,
					backBounds.center.y, backBounds.height * 0.34f,
					3);
			if (clearPressed)
				clearRegion = Assets.bluePushed;
			else
				clearRegion = Assets.blueButton;
			batcher.drawSprite(clearBounds.center.x, clearBounds.center.y,
					clearBounds.width - 1, clearBounds.height - 2, clearRegion);
			Assets.font.drawText(batcher, "CLEAR", clearBounds.center.x,
					clearBounds.center.y, clearBounds.height * 0.34f,
					3);
			// Submit is drawn only when clickedOk could accept it; for hits this also needs at
			// least one prefix or suffix card.
			if ((player.state == 4 && player.phaseStack
					.get(player.curPhase).isReady)
					|| (player.state == 5 && round.hand.hitPhase.isReady
							&& (!round.hand.hitPhase.prefix1.isEmpty()
							|| !round.hand.hitPhase.suffix1.isEmpty() || (round.hand.hitPhase.contract2 != null &&
							(!round.hand.hitPhase.prefix2.isEmpty() || !round.hand.hitPhase.suffix2.isEmpty()))))) {
				if (okPressed)
					okRegion = Assets.greenPushed;
				else
					okRegion = Assets.greenButton;
				batcher.drawSprite(okBounds.center.x, okBounds.center.y,
						okBounds.width - 1, okBounds.height - 2, okRegion);
				Assets.font.drawText(batcher, "SUBMIT", okBounds.center.x,
						okBounds.center.y, okBounds.height * 0.34f,
						3);
			}
		} else if (player.state == 3) {
			if (phasePressed)
				phaseRegion = Assets.bluePushed;
			else
				phaseRegion = Assets.blueButton;
			batcher.drawSprite(phaseBounds.center.x, phaseBounds.center.y,
					phaseBounds.width - 1, phaseBounds.height - 2, phaseRegion);
			// In state 3 the button shows the name of the current phase; it occupies nearly the
			// same rectangle as Submit in states 4 and 5.
			Assets.font.drawText(batcher, player.phaseStack.get(player.curPhase).name, 
					phaseBounds.center.x, phaseBounds.center.y, 2.5f,
					3);
		} 
		// The pause button is hidden only in the ready state, where any tap starts the turn.
		if (player.state != 1) {
			batcher.drawSprite(pause.getX(), pause.getY(),
					pause.getWidth(), pause.getHeight(), pause.region);
			Assets.font.drawText(batcher, "=", pause.getX() + pause.getWidth() / 16,
					pause.getY(), pause.getHeight() * 0.9f,
					90, 3);
		}
	}
	public void pause() {
		state = 1;
	}

	public void resume() {
		GL10 gl = graphics.getGL();
		// Rebuilds the GL setup for an 80 by 48 orthographic view with standard alpha blending,
		// matching the camera used for touch conversion.
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void dispose() {
		
	}

	public boolean back() {
		// Back first resets pause sub-states 1 and 5 to 0. Otherwise it pauses a running game,
		// which also ends step 0. The method always returns true.
		if(((TutPauseScreen)pauseScreen).state == 1
		|| ((TutPauseScreen)pauseScreen).state == 5){
			((TutPauseScreen)pauseScreen).state = 0;
		} else if(state == 0) {
			pause();
			if(place == 0) setPlace();
		}else //virtual button pressed to resume
			state = 0;
		return true;
	}
}
