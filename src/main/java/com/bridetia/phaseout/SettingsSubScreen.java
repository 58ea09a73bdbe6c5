/*
 * Shows a modal settings panel over the current screen and turns touches on its three controls
 * into changes to the shared game state. Each touch is first mapped into the same 80 by 48 world
 * units the buttons use. The volume button toggles mute. The speed toggle sets the game speed. The
 * OK button returns the owning screen to its active state. The speed text in `label` is derived
 * from the state's speed, so `setLabel` must run after every speed change for `present` to show
 * the current value.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;

import java.util.List;

public class SettingsSubScreen extends SubScreen {
	Camera2D converter = new Camera2D(game.getGraphics(), 80f, 48f);
	Vector2 touchpoint = new Vector2();
	CircleButton volume = new CircleButton(47f, 29f, 3.3f, Assets.greenCircle,
			Assets.greenCirclePushed);
	Button2 ok = new RectButton(40f, 11f, 11.5f, 5f, Assets.greenButton,
			Assets.greenPushed);
	RectToggle speed = new RectToggle(49f, 20f, 12.5f, 4.5f, 3,
			Assets.redButton, Assets.redPushed, Assets.blueButton,
			Assets.bluePushed);
	String label;
	
	public SettingsSubScreen(Screen gscreen, SpriteBatcher b) {
		super(gscreen, b);
		speed.setRegions(3, Assets.greenButton, Assets.greenPushed);
		// Toggle states run 0 to 2 while speeds run 1 to 3, so the state is the speed minus one;
		// `update` adds the one back.
		speed.setState(game.getState().speed - 1);
		setLabel();
	}
	
	public void update(float dt) {
		List<InputEvents.TouchEvent> events = game.getInput().getTouchEvents();
		for(int i = 0; i < events.size(); i++) {
			InputEvents.TouchEvent e = events.get(i);
			touchpoint.set(e.x, e.y);
			converter.touchToWorld(touchpoint);
			// The else-if chain means a single touch event triggers at most one control, checked
			// in the order volume, speed, OK.
			if(volume.isClicked(e, touchpoint)) {
			    game.getState().toggleMute();
				Assets.playSound(Assets.click);
			} else if(speed.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				// For example, toggle state 2 gives speed 3, which `setLabel` turns into "FAST".
				game.getState().setSpeed(speed.getState() + 1);
				setLabel();
			} else if(ok.isClicked(e, touchpoint)) {
				Assets.playSound(Assets.click);
				((Quittable)screen).setState(Quittable.ACTIVE);
			}
		}
	}
	
	public void setLabel() {
		// A speed outside 1 to 3 leaves the label unchanged, and it stays null if no case has ever
		// matched.
		switch(game.getState().speed) {
		case 1:
			label = "SLOW";
			break;
		case 2:
			label = "NORMAL";
			break;
		case 3:
			label = "FAST";
			break;
		}
	}
	
	public void present(float dt) {
		batcher.beginBatch(Assets.blueBox);
		// A 100 by 60 quad centred at (40, 24) spans -10 to 90 and -6 to 54, so it covers the
		// whole 80 by 48 view with 70% black and dims the screen behind.
		batcher.drawSprite(40f, 24f, 100f, 60f, Assets.boxRegion, new float[] {0,0,0,0.7f});
		batcher.drawSprite(39f, 24f, 46f, 33f, Assets.boxRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "SETTINGS", 40f, 36.5f, 3.5f, 3);
		Assets.font.drawText(batcher, "SOUND: ", 42f, 29f, 2.7f, 2);
		Assets.font.drawText(batcher, "GAME SPEED: ", 42, 20f, 2.7f, 2);
		batcher.drawSprite(volume.getX(), volume.getY(), volume.getWidth(), volume.getHeight(), volume.region);
		// 2.75f * 37 is a float, so the division by 25 is not integer division; the height is
		// about 4.07.
		batcher.drawSprite(volume.getX() - volume.getWidth()*0.15f, volume.getY(), 2.75f, 2.75f * 37/25, Assets.speaker);
		// The sound-wave icon is drawn only while sound is enabled, so a muted state shows the
		// speaker alone.
		if(GameState.soundEnabled)
			batcher.drawSprite(volume.getX() + volume.getWidth()*0.2f, volume.getY(), 1.8700001f, 3f, Assets.sound);
		batcher.drawSprite(ok.getX(), ok.getY(), ok.getWidth(), ok.getHeight(), ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight() * 0.5f, 3);
		batcher.drawSprite(speed.getX(), speed.getY(), speed.getWidth(), speed.getHeight(), speed.getRegion());
		Assets.font.drawText(batcher, label, speed.getX(), speed.getY(), speed.getHeight() * 0.5f, 3);
		batcher.endBatch();
	}
}
