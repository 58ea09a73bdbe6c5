/*
 * Drives the offline rule classes directly, with no screen. Each test builds a Round from
 * StandardOptions or PlusOptions, sets hands, stages and points by hand, then calls one rule step
 * such as calcPoints, checkWin, advanceDealer or a Hand update, and checks the fields that step
 * leaves. The static helpers build cards, replace a hand, mark a last stage done, put a hand into
 * play with a chosen player to move, and run the update loop for a span of simulated time. Tests
 * where the CPU acts wrap a seat in an AIPlayer, call startHand and a state change, then let
 * play() step the round until the hand ends. The last test saves a built round through GameState
 * and compares the loaded copy field by field.
 */
package com.bridetia.phaseout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bridetia.badlogic.math.ObjMover;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules an offline game rests on: scoring, the end, skips, the CPU's moves, saving. */
public class OfflineRulesTest {

	/**
	 * Runs before every test: a GameState made only for this call sets the fast speed, and the
	 * static sound flag is cleared; the save test clears it again after making its own GameState.
	 */
	@Before
	public void quietAndFast() {
		new GameState().setSpeed(GameState.SPEED_FAST);
		GameState.soundEnabled = false;
	}

	/**
	 * Short builders for the card lists below: c takes a value and a colour, while w and s make a
	 * wild and a skip by type.
	 */
	static Card c(int value, int color) { return new Card(value, color); }
	static Card w() { return new Card(Card.TYPE_WILD); }
	static Card s() { return new Card(Card.TYPE_SKIP); }

	/**
	 * Replaces the player's whole hand: clearing first drops whatever the hand held before, so
	 * afterwards it holds exactly the cards given, in that order.
	 */
	static void give(Player p, Card... cards) {
		p.hand.clear();
		p.hand.addAll(Arrays.asList(cards));
	}

	/**
	 * Moves the player onto the last entry of its phaseStack, marks that stage complete and sets
	 * the score; with ten stages curPhase becomes 9.
	 */
	static void finishLastStage(Player p, int points) {
		p.curPhase = p.phaseStack.size() - 1;
		p.phaseStack.get(p.curPhase).isComplete = true;
		p.points = points;
	}

	/** A hand in play with player cur to move; the others wait. */
	static Hand inPlay(Round round, int cur) {
		Hand hand = round.hand;
		// play() updates this mover on every tick, so the hand gets a new one here.
		hand.mover = new ObjMover();
		hand.dealt = true;
		hand.state = Hand.IN_PLAY;
		hand.turn = 1;
		hand.curPlayer = cur;
		hand.flipDiscard();
		return hand;
	}

	/**
	 * Steps the round in fixed 0.05 second ticks, twenty per simulated second, and the hand's
	 * mover by the same amount; with seconds 60 that is at most 1200 ticks. It stops early once
	 * the hand leaves IN_PLAY, so a test can give a generous limit and then check HAND_OVER.
	 */
	static void play(Round round, int seconds) {
		for (int i = 0; i < seconds * 20 && round.hand.state == Hand.IN_PLAY; i++) {
			round.update(.05f);
			round.hand.mover.update(.05f);
		}
	}

	@Test
	public void classicChargesCardsLeftOnceSomeoneIsOutSpecialPaysWhoWentOut() {
		// Classic scoring charges a player for the cards left only once someone has emptied their
		// hand.
		Round classic = new Round(new StandardOptions(3));
		give(classic.players.get(0), c(3, 1));
		give(classic.players.get(1), w(), s(), c(12, 2), c(9, 3));
		give(classic.players.get(2), c(10, 4));
		classic.calcPoints();
		assertEquals(0, classic.players.get(1).addPoints); // nobody is out yet
		// Player 0 goes out; now calcPoints charges the others and finalizePoints moves the charge
		// into points. The sum for player 1 is written in the order of its cards (wild, skip, 12,
		// 9), and player 2 pays 10 for its single 10.
		classic.players.get(0).hand.clear();
		classic.calcPoints();
		classic.finalizePoints();
		assertEquals(0, classic.players.get(0).points);
		assertEquals(25 + 15 + 10 + 5, classic.players.get(1).points);
		assertEquals(10, classic.players.get(2).points);

		// PlusOptions scores the other way: after calcPoints player 0 holds one added point, and
		// player 1, still holding a wild and a 12, none.
		Round special = new Round(new PlusOptions(2));
		give(special.players.get(1), w(), c(12, 2));
		special.calcPoints();
		assertEquals(1, special.players.get(0).addPoints);
		assertEquals(0, special.players.get(1).addPoints);
	}

