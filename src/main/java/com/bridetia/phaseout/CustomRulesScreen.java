/*
 * Edits the game rules held in a GameOptions object through five on/off toggles, and explains each
 * rule in an overlay opened from five "?" circles. In update, each touch is mapped into an 80x48
 * world and tested against the buttons, and each toggle click copies its state into options.
 * present draws the same layout and then the overlay while state is 1. NEXT passes the same
 * options object on to CustomDeckScreen. BACK hands it to the originating CreateGameScreen, or
 * opens CustomGameScreen if none was given. setButtons must be re-run whenever options is
 * replaced, so the toggles show its values.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;
import com.bridetia.phaseout.online.screens.CreateGameScreen;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class CustomRulesScreen extends Screen implements Confirmable {
	
	List<InputEvents.TouchEvent> touchevents;
	Graphics graphics;
	Vector2 touchpoint;
	/**
	 * Maps raw touch coordinates into the 80x48 world that resume also sets as the GL projection,
	 * so hit tests and drawing share units.
	 */
	Camera2D converter;
	SpriteBatcher batcher;
	InfoSubScreen infoScreen;
		
	/**
	 * Null unless a CreateGameScreen was passed in; both NEXT and BACK branch on it to choose
	 * where to go.
	 */
	CreateGameScreen screen;
	/**
	 * Shared by reference with the screens that follow, so their edits and these toggles act on
	 * one object.
	 */
	GameOptions options;
	
	Button2 back, next;
	RectToggle skipping, wilds, color, phases, points;
	CircleArray info;	
	
	/**
	 * Button captions; points uses winner/loser instead of yes/no.
	 */
	String yes, no, loser, winner;
	
	/**
	 * 0 shows the rule list and 1 shows the info overlay; back() turns any nonzero value back into
	 * 0.
	 */
	int state;
	
	public CustomRulesScreen(Game game) {
		super(game);
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics, 80, 48);
		
		batcher = new SpriteBatcher(graphics, 300, true);
		// Starts with the skip text; setText replaces text and size before the overlay is first
		// shown.
		infoScreen = new InfoSubScreen(this, batcher, 
				game.getString(R.string.skip_info));
		
		// Default rules marked CUSTOM; the constructors that take options replace this object
		// afterwards.
		options = new StandardOptions();
		options.type = GameOptions.CUSTOM;
		
		back = new RectButton(6, 2.5f, 10, 5, Assets.blueButton, Assets.bluePushed);
		next = new RectButton(74, 2.5f, 10, 5, Assets.greenButton, Assets.greenPushed);
		
		// Toggle rows sit at y 37, 30.5, 24, 17.5 and 11, each 6.5 apart.
		skipping = new RectToggle(58, 37, 7.5f, 4.5f, Assets.redButton, Assets.redPushed,
				Assets.greenButton, Assets.greenPushed);		
		wilds = new RectToggle(58, 30.5f, 7.5f, 4.5f, Assets.redButton, Assets.redPushed,
				Assets.greenButton, Assets.greenPushed);		
		color = new RectToggle(58, 24, 7.5f, 4.5f, Assets.redButton, Assets.redPushed,
				Assets.greenButton, Assets.greenPushed);		
		phases = new RectToggle(58, 17.5f, 7.5f, 4.5f, Assets.redButton, Assets.redPushed,
				Assets.greenButton, Assets.greenPushed);		
		points = new RectToggle(58, 11, 12, 4.5f, Assets.redButton, Assets.redPushed,
				Assets.greenButton, Assets.greenPushed);
		
		// The values 37 and -6.5 equal the first toggle's y and the row spacing; setText's indexes
		// 0-4 follow the toggle order from skipping to points.
		info = new CircleArray(13, 37, 2.2f, 0, -6.5f, 5,
				Assets.greenCircle, Assets.greenCirclePushed);
		
		yes = "ON"; no = "OFF";
		loser = "LOSER"; winner = "WINNER";
		
		setButtons();
		
		state = 0;
	}
	
	public CustomRulesScreen(Game game, GameOptions options) {
		// this(game) already synced the toggles to the default options, so setButtons runs again
		// after the swap.
		this(game);
		this.options = options;
		setButtons();
	}
	
	public CustomRulesScreen(Game game, GameOptions options, CreateGameScreen screen) {
		this(game);
		this.options = options;
		// This writes the CUSTOM type into the caller's own options object. The two-argument constructor
		// above leaves the caller's type as it was.
		this.options.type = GameOptions.CUSTOM;
		this.screen = screen;
		setButtons();
	}
	
	public CustomRulesScreen(Game game, CreateGameScreen screen) {
		// The fresh StandardOptions is marked CUSTOM by the three-argument constructor.
		this(game, new StandardOptions(), screen);
	}
	
	public void setButtons() {
		// Inverted mapping: the toggle reads ON for automatic skipping, so chooseSkip true shows
		// OFF.
		skipping.setState(!options.chooseSkip);
		wilds.setState(options.reuseWild);
		color.setState(options.colorRuns);
		phases.setState(options.shufflePhases);
		points.setState(options.scoreToWin);
	}
	
	@Override
	public void update(float deltaTime) {
		// While the overlay is open, only it receives input; this screen's buttons ignore touches.
		if(state == 1) {
			infoScreen.update(deltaTime);
			return;
		}
		touchevents = game.getInput().getTouchEvents();
		for(int i = 0; i < touchevents.size(); i++) {
			InputEvents.TouchEvent event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			converter.touchToWorld(touchpoint);
			
			// The else-if chain lets at most one of these buttons act on a single event.
			if(back.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			} else if(next.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Passing the CreateGameScreen along keeps the way back to it through the deck
				// screen.
				if(screen != null) {
					game.setScreen(new CustomDeckScreen(game, options, screen));
				} else {
					game.setScreen(new CustomDeckScreen(game, options));
				}
			} else if(skipping.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Stores the inverse of the toggle, matching the inversion in setButtons.
				options.chooseSkip = !skipping.getStateBool();
			} else if(wilds.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.reuseWild = wilds.getStateBool();
			} else if(color.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.colorRuns = color.getStateBool();
			} else if(phases.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.shufflePhases = phases.getStateBool();
			} else if(points.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				options.scoreToWin = points.getStateBool();
			}
			
			// The circles are tested for every event, outside the else-if chain. updateBounds
			// after each index and resetBounds after the loop keep this walk in step with the one
			// in present.
			for(int j = 0; j < info.getSize(); j++) {
				if(info.isClicked(event, touchpoint, j)) {
					Assets.playSound(Assets.click);
					// The state is set before the text is loaded, and the overlay is drawn from
					// the next present on.
					state = 1;
					setText(j);
				}
				info.updateBounds();
			}
			info.resetBounds();
		}
	}
	
	/**
	 * Chooses the explanation text and the overlay size for a circle index; any number outside 0-4
	 * leaves the previous text and size.
	 */
	public void setText(int number) {
		switch(number) {
		case 0:
			infoScreen.setText(game.getString(R.string.skip_info));
			infoScreen.setDimensions(53, 24);
			break;
		case 1:
			infoScreen.setText(game.getString(R.string.trade_info));
			infoScreen.setDimensions(54, 29.5f);
			break;
		case 2:
			infoScreen.setText(game.getString(R.string.color_info));
			infoScreen.setDimensions(43, 21);
			break;
		case 3:
			infoScreen.setText(game.getString(R.string.shuffle_info));
			infoScreen.setDimensions(57, 32);
			break;
		case 4:
			infoScreen.setText(game.getString(R.string.scoring_info));
			infoScreen.setDimensions(60, 33);
			break;
		}
	}

	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// The background is drawn in its own batch with the blackRect texture, before the button
		// atlas batch begins.
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "EDIT RULES", 40, 43, 3.5f, 3);
		
		Assets.font.drawText(batcher, "AUTO SKIPPING:", 18, skipping.getY(), 2.5f, 1);
		Assets.font.drawText(batcher, "TRADE FOR WILDS:", 18, wilds.getY(), 2.5f, 1);
		Assets.font.drawText(batcher, "RUNS OF COLOR:", 18, color.getY(), 2.5f, 1);
		Assets.font.drawText(batcher, "SHUFFLE STAGES:", 18, phases.getY(), 2.5f, 1);
		Assets.font.drawText(batcher, "POINTS GO TO:", 18, points.getY(), 2.5f, 1);
		
		// Shadow is offset 1 unit down-left and enlarged 1.07 x 1.176; for the 10x5 BACK button
		// that is 10.7 x 5.88.
		batcher.drawSprite(back.getX() - 1, back.getY() - 1,
				back.getWidth() * 1.07f, back.getHeight() * 1.176f,
				Assets.shadow);
		batcher.drawSprite(back.getX(), back.getY(), back.getWidth(),
				back.getHeight(), back.region);
		Assets.font.drawText(batcher, "BACK", back.getX(),
				back.getY(), back.getHeight() * 0.5f, 3);
		
		batcher.drawSprite(next.getX() - 1, next.getY() - 1,
				next.getWidth() * 1.07f, next.getHeight() * 1.176f,
				Assets.shadow);
		batcher.drawSprite(next.getX(), next.getY(), next.getWidth(),
				next.getHeight(), next.region);
		Assets.font.drawText(batcher, "NEXT", next.getX(),
				next.getY(), next.getHeight() * 0.5f, 3);
		
		// Toggle shadows use a smaller 0.7 offset with the same scale factors.
		batcher.drawSprite(skipping.getX() - 0.7f, skipping.getY() - 0.7f,
				skipping.getWidth() * 1.07f, skipping.getHeight() * 1.176f,
				Assets.shadow);		
		batcher.drawSprite(skipping.getX(), skipping.getY(), skipping.getWidth(),
				skipping.getHeight(), skipping.getRegion());
		if(skipping.getStateBool()) {
			Assets.font.drawText(batcher, yes, skipping.getX(), skipping.getY(),
					skipping.getHeight() * 0.5f, 3);
		} else {
			Assets.font.drawText(batcher, no, skipping.getX(), skipping.getY(),
					skipping.getHeight() * 0.5f, 3);
		}
		
		batcher.drawSprite(wilds.getX() - 0.7f, wilds.getY() - 0.7f,
				wilds.getWidth() * 1.07f, wilds.getHeight() * 1.176f,
				Assets.shadow);		
		batcher.drawSprite(wilds.getX(), wilds.getY(), wilds.getWidth(),
				wilds.getHeight(), wilds.getRegion());
		if(wilds.getStateBool()) {
			Assets.font.drawText(batcher, yes, wilds.getX(), wilds.getY(),
					wilds.getHeight() * 0.5f, 3);
		} else {
			Assets.font.drawText(batcher, no, wilds.getX(), wilds.getY(),
					wilds.getHeight() * 0.5f, 3);
		}
		
		batcher.drawSprite(color.getX() - 0.7f, color.getY() - 0.7f,
				color.getWidth() * 1.07f, color.getHeight() * 1.176f,
				Assets.shadow);		
		batcher.drawSprite(color.getX(), color.getY(), color.getWidth(),
				color.getHeight(), color.getRegion());
		if(color.getStateBool()) {
			Assets.font.drawText(batcher, yes, color.getX(), color.getY(),
					color.getHeight() * 0.5f, 3);
		} else {
			Assets.font.drawText(batcher, no, color.getX(), color.getY(),
					color.getHeight() * 0.5f, 3);
		}
		
		batcher.drawSprite(phases.getX() - 0.7f, phases.getY() - 0.7f,
				phases.getWidth() * 1.07f, phases.getHeight() * 1.176f,
				Assets.shadow);		
		batcher.drawSprite(phases.getX(), phases.getY(), phases.getWidth(),
				phases.getHeight(), phases.getRegion());
		if(phases.getStateBool()) {
			Assets.font.drawText(batcher, yes, phases.getX(), phases.getY(),
					phases.getHeight() * 0.5f, 3);
		} else {
			Assets.font.drawText(batcher, no, phases.getX(), phases.getY(),
					phases.getHeight() * 0.5f, 3);
		}
		
		batcher.drawSprite(points.getX() - 0.7f, points.getY() - 0.7f,
				points.getWidth() * 1.07f, points.getHeight() * 1.176f,
				Assets.shadow);		
		batcher.drawSprite(points.getX(), points.getY(), points.getWidth(),
				points.getHeight(), points.getRegion());
		// scoreToWin true labels the toggle WINNER, false labels it LOSER.
		if(points.getStateBool()) {
			Assets.font.drawText(batcher, winner, points.getX(), points.getY(),
					points.getHeight() * 0.5f, 3);
		} else {
			Assets.font.drawText(batcher, loser, points.getX(), points.getY(),
					points.getHeight() * 0.5f, 3);
		}
		
		// Each circle gets a shadow 0.4 units down-left at 3.7774 square, under a 3.4 square
		// sprite and a "?" glyph.
		for(int i = 0; i < info.getSize(); i++) {
			batcher.drawSprite(info.getX() - 0.4f,
					info.getY() - 0.4f, 
					3.7774f, 3.7774f,
					Assets.shadowCircle);
			batcher.drawSprite(info.getX(), info.getY(),
					3.4f, 3.4f,
					info.getRegion(i));
			Assets.font.drawText(batcher, "?", info.getX(),
					info.getY() - 0.2f, 2.72f, 3);
			info.updateBounds();
		}
		info.resetBounds();
		
		batcher.endBatch();
		
		// The overlay is presented after the main batch ends, so it is drawn on top.
		if(state == 1) {
			infoScreen.present(deltaTime);
		}
	}
	
	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		// Restores the viewport and an orthographic 0-80 by 0-48 projection, with alpha blending
		// for the sprites.
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Reloads the background texture if it is missing before the next present uses it.
		if(Assets.blackRect == null) Assets.loadRect(game);
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void confirm() {
		// don't need
	}

	@Override
	public boolean back() {
		if(state != 0) {
			state = 0;
			return true;
		}
		if(screen != null) {
			// The options go back into the existing CreateGameScreen before switching to it, so it
			// sees the edits.
			screen.setOptions(options);
			game.setScreen(screen);
		} else {
			game.setScreen(new CustomGameScreen(game));
		}
		return true;
	}

}
