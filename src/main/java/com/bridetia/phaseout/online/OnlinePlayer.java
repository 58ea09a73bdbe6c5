/*
 * Replays an online opponent's turns from a queue of server Moves as on-table animations, reusing
 * the AIPlayer state machine. Each frame, update advances a numeric state. State 1 waits for a
 * draw move by this player, 2 draws, and 3 routes the next move to melding (4), hitting (5),
 * trading (8) or discarding (7); 6 applies a chosen skip. A get* helper first maps the move's
 * network cards onto matching cards in the local hand. The update* step then animates them through
 * rHand.mover, and its finishing pass checks the affected phase, consolidates it and pulls the
 * next move. Any rule breach throws IllegalArgumentException, which update wraps.
 */
package com.bridetia.phaseout.online;

import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Card;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.Round;
import com.bridetia.phaseout.networking.models.Move;

import java.util.ArrayList;
import java.util.List;

public class OnlinePlayer extends AIPlayer {
    /**
     * State number for trading, matching case 8 in update.
     */
    public static final int TRADING = 8;
    private int index;
    private Round round;
    /**
     * Hand cards chosen by getHits for the front (prefix) and back (suffix) of the target meld's
     * first or second contract; updateHitting moves them and clears all four.
     */
    List<Card> prefix1, suffix1, prefix2, suffix2;
    private Move move;
    /**
     * Set by getTrade: contract is the target meld and wild is the slot index of the wild to swap;
     * updateTrading resets both to 0.
     */
    int contract, wild;
    /**
     * True while state 1 finds no move for this player at the head of the queue.
     */
    private boolean awaitingMove;
    /**
     * Refers to the list passed to the constructor, not a copy, so a move taken here is gone for
     * anyone else holding that list.
     */
    private List<Move> queuedMoves;

    public OnlinePlayer(Player player, Round round, List<Move> movesQueue) {
        super(player);
        this.round = round;
        options = round.options;
        // Seat index compared with each Move's player index; indexOf gives -1 if the player is not
        // in the round.
        index = round.players.indexOf(player);
        queuedMoves = movesQueue;
        cont1Cards = new ArrayList<Card>();
        cont2Cards = new ArrayList<Card>();
        prefix1 = new ArrayList<Card>();
        suffix1 = new ArrayList<Card>();
        prefix2 = new ArrayList<Card>();
        suffix2 = new ArrayList<Card>();
    }

    /**
     * Takes the queue head only when it belongs to this player; otherwise the queue is left alone
     * and move stays null. Example: with index 2 and a head from player 1, nothing is taken.
     */
    private void getNextMove() {
        move = null;
        if (queuedMoves.size() == 0)
            return;
        Move next = queuedMoves.get(0);
        if (next.getPlayerIndex() == index) {
            move = next;
            queuedMoves.remove(0);
            awaitingMove = false;
        }
    }

    public boolean isAwaitingMove() {
        return awaitingMove;
    }

    @Override
    public void update(float delta) {
        stateTime += delta;
        // A discard in flight blocks every other state until its card leaves the mover; the
        // discard is committed here, not in updateDiscard.
        if (disCard != null){
            if (!rHand.mover.getObjects().contains(disCard.bounds.center)) { // see if the discard card has arrived
                rHand.discard.add(disCard);
                hand.remove(disCard);
                disCard.angle = 0;
                disCard = null;
                if (hand.size() == 0){ // check for win
                    rHand.state = 2;
                }
                // State 6 keeps the turn open so that the skip named in the move is applied by
                // updateSkipping on a later frame.
                if (state != 6)
                    changeState(0); // ends turn, awaits next player
            }
            return;
        }
        else if (stateTime < waitTime && !moving && state != 7)
            return;

        // Only state 1 can run without a move; any other state with move null, such as after
        // changeState(0), drops back to state 1. Before this point, frames are skipped until
        // waitTime has passed, except while cards are moving or in state 7.
        if (move == null && state != 1) {
            changeState(1);
        }

        try {
            switch (state) {
                case 1: //hasn't drawn for the turn
                    getNextMove();
                    if (move != null){
                        // The first move of a turn must be a draw.
                        if (move.getType() != Move.TYPE_DRAW)
                            throw new IllegalArgumentException("Incorrect move in Player.Ready");
                        changeState(2);
                    }
                    else
                        awaitingMove = true;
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
                case 7:
                    updateDiscard();
                    break;
                case 8:
                    updateTrading();
            }
        } catch (Exception e) {
            // Any failure, including the rule checks in the steps, is rethrown as one
            // IllegalArgumentException with the cause attached.
            throw new IllegalArgumentException("Something went wrong during player update", e);
        }

    }

