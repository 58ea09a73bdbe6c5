/*
 * Builds a scrollable rules list from either GameOptions or a networked GameConfig. Both
 * constructors fill parallel arrays: indexes 0 to 6 are option rows with a label in strings and a
 * text in values, and each phase adds two more rows for its title and its contents. The rows are
 * laid out downward from y = -3, and the content height is set from the final y. present draws
 * only the rows whose bounds overlap the visible frustum. Afterwards it adds glowing fades at
 * whichever edge still has content to scroll to.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.OverlapTester;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.networking.models.GameConfig;

import javax.microedition.khronos.opengles.GL10;

public class RulesScroller extends ScrollBox {
	SpriteBatcher batcher;
	Rectangle bounds[];
	String strings[], values[];
	
	public RulesScroller(Game game, float maxX, float maxY,
			boolean scrollHor, boolean scrollVer, float centerX, float centerY,
			float width, float height, GameOptions options, SpriteBatcher batcher) {
		super(game, maxX, maxY, scrollHor, scrollVer, centerX, centerY, width,
				height);
		
		this.batcher = batcher;
		// Seven fixed option rows plus two per phase; values only covers the seven option rows.
		bounds = new Rectangle[7+options.numPhases*2];
		strings = new String[bounds.length];
		values = new String[7];
		// Option rows step down 5 units, -3, -8 ... -33; the loop ends at -38, and the extra -2
		// puts the first phase title at -40.
		float y = -3;
		for(int i = 0; i < 7; i++){
			bounds[i] = new Rectangle(width/2, y, width-8, 2.5f);
			y -= 5;
		}
		y -= 2;
		int pos = 7, phNum = 0;
		StringBuilder build = new StringBuilder();
		while(pos < bounds.length){
			// Each phase has its title at y and its contents 4 units below, and takes 10 units of
			// height in all.
			bounds[pos] = new Rectangle(width/2f, y, width, 2.5f);
			bounds[pos+1] = new Rectangle(width/2f, y-4, width, 2.2f);
			Phase phase = options.phases.get(phNum);
			strings[pos] = phase.name;
			// A one-contract phase uses its description. For two contracts, the two texts are
			// joined with " | ", and type 3 is written as its length plus " OF A COLOR". For
			// example, a 4-card colour run and a SET OF 3 give "4 OF A COLOR | SET OF 3".
			if(phase.contract2 == null){
				strings[pos+1] = phase.contract1.description;
			}else{
				// type 3 is a run of one color
				if(phase.contract1.type == 3){
					build.append(phase.contract1.length).append(" OF A COLOR");
				}else{
					build.append(phase.contract1.description);
				}
				build.append(' ').append('|').append(' ');
				if(phase.contract2.type == 3){
					build.append(phase.contract2.length).append(" OF A COLOR");
				}else{
					build.append(phase.contract2.description);
				}
				strings[pos+1] = build.toString();
				// Cleared so the same builder can be reused for the next phase.
				build.delete(0, build.length());
			}
			
			y -= 10;
			pos += 2;
			phNum++;
		}
		// y now lies below the last row, so -y is the content height: 10 phases end at -40 - 100 =
		// -140, giving 140.
		setVerSize(-y);
		strings[0] = "AUTO SKIPPING:";
		strings[1] = "TRADING FOR WILDS:";
		strings[2] = "RUNS OF COLOR:";
		strings[3] = "SHUFFLE STAGES:";
		strings[4] = "POINTS GO TO:";
		strings[5] = "WILD CARDS:";
		strings[6] = "SKIP CARDS:";
		// Auto skipping is shown ON when the player does not choose the skip target.
		values[0] = fromBoolean(!options.chooseSkip);
		values[1] = fromBoolean(options.reuseWild);
		values[2] = fromBoolean(options.colorRuns);
		values[3] = fromBoolean(options.shufflePhases);
		if(options.scoreToWin){
			values[4] = "WINNER";
		}else{
			values[4] = "LOSER";
		}
		values[5] = ""+options.numWilds;
		values[6] = ""+options.numSkips;
	}

	public RulesScroller(Game game, float maxX, float maxY,
			boolean scrollHor, boolean scrollVer, float centerX, float centerY,
			float width, float height, GameConfig options, SpriteBatcher batcher) {
		super(game, maxX, maxY, scrollHor, scrollVer, centerX, centerY, width,
				height);

		this.batcher = batcher;
		bounds = new Rectangle[7+options.getPhases().size()*2];
		strings = new String[bounds.length];
		values = new String[7];
		float y = -3;
		for(int i = 0; i < 7; i++){
			bounds[i] = new Rectangle(width/2, y, width-8, 2.5f);
			y -= 5;
		}
		y -= 2;
		int pos = 7, phNum = 0;
		StringBuilder build = new StringBuilder();
		while(pos < bounds.length){
			bounds[pos] = new Rectangle(width/2f, y, width, 2.5f);
			bounds[pos+1] = new Rectangle(width/2f, y-4, width, 2.2f);
			com.bridetia.phaseout.networking.models.Phase phase = options.getPhase(phNum);
			// Networked phases are titled by position rather than by name.
			strings[pos] = "STAGE " + (phNum + 1);
			for (int type = 0; type < 2; type++) {
				int meldType;
				if (type == 0)
					meldType = phase.getMeld1Type();
				else
					meldType = phase.getMeld2Type();
				int meldLength;
				if (type == 0)
					meldLength = phase.getMeld1Length();
				else
					meldLength = phase.getMeld2Length();
				// The separator is added only before a second meld whose type is not 0. A meld
				// type outside 1 to 3 adds no text, so "RUN OF 4" plus a type-0 second meld stays
				// "RUN OF 4".
				if(type == 1 && meldType != 0){
					build.append(" | ");
				}
				// 1 = run, 2 = set, 3 = run of one color
				switch(meldType){
					case 2:
						build.append("SET OF ").append(meldLength);
						break;
					case 1:
						build.append("RUN OF ").append(meldLength);
						break;
					case 3:
						build.append(meldLength).append(" OF A COLOR");
						break;
				}
			}
			strings[pos+1] = build.toString();
			build.delete(0, build.length());

			y -= 10;
			pos += 2;
			phNum++;
		}
		setVerSize(-y);
		strings[0] = "AUTO SKIPPING:";
		strings[1] = "TRADING FOR WILDS:";
		strings[2] = "RUNS OF COLOR:";
		strings[3] = "SHUFFLE STAGES:";
		strings[4] = "POINTS GO TO:";
		strings[5] = "WILD CARDS:";
		strings[6] = "SKIP CARDS:";
		values[0] = fromBoolean(options.isAutoSkip());
		values[1] = fromBoolean(options.isTradingAllowed());
		values[2] = fromBoolean(options.isSameColorRuns());
		values[3] = fromBoolean(options.isShufflePhases());
		if(options.isHighScoreWins()){
			values[4] = "WINNER";
		}else{
			values[4] = "LOSER";
		}
		values[5] = ""+options.getWildCardCount();
		values[6] = ""+options.getSkipCardCount();
	}
	
	@Override
	public void present(){
		super.present();
		
		batcher.beginBatch(Assets.buttonAtlas);
		for(int i = 0; i < 7; i++){
			// Label text starts at the row's left edge and the value is placed 4 units in from its
			// right edge.
			if(OverlapTester.overlapRectangles(bounds[i], frustum)){
				Assets.font.drawText(batcher, strings[i], bounds[i].lowerLeft.x, bounds[i].center.y, bounds[i].height, 1);
				Assets.font.drawText(batcher, values[i], bounds[i].lowerLeft.x + bounds[i].width - 4, bounds[i].center.y, bounds[i].height, 3);
			}
		}
		// Phase rows are drawn centred on the row.
		for(int i = 7; i < bounds.length; i++){
			if(OverlapTester.overlapRectangles(bounds[i], frustum)){
				Assets.font.drawText(batcher, strings[i], bounds[i].center.x, bounds[i].center.y, bounds[i].height, 3);
			}
		}
		batcher.endBatch();
		
		GL10 gl = graphics.getGL();
		// Additive blending for the edge glows; the last line goes back to normal alpha blending
		// for the drawing that follows.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		batcher.beginBatch(Assets.glowAtlas);
		// A fade marks each edge that still has content beyond it; the top one is rotated 180
		// degrees. Its alpha follows Colors.Flashing scaled by 0.9.
		if(!atBottom){
			batcher.drawSprite(frustum.center.x, frustum.lowerLeft.y+1, 50, 3, Assets.fade, new float[]{Colors.BLUE2[0], Colors.BLUE2[1], Colors.BLUE2[2], Colors.Flashing[3]*.9f});
		}
		if(!atTop){
			batcher.drawSprite(frustum.center.x, frustum.lowerLeft.y+frustum.height-1, 50, 3, 180, Assets.fade, new float[]{Colors.BLUE2[0], Colors.BLUE2[1], Colors.BLUE2[2], Colors.Flashing[3]*.9f});
		}
		batcher.endBatch();
		super.restore();
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	/**
	 * Maps true to "ON" and false to "OFF" for the option values.
	 */
	public String fromBoolean(boolean b){
		if(b)
			return "ON";
		else
			return "OFF";
	}
	
}
