/*
 * Shows the final rankings of a finished online game and lets the player answer with a rematch, a
 * tie-breaker or a chat. The constructor copies the game's player stats into a second list sorted
 * by rank. It also records in preferences that this game over has been seen, and on the first
 * viewing it raises the tie and rematch prompts. update and present give the tie, cancel and
 * rematch dialogs priority in that order, so while one flag is set that dialog alone takes input
 * and is drawn over the rankings. Rematch and tie-breaker requests use the same Retrofit pattern
 * and leave this screen through goToGame on success.
 */
package com.bridetia.phaseout.online.screens;

import android.content.SharedPreferences;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.networking.models.Game;
import com.bridetia.phaseout.networking.models.PlayerStats;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineStatsScreen extends Screen {
	/**
	 * Stats in the order the game model returns them. The same index is used into
	 * gameModel.getPlayers() and to pick the player's color.
	 */
	private List<PlayerStats> playerStats;
	/**
	 * Copy of playerStats in ranking order. Only its order is used; each entry is mapped back to
	 * playerStats with indexOf.
	 */
	private List<PlayerStats> orderedPlayerStats;
	protected Button2 ok;
	protected Button2 play;
	protected Button2 quit;
	Button2 match;
	Button2 tieBreak;
	private Button2 chat;

	protected SpriteBatcher batcher;
	protected Vector2 touchpoint;
	protected Camera2D converter;
	Graphics graphics;
	private SharedPreferences gamePreferences;

	/**
	 * Position of the first ranking row in world units. Each later row sits spacing lower, so four
	 * players land at y 38, 29, 20 and 11.
	 */
	float initX = 9;
	float initY = 38;
	float spacing = -9;
	boolean cancel;
	SubScreen cancelMessage;
	private Game gameModel;
	/**
	 * Set only on the first viewing of this game over, to the model's tie state. It is cleared
	 * when the tie dialog is answered or dismissed.
	 */
	boolean tie;
	SubScreen tieMessage;
	/**
	 * Set on the first viewing. While it is set, the REMATCH button is hidden and ignores touches.
	 */
	boolean rematch;
	String title;
	SubScreen rematchMessage;
	float[] color;

	public OnlineStatsScreen(final com.bridetia.badlogic.framework.Game game, final Game gameModel) {
		super(game);
		graphics = game.getGraphics();
		batcher = new SpriteBatcher(graphics, 700, true);
		converter = new Camera2D(graphics, 80, 48);
		touchpoint = new Vector2();
		// Per-game preferences named by the game id; present() reads its newMessages flag to badge
		// the chat icon.
		gamePreferences = game.getSharedPreferences("" + gameModel.getId(), 0);
		ok = new RectButton(73, 2.5f, 10, 5, Assets.greenButton,
				Assets.greenPushed);
		play = new RectButton(70 - 0.5f, 2.5f, 19, 5, Assets.greenButton,
				Assets.greenPushed);
		quit = new RectButton(5.5f + 0.5f, 2.5f, 11f, 5, Assets.redButton,
				Assets.redPushed);
		match = new RectButton(7 + 0.5f, 2.5f, 13.5f, 4.5f, Assets.blueButton,
				Assets.bluePushed);
		tieBreak = new RectButton(40, -4, 19, 4.5f, Assets.blueButton,
				Assets.bluePushed);
		chat = new RectButton(80 - 4, 48 - 3, 4.8f, 4.7f, Assets.chat,
				Assets.chatPushed);

		this.gameModel = gameModel;
		playerStats = gameModel.getPlayerStats();
		orderedPlayerStats = new ArrayList<PlayerStats>();
		orderedPlayerStats.addAll(playerStats);
		// Resigned players last, then by progress, then by points
		Collections.sort(orderedPlayerStats, new Comparator<PlayerStats>() {
			public int compare(PlayerStats first, PlayerStats second) {
				if (first.isResigned() && !second.isResigned())
					return 1;
				if (!first.isResigned() && second.isResigned())
					return -1;
				// Example: nextPhase 5 against 3 gives 3 - 5 = -2, so the player further along
				// ranks first.
				if (first.getNextPhase() != second.getNextPhase()) {
					return second.getNextPhase() - first.getNextPhase();
				}
				// With equal progress and high score wins, more points rank first; otherwise fewer
				// points do, so 40 comes before 65.
				if (gameModel.getConfig().isHighScoreWins())
					return second.getPoints() - first.getPoints();
				return first.getPoints() - second.getPoints();
			}
		});
		// A second preferences file, shared by all games, remembers which game overs were shown.
		// This local hides the per-game field of the same name.
		SharedPreferences gamePreferences = game.getSharedPreferences(
				"viewedGameOvers", 0);
		// Only the first viewing raises the prompts. Because the flag is written at once, a later
		// visit opens with both dialogs closed.
		if (!gamePreferences.getBoolean("" + gameModel.getId(), false)) {
			this.tie = gameModel.isTie();
			this.rematch = true;
			gamePreferences.edit().putBoolean("" + gameModel.getId(), true)
					.apply();
		}
		// The title becomes YOU WON! if the current user's id matches any winner, so a shared win
		// also counts.
		title = "YOU LOST";
		for (User w : gameModel.getWinners()) {
			if (w.getId() == User.getCurrentUserId(game)) {
				title = "YOU WON!";
				break;
			}
		}

		// Confirming starts the tie-breaker request and also clears rematch, so the rematch dialog
		// does not follow. Declining only clears tie, after which the rematch dialog shows if it
		// is still pending.
		tieMessage = new ConfirmScreen(this, batcher) {

			@Override
			public void confirm() {
				Assets.playSound(Assets.click);
				startTie();
				tie = false;
				rematch = false;
			}

			@Override
			public void cancel() {
				Assets.playSound(Assets.click);
				tie = false;
			}

		}.setCancelLabel("NO THANKS")
				.setTitle("TIE!")
				.setBody(
						"YOU TIED! DO YOU WANT TO CHALLENGE THEM TO A TIE-BREAKER ROUND?")
				.dropShadow(true).sizeCancelButton(18.5f, 5).setBodyPos(30)
				.setWidth(55).setHeight(32);
		rematchMessage = new ConfirmScreen(this, batcher) {

			@Override
			public void confirm() {
				Assets.playSound(Assets.click);
				OnlineStatsScreen.this.rematch();
				rematch = false;
			}

			@Override
			public void cancel() {
				Assets.playSound(Assets.click);
				rematch = false;
			}

		}.setCancelLabel("NO THANKS").setTitle(title)
				.setBody("WOULD YOU LIKE TO REMATCH YOUR OPPONENTS?")
				.dropShadow(true).sizeCancelButton(18.5f, 5).setBodyPos(30)
				.setHeight(30).setWidth(55);
	}

	/**
	 * Dialogs are checked before touches, so pending touch events are not read here while a dialog
	 * is up.
	 */
	public void update(float deltaTime) {
		if (tie) {
			tieMessage.update(deltaTime);
			return;
		}
		if (cancel) {
			cancelMessage.update(deltaTime);
			return;
		}
		if (rematch) {
			rematchMessage.update(deltaTime);
			return;
		}

		List<InputEvents.TouchEvent> touches = game.getInput().getTouchEvents();

		int len = touches.size();
		// Only the first button hit for each event acts, tested in the order chat, OK, rematch,
		// tie-breaker.
		for (int i = 0; i < len; i++) {

			InputEvents.TouchEvent event = touches.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			if (chat.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				game.setScreen(new ChatScreen(game, gameModel, this));
			} else if (ok.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if (!rematch && match.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				rematch();
			} else if (!tie && tieBreak.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				startTie();
			}
		}
	}

	/**
	 * Shows the loading indicator and asks the server for a rematch of this game. A successful
	 * response opens the returned game; a non-success status or a transport failure ends loading
	 * and shows the network error.
	 */
	private void rematch() {
		((PhaseOutGame) game).ui.loadStart();
		((PhaseOutGame) game).getRetrofit().create(GameService.class)
				.rematch(gameModel.getId()).enqueue(new Callback<Game>() {
					public void onResponse(Call<Game> call,
							Response<Game> responce) {
						((PhaseOutGame) game).ui.loadFinish();
						if (responce.isSuccessful()) {
							((PhaseOutGame) game).goToGame(responce.body());
						} else {
							((PhaseOutGame) game).ui.networkError();
						}
					}

					@Override
					public void onFailure(Call<Game> call, Throwable t) {
						t.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
						((PhaseOutGame) game).ui.networkError();
					}
				});
	}

	/**
	 * Same flow as rematch(), but against the tie-breaker endpoint.
	 */
	private void startTie() {
		((PhaseOutGame) game).ui.loadStart();
		((PhaseOutGame) game).getRetrofit().create(GameService.class)
				.tieBreaker(gameModel.getId()).enqueue(new Callback<Game>() {
					public void onResponse(Call<Game> call,
							Response<Game> responce) {
						((PhaseOutGame) game).ui.loadFinish();
						if (responce.isSuccessful()) {
							((PhaseOutGame) game).goToGame(responce.body());
						} else {
							((PhaseOutGame) game).ui.networkError();
						}
					}

					@Override
					public void onFailure(Call<Game> call, Throwable t) {
						t.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
						((PhaseOutGame) game).ui.networkError();
					}
				});
	}

	public void present(float deltaTime) {

		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// Background first.
		batcher.beginBatch(Assets.blackBg);
		// Full-screen background, centered at 40,24 with size 80x48, which is the camera's whole
		// world.
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.glowAtlas);
		float currentX = initX;
		float currentY = initY;
		float designCurrent;
		// One bar per player, using the same y steps as the text rows below.
		for (int x = 0; x < playerStats.size(); x++) {

			batcher.drawSprite(42, currentY - 0.5f, 10, 69, 270,
					Assets.menuBar);
			currentY += spacing;
		}

		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "FINAL RANKINGS", 40, 45, 3.5f, 3);
		currentX = initX;
		currentY = initY;
		for (int x = 0; x < orderedPlayerStats.size(); x++) {
			
			// Rows follow ranking order, but the player, stats and color come from the original
			// index. For example, if the second seat ranks first, the top row is drawn red.
			int pos = playerStats.indexOf(orderedPlayerStats.get(x));
			PlayerStats userStat = playerStats.get(pos);
			User user = gameModel.getPlayers().get(pos);
			designCurrent = currentY;
			switch (pos) {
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
			// The stroke is drawn first and slightly larger, so the tinted badge sits inside its
			// outline.
			batcher.drawSprite(currentX, designCurrent, 9.174001f, 8.965f,
					Assets.designStroke);
			batcher.drawSprite(currentX, designCurrent, 8.8f, 8.58f,
					Assets.design, new float[] { color[0], color[1], color[2],
							color[3] });
			String name = Font.ellipsizeText(user.getDisplayName(), 15);
			Assets.font.drawText(batcher, name, currentX, currentY, Assets.font
					.fitHeight(name, 17, 2.3f), 3);
			drawSymbol(user, userStat, currentY);

			Assets.font.drawText(batcher, "STAGES COMPLETE", currentX + 28,
					currentY + 1.6f, 2.5f, 3);
			// For example, nextPhase 7 with a ten-entry phase stack reads 7/10.
			Assets.font.drawText(batcher, userStat.getNextPhase() + "/"
					+ userStat.getPhaseStack().length, currentX + 28, currentY
					- 1.6f, 2.2f, 3);
			Assets.font.drawText(batcher, "POINTS:", currentX + 57,
					currentY + 1.6f, 2.5f, 3);
			Assets.font.drawText(batcher, "" + userStat.getPoints(),
					currentX + 57, currentY - 1.6f, 2.2f, 3);
			currentY += spacing;
		}
		// Buttons share the button-atlas batch, so they must be drawn before that batch ends.
		drawButtons();

		batcher.endBatch();
		batcher.beginBatch(Assets.chatAtlas);
		TextureRegion region;
		if (chat.isPressed)
			region = Assets.chatPushed;
		else
			region = Assets.chat;

		batcher.drawSprite(chat.getX(), chat.getY(),
				chat.getWidth(), chat.getHeight(), region);
		// A red badge with ! appears when the per-game preferences flag new chat messages.
		if (gamePreferences.getBoolean("newMessages", false)) {
			batcher.drawSprite(chat.getX() + 2,
					chat.getY() + 1.6f, 1.8f, 1.8f,
					Assets.chatCircle, Colors.RED);
			Assets.font.centerText(batcher, "!", chat.getX() + 2.15f,
					chat.getY() + 1.5f, 1.4f, 1, 1, 1, 1);
		}
		batcher.endBatch();
		// Dialogs are drawn last, over the rankings, in the same priority as update().
		if (tie) {
			tieMessage.present(deltaTime);
			return;
		}
		if (cancel) {
			cancelMessage.present(deltaTime);
			return;
		}
		if (rematch) {
			rematchMessage.present(deltaTime);
			return;
		}

	}

	/**
	 * Resigned players get a flag at x 21. Others get a crown above their badge for each winners
	 * entry carrying their id.
	 */
	public void drawSymbol(User user, PlayerStats currentStat, float y) {
		if (currentStat.isResigned())
			batcher.drawSprite(21, y, 3, 4.3f, Assets.flag);
		else {
			List<User> winners = gameModel.getWinners();
			for (User winner : winners) {
				if (winner.getId() == user.getId())
					batcher.drawSprite(initX, y + 3.8f, 4.6f, 2.7f,
							Assets.crown);
			}
		}
	}

	/**
	 * Must be called inside an open batch. REMATCH and TIE-BREAKER are hidden while their prompts
	 * are pending.
	 */
	public void drawButtons() {
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(),
				ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok
				.getHeight() * 0.5f, 3);
		if (!rematch) {
			batcher.drawSprite(match.getX(), match.getY(), match.getWidth(),
					match.getHeight(), match.region);
			Assets.font.drawText(batcher, "REMATCH", match.getX(),
					match.getY(), match.getHeight() * 0.5f, 3);
		}
		if (!tie) {
			batcher.drawSprite(tieBreak.getX(), tieBreak.getY(),
					tieBreak.getWidth(), tieBreak.getHeight(), tieBreak.region);
			Assets.font.drawText(batcher, "TIE-BREAKER", tieBreak.getX(),
					tieBreak.getY(), tieBreak.getHeight() * 0.5f, 3);
		}
	}

	public void pause() {

	}

	/**
	 * Sets an 80x48 orthographic view matching the Camera2D that converts touches, and enables
	 * textures with alpha blending for the sprites.
	 */
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Closes the topmost dialog in tie, cancel, rematch order; with none open it returns to the
	 * logged-in screen. It always reports the back press as handled.
	 */
	public boolean back() {
		if (tie) {
			tie = false;
			return true;
		}
		if (cancel) {
			cancel = false;
			return true;
		}
		if (rematch) {
			rematch = false;
			return true;
		}
		game.setScreen(new LoggedInScreen(game));
		return true;
	}

	public void dispose() {

	}

}
