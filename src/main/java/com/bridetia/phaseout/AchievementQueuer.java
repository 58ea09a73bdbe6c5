/*
 * Queues achievement notifications and shows them one at a time: update and present touch only the
 * list head, and a head that reaches COMPLETE is removed so the next one begins its own rise. All
 * queued achievements share this queuer's batcher.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.gl.SpriteBatcher;

import java.util.ArrayList;
import java.util.List;

public class AchievementQueuer {
	
	Graphics graphics;
	SpriteBatcher batcher;
	
	List<Achievement> achievements;

	public AchievementQueuer (Graphics graphics) {
		this.graphics = graphics;
		this.batcher = new SpriteBatcher(graphics, 150, true);
		achievements = new ArrayList<Achievement>();
	}
	
	public void add (Achievement achievement) {
		
		// Sound plays only when the queue was empty, that is when this achievement will show at
		// once; ones added behind it stay silent.
		if (achievements.size() == 0) Assets.playSound(Assets.notification, 0.4f);
		achievements.add(achievement);
		achievement.batcher = batcher;
		
	}
	
	public void update (float deltaTime) {
		
		if (achievements.isEmpty()) return;
		
		Achievement achievement = achievements.get(0);
		achievement.update(deltaTime);
		
		if (achievement.state == Achievement.COMPLETE)
			achievements.remove(achievement);
			
	}
	
	public void present () {
		
		if (achievements.isEmpty()) return;
		
		Achievement achievement = achievements.get(0);
		
		
        //Notification box
        batcher.beginBatch(Assets.blueBox);
        
        // Every position is offset from achievement.y, so box, trophy and text slide together from
        // -20 to 0.
        batcher.drawSprite(achievement.x + 40, achievement.y - 7, 60, 30, Assets.boxRegion);

        batcher.endBatch();
        
        batcher.beginBatch(Assets.buttonAtlas);
        
        batcher.drawSprite(achievement.x + 15, achievement.y + 3.8f, 5.8f, 8, Assets.trophy);
        // The glare is redrawn over the trophy at the same spot, with its alpha taken from
        // Colors.Flashing[3].
        batcher.drawSprite(achievement.x + 15, achievement.y + 3.8f, 5.8f, 8, Assets.glare, 
        		new float[] {1, 1, 1, Colors.Flashing[3]});
        
        Assets.font.drawText(batcher, "ACHIEVEMENT UNLOCKED!", achievement.x + 40, achievement.y + 5.5f, 2.2f, 3);
        Assets.font.drawText(batcher, achievement.name, achievement.x + 40, achievement.y + 2.3f, 2.1f, 3);

		batcher.endBatch();
		
	}
}
