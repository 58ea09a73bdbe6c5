/*
 * Renders a scrollable help page of game rules as a column of section headings and wrapped text
 * blocks. The constructor loads the texts, then getLength lays out every heading and block once,
 * moving downward from y = -2.8. It records each heading's y and each block's top and bottom, and
 * the negated last bottom plus 5 becomes the vertical scroll size. On each frame present opens a
 * batch on the button atlas, and draw emits only the headings and blocks near the visible frustum
 * band, stopping at the first block lying wholly below it. The positions are state shared between
 * getLength and draw, so draw relies on getLength having run first, which the constructor ensures.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.gl.ScrollBox;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;

public class HelpScroller extends ScrollBox {
	/**
	 * Heading y positions, written by getLength and read by draw; each heading sits 5 units above
	 * the top of the block that follows it.
	 */
	float title1, title2, title3, title4, title5, title6, title7, title8, title9;
	/**
	 * Field initializers run after the ScrollBox constructor returns, so graphics here is whatever
	 * that constructor left in the inherited field. The same batcher is used both for measuring in
	 * getLength and for drawing in present.
	 */
	SpriteBatcher batcher = new SpriteBatcher(graphics, 200 * 6 + 100, true);
	/**
	 * Block texts; the heading texts are string literals repeated in both draw and getLength.
	 */
	String objective;
	/**
	 * The blocks appear in this order on the page, except that goout2 comes after the four points
	 * lines rather than straight after goout.
	 */
	String stages, melds, melds2, contracts1, contracts2, contracts3, stage1,
			stage2, stage3, stage4, stage5, stage6, stage7, stage8, stage9,
			stage10, gameplay, hitting, trading, goout, goout2, points1,
			points2, points3, points4, winning;
	// x holds the top line of each text block, y the bottom line
	Vector2 mObjective, mStages, mMelds, mMelds2, mContracts1, mContracts2,
			mContracts3, mStage1, mStage2, mStage3, mStage4, mStage5, mStage6,
			mStage7, mStage8, mStage9, mStage10, mGameplay, mHitting, mTrading,
			mGoout, mGoout2, mPoints1, mPoints2, mPoints3, mPoints4, mWinning;

	/**
	 * RGBA used for every piece of text in draw; indexes 0 to 3 are read.
	 */
	float[] color;

	/**
	 * Loads the texts, allocates one position vector per block, then measures. The vectors and
	 * color must exist before getLength is called, because getLength writes into every vector and
	 * reads color[0]; calling it earlier would throw a NullPointerException.
	 */
	public HelpScroller(Game game, float worldWidth, float worldHeight, boolean hor, boolean ver, float screenX, float screenY, float screenWidth, float screenHeight) {
		super(game, worldWidth, worldHeight, hor, ver, screenX, screenY, screenWidth, screenHeight);
		objective = game.getString(R.string.obj_1);
		stages = game.getString(R.string.stage_1)
				+ game.getString(R.string.stage_2);
		melds = game.getString(R.string.contracts_1);
		melds2 = game.getString(R.string.contracts_2);
		contracts1 = game.getString(R.string.contracts_set);
		contracts2 = game.getString(R.string.contracts_run);
		contracts3 = game.getString(R.string.contracts_color);
		// The ten stage lines and four point lines are fixed literals, not loaded through
		// getString like the other blocks.
		stage1 = "STAGE 1: SET OF 3 + SET OF 3";
		stage2 = "STAGE 2: SET OF 3 + RUN OF 4";
		stage3 = "STAGE 3: SET OF 4 + RUN OF 4";
		stage4 = "STAGE 4: RUN OF 7";
		stage5 = "STAGE 5: RUN OF 8";
		stage6 = "STAGE 6: RUN OF 9";
		stage7 = "STAGE 7: SET OF 4 + SET OF 4";
		stage8 = "STAGE 8: 7 OF THE SAME COLOR";
		stage9 = "STAGE 9: SET OF 5 + SET OF 2";
		stage10 = "STAGE 10: SET OF 5 + SET OF 3";
		gameplay = game.getString(R.string.gameplay_1)
				+ game.getString(R.string.gameplay_2);
		// Stages, gameplay and goout join their two halves directly, while hitting, trading and
		// winning put a space between them.
		hitting = game.getString(R.string.hitting_1) + " "
				+ game.getString(R.string.hitting_2);
		trading = game.getString(R.string.trading_1) + " "
				+ game.getString(R.string.trading_2);
		goout = game.getString(R.string.out_1) + game.getString(R.string.out_2);
		goout2 = game.getString(R.string.out_3);
		// Spaces pad the point lines so the numbers end at the same character position and "PTS."
		// starts at the same position in all four.
		points1 = "1-9:     5 PTS.";
		points2 = "10-12:  10 PTS.";
		points3 = "SKIP:   15 PTS.";
		points4 = "WILD:   25 PTS.";
		winning = game.getString(R.string.winning_1) + " "
				+ game.getString(R.string.winning_2);
		mObjective = new Vector2();
		mStages = new Vector2();
		mMelds = new Vector2();
		mMelds2 = new Vector2();
		mContracts1 = new Vector2();
		mContracts2 = new Vector2();
		mContracts3 = new Vector2();
		mStage1 = new Vector2();
		mStage2 = new Vector2();
		mStage3 = new Vector2();
		mStage4 = new Vector2();
		mStage5 = new Vector2();
		mStage6 = new Vector2();
		mStage7 = new Vector2();
		mStage8 = new Vector2();
		mStage9 = new Vector2();
		mStage10 = new Vector2();
		mGameplay = new Vector2();
		mHitting = new Vector2();
		mTrading = new Vector2();
		mGoout = new Vector2();
		mGoout2 = new Vector2();
		mPoints1 = new Vector2();
		mPoints2 = new Vector2();
		mPoints3 = new Vector2();
		mPoints4 = new Vector2();
		mWinning = new Vector2();
		// Opaque white by default; set before getLength because getLength reads color[0].
		color = new float[] { 1, 1, 1, 1 };
		// Negating the last block's bottom y from getLength and adding 5 gives the vertical scroll
		// size with a 5-unit margin; for example, a bottom of -180 gives 185.
		setVerSize(-getLength() + 5);
	}

	/**
	 * Keeps the caller's array itself rather than a copy, so later changes to it show on the next
	 * frame; it needs at least four elements because draw reads indexes 0 to 3.
	 */
	public void setColor(float[] color) {
		this.color = color;
	}

	@Override
	public void present() {
		super.present();
		// Draw only queues glyphs into batcher, so it must stay between beginBatch and endBatch,
		// which texture them from Assets.buttonAtlas. The whole batch is issued between the
		// superclass present and restore calls.
		batcher.beginBatch(Assets.buttonAtlas);
		draw();
		batcher.endBatch();
		super.restore();
	}

	/**
	 * Walks the sections in the same order getLength laid them out. The band tested is
	 * frustum.center.y ± frustum.height / 2, widened by 2 on each side. For example, center -20
	 * and height 30 give -37 to -3. A block with top -10 and bottom -14 is drawn, a block with
	 * bottom 0 is skipped, and a block with top -40 ends the call.
	 */
	public void draw() {
		// A heading is drawn only when its y lies strictly inside the widened band. A heading
		// below the band does not return by itself; the next block's top test does that.
		if (title1 < frustum.center.y + frustum.height / 2 + 2
				&& title1 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "OBJECTIVE", horSize / 2, title1, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		// Return as soon as a block's top is below the band, since every later block was laid out
		// lower still. This depends on getLength keeping the layout strictly descending in the
		// same section order.
		if (mObjective.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		// Skip a block whose bottom is above the band. Combined with the return above, a block is
		// drawn only when it overlaps the widened band. x 4 with width horSize - 8 leaves 4 units
		// of margin on each side.
		if (mObjective.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, objective, 4, mObjective.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title2 < frustum.center.y + frustum.height / 2 + 2
				&& title2 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "STAGES", horSize / 2, title2, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		if (mStages.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStages.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stages, 4, mStages.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title3 < frustum.center.y + frustum.height / 2 + 2
				&& title3 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "MELDS", horSize / 2, title3, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		if (mMelds.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mMelds.y < frustum.center.y + frustum.height / 2 + 2) {

			Assets.font.wrapText(batcher, melds, 4, mMelds.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		// Contract blocks are indented to x 6 with width horSize - 10. These arguments must match
		// those getLength measured with, or the stored bottoms will not fit the drawn text.
		if (mContracts1.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mContracts1.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, contracts1, 6, mContracts1.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		if (mContracts2.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mContracts2.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, contracts2, 6, mContracts2.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		if (mContracts3.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mContracts3.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, contracts3, 6, mContracts3.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		// Melds2 is drawn after the three contract blocks, in the same place getLength put it.
		if (mMelds2.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mMelds2.y < frustum.center.y + frustum.height / 2 + 2) {

			Assets.font.wrapText(batcher, melds2, 4, mMelds2.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title4 < frustum.center.y + frustum.height / 2 + 2
				&& title4 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "DEFAULT STAGES", horSize / 2,
					title4, 2.3f, color[0], color[1], color[2], color[3], 3);
		}
		if (mStage1.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage1.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage1, 4, mStage1.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage2.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage2.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage2, 4, mStage2.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage3.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage3.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage3, 4, mStage3.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage4.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage4.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage4, 4, mStage4.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage5.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage5.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage5, 4, mStage5.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage6.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage6.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage6, 4, mStage6.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage7.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage7.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage7, 4, mStage7.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage8.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage8.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage8, 4, mStage8.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage9.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage9.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage9, 4, mStage9.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (mStage10.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mStage10.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, stage10, 4, mStage10.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}

		// Gameplay follows stage10 both here and in the layout; the order of these checks has to
		// stay in step with getLength for the early returns to hold.
		if (title5 < frustum.center.y + frustum.height / 2 + 2
				&& title5 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "GAMEPLAY", horSize / 2, title5,
					2.3f, color[0], color[1], color[2], color[3], 3);
		}
		if (mGameplay.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mGameplay.y < frustum.center.y + frustum.height / 2 + 2) {

			Assets.font.wrapText(batcher, gameplay, 4, mGameplay.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title6 < frustum.center.y + frustum.height / 2 + 2
				&& title6 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "HITTING", horSize / 2, title6, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		if (mHitting.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mHitting.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, hitting, 4, mHitting.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title7 < frustum.center.y + frustum.height / 2 + 2
				&& title7 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "TRADING", horSize / 2, title7, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		if (mTrading.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mTrading.y < frustum.center.y + frustum.height / 2 + 2) {

			Assets.font.wrapText(batcher, trading, 4, mTrading.x, 2,
					horSize - 8, color[0], color[1], color[2], color[3], 1);
		}
		if (title8 < frustum.center.y + frustum.height / 2 + 2
				&& title8 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "GOING OUT", horSize / 2, title8, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		if (mGoout.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mGoout.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, goout, 4, mGoout.x, 2, horSize - 8,
					color[0], color[1], color[2], color[3], 1);
		}
		// The points lines have no heading of their own and use the same narrower indent as the
		// contract blocks.
		if (mPoints1.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mPoints1.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, points1, 6, mPoints1.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		if (mPoints2.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mPoints2.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, points2, 6, mPoints2.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		if (mPoints3.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mPoints3.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, points3, 6, mPoints3.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		if (mPoints4.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mPoints4.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, points4, 6, mPoints4.x, 2,
					horSize - 10, color[0], color[1], color[2], color[3], 1);
		}
		// Goout2 is checked after the four points lines, matching its place in getLength.
		if (mGoout2.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mGoout2.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, goout2, 4, mGoout2.x, 2, horSize - 8,
					color[0], color[1], color[2], color[3], 1);
		}
		if (title9 < frustum.center.y + frustum.height / 2 + 2
				&& title9 > frustum.center.y - frustum.height / 2 - 2) {
			Assets.font.drawText(batcher, "WINNING", horSize / 2, title9, 2.3f,
					color[0], color[1], color[2], color[3], 3);
		}
		// The last block, so this return and the fall-through end at the same place.
		if (mWinning.x < frustum.center.y - frustum.height / 2 - 2)
			return;
		if (mWinning.y < frustum.center.y + frustum.height / 2 + 2) {
			Assets.font.wrapText(batcher, winning, 4, mWinning.x, 2, horSize - 8,
					color[0], color[1], color[2], color[3], 1);
		}
	}

	/**
	 * Lays out the page top-down by running each heading and block through the font's drawText and
	 * wrapText into batcher. Adding the value wrapText returns to a block's top gives the block's
	 * bottom. It fills title1 to title9 and every block vector, then returns the last bottom y.
	 * Wrap widths depend on horSize, so the stored positions hold only for the horSize in effect
	 * when this runs.
	 */
	public float getLength() {
		float line;

		Assets.font.drawText(batcher, "OBJECTIVE", horSize / 2, -2.8f, 2.3f, 3);
		title1 = -2.8f;

		// The first block's top is 5 units below the first heading at -2.8.
		mObjective.set(-7.8f, 0);
		line = mObjective.x
				+ Assets.font.wrapText(batcher, objective, 4, mObjective.x,
						2, horSize - 8, 1);
		// The top stays in x and the computed bottom goes into y; the next gap is measured from
		// this bottom.
		mObjective.set(mObjective.x, line);
		// A 7-unit gap separates a block's bottom from the next heading, and a further 5 separates
		// that heading from its block's top. For example, an objective bottom of -20 gives title2
		// = -27 and a stages top of -32.
		line = line - 7;
		// Measuring queues glyphs into batcher, so it is cleared at each section break and once
		// more before returning, which keeps measurement glyphs from building up there.
		batcher.clear();
		Assets.font.drawText(batcher, "STAGES", horSize / 2, line, 2.3f, color[0], 3);
		title2 = line;
		line = line - 5;
		mStages.set(line, 0);
		line = mStages.x
				+ Assets.font.wrapText(batcher, stages, 4, mStages.x,
						2, horSize - 8, 1);
		mStages.set(mStages.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "MELDS", horSize / 2, line, 2.3f, color[0], 3);
		title3 = line;
		line = line - 5;
		mMelds.set(line, 0);
		line = mMelds.x
				+ Assets.font.wrapText(batcher, melds, 4, mMelds.x, 2,
						horSize - 8, 1);
		mMelds.set(mMelds.x, line);
		// Inside the melds section the sub-blocks follow one another 5 units apart, with no
		// headings between them.
		line = line - 5;
		mContracts1.set(line, 0);
		line = mContracts1.x
				+ Assets.font.wrapText(batcher, contracts1, 6, mContracts1.x,
						2, horSize - 10, 1);
		mContracts1.set(mContracts1.x, line);
		line = line - 5;
		mContracts2.set(line, 0);
		line = mContracts2.x
				+ Assets.font.wrapText(batcher, contracts2, 6, mContracts2.x,
						2, horSize - 10, 1);
		mContracts2.set(mContracts2.x, line);
		line = line - 5;
		mContracts3.set(line, 0);
		line = mContracts3.x
				+ Assets.font.wrapText(batcher, contracts3, 6, mContracts3.x,
						2, horSize - 10, 1);
		mContracts3.set(mContracts3.x, line);
		line = line - 5;
		mMelds2.set(line, 0);
		line = mMelds2.x
				+ Assets.font.wrapText(batcher, melds2, 4, mMelds2.x, 2,
						horSize - 8, 1);
		mMelds2.set(mMelds2.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "DEFAULT STAGES", horSize / 2, line, 2.3f, 3);
		title4 = line;
		line = line - 5;
		mStage1.set(line, 0);
		line = mStage1.x
				+ Assets.font.wrapText(batcher, stage1, 4, mStage1.x, 2,
						horSize - 8, 1);
		mStage1.set(mStage1.x, line);
		// The ten stage lines are spaced only 3 units apart.
		line = line - 3;
		mStage2.set(line, 0);
		line = mStage2.x
				+ Assets.font.wrapText(batcher, stage2, 4, mStage2.x, 2,
						horSize - 8, 1);
		mStage2.set(mStage2.x, line);
		line = line - 3;
		mStage3.set(line, 0);
		line = mStage3.x
				+ Assets.font.wrapText(batcher, stage3, 4, mStage3.x, 2,
						horSize - 8, 1);
		mStage3.set(mStage3.x, line);
		line = line - 3;
		mStage4.set(line, 0);
		line = mStage4.x
				+ Assets.font.wrapText(batcher, stage4, 4, mStage4.x, 2,
						horSize - 8, 1);
		mStage4.set(mStage4.x, line);
		line = line - 3;
		mStage5.set(line, 0);
		line = mStage5.x
				+ Assets.font.wrapText(batcher, stage5, 4, mStage5.x, 2,
						horSize - 8, 1);
		mStage5.set(mStage5.x, line);
		line = line - 3;
		mStage6.set(line, 0);
		line = mStage6.x
				+ Assets.font.wrapText(batcher, stage6, 4, mStage6.x, 2,
						horSize - 8, 1);
		mStage6.set(mStage6.x, line);
		line = line - 3;
		mStage7.set(line, 0);
		line = mStage7.x
				+ Assets.font.wrapText(batcher, stage7, 4, mStage7.x, 2,
						horSize - 8, 1);
		mStage7.set(mStage7.x, line);
		line = line - 3;
		mStage8.set(line, 0);
		line = mStage8.x
				+ Assets.font.wrapText(batcher, stage8, 4, mStage8.x, 2,
						horSize - 8, 1);
		mStage8.set(mStage8.x, line);
		line = line - 3;
		mStage9.set(line, 0);
		line = mStage9.x
				+ Assets.font.wrapText(batcher, stage9, 4, mStage9.x, 2,
						horSize - 8, 1);
		mStage9.set(mStage9.x, line);
		line = line - 3;
		mStage10.set(line, 0);
		line = mStage10.x
				+ Assets.font.wrapText(batcher, stage10, 4, mStage10.x, 2,
						horSize - 8, 1);
		mStage10.set(mStage10.x, line);
		// The 7-unit gap and 5-unit offset repeat for the gameplay, hitting, trading, going out
		// and winning sections below.
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "GAMEPLAY", horSize / 2, line, 2.3f, color[0], 3);
		title5 = line;
		line = line - 5;
		mGameplay.set(line, 0);
		line = mGameplay.x
				+ Assets.font.wrapText(batcher, gameplay, 4, mGameplay.x, 2,
						horSize - 8, 1);
		mGameplay.set(mGameplay.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "HITTING", horSize / 2, line, 2.3f, color[0], 3);
		title6 = line;
		line = line - 5;
		mHitting.set(line, 0);
		line = mHitting.x
				+ Assets.font.wrapText(batcher, hitting, 4, mHitting.x, 2,
						horSize - 8, 1);
		mHitting.set(mHitting.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "TRADING", horSize / 2, line, 2.3f, color[0], 3);
		title7 = line;
		line = line - 5;
		mTrading.set(line, 0);
		line = mTrading.x
				+ Assets.font.wrapText(batcher, trading, 4, mTrading.x, 2,
						horSize - 8, 1);
		mTrading.set(mTrading.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "GOING OUT", horSize / 2, line, 2.3f, 3);
		title8 = line;
		line = line - 5;
		mGoout.set(line, 0);
		line = mGoout.x
				+ Assets.font.wrapText(batcher, goout, 4, mGoout.x, 2,
						horSize - 8, 1);
		mGoout.set(mGoout.x, line);
		// A 4-unit gap comes before the first points line and after the last, with 3 units between
		// the points lines.
		line = line - 4;
		mPoints1.set(line, 0);
		line = mPoints1.x
				+ Assets.font.wrapText(batcher, points1, 6, mPoints1.x, 2,
						horSize - 10, 1);
		mPoints1.set(mPoints1.x, line);
		line = line - 3;
		mPoints2.set(line, 0);
		line = mPoints2.x
				+ Assets.font.wrapText(batcher, points2, 6, mPoints2.x, 2,
						horSize - 10, 1);
		mPoints2.set(mPoints2.x, line);
		line = line - 3;
		mPoints3.set(line, 0);
		line = mPoints3.x
				+ Assets.font.wrapText(batcher, points3, 6, mPoints3.x, 2,
						horSize - 10, 1);
		mPoints3.set(mPoints3.x, line);
		line = line - 3;
		mPoints4.set(line, 0);
		line = mPoints4.x
				+ Assets.font.wrapText(batcher, points4, 6, mPoints4.x, 2,
						horSize - 10, 1);
		mPoints4.set(mPoints4.x, line);
		line = line - 4;
		mGoout2.set(line, 0);
		line = mGoout2.x
				+ Assets.font.wrapText(batcher, goout2, 4, mGoout2.x, 2,
						horSize - 8, 1);
		mGoout2.set(mGoout2.x, line);
		line = line - 7;
		batcher.clear();
		Assets.font.drawText(batcher, "WINNING", horSize / 2, line, 2.3f, 3);
		title9 = line;
		line = line - 5;
		mWinning.set(line, 0);
		line = mWinning.x
				+ Assets.font.wrapText(batcher, winning, 4, mWinning.x, 2,
						horSize - 8, 1);
		mWinning.set(mWinning.x, line);
		
		batcher.clear();
		// The last block's bottom is the lowest point of the layout; the constructor turns it into
		// the vertical scroll size.
		return line;
	}
}
