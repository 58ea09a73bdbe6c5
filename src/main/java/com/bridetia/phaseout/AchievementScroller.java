/*
 * Fills a vertical ScrollBox with one panel per achievement, reading unlock flags from the game
 * state and titles and descriptions from string resources. The constructor builds parallel arrays
 * (unlocked, strings and panels) that share one index. It counts the unlocked entries into
 * trophies and sets the scrollable height from the panel count. present draws only the panels
 * inside the current frustum, between the ScrollBox's present and restore calls.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.phaseout.networking.models.Achievements;

public class AchievementScroller extends ScrollBox {
	
	/**
	 * This initializer runs after the ScrollBox constructor returns, so it uses whatever graphics
	 * the superclass has set by then.
	 */
	SpriteBatcher batcher = new SpriteBatcher(graphics, 400, true);
	
	float panelHeight;
	
	//Locations to draw the tiles
	Vector2[] panels;
	
	//Achievements
	boolean[] unlocked;
	String[][] strings;
	
	public int total, trophies;
	
	public AchievementScroller(Game game, float viewWidth, float viewHeight,
			boolean horizontal, boolean vertical, float centerX, float centerY,
			float width, float height) {
		
		super(game, viewWidth, viewHeight, horizontal, vertical, centerX, centerY,
				width, height);
		
		panelHeight = 10;
		
		Achievements achievements = game.getState().achievements;
		
		// Order matters: index i here must match row i of strings, as present reads both with the
		// same index; each has 33 entries.
		unlocked = new boolean[] {achievements.hobbyist, achievements.enthusiast, achievements.addict, 
				achievements.classic, achievements.broke, achievements.tradition, achievements.different,
				achievements.verySpecial, achievements.specialist, achievements.experimenter, achievements.tweakHead,
				achievements.controlFreak, achievements.classicChamp, achievements.todaysSpecial,
				achievements.domainMaster, achievements.wellRounded, achievements.socialite, achievements.auNatural,
				achievements.noFrills, achievements.loser, achievements.perfect, achievements.bomb, achievements.groundRunning,
				achievements.novice, achievements.intermediate, achievements.professional, achievements.expert,
				achievements.master, achievements.goOut, achievements.heatUp, achievements.onRoll, achievements.unbeatable, 
				achievements.noContest
		};
		
		total = unlocked.length;
		
		// trophies is the number of true flags, shown with total as the screen's count.
		for (int i = 0; i < unlocked.length; i++)
			if (unlocked[i]) trophies++;
		
		strings = new String[][] {
				{game.getString(R.string.hobby_title), game.getString(R.string.hobby_desc)},
				{game.getString(R.string.enthus_title), game.getString(R.string.enthus_desc)},
				{game.getString(R.string.addict_title), game.getString(R.string.addict_desc)},
				{game.getString(R.string.classic_title), game.getString(R.string.classic_desc)},
				{game.getString(R.string.broke_title), game.getString(R.string.broke_desc)},
				{game.getString(R.string.tradition_title), game.getString(R.string.tradition_desc)},
				{game.getString(R.string.different_title), game.getString(R.string.different_desc)},
				{game.getString(R.string.sovery_title), game.getString(R.string.sovery_desc)},
				{game.getString(R.string.specialist_title), game.getString(R.string.specialist_desc)},
				{game.getString(R.string.experiment_title), game.getString(R.string.experiment_desc)},
				{game.getString(R.string.tweak_title), game.getString(R.string.tweak_desc)},
				{game.getString(R.string.control_title), game.getString(R.string.control_desc)},
				{game.getString(R.string.champ_title), game.getString(R.string.champ_desc)},
				{game.getString(R.string.special_title), game.getString(R.string.special_desc)},
				{game.getString(R.string.domain_title), game.getString(R.string.domain_desc)},
				{game.getString(R.string.rounded_title), game.getString(R.string.rounded_desc)},
				{game.getString(R.string.social_title), game.getString(R.string.social_desc)},
				{game.getString(R.string.natural_title), game.getString(R.string.natural_desc)},
				{game.getString(R.string.frills_title), game.getString(R.string.frills_desc)},
				{game.getString(R.string.loser_title), game.getString(R.string.loser_desc)},
				{game.getString(R.string.perfect_title), game.getString(R.string.perfect_desc)},
				{game.getString(R.string.bomb_title), game.getString(R.string.bomb_desc)},
				{game.getString(R.string.running_title), game.getString(R.string.running_desc)},
				{game.getString(R.string.novice_title), game.getString(R.string.novice_desc)},
				{game.getString(R.string.interm_title), game.getString(R.string.interm_desc)},
				{game.getString(R.string.profes_title), game.getString(R.string.profes_desc)},
				{game.getString(R.string.expert_title), game.getString(R.string.expert_desc)},
				{game.getString(R.string.master_title), game.getString(R.string.master_desc)},
				{game.getString(R.string.goout_title), game.getString(R.string.goout_desc)},
				{game.getString(R.string.heat_title), game.getString(R.string.heat_desc)},
				{game.getString(R.string.roll_title), game.getString(R.string.roll_desc)},
				{game.getString(R.string.unbeat_title), game.getString(R.string.unbeat_desc)},
				{game.getString(R.string.contest_title), game.getString(R.string.contest_desc)}
		};
		
		panels = new Vector2[unlocked.length];
		
		// Content grows downward from 0: with panelHeight 10, centers sit at -5.5, -15.5, -25.5
		// and so on, leaving a half-unit margin above the first.
		float y = -panelHeight / 2 - 0.5f;
		
		for (int i = 0; i < panels.length; i++) {
			
			panels[i] = new Vector2(width / 2, y);
			y -= panelHeight;
			
		}
		
		// Vertical content size is 10 × 33 = 330 units.
		this.setVerSize(panelHeight * panels.length);
		
	}
	
	/**
	 * All touch handling, scrolling included, is left to ScrollBox.
	 */
	@Override
	public void dispatch (InputEvents.TouchEvent event, Vector2 point, float deltaTime) {
		super.dispatch(event, point, deltaTime);
	}
	
	@Override
	public void present () {
		super.present();
		
		// First visible panel index comes from the frustum top; the int cast truncates toward
		// zero, so a top at y = -25 gives 2.5 and thus 2.
		int first = (int) -((frustum.center.y + frustum.height / 2) / panelHeight);
		// One extra panel covers a partly shown one at the bottom; a frustum 48 tall gives last =
		// first + 5.
		int last = first + (int) (frustum.height / panelHeight) + 1;
		
		batcher.beginBatch(Assets.glowAtlas);
		
		// Bars get their own glowAtlas pass before the buttonAtlas pass, since each batch binds
		// one texture, and the i < panels.length test clips last at the end of the list.
		for (int i = first; i <= last && i < panels.length; i++) 
			batcher.drawSprite(panels[i].x - 0.5f, panels[i].y, panelHeight + 1.3f, 77.5f, 270,
				Assets.menuBar);
		
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Vector2 panel;
		
		for (int i = first; i <= last && i < panels.length; i++) {
			
			panel = panels[i];
			
			// Locked trophies are tinted black at 0.7 alpha instead of being hidden.
			if (unlocked[i])
				batcher.drawSprite(panel.x - 35, panel.y + 1, 5.1f, 7.5f, Assets.trophy);
			else
				batcher.drawSprite(panel.x - 35, panel.y + 1, 5.1f, 7.5f, Assets.trophy,
						new float[] {0, 0, 0, 0.7f});
			
			Assets.font.drawText(batcher, strings[i][0], panel.x - 29, panel.y + 3, 2.4f, 1);
			// The description wraps at 68 units wide, starting at the panel center just below the
			// title.
			Assets.font.wrapText(batcher, strings[i][1], panel.x - 29, panel.y - 0, 1.8f, 68, 1);
			
		}
		
		batcher.endBatch();
		
		// Called last so all panel drawing happens between super.present and super.restore.
		super.restore();
		
	}

}
