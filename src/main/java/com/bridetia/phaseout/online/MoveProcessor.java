/*
 * Rebuilds a hand as the local player last saw it, so moves made since then can be handed out
 * separately. The constructor reads the last seen hand and turn from per-game SharedPreferences
 * and either uses the live hand directly or leaves the snapshot null. In that case getHandSnapshot
 * clones the live hand, undoes every move with revertToStart, replays up to the last seen turn
 * with moveToLastSeen, then orders the local player's cards like the live hand. Any apply step
 * that empties the deck or a hand sets handSnapshot back to the live hand, which ends the replay.
 */
package com.bridetia.phaseout.online;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.Phase;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.Seat;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

public class MoveProcessor {
    public final static String KEY_LAST_HAND = "lastHand";
    public final static String KEY_LAST_TURN = "lastTurn";

    private Game gameModel;
    private Hand handModel;
    private Hand handSnapshot;

    private int lastHand;
    private int lastTurn;
    private int lastMoveProcessed;
    private int playerIndex = -1;

    public MoveProcessor(Context context, Game gameModel) {
        this.gameModel = gameModel;
        playerIndex = gameModel.getPlayerIndex(User.getCurrentUserId(context));

        // The preferences file is named after the game id, so the stored hand and turn are kept
        // per game, and this class only reads them.
        SharedPreferences prefs = context.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE);
        lastHand = prefs.getInt(KEY_LAST_HAND, -1);
        lastTurn = prefs.getInt(KEY_LAST_TURN, -1);

        // When nothing is stored, or the stored index is past the known hands, there is nothing to
        // replay and the current hand is used as it is.
        if(lastHand == -1 || lastHand >= gameModel.getHands().size()) {
            handModel = gameModel.getCurrentHand();
            handSnapshot = handModel;
            return;
        }

