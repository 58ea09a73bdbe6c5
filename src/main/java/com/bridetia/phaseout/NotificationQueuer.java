/*
 * Queues banners and shows one at a time: only the head of the list is updated and drawn, and it
 * is removed once it reaches COMPLETE or is touched. It owns its own batcher and 80 by 48 camera,
 * so it can draw on top of whichever screen is active. A touch on the head banner removes it and
 * posts the logged-in screen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.online.screens.LoggedInScreen;

import java.util.ArrayList;
import java.util.List;

public class NotificationQueuer {
	Game game;
	Graphics graphics;
	SpriteBatcher batcher;
	Camera2D converter;
	Vector2 touchpoint;
	List<Notification> notifications;

	public NotificationQueuer(Game game, Graphics graphics) {
		this.game = game;
		this.graphics = graphics;
		batcher = new SpriteBatcher(graphics, 200, true);
		converter = new Camera2D(graphics, 80, 48);
		notifications = new ArrayList<Notification>();
		touchpoint = new Vector2();
	}
	
	public void add(Notification notification) {
		// The sound plays only when the queue was empty, so a burst of adds gives a single sound;
		// it is skipped while the sound asset is not loaded.
		if (notifications.size() == 0) {
			if (Assets.notification != null) {
				Assets.playSound(Assets.notification, 0.4f);
			}
		}
		notifications.add(notification);
	}
	
	public void update(float delta) {
		if (notifications.isEmpty()) return;
		Notification currentNotification = notifications.get(0);
		currentNotification.update(delta);
		if (currentNotification.state == Notification.COMPLETE) {
			notifications.remove(currentNotification);
		}
		
		// Pointer 0's current position is read every frame, not its touch events, and the pending
		// events are drained only after a hit.
		touchpoint.set(game.getInput().getTouchX(0), game.getInput().getTouchY(0));
        converter.touchToWorld(touchpoint);
		if (OverlapTester.pointInRectangle(currentNotification.bounds, touchpoint)) {
			notifications.remove(currentNotification);
			game.postScreen(new LoggedInScreen(game));
			game.getInput().getTouchEvents(); // consume pending touch events so the click isn't handled again
		}
	}
	
	public void present() {
		if (notifications.isEmpty()) return;
		Notification currentNotification = notifications.get(0);
		batcher.beginBatch(Assets.buttonAtlas);
		batcher.drawSprite(currentNotification.bounds, Assets.bar);
		Assets.font.drawText(batcher, currentNotification.msg, currentNotification.bounds.center.x, currentNotification.bounds.center.y,
				currentNotification.textHeight, 0.4f, 0.4f, 0.4f, 1f, 3);
		batcher.endBatch();
	}
}
