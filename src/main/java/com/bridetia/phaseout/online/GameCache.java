/*
 * Keeps one in-memory copy of the current user's active and finished online games and refreshes it
 * from the game service over Retrofit. Callers read through getActiveGames or getFinishedGames.
 * These answer at once with the cached list and may then enqueue either a full reload or per-game
 * fetches, so a callback can fire more than once. requestGameUpdate, requestActiveUpdate and
 * requestFinishedSync only set flags or queue ids, and the next getter call acts on them.
 * updateGame files a single game into the right list and re-sorts both lists with GameComparator.
 */
package com.bridetia.phaseout.online;

import android.content.Context;

import com.bridetia.phaseout.PhaseApplication;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameCache {
    /**
     * Both lists are handed to callbacks by reference and refilled in place, so a caller that
     * keeps a list sees later reloads and updates.
     */
    private List<Game> finishedGames;
    private List<Game> activeGames;
    private GameService gameService;
    private GameComparator comparator;

    /**
     * The isLoading flags are true only while a full reload of that list is in flight; per-game
     * fetches never set them.
     */
    private boolean isLoadingFinished;
    private boolean needFinishedSync;
    private boolean isLoadingActive;
    /**
     * The need flags start true, so the first getter call always does a full reload; only a
     * successful response clears them.
     */
    private boolean needActiveSync;
    /**
     * Ids of single games to refetch. The set is shared by both getters, so whichever getter runs
     * first consumes the ids.
     */
    private Set<Long> pendingGameUpdates;

    private static GameCache instance;

    /**
     * The first call creates the instance from this game's application context; later calls return
     * it and ignore the argument.
     */
    public static GameCache getInstance(PhaseOutGame game) {
        if (instance == null) {
            instance = new GameCache((PhaseApplication)game.getApplicationContext());
        }
        return instance;
    }

    public static GameCache getInstance(PhaseApplication application) {
        if (instance == null) {
            instance = new GameCache(application);
        }
        return instance;
    }

    private GameCache(PhaseApplication application) {
        finishedGames = new ArrayList<>();
        activeGames = new ArrayList<>();
        needFinishedSync = true;
        needActiveSync = true;
        pendingGameUpdates = new HashSet<>();
        comparator = new GameComparator(application);
        gameService = application.getRetrofit().create(GameService.class);
    }

    public boolean isLoadingActive() {
        return isLoadingActive;
    }

    public boolean areGameUpdatesPending() {
        return pendingGameUpdates.size() > 0;
    }

    public boolean isLoadingFinished() {
        return isLoadingFinished;
    }

    public void requestGameUpdate(long gameId) {
        pendingGameUpdates.add(gameId);
    }

    public void requestActiveUpdate() {
        needActiveSync = true;
    }

    public void requestFinishedSync() {
        needFinishedSync = true;
    }

    /**
     * callback.onLoaded runs synchronously with the cached list, possibly empty, before any
     * request is made; a reload or update calls it again later.
     */
    public void getActiveGames(final LoadGamesCallback callback) {
        callback.onLoaded(activeGames);
        // More than three pending ids trigger one full reload instead of single fetches. With ids
        // {1,2,3,4} one getMyGames call replaces them; with {1,2,3} three get calls are made.
        if (needActiveSync || pendingGameUpdates.size() > 3) {
            // Pending ids are dropped up front because the full reload covers them.
            pendingGameUpdates.clear();
            isLoadingActive = true;
            gameService.getMyGames(false).enqueue(new Callback<List<Game>>() {
                @Override
                public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                    isLoadingActive = false;
                    if (response.isSuccessful()) {
                        needActiveSync = false;
                        // Contents are replaced in the server's order; no sort is applied here,
                        // only updateGame sorts.
                        activeGames.clear();
                        activeGames.addAll(response.body());
                        callback.onLoaded(activeGames);
                    }
                    else {
                        // A non-2xx reply gives onError null, as there is no Throwable;
                        // needActiveSync stays true, so the next call retries.
                        callback.onError(null);
                    }
                }

                @Override
                public void onFailure(Call<List<Game>> call, Throwable t) {
                    t.printStackTrace();
                    isLoadingActive = false;
                    callback.onError(t);
                }
            });
        }
        else if (pendingGameUpdates.size() > 0) {
            // One request per id. Each success runs updateGame, which may move the game into
            // finishedGames, then reports activeGames again. Failures are only logged and the id
            // is not queued again.
            for(long id : pendingGameUpdates) {
                gameService.get(id).enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        if (response.isSuccessful()) {
                            updateGame(response.body());
                            callback.onLoaded(activeGames);
                        }
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
            // Cleared right after enqueuing, before any reply arrives.
            pendingGameUpdates.clear();
        }
    }

    /**
     * Works like getActiveGames for finished games, using getMyGames(true) and the
     * needFinishedSync flag.
     */
    public void getFinishedGames(final LoadGamesCallback callback) {
        callback.onLoaded(finishedGames);
        if (needFinishedSync || pendingGameUpdates.size() > 3) {
            pendingGameUpdates.clear();
            isLoadingFinished = true;
            gameService.getMyGames(true).enqueue(new Callback<List<Game>>() {
                @Override
                public void onResponse(Call<List<Game>> call, Response<List<Game>> response) {
                    isLoadingFinished = false;
                    if (response.isSuccessful()) {
                        needFinishedSync = false;

                        finishedGames.clear();
                        finishedGames.addAll(response.body());
                        callback.onLoaded(finishedGames);
                    }
                    else {
                        callback.onError(null);
                    }
                }

                @Override
                public void onFailure(Call<List<Game>> call, Throwable t) {
                    t.printStackTrace();
                    isLoadingFinished = false;
                    callback.onError(t);
                }
            });
        }
        else if (pendingGameUpdates.size() > 0) {
            for(long id : pendingGameUpdates) {
                gameService.get(id).enqueue(new Callback<Game>() {
                    @Override
                    public void onResponse(Call<Game> call, Response<Game> response) {
                        if (response.isSuccessful()) {
                            updateGame(response.body());
                            callback.onLoaded(finishedGames);
                        }
                    }

                    @Override
                    public void onFailure(Call<Game> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
            pendingGameUpdates.clear();
        }
    }

    /**
     * Returns true and removes the id when it was pending, so a request for one game is consumed
     * once.
     */
    public boolean popPendingUpdate(long gameId) {
        if(pendingGameUpdates.contains(gameId)) {
            pendingGameUpdates.remove(gameId);
            return true;
        }
        return false;
    }

    /**
     * Empties the cache and forces full reloads of both lists on the next getter calls.
     */
    public void clear() {
        activeGames.clear();
        finishedGames.clear();
        needFinishedSync = true;
        needActiveSync = true;
        pendingGameUpdates.clear();
    }

    /**
     * Files the game by its finished state. Example: id 7 is in activeGames and arrives finished.
     * It is removed there, not found in finishedGames, so addedNew stays false and it is appended
     * to finishedGames. Had id 7 been in finishedGames already, it would be replaced in place.
     */
    public void updateGame(Game game) {
        // Set when the game replaced an entry in the list it belongs to, which makes the append
        // below unnecessary.
        boolean addedNew = false;
        // Scans from the end and stops at the first match, so only one entry per id is touched.
        for (int i = activeGames.size() - 1;  i >= 0; i--) {
            if (activeGames.get(i).getId() == game.getId()) {
                if (game.isFinished()) {
                    activeGames.remove(i);
                }
                else {
                    activeGames.set(i, game);
                    addedNew = true;
                }
                break;
            }
        }
        for (int i = finishedGames.size() - 1; i >= 0; i--) {
            if (finishedGames.get(i).getId() == game.getId()) {
                if (game.isFinished()) {
                    finishedGames.set(i, game);
                    addedNew = true;
                }
                else {
                    finishedGames.remove(i);
                }
                break;
            }
        }
        if (game.isFinished() && !addedNew) {
            finishedGames.add(game);
        }
        else if (!game.isFinished() && !addedNew) {
            activeGames.add(game);
        }
        // Both lists are re-sorted because either one may have changed.
        Collections.sort(finishedGames, comparator);
        Collections.sort(activeGames, comparator);
    }

    /**
     * Drops the game from both lists; only a finished game also schedules a full reload of
     * finished games.
     */
    public void resignedGame(Game game) {
        for (int i = activeGames.size() - 1;  i >= 0; i--) {
            if (activeGames.get(i).getId() == game.getId()) {
                activeGames.remove(i);
                break;
            }
        }
        for (int i = finishedGames.size() - 1; i >= 0; i--) {
            if (finishedGames.get(i).getId() == game.getId()) {
                finishedGames.remove(i);
                break;
            }
        }
        if (game.isFinished()) {
            requestFinishedSync();
        }
    }

    /**
     * onLoaded may be called several times for one getter call, each time with the live cached
     * list.
     */
    public interface LoadGamesCallback {
        void onLoaded(List<Game> games);
        void onError(Throwable error);
    }

    /**
     * Puts unfinished games where it is the current user's turn first, then orders by getUpdated
     * in descending order.
     */
    private static class GameComparator implements Comparator<Game> {
        private Context context;
        public GameComparator(Context context) {
            this.context = context;
        }

        @Override
        public int compare(Game game, Game t1) {
            // The current user id is looked up on every comparison.
            long myId = User.getCurrentUserId(context);
            int priority1 = 1;
            int priority2 = 1;
            // Turn priority applies only when both games are unfinished; otherwise both stay at 1
            // and only the update time decides.
            if (!game.isFinished() && !t1.isFinished()) {
                if (game.getCurrentHand() != null && game.getCurrentHand().getCurrentPlayerIndex() == game.getPlayerIndex(myId)) {
                    priority1 = -1;
                }
                if (t1.getCurrentHand() != null && t1.getCurrentHand().getCurrentPlayerIndex() == t1.getPlayerIndex(myId)) {
                    priority2 = -1;
                }
            }
            if (priority1 == priority2) {
                // The arguments are swapped to sort in descending order of getUpdated.
                return t1.getUpdated().compareTo(game.getUpdated());
            }
            // Example: it is my turn in game (-1) but not in t1 (1), so -1 - 1 = -2 and game sorts
            // first.
            return priority1 - priority2;
        }
    }
}