    /**
     * Draws from the deck or the discard pile named by the move, then fetches the next move ahead
     * of time so state 3 can act on it. A draw source matching neither constant draws nothing.
     */
    @Override
    public void updateDrawing() {
        if (move.getDrawSource() == Move.SOURCE_DECK)
            drawCard(rHand.deck);
        else if (move.getDrawSource() == Move.SOURCE_DISCARD)
            drawCard(rHand.discard);
        Assets.playSound(Assets.flip);
        getNextMove();
        // A second draw in the same turn is rejected.
        if (move != null && move.getType() == Move.TYPE_DRAW)
            throw new IllegalArgumentException("Cannot draw twice in a row");
        changeState(3);
    }

    /**
     * Chooses the next state from the move type and whether this player's current phase is
     * complete. Hits need it complete; lay-downs and trades need it incomplete, and trades also
     * need options.reuseWild. Discards are taken either way, and other move types leave the state
     * unchanged.
     */
    @Override
    public void updatePlaying() {
        //Check if discarding
        if (move.getType() == Move.TYPE_DISCARD) {
            changeState(7);
        }
        //checks if hitting
        else if (phaseStack.get(curPhase).isComplete && move.getType() == Move.TYPE_HIT) {
            getHits();
            changeState(5);
            rHand.moveSeats(rHand.mover);
        } else if (move.getType() == Move.TYPE_HIT) {
            throw new IllegalArgumentException("Phase is not complete for hitting in updateDrawing");
        }
        //checks if Trading
        else if (options.reuseWild && !phaseStack.get(curPhase).isComplete && move.getType() == Move.TYPE_TRADE) {
            getTrade();
            changeState(TRADING);
            rHand.moveSeats(rHand.mover); // make room for traded card
        } else if (move.getType() == Move.TYPE_TRADE) {
            // With the phase incomplete, the only way here is reuseWild being off, so the message
            // reports that trading is disabled.
            String message = !phaseStack.get(curPhase).isComplete ? "Trading is not enabled" : "Phase is already complete for tradinging in updateDrawing";
            throw new IllegalArgumentException(message);
        }
        //check if melding
        else if (!phaseStack.get(curPhase).isComplete && move.getType() == Move.TYPE_LAY_DOWN) {
            getContCards();
            changeState(4);
            rHand.moveSeats(rHand.mover); // make room for melding
        } else if (move.getType() == Move.TYPE_LAY_DOWN) {
            throw new IllegalArgumentException("Phase is already complete for melding in updateDrawing");
        }
    }

