/*
 * Shows the summary between hands of an online game: one row per listed player with a
 * seat-coloured emblem, name, next stage and progress, current points and any gain. The
 * constructor finds the hand after the one just finished, stores that index and a reset turn in
 * the game's preferences, and picks which players to list. When a next hand exists, a CONTINUE
 * button fetches the game at that hand from the server, updates the GameCache and hands control to
 * the game. Subclasses add drawing through drawAdditional, which runs inside the final batch.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.Hand;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.MoveProcessor;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineRoundScreen extends Screen {
	Graphics graphics;
	protected SpriteBatcher batcher;
	protected Camera2D converter;
	protected Vector2 touchpoint;
    float[] color;
	protected Button2 next;
    /**
     * Row layout: the first row sits at y 38 and each later one 9 lower, so four rows land at 38,
     * 29, 20 and 11.
     */
    float initX = 9;
    float initY = 38;
    float spacing = -9;

    private List<User> activePlayers = new ArrayList<>();
    private Game gameModel;
    private Hand currentHand;
    /**
     * Null when the finished hand is the last in the game's hand list; the CONTINUE button is then
     * neither drawn nor clickable.
     */
    private Hand nextHand;
    private int nextHandIndex;
	
	public OnlineRoundScreen (com.bridetia.badlogic.framework.Game game, Game gameModel, Hand hand) {
        super(game);
		graphics = game.getGraphics();
		batcher = new SpriteBatcher(graphics, 700, true);
		converter = new Camera2D(graphics, 80, 48);
		touchpoint = new Vector2();
		
	    this.gameModel = gameModel;
	    currentHand = hand;
	    // One past the finished hand, so a finished hand at index 2 gives 3.
	    nextHandIndex = gameModel.getHandIndex(hand.getId()) + 1;

	    if (nextHandIndex > -1 && nextHandIndex < gameModel.getHands().size()) {
	    	nextHand = gameModel.getHands().get(nextHandIndex);
	    }

	    // Records the next hand index and a turn of -1 in the per-game preferences file, the same
	    // file the game over screen empties.
	    game.getSharedPreferences("" + gameModel.getId(), Context.MODE_PRIVATE)
                .edit()
                .putInt(MoveProcessor.KEY_LAST_HAND, nextHandIndex)
                .putInt(MoveProcessor.KEY_LAST_TURN, -1)
                .apply();
	    this.next = new RectButton(71.5f, 2.5f, 15f, 5f, Assets.greenButton, Assets.greenPushed);

	    for (int i = 0; i < gameModel.getPlayers().size(); i++) {
            PlayerStats stats = gameModel.getPlayerStats(i);
	        // A player is listed unless resigned; a resigned player stays listed while their last
	        // hand played is at or after the next hand index.
	        if (!stats.isResigned() || stats.getLastHandPlayed() >= nextHandIndex) {
                activePlayers.add(gameModel.getPlayer(i));
            }
        }
	}

    @Override
    public void update (float deltaTime) {
    	List<InputEvents.TouchEvent> touchevents = game.getInput().getTouchEvents();
    	
        for (int i = 0; i < touchevents.size(); i++) {
        	InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
            
            if (nextHand != null && next.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	loadNextHand();
            }
        }
    }

    /**
     * Shows the loading state, then asks the server asynchronously for the game at the next hand;
     * the result arrives in the callback below.
     */
    private void loadNextHand() {
        ((PhaseOutGame)game).ui.loadStart();

        GameService service = ((PhaseOutGame)game).getRetrofit().create(GameService.class);
        // Asks for the next hand with turn -1, the same pair just stored in preferences.
        service.get(gameModel.getId(), nextHandIndex, -1).enqueue(new Callback<GameService.GameResponse>() {
            @Override
            public void onResponse(Call<GameService.GameResponse> call, Response<GameService.GameResponse> response) {
                ((PhaseOutGame)game).ui.loadFinish();

                // loadFinish runs first on every outcome, so the loading state ends before an
                // error is shown or the game opens.
                if (!response.isSuccessful()) {
                    ((PhaseOutGame)game).ui.networkError();
                    return;
                }

                GameService.GameResponse gameResponse = response.body();
                // The fetched game replaces the cached copy, then goToGame switches to it.
                GameCache.getInstance(((PhaseOutGame)game)).updateGame(gameResponse);
                ((PhaseOutGame)game).goToGame(gameResponse);
            }

            @Override
            public void onFailure(Call<GameService.GameResponse> call, Throwable t) {
                t.printStackTrace();
                ((PhaseOutGame)game).ui.loadFinish();
                ((PhaseOutGame)game).ui.networkError();
            }
        });
    }

	@Override
	public void present (float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
    	batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
    	batcher.endBatch();

    	List<User> plyrs = gameModel.getPlayers();

    	batcher.beginBatch(Assets.glowAtlas);

    	// Bars advance the row position only for listed players, matching the text loop below so
    	// each bar lines up with its row.
    	float x = initX;
    	float y = initY;
        for (int i = 0; i < plyrs.size(); i++) {
            if (activePlayers.contains(plyrs.get(i))) {
                // Drawn rotated by 270 at x 42, the tall 10 by 69 sprite lies across the whole
                // row.
                batcher.drawSprite(42f, y - 0.5f, 10f, 69f, 270f, Assets.menuBar);
                y += spacing;
            }
        }

		batcher.endBatch();

    	batcher.beginBatch(Assets.buttonAtlas);
        Assets.font.drawText(batcher, "HAND OVER", 40, 45, 3.5f, 3);

    	x = initX;
    	y = initY;
        for (int i = 0; i < plyrs.size(); i++) {
        	User plyr = plyrs.get(i);

        	if (!activePlayers.contains(plyr))
        	    continue;

        	// Colour follows seat index i rather than row number, so a player keeps their seat
        	// colour when earlier players are skipped.
        	switch (i) {
        	case 0:
                color = Colors.BLUE;
                break;
        	case 1:
        		color = Colors.RED;
        		break;
        	case 2:
        	    color = Colors.GREEN;
        	    break;
        	case 3:
        	    color = Colors.YELLOW;
        	    break;
        	}

    		batcher.drawSprite(x, y, 9.174f, 8.965f, Assets.designStroke);
    		batcher.drawSprite(x, y, 8.8f, 8.58f, Assets.design, color);

    		String str = plyr.getDisplayName();
    		// The name is cut to 15 characters and its height chosen by fitHeight from 17 and 2.3,
    		// so long names stay inside the row.
    		Assets.font.drawText(batcher, Font.ellipsizeText(str, 15), x, y, Assets.font.fitHeight(Font.ellipsizeText(str, 15), 17f, 2.3f), 3);

    		PlayerStats stats = gameModel.getPlayerStats(i);
    		// The stage shown is the phase stack entry plus one, with progress as position over
    		// stack length; nextPhase 2, entry 4 and a stack of 10 give "STAGE 5 (3/10)".
    		int nextPhase = stats.getNextPhase();
    		int next = stats.getPhaseStack()[nextPhase] + 1;
            Assets.font.drawText(batcher, "NEXT STAGE:", x + 28, y + 1.6f, 2.3f, 3);
            Assets.font.drawText(batcher, "STAGE " + next, x + 27.6f, y - 1.6f, 2.1f, 2);
            Assets.font.drawText(batcher, " (" + (nextPhase + 1) + "/" + stats.getPhaseStack().length + ")", x + 28.4f, y - 1.6f, 1.9f, 1);

    		// The gain compares this hand's seat points with the next hand's when loaded,
    		// otherwise with the game totals; 40 before and 65 after gives "+25".
    		int points = currentHand.getSeat(i).getPoints();
    		int pointChange = 0;
    		if (nextHand != null && nextHand.isLoaded())
    		    pointChange = nextHand.getSeat(i).getPoints() - points;
    		else
                pointChange = gameModel.getPlayerStats(i).getPoints() - points;

    		Assets.font.drawText(batcher, "POINTS:", x + 57, y + 1.6f, 2.5f, 3);
    		Assets.font.drawText(batcher, "" + points, x + 57, y - 1.6f, 2.2f, 3);

    		// Only gains are shown: green when high scores win, red when points count against the
    		// player.
    		if (pointChange > 0) {
    		    if (gameModel.getConfig().isHighScoreWins()) {
    		        color = Colors.GREEN;
    		    } else {
    		        color = Colors.RED;
                }

    		    Assets.font.drawText(batcher, "+" + pointChange, x + 61, y - 1.6f, 2.3f, color[0], color[1], color[2], color[3], 1);
            }

    	    y += spacing;
        }
        
    	if (nextHand != null) {
    		batcher.drawSprite(next.getX(), next.getY(), next.getWidth(), next.getHeight(), next.region);
    		Assets.font.drawText(batcher, "CONTINUE", next.getX(), next.getY(), next.getHeight() * 0.5f, 3);
    	}

        drawAdditional();
        
        batcher.endBatch();
	}

    /**
     * Called inside the open buttonAtlas batch after the rows and button, so overrides draw on top
     * with that texture.
     */
    public void drawAdditional() {
        // Hook for subclasses to draw extra content
    }

	@Override
	public void pause () {
		
	}

	@Override
	public void resume () {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection matches the 80 by 48 world used by the camera and every drawing
		// coordinate.
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void dispose () {
		
	}

    @Override
    public boolean back() {
        // Back leaves the round summary for the logged-in screen without loading the next hand.
        game.setScreen(new LoggedInScreen(game));
        return true;
    }
}
