// Part of the stand-in for the game's server: the games it keeps in memory and the rules it plays
// them by (seating, dealing, applying sent moves, a hand as a player last saw it, turns, scoring, resign, rematch, tie-breaker).
package standin.server;

import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.Phase;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Games live only in the in-memory map, keyed by ids counted up from 1, and a hand is dealt as
 * soon as a game has no open seat left: at creation, on the last join, on a rematch or tie-breaker
 * (both start with no open seats), or after a scored hand in which no one finished their last
 * phase. The JSON of each hand as it was first dealt is kept by hand id, so snapshot can rebuild
 * an earlier state by replaying the recorded moves onto it through the same apply that moves uses.
 * A turn's moves are applied to a Gson copy of the live hand, and the copy replaces the live hand
 * only when no move throws a Failure; after each move, refill reshuffles the discard pile into the
 * deck if the deck is empty. A seat is null for a player who had resigned when the hand was dealt,
 * and both advance and skipNext pass over null seats and over players who resign later.
 */
class Games {
    static final int GAME_LIMIT = 10;
    static final int DEAL_COUNT = 10;

    /** JSON keys are the field names of networking.models.Game. */
    static class Game {
        long id;
        Object configId;
        GameConfig config;
        List<GameServer.Account> players = new ArrayList<>();
        List<PlayerStats> playerStats = new ArrayList<>();
        int openSeats;
        boolean isFinished;
        int nextDealer = -1;
        boolean isTie;
        List<GameServer.Account> winners = new ArrayList<>();
        List<Hand> hands = new ArrayList<>();
        long tieBreaker;
        long tieSource;
        Date created = new Date();
        Date updated = created;
        transient long rematch;
    }

    /** JSON keys are the field names of networking.models.Hand; index 0 is the top of both piles. */
    static class Hand {
        long id;
        int dealerIndex;
        int currentPlayerIndex;
        int turn;
        boolean isOver;
        List<Seat> seats = new ArrayList<>();
        List<Card> deck = new ArrayList<>();
        List<Card> discardPile = new ArrayList<>();
        List<Move> moves = new ArrayList<>();
    }

    static class Seat {
        List<Card> hand = new ArrayList<>();
        List<Card> meld1 = new ArrayList<>();
        List<Card> meld2 = new ArrayList<>();
        int points;
        int phaseIndex;
        boolean skipped;

        List<Card> meld(int i) {
            return i == 0 ? meld1 : meld2;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    final Map<Long, Game> games = new LinkedHashMap<>();
    private final Map<Long, String> dealt = new HashMap<>();
    private long nextGameId = 1;
    private long nextHandId = 1;

    Game get(long id) {
        Game g = games.get(id);
        if (g == null)
            throw new GameServer.Failure(404, "NotFound");
        return g;
    }

    static int seatOf(Game g, GameServer.Account u) {
        return g.players.indexOf(u);
    }

    private static boolean resigned(Game g, int i) {
        return g.playerStats.get(i).isResigned();
    }

    /** The games of u, the newest first. */
    List<Game> mine(GameServer.Account u, boolean finished) {
        List<Game> list = new ArrayList<>();
        for (Game g : games.values()) {
            int i = seatOf(g, u);
            if (i >= 0 && finished == (g.isFinished || resigned(g, i)))
                list.add(0, g);
        }
        return list;
    }

    /** The games with an open seat for u, the newest first. */
    List<Game> open(GameServer.Account u) {
        List<Game> list = new ArrayList<>();
        for (Game g : games.values())
            if (g.openSeats > 0 && !g.isFinished && seatOf(g, u) < 0)
                list.add(0, g);
        return list;
    }

    private void checkLimit(GameServer.Account u) {
        if (mine(u, false).size() >= GAME_LIMIT)
            throw new GameServer.Failure(403, "Game limit reached");
    }

    GameConfig preset(Object configId) {
        GameConfig c = GameConfig.createBasicConfig();
        if (GameConfig.SPECIAL_CONFIG_ID.equals(configId)) {
            c.setType(GameConfig.TYPE_SPECIAL);
            c.setSameColorRuns(true);
            c.setHighScoreWins(true);
            c.setShufflePhases(true);
            c.setAutoSkip(true);
            c.setTradingAllowed(true);
        } else {
            configId = GameConfig.CLASSIC_CONFIG_ID;
        }
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        o.addProperty("id", (String) configId);
        return gson.fromJson(o, GameConfig.class);
    }

    Game random(GameServer.Account u) {
        checkLimit(u);
        for (Game g : games.values())
            if (g.openSeats > 0 && !g.isFinished && seatOf(g, u) < 0)
                return join(u, g.id);

        List<GameServer.Account> players = new ArrayList<>();
        players.add(u);
        return newGame(preset(GameConfig.CLASSIC_CONFIG_ID), players, 1);
    }

    Game create(GameServer.Account u, GameConfig config, List<GameServer.Account> invited, int randomPlayers) {
        checkLimit(u);
        List<GameServer.Account> players = new ArrayList<>();
        players.add(u);
        players.addAll(invited);
        return newGame(config, players, randomPlayers);
    }

    Game join(GameServer.Account u, long id) {
        Game g = get(id);
        if (g.openSeats <= 0 || g.isFinished || seatOf(g, u) >= 0)
            throw new GameServer.Failure(403, "Seat taken");
        checkLimit(u);
        g.players.add(u);
        g.playerStats.add(newStats(g.config));
        g.openSeats--;
        g.updated = new Date();
        if (g.openSeats == 0)
            deal(g, g.players.size() - 1);
        return g;
    }

    private Game newGame(GameConfig config, List<GameServer.Account> players, int openSeats) {
        Game g = new Game();
        g.id = nextGameId++;
        g.config = config;
        g.configId = config.getId();
        g.players.addAll(players);
        for (int i = 0; i < players.size(); i++)
            g.playerStats.add(newStats(config));
        g.openSeats = openSeats;
        games.put(g.id, g);
        if (openSeats == 0)
            deal(g, players.size() - 1);
        return g;
    }

    /** The phase stack is every phase of the config once, shuffled when the config says so. */
    private PlayerStats newStats(GameConfig config) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < config.getPhases().size(); i++)
            order.add(i);
        if (config.isShufflePhases())
            Collections.shuffle(order, random);
        int[] stack = new int[order.size()];
        for (int i = 0; i < stack.length; i++)
            stack[i] = order.get(i);
        PlayerStats stats = new PlayerStats();
        stats.setPhaseStack(stack);
        return stats;
    }

