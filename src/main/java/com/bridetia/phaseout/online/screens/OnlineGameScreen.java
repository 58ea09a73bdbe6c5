/*
 * Runs one hand of an online game from a server game model. The constructor and resync paths build
 * a local Round, replay the moves the server still has queued, and mark resigned players. During
 * the local player's turn, the draw, lay-down, hit, trade and discard overrides append moves to a
 * buffer. The discard sends that buffer to the server in one request. Network callbacks only store
 * their result in pendingGameResponse or pendingMovesModel. update() applies those fields before
 * it advances the round, then detects finished moves to save the last seen turn, resync and show
 * resignation messages.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.GameScreen;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.Round;
import com.bridetia.phaseout.networking.models.Card;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.Move;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.Seat;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.MoveProcessor;
import com.bridetia.phaseout.online.OnlinePlayer;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;
import com.bridetia.phaseout.online.subscreens.OnlinePauseScreen;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineGameScreen extends GameScreen {
    private Button2 chat;

    private AdScreen ad;
    /**
     * Set by the callback in resyncGame() and applied at the start of update(), where the round is
     * rebuilt and handed to the renderer.
     */
    private GameService.GameResponse pendingGameResponse;
    /**
     * Model returned for the moves sent, applied at the start of update like pendingGameResponse.
     */
    private Game pendingMovesModel;
    /**
     * True while resyncGame(Game) runs prepareRound. A failed replay inside that call then does
     * not start another resync with the same model.
     */
    private boolean rebuilding;
    /**
     * showAd is set when a move completes on an ad-frequency turn and is consumed once the hand is
     * not ended. isAdShowing stays true until the interstitial is no longer visible, and while it
     * is set pause() does not enter the pause state.
     */
    boolean showAd, isAdShowing;

    private GameService gameService;
    private GameCache gameCache;

    private SharedPreferences gamePreferences;

    /**
     * Position of this hand in gameModel's hand list. It selects the hand in every model read and
     * is compared with each player's last hand played.
     */
    private int handIndex;
    /**
     * Turn number of this screen. It starts from the hand model, is rebuilt by recalculateTurn, is
     * sent with saved moves and is stored minus one as the last turn seen.
     */
    private int turn;

    private Game gameModel;
    private Hand handModel;

    /**
     * Server moves still to be played back by the round. The same list object is passed to
     * round.setPlayers, so it is only ever cleared and refilled, never replaced.
     */
    private List<Move> queuedMoves = new ArrayList<>();
    /**
     * Moves made by the local player during the current turn, held until the discard sends them
     * together through saveMoves.
     */
    private List<Move> moveBuffer = new ArrayList<>();

    private MessageSubScreen resignedScreen;

    public OnlineGameScreen(com.bridetia.badlogic.framework.Game game, Round round, Game gameModel, Hand handModel) {
        super(game, round);

        setShowAds(false);

        gameService = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
        gameCache = GameCache.getInstance((PhaseOutGame)game);

        // Per-game preferences file named by the game id. drawChat reads its newMessages flag from
        // here.
        this.gamePreferences = game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE);

        this.gameModel = gameModel;
        this.handModel = handModel;
        turn = handModel.getTurn();

        // The chat button is drawn by drawChat and tested against touches in update().
        chat = new RectButton(76, 45, 4.8f, 4.7f, Assets.chat, Assets.chatPushed);

        handIndex = gameModel.getHandIndex(handModel.getId());

        // setPlayers is given the same queuedMoves list, which is empty until this call and has
        // entries removed right after it.
        round.setPlayers(gameModel.getPlayerIndex(User.getCurrentUserId(game)), queuedMoves);
        for (int i = 0; i < round.players.size(); i++) {
            Player player = round.players.get(i);
            PlayerStats stats = gameModel.getPlayerStats(i);

            // A resigned player is flagged now only if their resignation lies before the current
            // position. Example: handIndex 2, hand turn 7. A player whose last hand was 1 is
            // flagged, and so is one with last hand 2 and last turn seen 5 (below 6). One with
            // last turn seen 6 is left for showResignedNotifications, which announces the
            // resignation when turn - 1 equals 6.
            if (stats.isResigned())
                if (stats.getLastHandPlayed() < handIndex || (stats.getLastHandPlayed() == handIndex && stats.getLastTurnSeen() < handModel.getTurn() - 1)) {
                    player.isResigned = true;
                }
        }

        // Walks backwards so removals do not shift entries not yet checked. This drops the local
        // player's own moves, leaving only other players' moves for playback.
        for (int i = queuedMoves.size() - 1; i >= 0; i--)
            if (queuedMoves.get(i).getPlayerIndex() == round.mainPlayer)
                queuedMoves.remove(i);

        // The ad screen exists only when the is_full resource is false, so other code null-checks
        // ad before use.
        if (!game.getResources().getBoolean(R.bool.is_full)) {
            ad = new AdScreen(this, batcher);
        }

        pauseScreen = new OnlinePauseScreen(this, batcher);

        round.hand.setPositions();
        // The current player gets state 2 when it is the local player and state 1 otherwise,
        // before the first zero-time update.
        if (round.mainPlayer == round.hand.curPlayer)
            round.players.get(round.hand.curPlayer).state = 2;
        else
            round.players.get(round.hand.curPlayer).state = 1;

        try {
            // A zero-length update plays back the queued moves. An IllegalArgumentException from
            // that playback rebuilds the round from the same model.
            round.update(0);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

            //the local playback failed, so rebuild the round from the game model
            resyncGame(gameModel);
        }

        showResignedNotifications();
    }

    public AdScreen getAd() {
        return ad;
    }

    public Game getGameModel() {
        return gameModel;
    }

    /**
     * Replaces the contents in place so the round that received this list through setPlayers sees
     * the new moves.
     */
    public void setQueuedMoves(List<Move> moves) {
        queuedMoves.clear();
        queuedMoves.addAll(moves);
    }

    /**
     * Fetches the game from the server starting at the stored last turn (-1 when none is stored).
     * On success it keeps saved display names and the local card order, updates the cache and
     * leaves the result for update() to apply. A failure is only printed.
     */
    public void resyncGame() {
        int lastTurn = game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE).getInt(MoveProcessor.KEY_LAST_TURN, -1);

        gameService.get(gameModel.getId(), handIndex, lastTurn).enqueue(new Callback<GameService.GameResponse>() {
            @Override
            public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
                if (response.isSuccessful()) {
                    GameService.GameResponse newModel = response.body();
                    preserveUserInfo(newModel);
                    preserveHandOrder(newModel.getHandSnapshot());

                    GameCache.getInstance((PhaseOutGame)game).updateGame(newModel);

                    pendingGameResponse = newModel;
                }
            }

            @Override
            public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Checks only the indices present in both player lists; with 4 new and 3 saved players,
     * indices 0 to 2 are checked. A new user with an empty display name is replaced by the saved
     * User object when that one has a name.
     */
    private void preserveUserInfo(Game gameModel) {
        int numPlayers = gameModel.getPlayers().size();
        int numSavedPlayers = this.gameModel.getPlayers().size();

        for (int y = 0; y < numPlayers && y < numSavedPlayers; y++) {
            User savedUser = this.gameModel.getPlayers().get(y);

            if (TextUtils.isEmpty(gameModel.getPlayers().get(y).getDisplayName()))
                if (!TextUtils.isEmpty(savedUser.getDisplayName()))
                    gameModel.getPlayers().set(y, savedUser);
        }
    }

    /**
     * Copies the local player's cards into network Card objects. If the snapshot's seat passes
     * handContains and has the same count, the seat takes the local order. The size test stops a
     * snapshot with extra cards from losing them.
     */
    private void preserveHandOrder(Hand handSnapshot) {
        Seat seat = handSnapshot.getSeat(round.mainPlayer);
        Player player = round.players.get(round.mainPlayer);

        List<Card> currentHand = new ArrayList<>();
        for (com.bridetia.phaseout.Card card : player.hand)
            currentHand.add(new Card(card));

        //keep the local card order when the snapshot holds exactly the same cards
        if (seat.handContains(currentHand)) {
            if (seat.getHand().size() == currentHand.size())
                seat.setHand(currentHand);
        }
    }

    /**
     * Installs a model received from the server. A new round is built only while the server hand
     * is not over. When it is over, the current round stays and endHand can move to the next
     * screen.
     */
    private void resyncGame(Game gameModel) {
        preserveUserInfo(gameModel);

        GameCache.getInstance((PhaseOutGame)game).updateGame(gameModel);

        this.gameModel = gameModel;
        this.handModel = gameModel.getHands().get(handIndex);

        preserveHandOrder(handModel);

        if (!handModel.isOver()) {
            // Buffered and queued moves belong to the old round, so both are dropped before the
            // new round is prepared.
            moveBuffer.clear();

            turn = handModel.getTurn();
            queuedMoves.clear();

            Round round = new Round(gameModel, handModel);
            // The finally block clears the flag even when prepareRound throws something other than
            // an IllegalArgumentException.
            rebuilding = true;
            try {
                prepareRound(round);
            } finally {
                rebuilding = false;
            }

            this.round = round;
            renderer.setRound(round);

            // A new round whose hand is still in state 0 needs the start screen shown again.
            if (this.round.hand.state == 0)
                startScreen.reset();
        }
    }

    /**
     * Prepares a freshly built round the same way the constructor prepares the first one. It then
     * replays it with update(0), which may rebuild through resyncGame if playback fails.
     */
    private void prepareRound(Round round) {
        for (int y = 0; y < round.players.size(); y++) {
            // Carries names and animation times over by player index from the current round, which
            // is expected to have at least as many players.
            round.players.get(y).name = this.round.players.get(y).name;
            round.players.get(y).stateTime = this.round.players.get(y).stateTime;
        }

        round.setPlayers(gameModel.getPlayerIndex(User.getCurrentUserId(game)), queuedMoves);

        for (int i = 0; i < round.players.size(); i++) {
            Player player = round.players.get(i);
            PlayerStats stats = gameModel.getPlayerStats(i);

            if (stats.isResigned())
                if (stats.getLastHandPlayed() < handIndex || (stats.getLastHandPlayed() == handIndex && stats.getLastTurnSeen() < handModel.getTurn() - 1)) {
                    player.isResigned = true;
                }
        }

        // The new hand needs the screen's mover and the game state before positions are set and
        // playback runs.
        round.hand.mover = mover;
        round.hand.gState = game.getState();
        round.hand.setPositions();

        if (round.mainPlayer == round.hand.curPlayer)
            round.players.get(round.hand.curPlayer).state = 2;
        else
            round.players.get(round.hand.curPlayer).state = 1;
        // On failure, unless resyncGame is already rebuilding, this calls resyncGame again with the
        // same model, which builds another round through this method.
        try {
            round.update(0);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

            //the local playback failed, so rebuild the round from the game model
            if (!rebuilding)
                resyncGame(gameModel);
        }
    }

    /**
     * Does nothing when no move is buffered. Otherwise it sends the game id, turn, the current
     * player's hand and all buffered moves. The moves are appended to the local hand model and the
     * buffer is cleared before the reply arrives.
     */
    private void saveMoves() {
        if (moveBuffer.size() > 0) {
            List<com.bridetia.phaseout.Card> hand = round.players.get(round.hand.curPlayer).hand;

            GameService.MovesRequest movesRequest = new GameService.MovesRequest(gameModel.getId(), turn, hand, moveBuffer.toArray(new Move[moveBuffer.size()]));

            //update the local hand with the moves made
            handModel.getMoves().addAll(moveBuffer);
            moveBuffer.clear();

            gameService.sendMoves(movesRequest).enqueue(new Callback<Game>() {
                @Override
                public void onResponse(Call<Game> call, Response<Game> response) {
                    if (response.isSuccessful()) {
                        Game newModel = response.body();

                        // When the server reports this hand over, the stored position moves to the
                        // next hand with turn -1, so a later fetch starts from the next hand.
                        if (newModel.getHands().get(handIndex).isOver())
                            game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE).edit()
                                    .putInt(MoveProcessor.KEY_LAST_HAND, handIndex + 1)
                                    .putInt(MoveProcessor.KEY_LAST_TURN, -1)
                                    .apply();

                        // The reply is applied only when the turn has passed to another player or
                        // the hand has ended; otherwise the local round is left running.
                        if (round.mainPlayer != round.hand.curPlayer || round.hand.state == 2) {
                            pendingMovesModel = newModel;
                        }
                    } else {
                        ((PhaseOutGame)game).ui.networkError();
                        game.postScreen(new LoggedInScreen(game));
                    }
                }

                @Override
                public void onFailure(Call<Game> call, Throwable t) {
                    t.printStackTrace();

                    ((PhaseOutGame)game).ui.networkError();
                    game.postScreen(new LoggedInScreen(game));
                }
            });
        }
    }

    /**
     * Announces players who resigned at exactly the last seen turn of this hand and flags them.
     * The current player then moves past anyone resigned.
     */
    private void showResignedNotifications() {
        List<String> resignedPlayerNames = new ArrayList<>();

        for (int i = 0; i < round.players.size(); i++) {
            Player player = round.players.get(i);

            if (!player.isResigned) {
                PlayerStats stats = gameModel.getPlayerStats(i);

                if (stats.isResigned() && stats.getLastHandPlayed() == handIndex && stats.getLastTurnSeen() == turn - 1) {
                    player.isResigned = true;
                    // Names are cut to 15 characters so up to three fit in one message body.
                    resignedPlayerNames.add(Font.ellipsizeText(player.name, 15));
                }
            }
        }

        //if the hand lands on someone who has resigned just advance the hand
        while (round.hand.players.get(round.hand.curPlayer).isResigned) {
            round.hand.advancePlayer();

            if (round.hand.curPlayer == -1)
                break;
        }

        // Joins the names into the first entry: two become "A and B", three become "A, B, and C".
        // With no new resignation, or more than three, nothing is shown.
        if (resignedPlayerNames.size() == 1) {}
        else if (resignedPlayerNames.size() == 2)
            resignedPlayerNames.set(0, resignedPlayerNames.get(0) + " and " + resignedPlayerNames.get(1));
        else if (resignedPlayerNames.size() == 3)
            resignedPlayerNames.set(0, resignedPlayerNames.get(0) + ", " + resignedPlayerNames.get(1) + ", and " + resignedPlayerNames.get(2));
        else
            return;

        // When only one active player remains, the message announces the win and dismissing it
        // leads to the game-over screen.
        String title = (round.hand.getActivePlayerCount() == 1) ? "YOU WON!" : "";
        resignedScreen = new MessageSubScreen(this, batcher) {
            @Override
            public void dismiss() {
                Assets.playSound(Assets.click);

                // The game-over screen goes through the ad screen when ads are enabled.
                if (round.hand.getActivePlayerCount() == 1) {
                    if (ad != null) {
                        ad.show(new OnlineGameOverScreen(game, gameModel));
                        game.setScreen(ad);
                    } else {
                        game.setScreen(new OnlineGameOverScreen(game, gameModel));
                    }
                }

                // Removing resigned players changes the layout, so positions and the pause
                // screen's player count are refreshed after the message closes.
                round.hand.setPositions();
                resignedScreen.active = false;
                pauseScreen.recountPlayers();
            }
        }.setTitle(title).setBody(resignedPlayerNames.get(0) + " FORFEITED!").dropShadow(true).setBodyPos(28).setHeight(30).setWidth(45);
        resignedScreen.show();
    }

    /**
     * Counts discards in the hand model minus discards still waiting for playback. Example: 9
     * recorded discards with 3 still queued gives turn 6.
     */
    private void recalculateTurn() {
        int oldCount = 0, newCount = 0;

        for (Move move : handModel.getMoves())
            if (move.getType() == Move.TYPE_DISCARD)
                newCount++;

        for (Move move : queuedMoves)
            if (move.getType() == Move.TYPE_DISCARD)
                oldCount++;

        this.turn = newCount - oldCount;
    }

    /**
     * Stores this hand and turn - 1 as the last seen position. When playback has caught up and the
     * finished move was not the local player's, it rebuilds from the current model, then announces
     * new resignations.
     */
    private void onMoveComplete(int oldCurrentPlayer) {
        //save the last turn that has been seen
        recalculateTurn();
        game.getSharedPreferences(gameModel.getId() + "", Context.MODE_PRIVATE).edit()
                .putInt(MoveProcessor.KEY_LAST_HAND, handIndex)
                .putInt(MoveProcessor.KEY_LAST_TURN, turn - 1)
                .apply();

        if (queuedMoves.size() == 0 && oldCurrentPlayer != round.mainPlayer)
            resyncGame(gameModel);

        showResignedNotifications();
    }

    @Override
    public Player getPlayerForInteraction() {
        return round.players.get(round.mainPlayer);
    }

    @Override
    public void update(float deltaTime) {
        // Network results are applied here, at the start of a frame, before the round is advanced.
        if (pendingGameResponse != null) {
            gameModel = pendingGameResponse;
            pendingGameResponse = null;

            handModel = ((GameService.GameResponse) gameModel).getHandSnapshot();

            turn = handModel.getTurn();
            // The snapshot's playback moves fill the queue before prepareRound passes it to
            // setPlayers.
            setQueuedMoves(((GameService.GameResponse) gameModel).getPlaybackMoves());

            Round round = new Round(gameModel, handModel);
            Round oldRound = this.round;
            prepareRound(round);

            // A failed replay may already have installed a rebuilt round.
            if (this.round == oldRound) {
                this.round = round;
                renderer.setRound(round);
            }

            showResignedNotifications();
        }

        if (pendingMovesModel != null) {
            Game movesModel = pendingMovesModel;
            pendingMovesModel = null;
            resyncGame(movesModel);
        }

        // The cache reports updates received elsewhere for this game, and a fetch is started for
        // each one.
        if (gameCache.popPendingUpdate(gameModel.getId()))
            resyncGame();

        // While the ad or the resignation message is active, only that screen is updated and the
        // game is paused.
        if (ad != null && ad.isActive) {
            ad.update(deltaTime);
            return;
        } else if (resignedScreen != null && resignedScreen.active) {
            resignedScreen.update(deltaTime);
            return;
        }

        if (isAdShowing && !((PhaseOutGame)game).isInterstitialVisible)
            isAdShowing = false;

        // Hand state before super.update, compared afterwards to detect a finished move.
        int oldCurrentPlayer = round.hand.curPlayer;
        int oldCurrentTurn = round.hand.turn;
        int oldHandState = round.hand.state;

        try {
            super.update(deltaTime);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();

            //the local playback failed, so rebuild the round from the game model
            resyncGame(gameModel);
        }

        if (touchevents != null) {
            for (int y = 0; y < touchevents.size(); y++) {
                InputEvents.TouchEvent event = touchevents.get(y);
                touchpoint.set(event.x, event.y);
                converter.touchToWorld(touchpoint);

                int currentState = round.players.get(round.hand.curPlayer).state;

                //chat
                if (chat.isClicked(event, touchpoint) && currentState != Player.HITTING && currentState != Player.MELDING && currentState != OnlinePlayer.TRADING) {
                    Assets.playSound(Assets.click);
                    game.setScreen(new ChatScreen(game, gameModel, this));
                }
            }
        }

        Player curPlayer = round.players.get(round.hand.curPlayer);
        Hand newHand = gameModel.getHands().get(handIndex);

        // A player marked as AI is waiting for a move that the server already has when the
        // server's current player differs. Once the local turn has not passed the server's turn,
        // the round is rebuilt from the model.
        if (curPlayer.isAI && curPlayer.state == 1 && ((OnlinePlayer)curPlayer).isAwaitingMove() && round.hand.curPlayer != newHand.getCurrentPlayerIndex()) {
            if (turn <= newHand.getTurn())
                resyncGame(gameModel);
        }

        //a move was completed when the current player, the turn or the end of the hand changed
        if (oldCurrentPlayer != round.hand.curPlayer || (oldCurrentTurn != round.hand.turn && round.hand.turn > 1)
                || (round.hand.state == 2 && oldHandState != 2)) {
            onMoveComplete(oldCurrentPlayer);
            // An ad is requested when play returns to the local player on a positive turn that is
            // a multiple of the configured frequency. With frequency 4 that is turns 4, 8 and so
            // on.
            if (ad != null && round.hand.curPlayer == round.mainPlayer && round.hand.turn > 0 && round.hand.turn % ((PhaseOutGame)game).getConfig().getAdFrequency() == 0)
                showAd = true;
        }

        // The ad waits until the hand has not ended, so it never covers the end-of-hand flow.
        if (round.hand.state != 2 && showAd && ad != null) {
            showAd = false;
            isAdShowing = true;
            ad.show();
        }
    }

    @Override
    public void endHand() {
        // Acts only once the server hand model is over. The next screen is the game-over screen
        // when the game is finished, otherwise the round summary.
        if (handModel.isOver()) {
            if (!game.getResources().getBoolean(R.bool.is_full)) {
                PhaseOutGame.handler.sendEmptyMessage(105);

                if (gameModel.isFinished())
                    ad.show(new OnlineGameOverScreen(game, gameModel));
                else
                    ad.show(new OnlineRoundScreen(game, gameModel, handModel));

                // The ad screen is posted inactive with the next screen attached.
                ad.isActive = false;
                game.postScreen(ad);
            } else {
                if (gameModel.isFinished())
                    game.postScreen(new OnlineGameOverScreen(game, gameModel));
                else
                    game.postScreen(new OnlineRoundScreen(game, gameModel, handModel));
            }
        }
    }


    @Override
    public void updateReady() {
        player.changeState(2);
    }

    @Override
    public void updatePlayer(float deltaTime) {
        super.updatePlayer(deltaTime);

        // Once the local player's state returns to 0, touches go to updateDone for pausing and
        // card handling.
        if (player.state == 0)
            updateDone();
    }

    public void updateDone() {
        for (int y = 0; y < touchevents.size(); y++) {
            InputEvents.TouchEvent touch = touchevents.get(y);

            //if it's not the first finger pressed on the screen do nothing
            if (touch.pointer > 0) continue;

            touchpoint.set(touch.x, touch.y);
            converter.touchToWorld(touchpoint);

            if (pause.isClicked(touch, touchpoint)) {
                Assets.playSound(Assets.click);
                pause();
                return;
            }

            // Type 1 events drop the dragged card at the touch point and end the drag before
            // selection is checked.
            if (touch.type == 1) {
                insertCard(touchpoint);

                player.curCard = null;
                player.isMoving = false;
            }

            selectCard(touch, touchpoint);
        }
    }

    @Override
    public void updateDrawing() {
        // The draw is detected by which pile changed size during super.updateDrawing. The deck is
        // checked first, so at most one draw move is recorded per call.
        int oldDeckSize = round.hand.deck.getSize();
        int oldDiscardSize = round.hand.discard.getSize();

        super.updateDrawing();

        if (oldDeckSize != round.hand.deck.getSize()) {
            Move move = new Move(Move.TYPE_DRAW, round.mainPlayer);
            move.setDrawSource(Move.SOURCE_DECK);

            moveBuffer.add(move);
        } else if (oldDiscardSize != round.hand.discard.getSize()) {
            Move move = new Move(Move.TYPE_DRAW, round.mainPlayer);
            move.setDrawSource(Move.SOURCE_DISCARD);

            moveBuffer.add(move);
        }
    }

    @Override
    public void updatePlaying() {
        super.updatePlaying();

        // State 0 after playing means the discard happened. The top of the discard pile is
        // recorded, and the whole turn is sent.
        if (player.state == 0) {
            Move move = new Move(Move.TYPE_DISCARD, round.mainPlayer);
            move.setCard(new Card(round.hand.discard.getTopCard()));
            moveBuffer.add(move);

            saveMoves();
        }
    }

    @Override
    public boolean clickedOk(InputEvents.TouchEvent event, Vector2 touchpoint, Phase curPhase) {
        boolean result = super.clickedOk(event, touchpoint, curPhase);

        if (result) {
            // State 4 records a lay-down. Each meld is built from prefix, contract cards and
            // suffix in that order, and the second meld only when the phase has a second contract.
            if (player.state == 4) {
                Move move = new Move(Move.TYPE_LAY_DOWN, round.mainPlayer);

                List<Card> cards1 = new ArrayList<>();
                for (com.bridetia.phaseout.Card card : curPhase.prefix1)
                    cards1.add(new Card(card));

                for (com.bridetia.phaseout.Card card : curPhase.contCards1)
                    cards1.add(new Card(card));

                for (com.bridetia.phaseout.Card card : curPhase.suffix1)
                    cards1.add(new Card(card));

                move.setMeld1(cards1);

                if (curPhase.contract2 != null) {
                    List<Card> cards2 = new ArrayList<>();
                    for (com.bridetia.phaseout.Card card : curPhase.prefix2)
                        cards2.add(new Card(card));

                    for (com.bridetia.phaseout.Card card : curPhase.contCards2)
                        cards2.add(new Card(card));

                    for (com.bridetia.phaseout.Card card : curPhase.suffix2)
                        cards2.add(new Card(card));

                    move.setMeld2(cards2);
                }

                moveBuffer.add(move);
            } else if (player.state == 5) {
                if (curPhase.prefix1.size() != 0 || curPhase.suffix1.size() != 0) {
                    Move move = new Move(Move.TYPE_HIT, round.mainPlayer);
                    move.setTargetMeld(0);
                    // Each player owns numPhases consecutive phases in phaseDeck, so dividing the
                    // index gives the owner. With 10 phases each, index 23 belongs to player 2.
                    move.setTargetPlayerIndex(round.phaseDeck.indexOf(curPhase) / round.options.numPhases);

                    if (curPhase.prefix1.size() != 0) {
                        List<Card> cards1 = new ArrayList<>();
                        for (com.bridetia.phaseout.Card card : curPhase.prefix1)
                            cards1.add(new Card(card));

                        move.setBeforeCards(cards1);
                    }

                    if (curPhase.suffix1.size() != 0) {
                        List<Card> cards2 = new ArrayList<>();
                        for (com.bridetia.phaseout.Card card : curPhase.suffix1)
                            cards2.add(new Card(card));

                        move.setAfterCards(cards2);
                    }

                    moveBuffer.add(move);
                }

                if (curPhase.contract2 != null && (curPhase.prefix2.size() != 0 || curPhase.suffix2.size() != 0)) {
                    Move move = new Move(Move.TYPE_HIT, round.mainPlayer);
                    move.setTargetMeld(1);
                    move.setTargetPlayerIndex(round.phaseDeck.indexOf(curPhase) / round.options.numPhases);

                    if (curPhase.prefix2.size() != 0) {
                        List<Card> cards1 = new ArrayList<>();
                        for (com.bridetia.phaseout.Card card : curPhase.prefix2)
                            cards1.add(new Card(card));

                        move.setBeforeCards(cards1);
                    }

                    if (curPhase.suffix2.size() != 0) {
                        List<Card> cards2 = new ArrayList<>();
                        for (com.bridetia.phaseout.Card card : curPhase.suffix2)
                            cards2.add(new Card(card));

                        move.setAfterCards(cards2);
                    }

                    moveBuffer.add(move);
                }
            }
        }

        return result;
    }

    @Override
    public boolean clickedSkip(InputEvents.TouchEvent event, Vector2 touchpoint) {
        List<Player> oldSkipped = null;
        // For type 1 events, notes which players were not skipped before the click, so afterwards
        // the one that became skipped can be found.
        if (event.type == 1) {
            oldSkipped = new ArrayList<>();

            for (Player player : round.players)
                if (!player.isSkipped)
                    oldSkipped.add(player);
        }

        boolean result = super.clickedSkip(event, touchpoint);

        if (result) {
            // A skip is recorded as a discard of the skip card now on top of the pile, carrying
            // the skipped player's index, and ends the turn.
            Move move = new Move(Move.TYPE_DISCARD, round.mainPlayer);
            move.setCard(new Card(round.hand.discard.getTopCard()));
            for (Player player : oldSkipped) {
                if (player.isSkipped) {
                    move.setSkippedPlayerIndex(round.players.indexOf(player));
                }
            }
            moveBuffer.add(move);

            saveMoves();
        }

        return result;
    }

    @Override
    public boolean tradeWild(Vector2 touchpoint) {
        // A successful trade records the wild card, the owner of the hit phase and the meld
        // holding the card. No meld is set if neither contract list holds it.
        boolean result = super.tradeWild(touchpoint);

        if (result) {
            Phase tradePhase = round.hand.hitPhase;
            Move tradeMove = new Move(Move.TYPE_TRADE, round.mainPlayer);
            tradeMove.setTargetPlayerIndex(round.phaseDeck.indexOf(tradePhase) / round.options.numPhases);
            tradeMove.setCard(new Card(player.curCard));

            if (tradePhase.contCards1.contains(player.curCard))
                tradeMove.setTargetMeld(0);
            else if (tradePhase.contCards2.contains(player.curCard))
                tradeMove.setTargetMeld(1);

            moveBuffer.add(tradeMove);
        }

        return result;
    }

    @Override
    public void drawCurrent() {
        Player curPlayer = round.players.get(round.hand.curPlayer);

        // No glow is drawn for state 6, during the first 0.2 seconds of state 1, or when the hand
        // is not in state 1.
        if (curPlayer.state == 6 ||
                (curPlayer.state == 1 && curPlayer.stateTime < 0.2f)
                || round.hand.state != 1)
            return;

        batcher.beginBatch(Assets.glowAtlas);
        batcher.drawSprite(curPlayer.getX(), curPlayer.getY(), 11.5f, 11.5f, Assets.glowCircle, new float[]{0.73f, 0.68f, 0.90f, Colors.Flashing[3]});
        batcher.endBatch();
    }

    @Override
    public void drawScreens(float deltaTime) {
        // The chat button is drawn before the ad and message screens so they cover it.
        drawChat();

        if (ad != null && ad.isActive) {
            ad.present(deltaTime);
            return;
        } else if (resignedScreen != null && resignedScreen.active) {
            resignedScreen.present(deltaTime);
            return;
        }

        super.drawScreens(deltaTime);
    }

    public void drawChat() {
        // Chat is hidden while trading, melding or hitting, and after the hand ends.
        int curState = round.players.get(round.hand.curPlayer).state;
        if (curState == OnlinePlayer.TRADING || curState == Player.MELDING || curState == Player.HITTING || round.hand.state == 2)
            return;

        batcher.beginBatch(Assets.chatAtlas);

        if (round.hand.state != 2) {
            TextureRegion chatGraphic = chat.isPressed ? Assets.chatPushed : Assets.chat;
            batcher.drawSprite(chat.getX(), chat.getY(), chat.getWidth(), chat.getHeight(), chatGraphic);

            // A red "!" badge appears while the game's newMessages preference is true.
            if (gamePreferences.getBoolean("newMessages", false)) {
                batcher.drawSprite(chat.getX() + 2f, chat.getY() + 1.6f, 1.8f, 1.8f, Assets.chatCircle, Colors.RED);
                Assets.font.centerText(batcher, "!", chat.getX() + 2.15f, chat.getY() + 1.5f, 1.4f, 1, 1, 1, 1);
            }
        }

        batcher.endBatch();
    }

    @Override
    public void pause() {
        // The pause state is not entered while exiting, after the hand has ended, or while an ad
        // is showing.
        if (!exiting) {
            if (round.hand.state != 2 && !isAdShowing)
                state = 1;
        }
    }

    @Override
    public boolean back() {
        // The ad gets the back key first. In the pause state, back closes an open confirmation or
        // error before anything else.
        if (ad != null && ad.isActive)
            return ad.back();

        if (state == 1) {
            if (((OnlinePauseScreen)pauseScreen).confirming) {
                ((OnlinePauseScreen)pauseScreen).confirming = false;
                return true;
            } else if (((OnlinePauseScreen)pauseScreen).error) {
                ((OnlinePauseScreen)pauseScreen).error = false;
                return true;
            }
        }

        // After the local hand ends, while the server hand is not over, back leaves through the
        // pause screen's quit.
        if (round.hand.state == 2 && !handModel.isOver()) {
            exiting = (round.autoSave || round.isOnline);

            pauseScreen.quit();
            return true;
        }

        return super.back();
    }
}
