/*
 * Overlay drawn over a GameScreen that introduces the round for each player who has not resigned.
 * For each such player it slides in a coloured name banner, then drops in the name of the current
 * phase, then slides in that phase's contract text. reset must run first: it builds the start
 * positions, takes the hand from the GameScreen and counts the active players. update drives the
 * sequence through an ObjMover, and present draws the rows at their current positions. Rows are
 * packed by active player, so resigned players leave no gap.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;

public class PopUpSubScreen extends SubScreen {
	
	float[] color;
	Vector2[] banners;
	Vector2[] stages;
	Vector2[] contracts;
	
	/**
	 * Number of rows shown; update uses activePlayerCount - 1 to index the last row, so at least
	 * one active player is needed.
	 */
	private int activePlayerCount;
	
	Hand hand;
	float upTime;
	float doneTime;
	ObjMover mover = new ObjMover();
	
	/**
	 * Final positions, one row per player, 9 units apart; banners end at x 9 and the text columns
	 * at x 43.
	 */
	Vector2[] bannerFin = {
	    		new Vector2(9, 38), 
	    		new Vector2(9, 29),
	    		new Vector2(9, 20),
	    		new Vector2(9, 11)};
	    
	Vector2[] stageFin = {
	    		new Vector2(43, 39.6f),
	    		new Vector2(43, 30.6f),
	    		new Vector2(43, 21.6f),
	    		new Vector2(43, 12.6f)};
	    		
	Vector2[] contractFin = {
	    		new Vector2(43, 36.4f),
	    		new Vector2(43, 27.4f),
	    		new Vector2(43, 18.4f),
	    		new Vector2(43, 9.4f)};
	    
	boolean[] bannerShown = new boolean[4];
	boolean[] contractShown = new boolean[4];
	
	public PopUpSubScreen(Screen currentScreen, SpriteBatcher batcher) {
		super(currentScreen, batcher);
	}

	/**
	 * Start points are off screen: banners and contracts to the right, further out for lower rows,
	 * and stage names to the left at x -40.
	 */
	public void reset() {
		banners = new Vector2[] {
				new Vector2(150, 38), 
				new Vector2(200, 29),
				new Vector2(250, 20),
				new Vector2(300, 11)};
		
		stages = new Vector2[] {
				new Vector2(-40, 39.6f),
				new Vector2(-40, 30.6f),
				new Vector2(-40, 21.6f),
				new Vector2(-40, 12.6f)};
		
		contracts = new Vector2[] {
				new Vector2(210, 36.4f),
				new Vector2(260, 27.4f),
				new Vector2(310, 18.4f),
				new Vector2(360, 9.4f)};
		
		// Casting fails with ClassCastException unless the owning screen is a GameScreen.
		hand = ((GameScreen) screen).round.hand;
		activePlayerCount = 0;
		upTime = 0;
		doneTime = 0;
		bannerShown = new boolean[4];
		contractShown = new boolean[4];

		for(Player player: hand.players) {
			if(!player.isResigned) {
				activePlayerCount++;
			}
		}
	}

	@Override
	public void update(float deltaTime) {
		playSounds();
		
		// Initial bring-in
		if(upTime == 0) {
			for(int i = 0; i < activePlayerCount; i++) {
				mover.add(banners[i], bannerFin[i], 500);
			}
		}
		
		upTime += deltaTime;
		
		// Handle stage banners
		if(!mover.getObjects().contains(banners[activePlayerCount - 1])) {
			
			// Sets this time once to start the wait
			if(doneTime == 0) {
				doneTime = upTime;
			}
			
			// Add timeout so text falls after boxes
			for(int i = 0; i < activePlayerCount; i++) {
				// Row i's stage name appears once 0.3 + 0.1*i has passed since that point; for
				// example, row 2 appears after 0.5.
				if(upTime - doneTime - i*0.1f > 0.3f) {
					// This is a reference comparison. The final vector itself is stored, so the
					// test is true only before placement, and the sound plays once per row.
					if(stages[i] != stageFin[i]) {
						stages[i] = stageFin[i];
						Assets.playSound(Assets.select);
					}
				}
			}
		}
		
		// Contract banners
		if(stages[activePlayerCount - 1] == stageFin[activePlayerCount - 1] 
					&& contracts[0].x != contractFin[0].x 
					&& !mover.getObjects().contains(contracts[0])) {
			
			for(int i = 0; i < activePlayerCount; i++) {
				mover.add(contracts[i], contractFin[i], 500);
			}
		}
		
		// Moves every queued vector, including any added earlier in this same update.
		mover.update(deltaTime);
	}

	/**
	 * Plays a whoosh the first time each banner or contract enters the 80 by 48 view. Rows beyond
	 * activePlayerCount are never moved from their off-screen start, so they stay silent.
	 */
	public void playSounds() {
		
		for(int i = 0; i < bannerShown.length; i++) {
			Vector2 temp = banners[i];
			
			if(temp.x > 0 && temp.x < 80 && temp.y > 0 && temp.y < 48 && !bannerShown[i]) {
				Assets.playSound(Assets.whoosh);
				bannerShown[i] = true;
			}
		}
		
		for(int i = 0; i < contractShown.length; i++) {
			Vector2 temp = contracts[i];
			
			if(temp.x > 0 && temp.x < 80 && temp.y > 0 && temp.y < 48 && !contractShown[i]) {
				Assets.playSound(Assets.whoosh);
				contractShown[i] = true;
			}
		}
	}
	
	@Override
	public void present(float deltaTime) {
		batcher.beginBatch(Assets.glowAtlas);
		
		// A black tint at 0.75 alpha over a glow larger than the view dims the game behind the
		// overlay.
		batcher.drawSprite(40, 24, 140, 80, Assets.glow, new float[] {0,0,0,0.75f});
		
		// Draws banners behind player names
		for(int i = 0; i < activePlayerCount; i++) {
			// The bar centre is 33 right of the banner, so at the final x of 9 it lands at 42.
			batcher.drawSprite(33 + banners[i].x, banners[i].y - 0.5f, 10, 69, 270, Assets.menuBar);
		}
		
		batcher.endBatch();
		
		// Begin button texture
		batcher.beginBatch(Assets.buttonAtlas);
		
		// present can run before reset has set the hand.
		if(hand != null) {
			int index = 0;
			
			for(int i = 0; i < hand.players.size(); i++) {
				// Rows begin at the hand's current player; index advances only for players not
				// resigned, so it matches the animated rows.
				Player current = hand.players.get(hand.getPlayer(hand.curPlayer + i));
				
				if(!current.isResigned) {
					Vector2 temp = banners[index];
					switch(current.staticNumber) {
					case 1:
						color = Colors.BLUE;
						break;
					case 2:
						color = Colors.RED;
						break;
					case 3:
						color = Colors.GREEN;
						break;
					case 4:
						color = Colors.YELLOW;
						break;
					}
					
					batcher.drawSprite(temp.x, temp.y, 9.174001f, 8.965f, Assets.designStroke);
					batcher.drawSprite(temp.x, temp.y, 8.8f, 8.58f, Assets.design, new float[] {color[0], color[1], color[2], color[3]});
					
					// Names longer than 15 characters are shortened, then sized with the font's
					// fitHeight.
					String shortName = Font.ellipsizeText(current.name, 15);
					Assets.font.drawText(batcher, shortName, temp.x, temp.y, 
												   Assets.font.fitHeight(shortName, 17, 2.3f), 3);
					
					temp = stages[index];
					Phase curStage = current.phaseStack.get(current.curPhase);
					Assets.font.drawText(batcher, curStage.name, temp.x, temp.y, 2.5f, 3);
					
					temp = contracts[index];
					// A single contract is centred; two contracts are placed 2.5 units either side
					// of a slash at the row's contract position.
					if(curStage.contract2 == null) {
						Assets.font.drawText(batcher, curStage.contract1.description, temp.x, temp.y, 2.1f, 3);
					}
					else {
						// Type 3 contracts show their length followed by OF A COLOR instead of the
						// description.
						if(curStage.contract1.type == 3) {
							Assets.font.drawText(batcher, (curStage.contract1.length + " OF A COLOR"), temp.x - 2.5f, temp.y, 2, 2);
						}
						else {
							Assets.font.drawText(batcher, curStage.contract1.description, temp.x - 2.5f, temp.y, 2.1f, 2);
						}
						
						Assets.font.drawText(batcher, "/", temp.x, temp.y, 2.7f, 27, 3);
						
						if(curStage.contract2.type == 3) {
							Assets.font.drawText(batcher, (curStage.contract2.length + " OF A COLOR"), temp.x + 2.5f, temp.y, 2, 1);
						}
						else {
							Assets.font.drawText(batcher, curStage.contract2.description, temp.x + 2.5f, temp.y, 2.1f, 1);	
						}
					}
					
					index++;
				}
			}
		}
		
		batcher.endBatch();
	}

}