    /** The same cards as the offline Deck: two of each value 1-12 in four colours, then wilds and skips. */
    private List<Card> newDeck(GameConfig config) {
        List<Card> deck = new ArrayList<>();
        for (int color = 0; color < 4; color++)
            for (int value = 1; value <= 12; value++) {
                deck.add(new Card(value, color));
                deck.add(new Card(value, color));
            }
        for (int i = 0; i < config.getWildCardCount(); i++)
            deck.add(new Card(Card.TYPE_WILD));
        for (int i = 0; i < config.getSkipCardCount(); i++)
            deck.add(new Card(Card.TYPE_SKIP));
        Collections.shuffle(deck, random);
        return deck;
    }

    private void deal(Game g, int dealer) {
        int n = g.players.size();
        Hand h = new Hand();
        h.id = nextHandId++;
        h.dealerIndex = dealer;
        h.deck = newDeck(g.config);
        for (int i = 0; i < n; i++) {
            Seat s = null;
            if (!resigned(g, i)) {
                s = new Seat();
                s.points = g.playerStats.get(i).getPoints();
                s.phaseIndex = g.playerStats.get(i).getNextPhase();
            }
            h.seats.add(s);
        }
        for (int k = 0; k < DEAL_COUNT; k++)
            for (Seat s : h.seats)
                if (s != null)
                    s.hand.add(h.deck.remove(0));
        flip(h);
        h.currentPlayerIndex = dealer;
        advance(g, h);
        dealt.put(h.id, gson.toJson(h));

        int next = dealer;
        do {
            next = (next + 1) % n;
        } while (resigned(g, next) && next != dealer);
        g.nextDealer = next;
        g.hands.add(h);
        g.updated = new Date();
    }

    /** As the offline Hand.flipDiscard: a skip never starts the discard pile, it goes under the deck. */
    private static void flip(Hand h) {
        Card c = h.deck.remove(0);
        for (int i = 0; c.isSkip() && i < h.deck.size(); i++) {
            h.deck.add(c);
            c = h.deck.remove(0);
        }
        h.discardPile.add(0, c);
    }

    private void refill(Hand h) {
        if (!h.deck.isEmpty() || h.discardPile.isEmpty())
            return;
        h.deck.addAll(h.discardPile);
        h.discardPile.clear();
        Collections.shuffle(h.deck, random);
        flip(h);
    }

    /** As networking.models.Hand.advanceToNextPlayer. */
    private static void advance(Game g, Hand h) {
        int start = h.currentPlayerIndex;
        int n = h.seats.size();
        while (true) {
            h.currentPlayerIndex = (h.currentPlayerIndex + 1) % n;
            Seat s = h.seats.get(h.currentPlayerIndex);
            if (h.currentPlayerIndex == start)
                break;
            if (resigned(g, h.currentPlayerIndex) || s == null)
                continue;
            if (s.skipped)
                s.skipped = false;
            else
                break;
        }
    }

