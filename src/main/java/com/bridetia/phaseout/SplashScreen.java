/*
 * Shows a splash image while assets load, then picks the first real screen. Loading is deferred by
 * one frame. The first `update` only marks the splash as shown, so `present` can draw it before
 * the blocking `Assets.load` on the next update. Once assets are loaded, more than one second has
 * passed and the game config exists, it chooses a screen. The main menu wins when offline play is
 * enabled and the "home" preference is true, which is the default. Otherwise a stored user id
 * decides between the logged-in and login screens.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.Texture;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.phaseout.networking.InstallationManager;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.online.screens.LoggedInScreen;
import com.bridetia.phaseout.online.screens.LoginScreen;

import javax.microedition.khronos.opengles.GL10;

public class SplashScreen extends Screen {
	Graphics graphics;
	SpriteBatcher batcher;
	boolean screenShown, assetsLoaded;
	float upTime;
	Texture splash;
	TextureRegion screen;

	public SplashScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		batcher = new SpriteBatcher(graphics, 20);
		screenShown = false;
		assetsLoaded = false;
		upTime = 0f;
		splash = new Texture(game, "Splash Screen.png");
		// The 800 by 480 pixel region is drawn into the 80 by 48 world, ten pixels per world unit.
		screen = new TextureRegion(splash, 0, 0, 800, 480);
	}

	@Override
	public void update(float deltaTime) {
		// Pending touches are fetched and discarded so taps during the splash do nothing here.
		game.getInput().getTouchEvents();
		if (screenShown && !assetsLoaded) {
			Assets.load(game);
			assetsLoaded = true;
		} else if (!assetsLoaded)
			screenShown = true;
		
		upTime += deltaTime;
		// Until the config is non-null, the splash simply stays up, however long that takes.
		if(assetsLoaded && upTime > 1 && ((PhaseOutGame)game).getConfig() != null) {
			boolean offlineEnabled = game.getResources().getBoolean(R.bool.offline_enabled);
			if(offlineEnabled) {
				((PhaseOutGame)game).parseHelper.refreshAchievements();
			}
			InstallationManager.getInstance((PhaseOutGame)game)
								.syncInstallation();
			if(offlineEnabled && game.getSharedPreferences(game.getString(R.string.preferences), 0)
					.getBoolean("home", true)) {
				game.setScreen(new MainMenuScreen(game));
			} else if(!(User.getCurrentUserId(game) < 0L))
				game.setScreen(new LoggedInScreen(game));
			else
				game.setScreen(new LoginScreen(game));
		}
	}

	@Override
	public void present(float deltaTime) {
		graphics.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(splash);
		batcher.drawSprite(40, 24, 80, 48, screen);
		batcher.endBatch();
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The orthographic projection matches the 0 to 80 and 0 to 48 units used in `present`.
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The splash texture is reloaded here along with the GL state set above.
		splash.reload();
	}

	@Override
	public void dispose() {
		splash.dispose();
	}

	@Override
	public boolean back() {
		return false;
	}
}