        handModel = gameModel.getHands().get(lastHand);
        // If the stored turn is at most one behind the hand's turn and the hand is still running,
        // the snapshot is the live hand; otherwise it stays null and is built lazily. Example:
        // with the hand at turn 5, a lastTurn of 4 passes, while 3 leaves it null.
        if(lastTurn >= handModel.getTurn() - 1 && !handModel.isOver())
            handSnapshot = handModel;
    }

    public void revertToStart() {
        List<Move> moves = handSnapshot.getMoves();
        // Moves are undone newest first, so each reverse step sees the board exactly as its move
        // left it.
        for(int i = moves.size()-1; i >= 0; i--) {
            Move m = moves.get(i);
            switch(m.getType()) {
                case Move.TYPE_DRAW:
                    reverseDraw(handSnapshot, m);
                    break;
                case Move.TYPE_LAY_DOWN:
                    reverseLayDown(handSnapshot, m);
                    break;
                case Move.TYPE_HIT:
                    reverseHit(handSnapshot, m);
                    break;
                case Move.TYPE_TRADE:
                    reverseTrade(handSnapshot, m);
                    break;
                case Move.TYPE_DISCARD:
                    reverseDiscard(handSnapshot, m);
                    break;
            }
        }
        lastMoveProcessed = -1;
        handSnapshot.setTurn(0);
        handSnapshot.setOver(false);
        // Play restarts from the dealer, and advanceToNextPlayer moves it on from there.
        handSnapshot.setCurrentPlayerIndex(handSnapshot.getDealerIndex());
        handSnapshot.advanceToNextPlayer(gameModel);
    }

    public void moveToLastSeen() {
        lastMoveProcessed = -1;
        List<Move> moves = handSnapshot.getMoves();
        Move m = null;
        for(int i = 0; i < moves.size(); i++) {
            m = moves.get(i);

            // Once the replay passes the last seen turn, moves by the local player still apply,
            // but the first move by anyone else stops it. With lastTurn at -1, the current player
            // is the one set by revertToStart, so if that is someone else nothing is applied.
            if(handSnapshot.getTurn() > lastTurn) {
                if(lastTurn > -1)
                    handSnapshot.setCurrentPlayerIndex(m.getPlayerIndex());

                if(handSnapshot.getCurrentPlayerIndex() != playerIndex)
                    break;
            }

            handSnapshot.setCurrentPlayerIndex(m.getPlayerIndex());
            // A seat that is making a move is no longer waiting out a skip.
            handSnapshot.getSeat(handSnapshot.getCurrentPlayerIndex()).setSkipped(false);
            switch(m.getType()) {
                case Move.TYPE_DRAW:
                    applyDraw(handSnapshot, m);
                    break;
                case Move.TYPE_LAY_DOWN:
                    applyLayDown(handSnapshot, m);
                    break;
                case Move.TYPE_HIT:
                    applyHit(handSnapshot, m);
                    break;
                case Move.TYPE_TRADE:
                    applyTrade(handSnapshot, m);
                    break;
                case Move.TYPE_DISCARD:
                    applyDiscard(handSnapshot, m);
                    // Turn counts only advance here while replaying on a clone.
                    if(handSnapshot != handModel)
                        handSnapshot.setTurn(handSnapshot.getTurn() + 1);
                    break;
            }
            // This holds the index of the last applied move, and getUnprocessedMoves starts just
            // after it.
            lastMoveProcessed++;

            // An apply step has switched the snapshot to the live hand, so replaying further would
            // change live data.
            if(handSnapshot == handModel)
                break;
        }
    }

    public Hand getHandSnapshot() {
        if(handSnapshot == null) {
            try {
                // Any failure while rebuilding falls back to the live hand, which also makes
                // getUnprocessedMoves return an empty list.
                handSnapshot = handModel.clone();
                revertToStart();
                moveToLastSeen();
                setHandOrder();
            } catch (Exception e) {
                e.printStackTrace();
                handSnapshot = handModel;
            }
        }
        return handSnapshot;
    }

    public List<Move> getUnprocessedMoves() {
        // subList is a view of the live hand's move list. Example: with 10 moves and
        // lastMoveProcessed at 6, this returns moves 7 to 9.
        return handSnapshot == handModel ? new ArrayList<Move>() : handModel.getMoves().subList(lastMoveProcessed + 1, handModel.getMoves().size());
    }

    private void setHandOrder() {
        if(playerIndex == -1 || handModel == handSnapshot)
            return;

        Seat s1 = handModel.getSeat(playerIndex);
        Seat s2 = handSnapshot.getSeat(playerIndex);

        // The snapshot seat's cards are rebuilt in the live seat's order. Each match removes one
        // cached copy, so duplicates pair one for one by equals, and only cards found in both
        // lists end up in the snapshot seat.
        List<Card> cache = new ArrayList<>();
        cache.addAll(s2.getHand());
        s2.getHand().clear();

        for(Card c : s1.getHand()) {
            if(cache.contains(c)) {
                cache.remove(c);
                s2.getHand().add(c);
            }
        }
    }

    private void reverseDraw(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        Card c = move.getCard();

        s.getHand().remove(c);
        // Index 0 is where applyDraw takes from on both piles, so the card goes back to the spot
        // it came from.
        if(move.getDrawSource() == Move.SOURCE_DECK)
            handModel.getDeck().add(0, c);
        else
            handModel.getDiscardPile().add(0, c);
    }

    private void reverseLayDown(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        List<Card> m1 = s.getMeld1();
        List<Card> m2 = s.getMeld2();

        // This uses the seat's current melds, not the ones recorded in the move, and returns every
        // card in them to the hand.
        if(m1 != null) {
            s.getHand().addAll(m1);
            m1.clear();
        }

        if(m2 != null) {
            s.getHand().addAll(m2);
            m2.clear();
        }
    }

    private void reverseHit(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        Seat target = handModel.getSeat(move.getTargetPlayerIndex());

        List<Card> m = target.getMeld(move.getTargetMeld());

        // applyHit puts before-cards at the front of the meld and after-cards at the end, so they
        // are taken back from those ends. Example: a 6-card meld hit with 2 after-cards gives
        // startIndex 4, and index 4 is removed twice.
        if(move.getBeforeCards() != null) {
            int length = move.getBeforeCards().size();
            for (int i = 0; i < length; i++)
                s.getHand().add(m.remove(0));
        }

        if(move.getAfterCards() != null) {
            int length = move.getAfterCards().size();
            int startIndex = m.size() - length;
            for (int i = 0; i < length; i++)
                s.getHand().add(m.remove(startIndex));
        }
    }

    private void reverseTrade(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        Seat target = handModel.getSeat(move.getTargetPlayerIndex());

        List<Card> m = target.getMeld(move.getTargetMeld());
        // The Card(13) leaves the hand and takes the recorded card's place in the meld, and the
        // recorded card goes back to the hand.
        Card trade = new Card(13);
        s.getHand().remove(trade);
        Card replace = move.getCard();
        m.set(m.indexOf(replace), trade);
        s.getHand().add(replace);
    }

    private void reverseDiscard(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        // applyDiscard puts the card at index 0, so that is where it is taken back from.
        s.getHand().add(handModel.getDiscardPile().remove(0));
    }

    private void applyDraw(Hand hand, Move move) {
        List<Card> dsc = null;
        if(move.getDrawSource() == Move.SOURCE_DECK)
            dsc = hand.getDeck();
        else if(move.getDrawSource() == Move.SOURCE_DISCARD)
            dsc = hand.getDiscardPile();

        Card dc = dsc.remove(0);
        Seat s = hand.getSeat(move.getPlayerIndex());
        s.getHand().add(dc);
        // The drawn card is recorded on the move so that reverseDraw can undo it.
        move.setCard(dc);

        if(hand.getDeck().size() == 0)
            handSnapshot = handModel;
    }

    private void applyLayDown(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        List<Card> m1 = move.getMeld1();
        List<Card> m2 = move.getMeld2();
        s.applyMelds(m1, m2);
    }

    private void applyHit(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        Seat target = handModel.getSeat(move.getTargetPlayerIndex());

        List<Card> m = target.getMeld(move.getTargetMeld());
        List<Card> before = move.getBeforeCards();
        List<Card> after = move.getAfterCards();

        if(before != null) {
            m.addAll(0, before);
            s.removeFromHand(before);
        }

        if(after != null) {
            m.addAll(after);
            s.removeFromHand(after);
        }
    }

    private void applyTrade(Hand handModel, Move move) {
        Seat s = handModel.getSeat(move.getPlayerIndex());
        Seat target = handModel.getSeat(move.getTargetPlayerIndex());
        PlayerStats targetStats = gameModel.getPlayerStats(move.getTargetPlayerIndex());
        // The target's phase is looked up through its phase stack at the seat's phase index, and
        // that phase picks the meld position the new card replaces.
        Phase targetPhase = gameModel.getConfig().getPhase(targetStats.getPhaseStack()[target.getPhaseIndex()]);

        List<Card> m = target.getMeld(move.getTargetMeld());
        Card newCard = move.getCard();

        int tradeIndex = targetPhase.getAcceptableTradeIndex(move.getTargetMeld(), m, newCard, gameModel.getConfig().isSameColorRuns());

        Card traded = m.remove(tradeIndex);
        m.add(tradeIndex, newCard);
        s.removeFromHand(newCard);
        s.addToHand(traded);
    }

    private void applyDiscard(Hand hand, Move move) {
        Seat s = hand.getSeat(move.getPlayerIndex());
        Card c = move.getCard();

        hand.getDiscardPile().add(0, c);
        s.removeFromHand(c);

        // An emptied hand ends the replay on the live hand. A skip card skips the next player when
        // the config asks for auto-skip, or when no skipped seat is recorded and at most two
        // players are active; otherwise the recorded seat is marked as skipped.
        if(s.getHand().size() == 0)
            handSnapshot = handModel;
        else if(c.isSkip()) {
            if(gameModel.getConfig().isAutoSkip())
                hand.skipNextPlayer(gameModel, move.getPlayerIndex());
            else if(move.getSkippedPlayerIndex() < 0 && gameModel.getActivePlayersCount() <= 2)
                hand.skipNextPlayer(gameModel, move.getPlayerIndex());
            else
                hand.getSeat(move.getSkippedPlayerIndex()).setSkipped(true);
        }
    }
}