    /** As networking.models.Hand.skipNextPlayer. */
    private static void skipNext(Game g, Hand h, int player) {
        int n = h.seats.size();
        int i = (player + 1) % n;
        Seat s = h.seats.get(i);
        while (s == null || s.skipped || resigned(g, i)) {
            if (++i == n)
                i = 0;
            if (i == player)
                return;
            s = h.seats.get(i);
        }
        s.skipped = true;
    }

    private static List<Card> take(Seat s, List<Card> cards) {
        List<Card> taken = new ArrayList<>();
        if (cards != null)
            for (Card c : cards)
                taken.add(take(s, c));
        return taken;
    }

    private static Card take(Seat s, Card c) {
        if (c == null || !s.hand.remove(c))
            throw new GameServer.Failure(409, "Card not in hand");
        return c;
    }

    private static Seat target(Hand h, Move m) {
        int t = m.getTargetPlayerIndex();
        if (t < 0 || t >= h.seats.size() || h.seats.get(t) == null)
            throw new GameServer.Failure(409, "Bad target");
        return h.seats.get(t);
    }

    /** Applies one turn's moves (draw, lay down, hits, trades, discard) on a copy, kept only if all apply. */
    Game moves(GameServer.Account u, long gameId, int turn, List<Move> moves) {
        Game g = get(gameId);
        int p = seatOf(g, u);
        Hand live = g.hands.isEmpty() ? null : g.hands.get(g.hands.size() - 1);
        if (p < 0 || g.isFinished || live == null || live.isOver || live.currentPlayerIndex != p || live.turn != turn)
            throw new GameServer.Failure(409, "Not your turn");

        Hand h = gson.fromJson(gson.toJson(live), Hand.class);
        for (Move m : moves) {
            m.setPlayerIndex(p);
            apply(g, h, m);
            refill(h);
            h.moves.add(m);
        }
        g.hands.set(g.hands.size() - 1, h);
        if (h.seats.get(p).hand.isEmpty())
            endHand(g, h);
        g.updated = new Date();
        return g;
    }

    private void apply(Game g, Hand h, Move m) {
        int p = m.getPlayerIndex();
        Seat s = h.seats.get(p);
        switch (m.getType()) {
            case Move.TYPE_DRAW: {
                List<Card> pile = m.getDrawSource() == Move.SOURCE_DISCARD ? h.discardPile : h.deck;
                if (pile.isEmpty())
                    throw new GameServer.Failure(409, "Empty pile");
                Card c = pile.remove(0);
                s.hand.add(c);
                m.setCard(c);
                break;
            }
            case Move.TYPE_LAY_DOWN:
                if (!s.meld1.isEmpty())
                    throw new GameServer.Failure(409, "Already laid down");
                s.meld1 = take(s, m.getMeld1());
                s.meld2 = take(s, m.getMeld2());
                break;
            case Move.TYPE_HIT: {
                List<Card> meld = target(h, m).meld(m.getTargetMeld());
                meld.addAll(0, take(s, m.getBeforeCards()));
                meld.addAll(take(s, m.getAfterCards()));
                break;
            }
            case Move.TYPE_TRADE: {
                Seat t = target(h, m);
                List<Card> meld = t.meld(m.getTargetMeld());
                int stackIndex = g.playerStats.get(m.getTargetPlayerIndex()).getPhaseStack()[t.phaseIndex];
                Phase phase = g.config.getPhase(stackIndex);
                int i = phase.getAcceptableTradeIndex(m.getTargetMeld(), meld, m.getCard(), g.config.isSameColorRuns());
                if (i < 0)
                    throw new GameServer.Failure(409, "No wild to trade");
                s.hand.add(meld.set(i, take(s, m.getCard())));
                break;
            }
            case Move.TYPE_DISCARD: {
                Card c = take(s, m.getCard());
                h.discardPile.add(0, c);
                h.turn++;
                if (s.hand.isEmpty())
                    break;
                int skipped = m.getSkippedPlayerIndex();
                if (c.isSkip()) {
                    if (!g.config.isAutoSkip() && skipped >= 0 && skipped < h.seats.size() && h.seats.get(skipped) != null)
                        h.seats.get(skipped).skipped = true;
                    else
                        skipNext(g, h, p);
                }
                advance(g, h);
                break;
            }
            default:
                throw new GameServer.Failure(409, "Bad move");
        }
    }

