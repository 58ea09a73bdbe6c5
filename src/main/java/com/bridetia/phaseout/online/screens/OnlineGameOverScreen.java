/*
 * Shows the end of an online game: a single winner's name with a spinning seat-coloured emblem and
 * "WINS!", or for a tie each tied player with alternating emblems and "VS." separators. The
 * constructor maps each winner to a seat index, registers the elements to slide in with an
 * ObjMover, and clears the game's stored preferences. Each update plays a whoosh as an element
 * first enters the 80 by 48 view, advances the mover, and counts endTime once motion stops. After
 * one second of that, the NEXT button is drawn and leads to the stats screen.
 */
package com.bridetia.phaseout.online.screens;

import android.content.Context;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.User;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class OnlineGameOverScreen extends Screen {
	SpriteBatcher batcher;
	Graphics graphics;
	Button2 stats;
	float[] color;
    float endTime;
    float stateTime;
    Vector2 touchpoint;
    Camera2D converter;
    Vector2 name;
    Vector2 emblem;
    Vector2 tie;
    Vector2 wins;
    Vector2[] plyrs;
	List<InputEvents.TouchEvent> touchevents;
    ObjMover mover;
    /**
     * Snapshot of the mover's objects taken at construction, so whoosh tracking works over a fixed
     * list; onScreen holds one flag per entry at the same index.
     */
    List<Vector2> all;
    boolean[] onScreen;

    private List<User> winners;
    /**
     * Seat position in gameModel.getPlayers() for each winner, in winner order; it picks the
     * emblem colour.
     */
    private int[] winnerIndexes;
    private Game gameModel;

	public OnlineGameOverScreen (com.bridetia.badlogic.framework.Game game, Game gameModel) {
        super(game);
		graphics = game.getGraphics();
        this.gameModel = gameModel;
        winners = gameModel.getWinners();

        batcher = new SpriteBatcher(graphics, 700, true);
		converter = new Camera2D(graphics, 80, 48);
        touchpoint = new Vector2();
        mover = new ObjMover();
        // Every start position lies outside the 80-wide view (x of 90, 190 or -110 here, up to 490
        // for tie slots), so elements enter from off screen.
        name = new Vector2(90f, 38f);
        wins = new Vector2(190f, 22f);
        emblem = new Vector2(-110f, 24f);
        tie = new Vector2(90f, 43f);
        // Tie slots alternate entering from left and right at descending heights, one slot per
        // tied player, four slots in all.
        plyrs = new Vector2[] {
                new Vector2(-110, 35),
                new Vector2(290, 26.5f),
                new Vector2(-310, 18f),
                new Vector2(490, 9.5f)
        };
        stats = new RectButton(74, 2.5f, 11f, 5f, Assets.greenButton, Assets.greenPushed);
        stateTime = 0;

        winnerIndexes = new int[winners.size()];
        List<User> players = gameModel.getPlayers();
        // Winners are matched to seats by user id; if no player matches, the index keeps its
        // default of 0.
        if (!gameModel.isTie()) {
            User user = winners.get(0);
            for (int i = 0; i < players.size(); i++) {
                if (user.getId() == players.get(i).getId()) {
                    winnerIndexes[0] = i;
                    break;
                }
            }

            mover.add(name, 40, 38, 150);
            mover.add(wins, 40, 22, 200);
            mover.add(emblem, 40, 22, 200);
        } else {
            for (int i = 0; i < winners.size(); i++) {
                for (int j = 0; j < players.size(); j++) {
                    if (winners.get(i).getId() == players.get(j).getId()) {
                        winnerIndexes[i] = j;
                        break;
                    }

                }
                // Each tied slot is registered with the mover at its own height, in the same order
                // as the winners list.
                mover.add(plyrs[i], 40, plyrs[i].y, 220);
            }
            mover.add(tie, 40, 43);
        }

        all = new ArrayList<>();
        all.addAll(mover.getObjects());
        onScreen = new boolean[all.size()];

        // The game is over, so the preferences file named by the game id, where the round screen
        // stores hand and turn progress, is emptied.
        game.getSharedPreferences("" + gameModel.getId(), Context.MODE_PRIVATE).edit().clear().apply();
	}

    @Override
    public void update(float deltaTime) {
    	// Sounds use positions from the previous update, so a whoosh fires on the frame after an
    	// element crosses into view.
    	playSounds();
        stateTime += deltaTime;
        touchevents = game.getInput().getTouchEvents();

        for (int i = 0; i < touchevents.size(); i++) {
        	InputEvents.TouchEvent event = touchevents.get(i);
            touchpoint.set(event.x, event.y);
            converter.touchToWorld(touchpoint);
        	
            // The button only responds once endTime passes one second, the same moment present
            // starts drawing it; returning skips the remaining events after the stats screen is
            // posted.
            if (endTime > 1 && stats.isClicked(event, touchpoint)) {
            	Assets.playSound(Assets.click);
            	game.postScreen(new OnlineStatsScreen(game, gameModel));
            	return;
            }
        }

        // endTime grows only on frames where mover.update returns false; the win sound plays on
        // the first such frame of a non-tie, while endTime is still exactly 0.
        if (!mover.update(deltaTime)) {
            if (endTime == 0 && !gameModel.isTie()) {
                Assets.playSound(Assets.win);
            }
            endTime += deltaTime;
        }
    }

    /**
     * Plays the whoosh once per element, the first time its position lies strictly inside 0..80 by
     * 0..48; the flag is never cleared, so leaving and re-entering stays silent.
     */
    public void playSounds() {
    	for (int i = 0; i < onScreen.length; i++) {
    		Vector2 vec = all.get(i);
    		if (vec.x > 0 && vec.x < 80 && vec.y > 0 && vec.y < 48) {
	    	    if (!onScreen[i]) {
	    	    	Assets.playSound(Assets.whoosh);
	    	    	onScreen[i] = true;
	    	    }
	    	}
    	}
    }

	@Override
	public void present (float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blueBg);
    	batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
    	batcher.endBatch();
    	
    	batcher.beginBatch(Assets.gameAtlas);
        if (!gameModel.isTie()) {
            Assets.font.drawText(batcher, winners.get(0).getDisplayName(), name.x, name.y, 5f, 3);

            int winnerIndex = winnerIndexes[0];
            // Seat colours by position: seat 0 blue, 1 red, 2 green, 3 yellow.
            switch (winnerIndex + 1) {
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
            // The slightly larger stroke sprite is drawn first so it outlines the coloured design;
            // both rotate by stateTime * 10.
            batcher.drawSprite(emblem.x, emblem.y, 18.348f, 17.93f, stateTime * 10, Assets.designStroke);
            batcher.drawSprite(emblem.x, emblem.y, 17.6f, 17.16f, stateTime * 10, Assets.design, color);

    	    Assets.font.drawText(batcher, "WINS!", wins.x + 0.8f, wins.y + 0.5f, 5.5f, 20, 3);
        } else {
            Assets.font.drawText(batcher, "TIE!", tie.x, tie.y, 5f, 3);
            // j flips between -1 and 1 per slot, shifting the emblem left or right by the name's
            // length and reversing its spin; a four-letter name in slot 0 puts the emblem at x - 4
            // turning backwards, in slot 1 at x + 4 turning forwards.
            int j = -1;
            for (int i = 0; i < winners.size(); i++) {
                User user = winners.get(i);
                int winnerIndex = winnerIndexes[i];
                switch (winnerIndex + 1) {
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

                String name = user.getDisplayName();
                batcher.drawSprite(plyrs[i].x + name.length()*j, plyrs[i].y, 9.174f, 8.965f, stateTime * 10 * j, Assets.designStroke);
                batcher.drawSprite(plyrs[i].x + name.length()*j, plyrs[i].y, 8.8f, 8.58f, stateTime * 10 * j, Assets.design, color);
                Assets.font.drawText(batcher, name, plyrs[i].x, plyrs[i].y, 3f, 3);
                // "VS." sits below every slot but the last, and only once that slot's vector is no
                // longer among the mover's objects.
                if (i < winners.size() - 1) {
                    if (!mover.getObjects().contains(plyrs[i]))
                    Assets.font.drawText(batcher, "VS.", plyrs[i].x, plyrs[i].y - 4.25f, 2.3f, 3);
                }
                j *= -1;
            }
        }

    	
        if (endTime > 1) {
        	batcher.drawSprite(stats.getX(), stats.getY(), stats.getWidth(), stats.getHeight(), stats.region);
        	Assets.font.drawText(batcher, "NEXT", stats.getX(), stats.getY(), stats.getHeight() * 0.5f, 3);
        }
        
        batcher.endBatch();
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
		// The projection matches the 80 by 48 world used by the camera and all drawing
		// coordinates.
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Game textures are reloaded when the background texture reference is null.
		if (Assets.blueBg == null)
			Assets.loadGame(game);
	}

	@Override
	public void dispose () {
		
	}

    @Override
    public boolean back() {
        // Back skips the stats screen and returns to the logged-in screen.
        game.setScreen(new LoggedInScreen(game));
        return true;
    }
}