    /**
     * Runs in two passes. While cont1Cards still holds cards, it starts the animations; once
     * cont1Cards is empty, it waits for them to finish and then validates the meld.
     */
    @Override
    public void updateMelding() {
        //Finishes the meld once the cards have been placed
        if (cont1Cards.size() == 0 || cont1Cards == null) {
            //Verifies no cards are moving before proceeding
            if (rHand.mover.getObjects().size() == 0) {
                // stateTime is held at .3 while cards move, so this needs about waitTime seconds
                // of stillness afterwards.
                if (stateTime > waitTime + .3f) {
                    phaseStack.get(curPhase).checkContracts(options.colorRuns);
                    if (phaseStack.get(curPhase).isReady) {
                        phaseStack.get(curPhase).consolidate();
                        getNextMove();
                        // After a meld, the next move must exist and must not be a draw.
                        if (move == null || move.getType() == Move.TYPE_DRAW)
                            throw new IllegalArgumentException("Incorrect move in updateMelding");
                        changeState(3);
                        rHand.moveSeatsBack(rHand.mover); // get rid of the gap
                        moving = false;
                    }
                    else {
                        throw new IllegalArgumentException("Invalid meld, phase isReady is false");
                    }
                }
            } else {
                stateTime = .3f; // reset state time so the timer is only checked when nothing is moving
            }
        }
        //Sets up moving the cards
        else {
            Phase phase = phaseStack.get(curPhase);
            // Returns until enough cards have been matched to fill each contract.
            if (cont1Cards.size() < phase.contract1.length) {
                return;
            }
            if (!(phase.contract2 == null) && cont2Cards.size() < phase.contract2.length) {
                return;
            }
            // Example: markers1 has 3 slots and cont1Cards holds 5 cards. The first 3 fill
            // contCards1 slots 0 to 2, removeAll drops them, and the other 2 go to suffix1.
            for (int i = 0; i < phase.markers1.size(); i++) {
                Rectangle marker = phase.markers1.get(i);
                Card card = cont1Cards.get(i);
                rHand.mover.add(card.bounds.center, marker.center, cardSpeed);
                phase.contCards1.set(i, card);
                hand.remove(card);
                card.angle = 0;
                Assets.playSound(Assets.flip);
            }
            cont1Cards.removeAll(phase.contCards1);
            for (Card card : cont1Cards) {
                rHand.mover.add(card.bounds.center, phase.suffixBounds1.center, cardSpeed);
                phase.suffix1.add(card);
                hand.remove(card);
                card.angle = 0;
                Assets.playSound(Assets.flip);
            }
            cont1Cards.clear();
            if (phase.contract2 != null) {
                for (int i = 0; i < phase.markers2.size(); i++) {
                    Rectangle marker = phase.markers2.get(i);
                    Card card = cont2Cards.get(i);
                    rHand.mover.add(card.bounds.center, marker.center, cardSpeed);
                    phase.contCards2.set(i, card);
                    hand.remove(card);
                    card.angle = 0;
                    Assets.playSound(Assets.flip);
                }
                cont2Cards.removeAll(phase.contCards2);
                for (Card card : cont2Cards) {
                    rHand.mover.add(card.bounds.center, phase.suffixBounds2.center, cardSpeed);
                    phase.suffix2.add(card);
                    hand.remove(card);
                    card.angle = 0;
                    Assets.playSound(Assets.flip);
                }
                cont2Cards.clear();
            }
            // Lets update skip the waitTime delay while these cards travel.
            moving = true;
        }


    }

    /**
     * Matches each network card of meld1 and meld2 to a distinct local hand card. A match is any
     * skip (type -2) for a skip, any wild (type -1) for a wild, or else an equal value with a
     * local color one above the network color, so network color 0 matches local color 1. A network
     * card with no match adds nothing.
     */
    public void getContCards() {
        // Matching works on a copy so that each hand card is used once; two identical network
        // cards claim two distinct hand cards.
        List<Card> copy = new ArrayList<Card>();
        copy.addAll(hand);
        if (move.getMeld1() != null) {
            for (com.bridetia.phaseout.networking.models.Card moveCard : move.getMeld1())
                for (Card card : copy) {
                    if ((card.type == -2 && moveCard.isSkip())
                            || (card.type == -1 && moveCard.isWild())
                            || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                        cont1Cards.add(card);
                        // Breaking right after the remove stops the for-each before it advances
                        // over the changed list.
                        copy.remove(card);
                        break;
                    }
                }
        }
        if (move.getMeld2() != null) {
            for (com.bridetia.phaseout.networking.models.Card moveCard : move.getMeld2())
                for (Card card : copy) {
                    if ((card.type == -2 && moveCard.isSkip())
                            || (card.type == -1 && moveCard.isWild())
                            || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                        cont2Cards.add(card);
                        copy.remove(card);
                        break;
                    }
                }
            }
    }

