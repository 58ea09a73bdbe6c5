/*
 * Lets the player edit the two contracts (melds) of one custom phase, working on the Phase object
 * passed in. A touch on a contract button advances cont1State or cont2State, and setContract
 * rebuilds the matching Contract on the phase. checkLength then keeps the total within 10 cards,
 * and setButtons refreshes button colours and labels, which present reads each frame. States are 0
 * set, 1 run, 2 one colour, and 3 off, which only contract 2 uses. The length buttons change
 * nothing here; they post messages 11 and 12 to PhaseOutGame.handler. OK returns to the
 * CustomPhaseScreen given to the constructor.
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
import com.bridetia.engine.ui.RectButton;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class EditPhaseScreen extends Screen {
	
	Graphics graphics;
	/**
	 * Screen that back() switches to; it was given the same Phase reference, so edits made here
	 * are visible there.
	 */
	CustomPhaseScreen screen;
	
	Camera2D converter;
	Vector2 touchpoint;
	SpriteBatcher batcher;
	List<InputEvents.TouchEvent> touchevents;
	
	Phase phase;
	
	Button2 ok;
	Button2 contract1;
	Button2 length1;
	Button2 contract2;
	Button2 length2;
	
	/**
	 * Indexes into the chooser cycle: 0 set, 1 run, 2 one colour; cont2State can also be 3 for
	 * off.
	 */
	int cont1State;
	int cont2State;
	String type1;
	String type2;
	
	/**
	 * Label for the contract 2 length button: the length as text, or "--" when contract 2 is off.
	 */
	String sLength;
	
	public EditPhaseScreen(Game game, CustomPhaseScreen screen, Phase phase) {
		super(game);
		
		graphics = game.getGraphics();
		touchpoint = new Vector2();
		converter = new Camera2D(graphics,80,48);
		batcher = new SpriteBatcher(graphics,200,true);
		
		this.screen = screen;
		// Both screens hold the same GameOptions object, since only the reference is copied.
		options = screen.options;
		this.phase = phase;
		
		ok = new RectButton(6,2.5f,9.5f,5,Assets.greenButton,Assets.greenPushed);
		contract1 = new RectButton(40,38,17,4.8f,Assets.blueButton,Assets.bluePushed);
		length1 = new RectButton(57,38,6,4.8f,Assets.greenButton,Assets.greenPushed);
		contract2 = new RectButton(40,30,17,4.8f,Assets.blueButton,Assets.bluePushed);
		length2 = new RectButton(57,30,6,4.8f,Assets.greenButton,Assets.greenPushed);
		
		// initState must run first, because setButtons picks regions and labels from the states it
		// sets.
		initState();
		setButtons();
		
		if (phase.contract2 != null) {
			sLength = "" + phase.contract2.length;
		}
		else
			sLength = "--";
	}
	
	/**
	 * Update user input and maintenance
	 */
	public void update(float deltaTime) {
		touchevents = game.getInput().getTouchEvents();
		InputEvents.TouchEvent event;
		for (int i = 0; i < touchevents.size(); i++) {
			event = touchevents.get(i);
			touchpoint.set(event.x,event.y);
			converter.touchToWorld(touchpoint);
			if (ok.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				back();
			}
			
			else if (contract1.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				advanceState1();
				// Contract 1 is rebuilt with its current length, so changing its type keeps its
				// card count.
				setContract(1, phase.contract1.length);
			}
			
			else if (contract2.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				// Contract 2 stays locked while contract 1 has more than 8 cards. For example, a
				// contract 1 of 9 leaves room for only 1 card, below the minimum of 2 that
				// checkLength allows.
				if (phase.contract1.length <= 8) {
					advanceState2();
					// When contract 2 was off, its new contract starts at 2 cards; otherwise it
					// keeps its current length.
					setContract(2, phase.contract2 != null ? phase.contract2.length : 2);
				}
			}
			
			else if (length1.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				PhaseOutGame.handler.sendEmptyMessage(11);
			}
			
			else if (length2.isClicked(event, touchpoint)) {
				Assets.playSound(Assets.click);
				if (phase.contract1.length <= 8)
					PhaseOutGame.handler.sendEmptyMessage(12);
			}
		}//end touchevent loop
	}
	
	/**
	 * Sets the initial state of the contract buttons based on custom table phase.
	 */
	public void initState() {
		// Maps contract type codes to chooser states: type 2 to set (0), type 1 to run (1), type 3
		// to one colour (2). Any other type leaves the state at its previous value, which is 0 on
		// a new screen.
		switch (phase.contract1.type) {
			case 1:
				cont1State = 1;
				break;
			case 2:
				cont1State = 0;
				break;
			case 3:
				cont1State = 2;
				break;
		}
		if (phase.contract2 == null) {
			cont2State = 3;
		}
		else {
			switch (phase.contract2.type) {
				case 1:
					cont2State = 1;
					break;
				case 2:
					cont2State = 0;
					break;
				case 3:
					cont2State = 2;
					break;
			}
		}
	}
	
	/**
	 * Set the chosen contract of the specified number of cards.
	 * @param contractIndex: 1 or 2 - which contract is being created
	 * @param numCards: number of cards in the contract
	 */
	public void setContract(int contractIndex, int numCards) {
		// For contract 1 the state is only ever 0 to 2, so a contract is always built. For
		// contract 2, state 3 leaves contract null, and then every contract 2 field on the phase
		// is cleared.
		Contract contract = null;
		
		if (contractIndex == 1) {
			switch (cont1State) {
				case 0:
					contract = new Set(numCards);
					break;
				case 1:
					contract = new Run(numCards);
					break;
				case 2:
					contract = new ColorGroup(numCards);
					break;
			}
			phase.addContract(contract, 1);
		}
		else if (contractIndex == 2) {
			switch (cont2State) {
				case 0:
					contract = new Set(numCards);
					break;
				case 1:
					contract = new Run(numCards);
					break;
				case 2:
					contract = new ColorGroup(numCards);
					break;
				case 3:
					contract = null;
					//remove old contract2 variables
					break;
			}
			if (contract != null)
				phase.addContract(contract, 2);
			else {
				phase.contract2 = null;
				phase.contCards2 = null;
				phase.markers2 = null;
				phase.prefix2 = null;
				phase.suffix2 = null;
				phase.suffixBounds2 = null;
				phase.prefixBounds2 = null;
			}
		}
		// checkLength may call setContract(2, ...) again, which runs checkLength, sLength and
		// setButtons once more. The nested call either removes contract 2 or rebuilds it at the
		// remaining length, so the outer call then finds nothing to change.
		checkLength();
		
		// Recomputed after checkLength, because that call may have shortened or removed contract
		// 2.
		if (phase.contract2 != null) {
			sLength = "" + phase.contract2.length;
		}
		else
			sLength = "--";
		
		setButtons();
	}
	
	/**
	 * Keeps the total length of the table phase within 10 cards. If contract 1 leaves
	 * room for fewer than 2 cards and a contract 2 is present, contract 2 is turned off.
	 * Otherwise contract 2 is shortened so that the sum is less than or equal to 10.
	 */
	public void checkLength() {
		// Example: contract 1 has 7 and contract 2 has 5, so the remainder is 3 and contract 2 is
		// rebuilt with 3 cards, totalling 10. If contract 1 has 9, the remainder is 1, which is
		// below 2, so contract 2 is switched off.
		int remainder = 10 - phase.contract1.length;
		if (remainder < 2 && phase.contract2 != null) {
			cont2State = 3;
			setContract(2, 2);	//temp length, unused
		}
		else if (phase.contract2 != null && remainder < phase.contract2.length) {
			setContract(2, remainder);
		}
	}
	
	/**
	 * Changes the button regions of the contract buttons based on their current state.
	 */
	public void setButtons() {
		// Colours per state: set blue, run red, one colour green; off reuses red with the label
		// "OFF".
		switch (cont1State) {
			case 0:
				contract1.setRegions(Assets.blueButton,Assets.bluePushed);
				type1 = "SET OF";
				break;
			case 1:
				contract1.setRegions(Assets.redButton,Assets.redPushed);
				type1 = "RUN OF";
				break;
			case 2:
				contract1.setRegions(Assets.greenButton,Assets.greenPushed);
				type1 = "ONE COLOR";
		}
		
		switch (cont2State) {
			case 0:
				contract2.setRegions(Assets.blueButton,Assets.bluePushed);
				type2 = "SET OF";
				break;
			case 1:
				contract2.setRegions(Assets.redButton,Assets.redPushed);
				type2 = "RUN OF";
				break;
			case 2:
				contract2.setRegions(Assets.greenButton,Assets.greenPushed);
				type2 = "ONE COLOR";
				break;
			case 3:
				contract2.setRegions(Assets.redButton,Assets.redPushed);
				type2 = "OFF";
				break;
		}
	}
	
	/**
	 * Advances to the next state of the first contract in the chooser cycle.
	 */
	public void advanceState1() {
		cont1State++;
		if (cont1State > 2) cont1State -= 3;	//set mod 3
	}
	
	/**
	 * Advances to the next state of the second contract in the chooser cycle.
	 */
	public void advanceState2() {
		cont2State++;
		// Wrapping from 3 (off) lands on 0, so turning contract 2 back on always starts as a set.
		if (cont2State > 3) cont2State -= 4;	//set mod 4
	}
	
	/**
	 * Draws one frame of graphics.
	 */
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		// The full-screen background has its own texture and batch; everything drawn after it
		// comes from the button atlas.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackRect);
		batcher.drawSprite(40,24,
				80,48,Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, phase.name, 40, 43, 3.5f, 3);
		Assets.font.drawText(batcher, "MELD 1:", 11, length1.getY(), 2.7f, 1);
		
		//draw buttons and labels
		batcher.drawSprite(ok.getX()-1,ok.getY()-1,ok.getWidth()*1.07f,ok.getHeight()*1.176f,Assets.shadow);
		batcher.drawSprite(ok.getX(),ok.getY(),ok.getWidth(),ok.getHeight(),ok.region);
		Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*0.5f, 3);
		
		batcher.drawSprite(contract1.getX()-0.6f,contract1.getY()-0.6f,contract1.getWidth()*1.07f,contract1.getHeight()*1.176f,Assets.shadow);
		batcher.drawSprite(contract1.getX(),contract1.getY(),contract1.getWidth(),contract1.getHeight(),contract1.region);
		Assets.font.drawText(batcher, type1, contract1.getX(), contract1.getY(), contract1.getHeight()*0.5f, 3);
		
		batcher.drawSprite(length1.getX()-0.6f,length1.getY()-0.6f,length1.getWidth()*1.07f,length1.getHeight()*1.176f,Assets.shadow);
		batcher.drawSprite(length1.getX(),length1.getY(),length1.getWidth(),length1.getHeight(),length1.region);
		Assets.font.drawText(batcher, "" + phase.contract1.length, length1.getX(), length1.getY(), length1.getHeight()*0.5f, 3);
		
		// With contract 2 off, its label, length button and "--" are still drawn, but greyed: text
		// at 0.5 and the button tinted 0.4.
		if (phase.contract2 != null) {
			Assets.font.drawText(batcher, "MELD 2:", 11, length2.getY(), 2.7f, 1);
			batcher.drawSprite(length2.getX()-0.6f,length2.getY()-0.6f,length2.getWidth()*1.07f,length2.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(length2.getX(),length2.getY(),length2.getWidth(),length2.getHeight(),length2.region);
			Assets.font.drawText(batcher, sLength, length2.getX(), length2.getY(), length2.getHeight()*0.5f, 3);
		}
		else {
			Assets.font.drawText(batcher, "MELD 2:", 11, length2.getY(), 2.7f, 0.5f, 0.5f, 0.5f, 1.0f, 1);
			batcher.drawSprite(length2.getX()-0.6f,length2.getY()-0.6f,length2.getWidth()*1.07f,length2.getHeight()*1.176f,Assets.shadow);
			batcher.drawSprite(length2.getX(),length2.getY(),length2.getWidth(),length2.getHeight(),length2.region,
					new float[] {0.4f,0.4f,0.4f,1});
			Assets.font.drawText(batcher, sLength, length2.getX(), length2.getY(), length2.getHeight()*0.5f, 0.5f, 0.5f, 0.5f, 1.0f, 3);
		}
		
		batcher.drawSprite(contract2.getX()-0.6f,contract2.getY()-0.6f,contract2.getWidth()*1.07f,contract2.getHeight()*1.176f,Assets.shadow);
		batcher.drawSprite(contract2.getX(),contract2.getY(),contract2.getWidth(),contract2.getHeight(),contract2.region);
		Assets.font.drawText(batcher, type2, contract2.getX(), contract2.getY(), contract2.getHeight()*0.5f, 3);
		
		Assets.font.wrapText(batcher, game.getString(R.string.edit_note), 10, 18, 2.2f, 60, 1);
		
		batcher.endBatch();
	}
	
	public void pause() {
	}

	public void resume() {
		// Restores the viewport and a 0 to 80 by 0 to 48 orthographic projection on each resume,
		// so drawing uses the same units as converter; alpha blending lets the shadows and greyed
		// parts blend.
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0,80,0,48,-1,1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public boolean back() {
		// Returns true after switching screens.
		game.setScreen(screen);		//relaunch table phase screen
		return true;
	}

	public void dispose() {
	}
	
	GameOptions options;

}