	@Test
	public void theGameEndsWithALastStageAndTheBestFinisherWinsOrTies() {
		// Player 0 has the lowest score but finishes nothing, player 1 only sits on index 9 and
		// player 2 has only stage 0 done, so checkWin leaves the round in play.
		Round round = new Round(new StandardOptions(3));
		round.players.get(0).points = 10;
		round.players.get(1).curPhase = 9;
		round.players.get(2).phaseStack.get(0).isComplete = true;
		round.checkWin();
		assertEquals(Round.ROUND_PLAY, round.state); // only a completed last stage ends it
		// With players 1 and 2 through their last stage, checkWin ends the round and getWinner
		// takes the lower score of the two finishers, 50 over 80, ignoring player 0's 10.
		finishLastStage(round.players.get(1), 80);
		finishLastStage(round.players.get(2), 50);
		round.checkWin();
		round.getWinner();
		assertEquals(Round.ROUND_OVER, round.state);
		assertSame(round.players.get(2), round.winner); // lowest among finishers, not player 0

		// Two finishers on the same 80 points leave no single winner, and getWinner sets
		// TIE_BREAKER instead.
		round.players.get(2).points = 80;
		round.getWinner();
		assertEquals(Round.TIE_BREAKER, round.state);

		// Under PlusOptions the higher score wins: 5 beats 3.
		Round special = new Round(new PlusOptions(2));
		finishLastStage(special.players.get(0), 3);
		finishLastStage(special.players.get(1), 5);
		special.checkWin();
		special.getWinner();
		assertSame(special.players.get(1), special.winner);
	}

	@Test
	public void aNewHandMovesOnFinishedStagesTheDealerAndWhoStarts() {
		Round round = new Round(new StandardOptions(3));
		assertEquals(0, round.hand.curPlayer); // the seat after the dealer
		// Player 0 completed its stage and player 1 did not; player 1 also carries a skip and a
		// card into the reset.
		round.players.get(0).phaseStack.get(0).isComplete = true;
		round.players.get(1).isSkipped = true;
		give(round.players.get(1), c(4, 1));
		// Reset steps in the order of a new hand: clear players, move the dealer, move finished
		// players to their next stage, then build the Hand. The asserts show the new Hand starting
		// at the seat after the dealer.
		round.clearPlayers();
		round.advanceDealer();
		round.advancePhases();
		round.hand = new Hand(round);
		assertEquals(1, round.players.get(0).curPhase);
		assertEquals(0, round.players.get(1).curPhase);
		assertFalse(round.players.get(1).isSkipped);
		// The dealer moved from seat 2 to seat 0, so seat 1 starts the new hand.
		assertEquals(0, round.dealer);
		assertEquals(1, round.hand.curPlayer);
		// Advancing wraps over the three seats: 0 → 1 → 2, then back to 0.
		round.advanceDealer();
		round.advanceDealer();
		assertEquals(2, round.dealer);
		round.advanceDealer();
		assertEquals(0, round.dealer);
	}

	@Test
	public void aSkipCostsTheNextPlayerOneTurnAndAFullTurnAsksForASave() {
		Round round = new Round(new StandardOptions(3));
		// Player 2 is to move and is already DONE, and player 0 is skipped, so a single update
		// passes the turn over player 0 to player 1.
		Hand hand = inPlay(round, 2);
		round.players.get(0).isSkipped = true;
		round.players.get(2).changeState(Player.DONE);
		round.update(.05f);
		assertEquals(1, hand.curPlayer);
		assertEquals(Player.READY, round.players.get(1).state);
		assertFalse(round.players.get(0).isSkipped);
		// Passing the turn clears the skip it used up, counts turn 2 and raises the save flag.
		assertEquals(2, hand.turn);
		assertTrue(hand.save);

		// skipNextPlayer marks the first seat after the current player 1 that is not yet skipped:
		// seat 2, then seat 0. With both taken, the third call leaves player 1 unmarked.
		hand.skipNextPlayer();
		assertTrue(round.players.get(2).isSkipped);
		hand.skipNextPlayer();
		assertTrue(round.players.get(0).isSkipped);
		hand.skipNextPlayer(); // everyone else is skipped already
		assertFalse(round.players.get(1).isSkipped);
	}