    /**
     * Works like updateMelding but is keyed on moving. The first pass sends the buffered cards to
     * rHand.hitPhase. Later passes wait, play the snap sound once on the first still frame, then
     * validate and consolidate the target phase.
     */
    @Override
    public void updateHitting() {
        //Cleans up phase after a hit animation
        if (moving) {
            //Verifies no cards are moving before proceeding
            if (rHand.mover.getObjects().size() == 0) {
                if (stateTime > waitTime + .3f) {
                    rHand.hitPhase.checkContracts(options.colorRuns);
                    if (rHand.hitPhase.isReady) {
                        rHand.hitPhase.consolidate();
                        getNextMove();
                        if (move == null || move.getType() == Move.TYPE_DRAW)
                            throw new IllegalArgumentException("Incorrect move in updateHitting");
                        changeState(3);
                        rHand.moveSeatsBack(rHand.mover); // get rid of the gap
                        moving = false;
                    }
                    else {
                        throw new IllegalArgumentException("Invalid hit, phase.isReady is false");
                    }
                }
                else if (release) {
                    Assets.playSound(Assets.snap);
                    release = false;
                }
            } else
                stateTime = .3f; // reset state time so the timer is only checked when nothing is moving
        }
        //Sets up moving the cards
        else {
            //move cards to the phase object
            for (Card card : prefix1) {
                rHand.mover.add(card.bounds.center, rHand.hitPhase.prefixBounds1.center, cardSpeed);
                rHand.hitPhase.prefix1.add(card);
                Assets.playSound(Assets.flip);
                hand.remove(card);
                card.angle = 0;
            }
            for (Card card : suffix1) {
                rHand.mover.add(card.bounds.center, rHand.hitPhase.suffixBounds1.center, cardSpeed);
                rHand.hitPhase.suffix1.add(card);
                Assets.playSound(Assets.flip);
                hand.remove(card);
                card.angle = 0;
            }
            // Second-contract cards are placed only when the target phase has a second contract.
            if (rHand.hitPhase.contract2 != null) {
                for (Card card : prefix2) {
                    rHand.mover.add(card.bounds.center, rHand.hitPhase.prefixBounds2.center, cardSpeed);
                    rHand.hitPhase.prefix2.add(card);
                    Assets.playSound(Assets.flip);
                    hand.remove(card);
                    card.angle = 0;
                }
                for (Card card : suffix2) {
                    rHand.mover.add(card.bounds.center, rHand.hitPhase.suffixBounds2.center, cardSpeed);
                    rHand.hitPhase.suffix2.add(card);
                    Assets.playSound(Assets.flip);
                    hand.remove(card);
                    card.angle = 0;
                }
            }

            prefix1.clear();
            suffix1.clear();
            prefix2.clear();
            suffix2.clear();
            // release arms the one-time snap sound for the end of the animation.
            release = true;
            moving = true;
        }
    }

    /**
     * Points rHand.hitPhase at the target player's current phase. It then fills the buffers with
     * matching hand cards, before cards to the prefix and after cards to the suffix, using the
     * same matching rule as getContCards.
     */
    public void getHits() {
        Player player = round.players.get(move.getTargetPlayerIndex());
        rHand.hitPhase = player.phaseStack.get(player.curPhase);
        List<Card> before, after;
        // Target meld 0 selects the first contract; any other value selects the second.
        if (move.getTargetMeld() == 0) {
            before = prefix1;
            after = suffix1;
        }
        else {
            before = prefix2;
            after = suffix2;
        }
        List<Card> copy = new ArrayList<Card>();
        copy.addAll(hand);
        if (move.getBeforeCards() != null) {
            for (com.bridetia.phaseout.networking.models.Card moveCard : move.getBeforeCards())
                for (Card card : copy) {
                    if ((card.type == -2 && moveCard.isSkip())
                            || (card.type == -1 && moveCard.isWild())
                            || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                        before.add(card);
                        copy.remove(card);
                        break;
                    }
                }
        }
        if (move.getAfterCards() != null) {
            for (com.bridetia.phaseout.networking.models.Card moveCard : move.getAfterCards())
                for (Card card : copy) {
                    if ((card.type == -2 && moveCard.isSkip())
                            || (card.type == -1 && moveCard.isWild())
                            || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                        after.add(card);
                        copy.remove(card);
                        break;
                    }
                }
        }
    }

