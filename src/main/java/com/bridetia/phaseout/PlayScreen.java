/*
 * Main menu where the player starts a classic, special or custom game, resumes a saved game or
 * opens an info panel. update() first sends each frame to whichever overlay is open: the no-save
 * or load-error subscreen chosen by state, or the info panel while infoScreen.active is true.
 * Otherwise it maps each touch into the 80x48 world used by the buttons and acts on the first
 * button hit. present() always draws the menu and then the open overlay on top, in the same order
 * of precedence, and back() closes one layer at a time.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class PlayScreen extends Screen implements Confirmable
{
	public static final int NO_SAVE=3;
	public static final int LOAD_ERROR=5;
	public static final int FEATURE_LOCKED=4;
	/**
	 * 0 means the menu takes input; NO_SAVE or LOAD_ERROR hands update and the top layer of
	 * present to the matching subscreen until setState or back resets it.
	 */
	int state;
	Graphics g;
	Camera2D converter;
	Vector2 touchpoint;
	SpriteBatcher batcher;
	Button2 back, standard, plus, custom,saved;
	CircleButton info;
	SubScreen noSaveScreen;
	SpecialSubScreen infoScreen;
	InfoSubScreen loadErrScreen;
	List<InputEvents.TouchEvent> touchevents;
	public PlayScreen(Game game) 
	{
		super(game);
		g = game.getGraphics();
		touchpoint = new Vector2();
		// The 80x48 camera matches the glOrthof projection set in resume, so touchToWorld yields
		// the same units the button positions below are given in.
		converter = new Camera2D(g, 80, 48);
		batcher = new SpriteBatcher(g, 400, true);
		noSaveScreen = new NoSaveScreen(this, batcher);
		infoScreen = new SpecialSubScreen(this,batcher);
		loadErrScreen = new InfoSubScreen(this,batcher,game.getString(R.string.load_error));
		loadErrScreen.setDimensions(40, 23);
		back = new RectButton(6,2.5f,10,5,Assets.blueButton,Assets.bluePushed);
		standard = new RectButton(52.2f,39.4f,27,5.6f,Assets.redButton,Assets.redPushed);
		plus = new RectButton(58.3f,30,27,5.6f,Assets.greenButton,Assets.greenPushed);
		custom = new RectButton(56,20.6f,27,5.6f,Assets.blueButton,Assets.bluePushed);
		saved = new RectButton(52.2f,11.2f,27,5.6f,Assets.greenButton,Assets.greenPushed);
		info = new CircleButton(75,30,2.2f,Assets.greenCircle,Assets.greenCirclePushed);
		state=0;
	}

	@Override
	public void update(float deltaTime) 
	{
		// Overlays are checked before the buttons and return early, so touches never reach the
		// menu buttons drawn underneath them.
		if(state==NO_SAVE)
		{
			noSaveScreen.update(deltaTime);
			return;
		}
		else if(state == LOAD_ERROR)
		{
			loadErrScreen.update(deltaTime);
			return;
		}
		if (infoScreen.active) {
			infoScreen.update(deltaTime);
			return;
		} 
		else 
		{
			touchevents = game.getInput().getTouchEvents();
			for (int i = 0; i < touchevents.size(); i++) 
			{
				InputEvents.TouchEvent touch = touchevents.get(i);
				touchpoint.set(touch.x, touch.y);
				converter.touchToWorld(touchpoint);
				// The else-if chain lets each touch trigger at most one button, the first that
				// matches in this order.
				if (back.isClicked(touch, touchpoint)) 
				{
					Assets.playSound(Assets.click);
				    back();
				}
				else if(standard.isClicked(touch, touchpoint))
				{
					Assets.playSound(Assets.click);
					game.setScreen(new PlayerNumberScreen(game,new StandardOptions()));
				}
				else if(info.isClicked(touch, touchpoint))
				{
					Assets.playSound(Assets.click);
					infoScreen.active=true;
				}
				else if(plus.isClicked(touch, touchpoint))
				{
					Assets.playSound(Assets.click);
					game.setScreen(new PlayerNumberScreen(game,new PlusOptions()));
				}
				else if(custom.isClicked(touch, touchpoint))
				{
					Assets.playSound(Assets.click);
					game.setScreen(new CustomGameScreen(game));
				}
				else if(saved.isClicked(touch, touchpoint))
				{
					Assets.playSound(Assets.click);
					// A save is turned into a Round and sent to whichever screen fits the point
					// where it stopped.
					GameState gstate = game.getState();
					if(gstate.saved)
					{
						Round round = gstate.loadGame();
						round.autoSave = true;
						// checkWin runs before the state checks below, so any state it sets
						// decides which screen opens.
						if(round.state == Round.ROUND_PLAY)
						{
							round.checkWin();
						}
						// A tie-breaker round resumes on the stats screen.
						if(round.state == Round.TIE_BREAKER)
						{
							game.setScreen(new StatsScreen(game,round));
						}
						else if(round.winner!=null && round.state==Round.ROUND_OVER)
						{
							// A save with a winner but round.state ROUND_OVER cannot be resumed. It is
							// deleted and persisted at once, so the saved button greys out and the
							// error does not repeat.
							state = LOAD_ERROR;
							gstate.deleteGame();
							game.save(gstate);
						}
						else if(round.hand.state == Hand.HAND_OVER)
						{
							if(round.state == Round.ROUND_OVER)
							{
								game.setScreen(new GameOverScreen(game, round));
							}
							else
							{
								game.setScreen(new RoundScreen(game,round));
							}
							
						}
						else
						{
							// The remaining case resumes mid-hand: the screen is updated once for
							// 0.02 s before it is shown, and its state is set to 1 only when the
							// hand is IN_PLAY.
							GameScreen screen = new GameScreen(game, round);
							screen.update(.02f);
							if(round.hand.state == Hand.IN_PLAY)
							{	
								screen.state = 1;
							}	
							game.setScreen(screen);
						}
					}
					else
					{
						// Without a save the button still clicks but only opens the no-save
						// overlay.
						state= NO_SAVE;
					}
				}
			}
		}
	}

	@Override
	public void present(float deltaTime) 
	{
		GL10 gl =  g.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		// Three batches follow, one per texture atlas: background, logo, then all buttons and
		// their text.
		batcher.beginBatch(Assets.blackRound);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.glowAtlas);
			// The logo is drawn twice, first black at half alpha and offset down-left, which gives
			// it a drop shadow.
			batcher.drawSprite(16.5f, 23.2f, 38, 37.4f,Assets.logoLarge,new float[]{0,0,0,.5f});
			batcher.drawSprite(19f, 25.7f, 38, 37.4f,Assets.logoLarge);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
			// Every button repeats this pattern: a shadow sprite shifted by -1,-1 and scaled 1.07
			// by 1.176, then the face, then the label.
			batcher.drawSprite(back.getX()-1,back.getY()-1,back.getWidth()*1.07f,back.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(back.getX(),back.getY(),back.getWidth(),back.getHeight(),back.region);
			Assets.font.drawText(batcher,"BACK",back.getX(),back.getY(),back.getHeight()*.5f,3);
		//standard
		
			batcher.drawSprite(standard.getX()-1,standard.getY()-1,standard.getWidth()*1.07f,standard.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(standard.getX(),standard.getY(),standard.getWidth(),standard.getHeight(),standard.region);
		
			Assets.font.drawText(batcher,"CLASSIC MODE",standard.getX(),standard.getY(),standard.getHeight()*.45f, 3);
			
		//plus
		
			batcher.drawSprite(plus.getX()-1,plus.getY()-1,plus.getWidth()*1.07f,plus.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(plus.getX(),plus.getY(),plus.getWidth(),plus.getHeight(),plus.region);
			Assets.font.drawText(batcher,"SPECIAL MODE",plus.getX(),plus.getY(),plus.getHeight()*.45f,3);
			
		//custom
		
			batcher.drawSprite(custom.getX()-1,custom.getY()-1,custom.getWidth()*1.07f,custom.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(custom.getX(),custom.getY(),custom.getWidth(),custom.getHeight(),custom.region);
			Assets.font.drawText(batcher,"CUSTOM MODE",custom.getX(),custom.getY(),custom.getHeight()*.45f, 3);
		
		//saved game
		
			batcher.drawSprite(saved.getX()-1,saved.getY()-1,saved.getWidth()*1.07f,saved.getHeight()*1.176f,Assets.shadow);
			// Without a save the button and its label are tinted 0.4 grey; update still accepts
			// the touch.
			if(game.getState().saved)
			{
				batcher.drawSprite(saved.getX(),saved.getY(),saved.getWidth(),saved.getHeight(),saved.region);
				Assets.font.drawText(batcher,"SAVED GAME",saved.getX(),saved.getY(),saved.getHeight()*.45f, 3);		
			}
			else
			{
				batcher.drawSprite(saved.getX(),saved.getY(),saved.getWidth(),saved.getHeight(),saved.region,new float[]{.4f,.4f,.4f,1f});
				Assets.font.drawText(batcher,"SAVED GAME",saved.getX(),saved.getY(),saved.getHeight()*.45f,.4f,.4f,.4f,1f, 3);
			}
		//info button
		
			batcher.drawSprite(info.getX()-.4f,info.getY()-.4f,3.7774f,3.7774f,Assets.shadowCircle);
			batcher.drawSprite(info.getX(),info.getY(),3.4f,3.4f,info.region);
			Assets.font.drawText(batcher,"?",info.getX(),info.getY()-.2f,2.72f, 3);
		batcher.endBatch();
		
		// Overlays are drawn after the menu, so they cover it, with the same precedence update
		// uses.
		if(state==NO_SAVE)
		{
			noSaveScreen.present(deltaTime);	
		}
		else if(state==LOAD_ERROR)
		{
			loadErrScreen.present(deltaTime);
		}
		else if(infoScreen.active)
		{ 
			infoScreen.present(deltaTime);
		}	
	}
	@Override
	public void pause() 
	{

	}

	@Override
	public void resume() {
		// The projection is reset to 0..80 by 0..48 to match the camera, and alpha blending is
		// enabled, which the half-alpha shadow and tinted sprites need.
		GL10 gl =  g.getGL();
		gl.glViewport(0, 0, g.getWidth(), g.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glEnable(GL10.GL_BLEND);			
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
	}

	@Override
	public void dispose() 
	{

	}

	@Override
	public void setState(int state) 
	{
		// Sets the state that update and present read each frame; 0 returns input to the menu.
		this.state = state;	
	}

	@Override
	public boolean back() {
		// Closes an error or no-save overlay first, then the info panel, and only then leaves for
		// the main menu; every path returns true.
		if(state!=0)
		{
			state=0;
			return true;
		}
		else if(infoScreen.active){
			infoScreen.active=false;
			return true;
		}
		game.setScreen(new MainMenuScreen(game));
		return true;
	}

	@Override
	public void confirm() {
	}
}