	@Test
	public void theCpuLaysItsStageAndGoesOut() {
		Round round = new Round(new StandardOptions(2));
		// The AIPlayer is built from seat 1's player and replaces it in the list, so the round
		// drives the CPU in that seat.
		AIPlayer cpu = new AIPlayer(round.players.get(1), round.options);
		round.players.set(1, cpu);
		Hand hand = inPlay(round, 1);
		// Two 7s, a wild and three 9s, which the CPU must lay down as stage 0 before going out.
		give(cpu, c(7, 1), c(7, 2), w(), c(9, 1), c(9, 3), c(9, 4));
		cpu.startHand(hand);
		cpu.changeState(Player.READY);
		// Card total to conserve: once the hand is over and the CPU's hand is empty, deck, discard
		// and both laid melds must add up to the same number, so no draw or discard lost or
		// doubled a card.
		int cards = hand.deck.getSize() + hand.discard.getSize() + 6;
		play(round, 60);
		assertEquals(Hand.HAND_OVER, hand.state);
		assertTrue(cpu.hand.isEmpty());
		Phase stage = cpu.phaseStack.get(0);
		assertTrue(stage.isComplete);
		// Each laid meld must satisfy its own contract.
		assertTrue(stage.contract1.checkMeld(stage.contCards1) && stage.contract2.checkMeld(stage.contCards2));
		assertEquals(cards, hand.deck.getSize() + hand.discard.getSize() + stage.contCards1.size()
				+ stage.contCards2.size());
	}

	@Test
	public void theCpuLaysOffALoneWildBesideARunOfAllTwelveValues() {
		// On the first pass the run sits in contract slot 1 and on the second in slot 2, so the
		// lay-off search is checked in both positions.
		for (int runAt = 1; runAt <= 2; runAt++) {
			Round round = new Round(new StandardOptions(2));
			AIPlayer cpu = new AIPlayer(round.players.get(1), round.options);
			round.players.set(1, cpu);
			Hand hand = inPlay(round, 1);
			Phase laid = new Phase();
			// addContract takes the slot number; the set goes in the slot the run leaves free (3 -
			// runAt).
			laid.addContract(new Run(12), runAt);
			laid.addContract(new Set(3), 3 - runAt);
			List<Card> run = runAt == 1 ? laid.contCards1 : laid.contCards2;
			List<Card> set = runAt == 1 ? laid.contCards2 : laid.contCards1;
			// Values 1 to 12 with colours cycling 1, 2, 3, 4, 1, ...: the run already spans every
			// value, so a wild has no end to extend and must go on the set of 4s.
			for (int i = 0; i < 12; i++)
				run.set(i, c(i + 1, 1 + i % 4));
			for (int i = 0; i < 3; i++)
				set.set(i, c(4, 1 + i));
			laid.consolidate();
			cpu.phaseStack.set(cpu.curPhase, laid);
			// The CPU holds only the wild and a 10, so laying off the wild and discarding the 10
			// empties its hand.
			give(cpu, w(), c(10, 2));
			cpu.startHand(hand);
			// Starts in PLAYING rather than READY, with its stage already laid.
			cpu.changeState(Player.PLAYING);
			play(round, 60);
			assertEquals(Hand.HAND_OVER, hand.state); // the wild goes on the set, the 10 is discarded
			assertTrue(cpu.hand.isEmpty());
		}
	}

	@Test
	public void anEasyCpuLaysAHeldStageOnlyWhileItStillHoldsItsCards() {
		Round round = new Round(new StandardOptions(2));
		AIPlayer cpu = new AIPlayer(round.players.get(1), round.options);
		cpu.isEasy = true;
		round.players.set(1, cpu);
		Hand hand = inPlay(round, 1);
		// Three 7s, three 9s and four loose cards: a complete stage the easy CPU holds back.
		give(cpu, c(7, 1), c(7, 2), c(7, 3), c(9, 1), c(9, 3), c(9, 4), c(2, 1), c(5, 2), c(11, 3), c(12, 4));
		cpu.startHand(hand);
		assertFalse(cpu.checkMelding()); // held until the third turn
		hand.turn = 3;
		// Removing the first card the CPU had reserved for its first meld breaks the held stage,
		// so checkMelding declines and the CPU's turn state becomes DONE.
		cpu.hand.remove(cpu.cont1Cards.get(0)); // traded away meanwhile
		assertFalse(cpu.checkMelding());
		assertEquals(Player.DONE, cpu.state);
	}

