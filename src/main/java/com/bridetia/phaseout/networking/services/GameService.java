package com.bridetia.phaseout.networking.services;

import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * GameActivityInterceptor matches the resign, rematch and tieBreaker paths. Starting, creating and
 * joining answer 403 at the game limit.
 */
public interface GameService {

    @GET("games/mine")
    Call<List<Game>> getMyGames(@Query("finished") boolean finished);

    @GET("games/open")
    Call<List<Game>> getOpenGames();

    @GET("games/{id}")
    Call<Game> get(@Path("id") long id);

    /**
     * The game with the given hand as it stood after the given turn, and the moves made since.
     * Either may be -1.
     */
    @GET("games/{id}")
    Call<GameResponse> get(@Path("id") long id, @Query("hand") int hand, @Query("turn") int turn);

    @POST("games/random")
    Call<Game> startRandom();

    @POST("games/new")
    Call<Game> newGame(@Body NewGameRequest request);

    @POST("games/join/{id}")
    Call<Game> join(@Path("id") long id);

    @POST("games/resign/{id}")
    Call<Game> resign(@Path("id") long id);

    /**
     * The answer is the new game, already started.
     */
    @POST("games/rematch/{id}")
    Call<Game> rematch(@Path("id") long id);

    /**
     * The answer is the new game, already started.
     */
    @POST("games/tieBreaker/{id}")
    Call<Game> tieBreaker(@Path("id") long id);

    @POST("games/moves")
    Call<Game> sendMoves(@Body MovesRequest request);

    class GameResponse extends Game {
        private Hand handSnapshot;
        private List<Move> playbackMoves = new ArrayList<>();

        public Hand getHandSnapshot() {
            return handSnapshot;
        }

        /**
         * The moves made after the snapshot, to be played back on it.
         */
        public List<Move> getPlaybackMoves() {
            return playbackMoves;
        }
    }

    /**
     * Either a preset's configId or a custom config. players are the invited users, the creator
     * excluded.
     */
    class NewGameRequest {
        private String configId;
        private GameConfig config;
        private int randomPlayers;
        private List<Long> playerIds = new ArrayList<>();

        public NewGameRequest(GameConfig config, int randomPlayers, List<User> players) {
            this.config = config;
            this.randomPlayers = randomPlayers;
            for (User player : players)
                playerIds.add(player.getId());
        }

        public NewGameRequest(String configId, int randomPlayers, List<User> players) {
            this((GameConfig) null, randomPlayers, players);
            this.configId = configId;
        }
    }

    /**
     * One turn's moves; hand is the player's cards after the discard.
     */
    class MovesRequest {
        private long gameId;
        private int turn;
        private List<Card> hand = new ArrayList<>();
        private Move[] moves;

        public MovesRequest(long gameId, int turn, List<com.bridetia.phaseout.Card> hand, Move[] moves) {
            this.gameId = gameId;
            this.turn = turn;
            for (com.bridetia.phaseout.Card card : hand)
                this.hand.add(new Card(card));
            this.moves = moves;
        }
    }
}
