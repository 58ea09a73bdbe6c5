/*
 * Draws the game table for the current hand of a Round each frame. renderTable re-reads the hand
 * from round, then picks a draw routine from the hand state and the current player's state. Each
 * routine combines shared pieces: the deck and discard piles, the player HUD, the visible hand,
 * contract cards and hit piles. Every draw method reads the hand field set in renderTable, so
 * renderTable must run first.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class TableRenderer {
    TextureRegion completed;
	CardRenderer cRenderer;
	SpriteBatcher batcher;
	Round round;
	Hand hand;
	/**
	 * Holds the tint for the item being drawn; r, g, b and a below are index constants into it.
	 */
	float[] color;
	int r = 0, g = 1, b = 2, a = 3;
	
	public TableRenderer (SpriteBatcher batcher, Round round) {
		this.batcher = batcher;
		cRenderer = new CardRenderer(batcher);
		this.round = round;
	}
	
	public void setRound (Round round) {this.round = round;}
	
	public void renderTable () {
		// The hand is read again on every call, so a replaced Round or round.hand shows up on the
		// next frame.
		hand = round.hand;
		
		// A finished hand is checked before the player state, so it overrides whatever state the
		// current player was left in.
		if (hand.state == Hand.HAND_OVER) {
			drawOver();
			return;
		}
		
		// Dispatch on the current player's state
		switch (hand.players.get(hand.curPlayer).state) {
		
			case 0: {
				drawDecks();
				drawHud();
				break;
			}
			
			case 1: {
				drawReady();
				break;
			}
			
			case 2: {
				drawDrawing();
				break;
			}
			
			case 3:
			case 7: {
				drawPlaying();
				break;
			}
			
			case 4: {
				drawMelding();
				break;
			}
		
			case 5: 
			case 8: {
				drawHitting();
				break;
			}
			
			case 6: {
				drawSkipping();
				break;
			}
			
			// Any other player state draws nothing this frame, not even the decks or HUD.
			default:
				break;
		}
	}
	
	public void drawOver () {
		drawDecks();
		drawHud();
		drawHand();
	}
	
	public void drawReady () {
		drawDecks();
		drawHud();
		// The prompt waits 0.4 seconds into the state and is shown only to a human player; the
		// hand appears only in stationary mode.
		if (hand.players.get(hand.curPlayer).stateTime > 0.4f 
			&& hand.players.get(hand.curPlayer).isAI == false) {
			Assets.font.drawText(batcher, hand.players.get(hand.curPlayer).name, 40, 31.5f, 3, 3);
			Assets.font.drawText(batcher, "TAP TO START", 40, 13.5f, 3, 3);
		}
		if (round.stationary) drawHand();
	}
	
	public void drawDrawing () {
		drawDecks();
		drawHud();
		if (hand.players.get(hand.curPlayer).isAI == false) Assets.font.drawText(batcher, "DRAW", 40, 31.5f, 2.7f, 3);
		drawHand();
	}
	
	public void drawPlaying () {
		drawDecks();
		drawHud();
		drawHand();
	}
	
	public void drawMelding () {
		// Markers and the phase layout appear 0.2 seconds into the state; the decks are not drawn
		// while melding.
		if (hand.players.get(hand.curPlayer).stateTime > 0.2f) {
			drawMarkers(hand.players.get(hand.curPlayer));
			drawPhase(hand.players.get(hand.curPlayer));
		}
		drawHud();
		drawHand();
	}
	
	public void drawHitting () {
		if (hand.players.get(hand.curPlayer).stateTime > 0.2f) drawPhase(hand.hitPhase);
		drawHud();
		drawHand();
	}
	
	public void drawSkipping() {
		drawDecks();
		drawHud();
		if (hand.players.get(hand.curPlayer).isAI == false) {
			Assets.font.drawText(batcher, "CHOOSE A PLAYER", 40, 31.5f, 3, 3);
			Assets.font.drawText(batcher, "TO SKIP", 40, 13.5f, 3, 3);
		}
		drawHand();
	}
	
	public void drawDecks() {
		batcher.drawSprite(hand.deck.getX(), hand.deck.getY(), Card.width, Card.height, Assets.outline);
		Assets.font.drawText(batcher, "DECK", hand.deck.getX() + 0.2f, hand.deck.getY(), 2.4f, 60, 3);
		cRenderer.drawPile(hand.deck, hand.deck.getX(), hand.deck.getY(), Card.width, true);
		batcher.drawSprite(hand.discard.getX(), hand.discard.getY(), Card.width, Card.height, Assets.outline);
		Assets.font.drawText(batcher, "DISCARD", hand.discard.getX() + 0.2f, hand.discard.getY(), 2.1f, 60, 3);
		cRenderer.drawPile(hand.discard, hand.discard.getX(), hand.discard.getY(), Card.width);
	}
	
		// Lets draw the cards
		public void drawHand() {
			Player player;
			// In stationary mode the main player's cards are shown whoever's turn it is; otherwise
			// the current player's cards are shown.
			if (round.stationary) player = hand.players.get(round.mainPlayer);
			else player = hand.players.get(hand.curPlayer);
			
			if (player == null) return;
			
			// AI hands use the same flag as the other players' face-down hands, and the method
			// returns before any held card is drawn.
			if (player.isAI) {
				cRenderer.drawHand(player.hand, Card.width*1.1f , true);
				return;
			}
			
			cRenderer.drawHand(player.hand, Card.width*1.1f);
			// The card being dragged is drawn at 1.12 card widths, slightly larger than the 1.1
			// used for the hand.
			if (player.isMoving && player.curCard != null) cRenderer.drawCard(player.curCard, Card.width*(1f + .12f));
		}

	public void drawPhase(Phase phase) {
		List<Card> cards = phase.contCards1;
		cRenderer.drawHand(cards, 6.85f);
		Assets.font.drawText(batcher, phase.contract1.description, 40f, 45, 2.7f, 3);
		if (round.options.colorRuns && phase.contract1.type == 1) Assets.font.drawText(batcher, "(SAME COLOR)", 40, 43f, 1.4f, 3);
		
		// An indexOf of -1 means no null slot is left, so the check or cross appears only once
		// every slot is filled. Its x grows with the description length: 10 characters give 10 +
		// 3.2 + 40 = 53.2.
		if (cards.indexOf(null) == -1) {
			float x = phase.contract1.description.length() + 3.2f + 40f;
			drawCompleted(phase.contComp1, x, 45f);
		}
		// Each plus sign is pulled a third of a card width inward from its bound's centre and gets
		// a fresh copy of the flashing colour.
		if (phase.contComp1) {
			color = Colors.Flashing;
			batcher.drawSprite(phase.prefixBounds1.center.x + Card.width/3f, phase.prefixBounds1.center.y, 3f, 3f, Assets.plus, new float[]{color[r], color[g], color[b], color[a]});
			batcher.drawSprite(phase.suffixBounds1.center.x - Card.width/3f, phase.suffixBounds1.center.y, 3f, 3f, Assets.plus, new float[]{color[r], color[g], color[b], color[a]});
		}
		// The second contract repeats the same layout lower down, at y 28 instead of 45.
		if (phase.contract2 != null) {
			cards = phase.contCards2;
			cRenderer.drawHand(cards, 6.85f);
			Assets.font.drawText(batcher, phase.contract2.description, 40f, 28f, 2.7f, 3);
			if (round.options.colorRuns && phase.contract2.type == 1) Assets.font.drawText(batcher, "(SAME COLOR)", 40, 26f, 1.4f, 3);
			
			if (cards.indexOf(null) == -1) {
				float x = phase.contract2.description.length() + 3.2f + 40f;
				drawCompleted(phase.contComp2, x, 28f);
			}
			if (phase.contComp2) {
				color = Colors.Flashing;
				batcher.drawSprite(phase.prefixBounds2.center.x + Card.width/3f, phase.prefixBounds2.center.y, 3f, 3f, Assets.plus, new float[]{color[r], color[g], color[b], color[a]});
				batcher.drawSprite(phase.suffixBounds2.center.x - Card.width/3f, phase.suffixBounds2.center.y, 3f, 3f, Assets.plus, new float[]{color[r], color[g], color[b], color[a]});
			}
		}
		
		drawHits (phase);
	}
		
	public void drawPhase (Player player) {
		Phase phase = player.phaseStack.get(player.curPhase);
		drawPhase(phase);
	}
		
	public void drawMarkers (Player player) {
		// Outlines are drawn only for an unfinished phase; a null markers2 means only the first
		// set is drawn.
		if (player.phaseStack.get(player.curPhase).isComplete) return;
		
		List<Rectangle> markers1 = player.phaseStack.get(player.curPhase).markers1;
		Rectangle marker;
		for (int i = 0; i < markers1.size(); i++) {
			marker = markers1.get(i);
			batcher.drawSprite(marker.center.x, marker.center.y, marker.width, marker.height, Assets.outline);
		}
		List<Rectangle> markers2 = player.phaseStack.get(player.curPhase).markers2;
		if (markers2 == null) return;
		for (int i = 0; i < markers2.size(); i++) {
			marker = markers2.get(i);
			batcher.drawSprite(marker.center.x, marker.center.y, marker.width, marker.height, Assets.outline);
		}
	}
	
	public void drawCompleted (boolean complete, float x, float y) {
			
			if (complete) completed = Assets.check;
			else completed = Assets.ex;
		
		batcher.drawSprite(x, y, 3f, 3f, completed);
	}
	
	public void drawHits (Phase phase) {
		// The prefix and suffix piles use the same 6.85 width as the contract cards.
		cRenderer.drawHand(phase.prefix1, 6.85f);
		cRenderer.drawHand(phase.suffix1, 6.85f);
		if (phase.contract2 != null) {
			cRenderer.drawHand(phase.prefix2, 6.85f);
			cRenderer.drawHand(phase.suffix2, 6.85f);
		}
	}
	
	public void drawHud() {
		
		Player player;
		for (int i = 0; i < hand.players.size(); i++) {
			player = hand.players.get(i);
			if (player.isResigned) continue;
			
			// The colour follows the player's fixed number 1 to 4, not their position i in the
			// list.
			switch (player.staticNumber) {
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

			// Only the current player's badge spins, only online and while the hand is in play, at
			// angle stateTime times rot. The larger white stroke drawn first shows as a border.
			if (i == hand.curPlayer && round.isOnline && hand.state == Hand.IN_PLAY) {
				batcher.drawSprite(player.getX(), player.getY(), 8.34f, 8.15f, round.stateTime * round.rot, Assets.designStroke, new float[]{1, 1, 1, 1});
				batcher.drawSprite(player.getX(), player.getY(), 8f, 7.8f, round.stateTime * round.rot, Assets.design, new float[]{color[r], color[g], color[b], color[a]});
			} else {
				batcher.drawSprite(player.getX(), player.getY(), 8.34f, 8.15f, Assets.designStroke, new float[]{1, 1, 1, 1});
				batcher.drawSprite(player.getX(), player.getY(), 8f, 7.8f, Assets.design, new float[]{color[r], color[g], color[b], color[a]});
			}
			
			String drawName = Font.ellipsizeText(player.name, 13);
			// A skipped player's name is dimmed to 0.7 alpha and overlaid with SKIPPED. The
			// overlay is drawn first in translucent black, offset by 0.3 as a shadow, then in
			// white.
			if (player.isSkipped) {
				Assets.font.drawText(batcher, drawName, player.getX(), player.getY(), Assets.font.fitHeight(drawName, 13, 2.2f), 1, 1, 1, .7f, 3);
				Assets.font.drawText(batcher, "SKIPPED", player.getX() - .3f, player.getY() - .3f, 2.4f, 10, 0, 0, 0, .5f, 3);
				Assets.font.drawText(batcher, "SKIPPED", player.getX(), player.getY(), 2.4f, 10, 1, 1, 1, 1, 3);
			}
			else Assets.font.drawText(batcher, drawName, player.getX(), player.getY(), Assets.font.fitHeight(drawName, 13, 2.2f), 3);
			
			// Other players' hands face down
			if ((i != hand.curPlayer && !round.stationary) || (i != round.mainPlayer && round.stationary)) {
				// Hidden hands belong to everyone but mainPlayer in stationary mode, and to
				// everyone but the current player otherwise. This matches whose hand drawHand
				// shows face up.
				List<Card> cards = player.hand;
				cRenderer.drawHand(cards, 3.92f, true);
			}
			// A finished phase is shown at a small 4.9 width except in states 4, 5 and 8. In those
			// states drawMelding and drawHitting already draw the phase at full size.
			if (player.phaseStack.get(player.curPhase).isComplete && hand.players.get(hand.curPlayer).state != 4 && hand.players.get(hand.curPlayer).state != 5 && hand.players.get(hand.curPlayer).state != 8) {
				ArrayList<Card> cards1 = player.phaseStack.get(player.curPhase).contCards1;
				if (player.phaseStack.get(player.curPhase).contract2 != null) {
					cRenderer.drawHand(cards1, 4.9f);
					ArrayList<Card> cards2 = player.phaseStack.get(player.curPhase).contCards2;
				
					cRenderer.drawHand(cards2, 4.9f);
				} else {
					cRenderer.drawHand(cards1, 4.9f);
				}
			}
		}
		
		
	}
}