	@Test
	public void aSavedGameLoadsBackAsItWas() {
		Round round = new Round(new StandardOptions(3));
		AIPlayer cpu = new AIPlayer(round.players.get(1), round.options);
		cpu.isEasy = true;
		round.players.set(1, cpu);
		Hand hand = inPlay(round, 0);
		hand.turn = 4;
		Player me = round.players.get(0), other = round.players.get(2);
		// Each seat gets values of its own, so a swapped or dropped field shows in the comparisons
		// below.
		me.name = "ANN";
		me.points = 35;
		give(me, c(3, 1), w(), s());
		Phase laying = me.phaseStack.get(0);
		laying.contCards1.set(0, c(5, 2)); // cards in the slots of a stage not yet submitted
		// hitPhase and MELDING mark a lay-down in progress; after loading, the player is back in
		// PLAYING with the slotted 5 returned at the end of the hand.
		hand.hitPhase = laying;
		me.changeState(Player.MELDING);
		cpu.curPhase = 1;
		Phase laid = cpu.phaseStack.get(1); // a set of three and a run of four, with a hit
		for (int i = 0; i < 3; i++)
			laid.contCards1.set(i, c(8, 1 + i));
		for (int i = 0; i < 4; i++)
			laid.contCards2.set(i, c(3 + i, 1 + i));
		// The 7 is a hit on the run of 3 to 6, stored in its suffix.
		laid.suffix2.add(c(7, 1));
		laid.consolidate();
		give(cpu, c(12, 2));
		other.isSkipped = true;
		other.points = 15;

		GameState state = new GameState();
		GameState.soundEnabled = false;
		state.saveGame(round);
		Round loaded = state.loadGame();

		assertEquals(3, loaded.players.size());
		Player me2 = loaded.players.get(0), other2 = loaded.players.get(2);
		AIPlayer cpu2 = (AIPlayer) loaded.players.get(1);
		assertEquals("ANN", me2.name);
		assertEquals(35, me2.points);
		assertEquals(Player.PLAYING, me2.state);
		// Cards are compared as strings of type, value and colour in order, so the slotted 5 must
		// come back after the three held cards.
		assertEquals(cards(c(3, 1), w(), s(), c(5, 2)), cards(me2.hand.toArray(new Card[0])));
		assertTrue(cpu2.isEasy);
		assertEquals(1, cpu2.curPhase);
		assertTrue(cpu2.phaseStack.get(1).isComplete);
		assertEquals(cards(laid.contCards1.toArray(new Card[0])), cards(cpu2.phaseStack.get(1).contCards1.toArray(new Card[0])));
		assertEquals(cards(laid.contCards2.toArray(new Card[0])), cards(cpu2.phaseStack.get(1).contCards2.toArray(new Card[0])));
		assertTrue(other2.isSkipped);
		assertEquals(0, loaded.hand.curPlayer);
		assertEquals(4, loaded.hand.turn);
		// Deck and discard must come back in the same order, not just with the same cards.
		assertEquals(cards(hand.deck.deck.toArray(new Card[0])), cards(loaded.hand.deck.deck.toArray(new Card[0])));
		assertEquals(cards(hand.discard.deck.toArray(new Card[0])), cards(loaded.hand.discard.deck.toArray(new Card[0])));
		assertEquals(round.dealer, loaded.dealer);
		assertEquals(round.options.chooseSkip, loaded.options.chooseSkip);
		assertEquals(10, loaded.options.phases.size());
		// A round still in play has no stored winner.
		assertNull(loaded.winner);
	}

	/**
	 * Writes each card as type/value/color followed by a space; two lists give the same string
	 * only with the same cards in the same order.
	 */
	static String cards(Card... cards) {
		String s = "";
		for (Card card : cards)
			s += card.type + "/" + card.value + "/" + card.color + " ";
		return s;
	}
}