    /**
     * The first pass swaps tradeCard with the wild in the target contract and animates both cards.
     * Later passes wait, validate and consolidate as updateHitting does, except that the next move
     * is not checked here.
     */
    public void updateTrading() {
        if (moving) {
            if (rHand.mover.getObjects().size() == 0) {
                //Waits a bit before flagging completion
                if (stateTime > waitTime + .3f) {
                    rHand.hitPhase.checkContracts(options.colorRuns);
                    if (rHand.hitPhase.isReady) {
                        rHand.hitPhase.consolidate();
                        getNextMove();
                        changeState(3);
                        rHand.moveSeatsBack(rHand.mover);
                        moving = false;
                    }
                    else {
                        throw new IllegalArgumentException("Invalid hit, phase.isReady is false");
                    }
                }
                else if (release) {
                    Assets.playSound(Assets.snap);
                    release = false;
                }
            } else {
                //reset timer so it doesn't tick while moving
                stateTime = .3f;
            }
            return;
        }

        //Setup for trading
        Card old;
        List<Card> cards;
        // Unlike getTrade, this rejects contract values other than 0 and 1.
        if (contract == 0)  { cards = rHand.hitPhase.contCards1;}
        else if (contract == 1) { cards = rHand.hitPhase.contCards2;}
        else {
            throw new IllegalArgumentException("Invalid contract number for trading");
        }
        // wild is the slot found by getTrade, and it must still hold a wild card.
        old = cards.get(wild);
        if (old.type != -1)
            throw new IllegalArgumentException("Expected wild card in updateTrading");
        rHand.mover.add(tradeCard.bounds.center, old.bounds.center, cardSpeed);
        // The destination is read from the last hand card before the wild is added to the hand.
        rHand.mover.add(old.bounds.center, hand.get(hand.size() - 1).bounds.center, cardSpeed);
        // List.set returns the replaced element, so the wild taken from the meld is the card that
        // joins the hand.
        hand.add(cards.set(wild, tradeCard));
        hand.remove(tradeCard);
        tradeCard.angle = 0;
        Assets.playSound(Assets.flip);
        contract = 0;
        wild = 0;
        tradeCard = null;
        moving = true;
    }

    /**
     * Finds the hand card named by the move. It then picks the first wild slot in the target
     * contract that leaves the phase ready once tradeCard is put there. Each trial swap is undone,
     * so the meld keeps its wild until updateTrading runs. If no slot passes, wild keeps its
     * earlier value.
     */
    public void getTrade() {
        contract = move.getTargetMeld();
        Player player = round.players.get(move.getTargetPlayerIndex());
        rHand.hitPhase = player.phaseStack.get(player.curPhase);
        com.bridetia.phaseout.networking.models.Card moveCard = move.getCard();
        for (Card card : hand) {
            if ((card.type == -2 && moveCard.isSkip())
                    || (card.type == -1 && moveCard.isWild())
                    || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                tradeCard = card;
                break;
            }
        }
        List<Card> cards;
        // Any target meld other than 0 uses the second contract.
        if (contract == 0)  { cards = rHand.hitPhase.contCards1; }
        else {cards = rHand.hitPhase.contCards2;}
        //Tests to find which card to trade with, preference for the first wild
        for (int i = 0; i < cards.size(); i++){
            Card test = cards.get(i);
            if (test.type == -1) {
                cards.set(i, tradeCard);
                rHand.hitPhase.checkContracts(options.colorRuns);
                if (rHand.hitPhase.isReady) {
                    cards.set(i, test);
                    wild = i;
                    return;
                }
                cards.set(i, test);
            }
        }
    }

    /**
     * Picks the hand card named by the move as disCard and starts it towards the discard pile;
     * update commits the discard once the card arrives.
     */
    public void updateDiscard() {
        com.bridetia.phaseout.networking.models.Card moveCard = move.getCard();
        for (Card card : hand) {
            if ((card.type == -2 && moveCard.isSkip())
                    || (card.type == -1 && moveCard.isWild())
                    || (card.value == moveCard.getValue() && card.color == moveCard.getColor()+1)) {
                disCard = card;
                break;
            }
        }
        if (disCard.type == -2){
            // With chooseSkip on and more than two active players, the move names the skipped
            // player, applied in state 6; otherwise the next player is skipped.
            if (options.chooseSkip && rHand.getActivePlayerCount() > 2) {
                changeState(6);
            }
            else {
                rHand.skipNextPlayer();
            }
        }
        rHand.mover.add(disCard.bounds.center, rHand.discard.getX(), rHand.discard.getY(), cardSpeed);
        Assets.playSound(Assets.flip);
    }

    @Override
    public void updateSkipping() {
        int targetPlayerIndex = move.getSkippedPlayerIndex();
        Player p = rHand.players.get(targetPlayerIndex);
        // A player who is already skipped, or this player itself, is left unchanged.
        if(!p.isSkipped && p != this)
            p.isSkipped = true;
        changeState(0);
    }

    /**
     * Clearing move on state 0 makes the next update fall back to state 1 for the following turn.
     */
    @Override
    public void changeState(int newState){
        super.changeState(newState);
        if (newState == 0 )
            move = null;
    }
}
