/*
 * Shows seven blocks of resource text in a vertically scrolling box. At construction, `getLength`
 * wraps each block once to measure it. It records each block's start and end in the x and y fields
 * of a Vector2, so these vectors hold two positions, not a coordinate. It then sizes the scroll
 * area from the final position. Each frame, `draw` uses those stored extents to wrap only the
 * blocks that overlap the visible frustum. Intro and outro use the larger font and smaller inset;
 * the five middle blocks use the smaller font, a deeper inset and a narrower width.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;

public class SpecialScroller extends ScrollBox {
	float font1 = 2.2f, font2 = 2.0f;
	float space1 = 5.5f, space2 = 4.4f;
	SpriteBatcher batcher = new SpriteBatcher(graphics, 1300, true);
	float[] color;
	String intro, skipping, runs, trading, shuffle, scoring, outro;
	Vector2 mIntro, mSkip, mRuns, mTrade, mShuffle, mScore, mOutro;
	
	public SpecialScroller(Game game, float cx, float cy, boolean horScroll, boolean verScroll, 
			float cwidth, float cheight, float vwidth, float vheight) {
		super(game, cx, cy, horScroll, verScroll, cwidth, cheight, vwidth, vheight);
		intro = game.getString(R.string.special_intro);
		skipping = game.getString(R.string.special_skips);
		runs = game.getString(R.string.special_runs);
		trading = game.getString(R.string.special_trade);
		shuffle = game.getString(R.string.special_shuffle);
		scoring = game.getString(R.string.special_score);
		outro = game.getString(R.string.special_outro);
		mIntro = new Vector2(); mSkip = new Vector2(); mRuns = new Vector2();
		mTrade = new Vector2(); mShuffle = new Vector2(); mScore = new Vector2();
		mOutro = new Vector2();
		color = new float[] {1,1,1,1};
		// All strings and vectors must exist before this call, because `getLength` wraps the
		// strings and writes into the vectors. Gaps are subtracted from x, so positions run
		// downward, and the scroll height is the negated final position plus 5.
		setVerSize(-getLength() + 5);
	}
	
	/**
	 * Stores the array itself, not a copy; it must hold at least four values, read as RGBA on
	 * every draw.
	 */
	public void setColor(float[] fl) {
		color = fl;
	}
	
	public void present() {
		// All text is batched between the scroll box's `present` and `restore` calls.
		super.present();
		batcher.beginBatch(Assets.buttonAtlas);
		draw();
		batcher.endBatch();
		super.restore();
	}
	
	// Sections are laid out top to bottom; once one starts below the view, the rest are skipped.
	public void draw() {
		// A block's `.x` is its top and its `.y` is its bottom. Later blocks sit lower, so once a
		// top is below the view's bottom edge, nothing further can be visible. The font size is
		// added as a margin so a partly visible line is not culled.
		if(mIntro.x < frustum.center.y - frustum.height / 2 - font1)
			return;
		// A block is drawn only if its bottom is not above the view's top edge plus the margin;
		// together with the check above, this selects blocks that overlap the view.
		if(mIntro.y < frustum.center.y + frustum.height / 2 + font1) {
			Assets.font.wrapText(batcher, intro, 4, mIntro.x, font1, horSize - 8, color[0], color[1], color[2], color[3],
					1);
		}
		if(mSkip.x < frustum.center.y - frustum.height / 2 - font2)
			return;
		if(mSkip.y < frustum.center.y + frustum.height / 2 + font2) {
			Assets.font.wrapText(batcher, skipping, 6, mSkip.x, font2, horSize - 10, color[0], color[1], color[2], color[3], 
					1);
		}
		if(mRuns.x < frustum.center.y - frustum.height / 2 - font2)
			return;
		if(mRuns.y < frustum.center.y + frustum.height / 2 + font2) {
			Assets.font.wrapText(batcher, runs, 6, mRuns.x, font2, horSize - 10, color[0], color[1], color[2], color[3],
					1);
		}
		if(mTrade.x < frustum.center.y - frustum.height / 2 - font2)
			return;
		if(mTrade.y < frustum.center.y + frustum.height / 2 + font2) {
			Assets.font.wrapText(batcher, trading, 6, mTrade.x, font2, horSize - 10, color[0], color[1], color[2], color[3],
					1);
		}
		if(mShuffle.x < frustum.center.y - frustum.height / 2 - font2)
			return;
		if(mShuffle.y < frustum.center.y + frustum.height / 2 + font2) {
			Assets.font.wrapText(batcher, shuffle, 6, mShuffle.x, font2, horSize - 10, color[0], color[1], color[2], color[3],
					1);
		}
		if(mScore.x < frustum.center.y - frustum.height / 2 - font2)
			return;
		if(mScore.y < frustum.center.y + frustum.height / 2 + font2) {
			Assets.font.wrapText(batcher, scoring, 6, mScore.x, font2, horSize - 10, color[0], color[1], color[2], color[3],
					1);
		}
		if(mOutro.x < frustum.center.y - frustum.height / 2 - font1)
			return;
		if(mOutro.y < frustum.center.y + frustum.height / 2 + font1) {
			Assets.font.wrapText(batcher, outro, 4, mOutro.x, font1, horSize - 8, color[0], color[1], color[2], color[3],
					1);
		}
	}
	
	/**
	 * The running position starts at -1.7 and advances by each wrap's result. A block's start is
	 * stored before its wrap and its end after, and `space1` or `space2` separates consecutive
	 * blocks.
	 */
	public float getLength() {
		mIntro.set(-1.7f, 0);
		float x = -1.7f;
		x += Assets.font.wrapText(batcher, intro, 4, x, font1, horSize - 8, 1);
		mIntro.set(mIntro.x, x);
		x -= space1;
		// Discards the sprites that wrapText queued while measuring, so measurement never reaches
		// the screen.
		batcher.clear();
		mSkip.set(x, 0);
		x += Assets.font.wrapText(batcher, skipping, 6, x, font2, horSize - 10, 1);
		mSkip.set(mSkip.x, x);
		x -= space2;
		batcher.clear();
		mRuns.set(x, 0);
		x += Assets.font.wrapText(batcher, runs, 6, x, font2, horSize - 10, 1);
		mRuns.set(mRuns.x, x);
		x -= space2;
		mTrade.set(x, 0);
		x += Assets.font.wrapText(batcher, trading, 6, x, font2, horSize -10, 1);
		mTrade.set(mTrade.x, x);
		x -= space2;
		mShuffle.set(x, 0);
		x += Assets.font.wrapText(batcher, shuffle, 6, x, font2, horSize - 10, 1);
		mShuffle.set(mShuffle.x, x);
		x -= space2;
		mScore.set(x, 0);
		x += Assets.font.wrapText(batcher, scoring, 6, x, font2, horSize - 10, 1);
		mScore.set(mScore.x, x);
		x -= space1;
		batcher.clear();
		mOutro.set(x, 0);
		x += Assets.font.wrapText(batcher, outro, 4, x, font1, horSize - 8, 1);
		mOutro.set(mOutro.x, x);
		batcher.clear();
		return x;
	}
}