    /**
     * The hand as it stood once the player u had seen its discards up to turn (then u's own moves), and
     * the other players' moves since, to be played back; the live hand when none are left or when the
     * deck ran out on the way, as its reshuffle cannot be replayed.
     */
    Hand snapshot(Game g, int index, int turn, GameServer.Account u, List<Move> playback) {
        Hand live = g.hands.get(index);
        if (turn + 1 >= live.turn)
            return live;
        Hand h = gson.fromJson(dealt.get(live.id), Hand.class);
        int i = 0;
        for (; i < live.moves.size(); i++) {
            Move m = live.moves.get(i);
            if (h.turn > turn && m.getPlayerIndex() != seatOf(g, u))
                break;
            apply(g, h, m);
            if (h.deck.isEmpty())
                return live;
        }
        if (i == live.moves.size())
            return live;
        h.moves = live.moves;
        playback.addAll(live.moves.subList(i, live.moves.size()));
        return h;
    }

    /** Scores a hand as the offline Round.calcPoints/advancePhases/getWinner, then deals or ends the game. */
    private void endHand(Game g, Hand h) {
        h.isOver = true;
        boolean high = g.config.isHighScoreWins();
        List<Integer> finishers = new ArrayList<>();
        for (int i = 0; i < h.seats.size(); i++) {
            Seat s = h.seats.get(i);
            PlayerStats stats = g.playerStats.get(i);
            if (s == null || stats.isResigned())
                continue;
            int add = 0;
            if (high) {
                add = s.hand.isEmpty() ? 1 : 0;
            } else {
                for (Card c : s.hand)
                    add += c.isWild() ? 25 : c.isSkip() ? 15 : c.getValue() > 9 ? 10 : 5;
            }
            stats.addPoints(add);
            if (!s.meld1.isEmpty()) {
                if (s.phaseIndex == stats.getPhaseStack().length - 1)
                    finishers.add(i);
                stats.setNextPhase(s.phaseIndex + 1);
            }
        }
        if (finishers.isEmpty()) {
            deal(g, g.nextDealer);
            return;
        }

        int best = g.playerStats.get(finishers.get(0)).getPoints();
        for (int i : finishers) {
            int points = g.playerStats.get(i).getPoints();
            best = high ? Math.max(best, points) : Math.min(best, points);
        }
        for (int i : finishers)
            if (g.playerStats.get(i).getPoints() == best)
                g.winners.add(g.players.get(i));
        g.isTie = g.winners.size() > 1;
        g.isFinished = true;
    }

    /**
     * Before the start the creator's resign cancels (drops) the game and anyone else's frees the
     * seat; afterwards the seat is passed over, and the last player left wins.
     */
    Game resign(GameServer.Account u, long id) {
        Game g = get(id);
        int p = seatOf(g, u);
        if (p < 0)
            throw new GameServer.Failure(404, "NotFound");
        if (g.isFinished)
            throw new GameServer.Failure(409, "Game over");
        g.updated = new Date();
        if (g.hands.isEmpty()) {
            if (p == 0) {
                g.playerStats.get(0).setResigned(true);
                g.isFinished = true;
                games.remove(id);
            } else {
                g.players.remove(p);
                g.playerStats.remove(p);
                g.openSeats++;
            }
            return g;
        }

        Hand h = g.hands.get(g.hands.size() - 1);
        PlayerStats stats = g.playerStats.get(p);
        stats.setResigned(true);
        stats.setLastHandPlayed(g.hands.size() - 1);
        stats.setLastTurnSeen(h.turn - 1);
        List<GameServer.Account> active = new ArrayList<>();
        for (int i = 0; i < g.players.size(); i++)
            if (!resigned(g, i))
                active.add(g.players.get(i));
        if (active.size() == 1) {
            g.winners = active;
            g.isFinished = true;
            h.isOver = true;
        } else if (h.currentPlayerIndex == p) {
            advance(g, h);
        }
        return g;
    }

    Game rematch(GameServer.Account u, long id) {
        Game g = get(id);
        if (seatOf(g, u) < 0 || !g.isFinished)
            throw new GameServer.Failure(409, "Game not over");
        if (!games.containsKey(g.rematch))
            g.rematch = newGame(g.config, g.players, 0).id;
        return games.get(g.rematch);
    }

    /** As the offline tie-breaker: the tied players play the last standard phase alone. */
    Game tieBreaker(GameServer.Account u, long id) {
        Game g = get(id);
        if (seatOf(g, u) < 0 || !g.isTie)
            throw new GameServer.Failure(409, "Game not tied");
        if (!games.containsKey(g.tieBreaker)) {
            JsonObject o = gson.toJsonTree(g.config).getAsJsonObject();
            o.remove("id");
            GameConfig config = gson.fromJson(o, GameConfig.class);
            config.setType(GameConfig.TYPE_CUSTOM);
            List<Phase> phases = new ArrayList<>();
            phases.add(new Phase(9));
            config.setPhases(phases);
            Game t = newGame(config, g.winners, 0);
            t.tieSource = g.id;
            g.tieBreaker = t.id;
        }
        return games.get(g.tieBreaker);
    }
}
