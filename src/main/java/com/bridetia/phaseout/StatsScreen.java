package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.framework.SubScreen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * End-of-round ranking screen. While state is 1 the quit dialog is open and receives all input.
 */
public class StatsScreen extends Screen implements Quittable{
	public Round round;
	Graphics graphics;				
	protected Camera2D converter;	//converts world and screen coordinates
	protected SpriteBatcher batcher;//Batches sprites for drawing
	protected Vector2 touchpoint;	//current touch-point in a TouchEvent
	SubScreen quitScreen;
	protected Button2 ok;
	protected Button2 play;
	protected Button2 quit;
	float state;
	float initX=9;	//x-point ranking items begin drawing at
	float initY=38;	//y-point ranking items begin drawing at
	float spacing=-9;	//spacing between the ranking items
	float[] color;

	public StatsScreen(Game game,Round round) {
		super(game);
		graphics =game.getGraphics();
		this.round=round;
		batcher=new SpriteBatcher(graphics, 700,true);
		converter=new Camera2D(graphics,80,48);
		touchpoint=new Vector2();
		//Create quit screen and buttons
		if(round.autoSave){
			quitScreen=new QuitScreen(this,batcher);
		}else{
			quitScreen=new QuitSaveScreen(this,batcher);
		}
		ok=new RectButton(73,2.5f,10,5,Assets.greenButton,Assets.greenPushed);
		play=new RectButton(69.5f,2.5f,19,5,Assets.greenButton,Assets.greenPushed);
		quit=new RectButton(6,2.5f,11,5,Assets.redButton,Assets.redPushed);
		state=0;
		// Players eliminated in earlier tie-breakers are put back, so every player is ranked.
		if(!round.losers.isEmpty()){
			round.players.addAll(round.losers);
			round.losers.clear();
		}
		//Sort rankings
		if(round.options.scoreToWin){
			Collections.sort(round.players,new Player.PlayerComparatorRev());
		}else{
			Collections.sort(round.players,new Player.PlayerComparator());
		}
		if(round.winner!=null){	//Moves tie-breaker winner to the top of the rankings
			round.players.remove(round.winner);
			round.players.add(0,round.winner);
		}
		// In round state ROUND_OVER, achievements are checked unless the round is final, and with autoSave
		// the stored game is deleted. In any other state with autoSave, the round is stored
		// instead.
		if(round.state==Round.ROUND_OVER){
			if(!round.isFinal)game.getState().achievements.checkOver(round);
			if(round.autoSave){	//the finished round's save is deleted when autoSave is on
				game.getState().deleteGame();
				game.save(game.getState());
			}
			
		}
		else if(round.autoSave){
			game.getState().saveGame(round);
			game.save(game.getState());
		}
	}



	@Override
	public void update(float deltaTime) {
		// While the quit dialog is open, touches go only to it.
		if(state==1){
			quitScreen.update(deltaTime);
			return;
		}
		List<InputEvents.TouchEvent> touchEvents=game.getInput().getTouchEvents();
		int len = touchEvents.size();
		for(int i=0;i<len;i++){
			InputEvents.TouchEvent event =touchEvents.get(i);
			touchpoint.set(event.x, event.y);			
			converter.touchToWorld(touchpoint);
			if(round.state==Round.TIE_BREAKER){
				if(play.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					Player player;
					// The loop runs backwards because players are removed during it. Iterating
					// forwards would skip the player after each removal.
					for(int n=round.players.size()-1;n>=0;n--){
						player=round.players.get(n);
						//eliminates players who did not beat their opponent in the tie-breaker and resets the phase progress of winners
						if(player.points==round.winner.points&&player.curPhase==player.phaseStack.size()){
							player.phaseStack=new ArrayList<Phase>();
							player.phaseStack.add(new Phase10());
							player.curPhase=0;
						}
						else {
							round.losers.add(player);
							round.players.remove(player);
						}
					}
					//reset game and switch to GameScreen
					round.dealer=(int)(Math.random()*round.players.size());
					round.hand=new Hand(round);
					round.state=Round.ROUND_PLAY;
					game.setScreen(new GameScreen(game,round));
				}
				else if(quit.isClicked(event, touchpoint)){
					Assets.playSound(Assets.click);
					if(round.autoSave)game.setScreen(new PlayScreen(game));
					else state=1;
				}
			}else if(ok.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				game.setScreen(new MainMenuScreen(game));
			}
		}

	}

	@Override
	public void present(float deltaTime) {
		graphics.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(80.f/2, 48.f/2,80,48, Assets.bgRegion);
		batcher.endBatch();
		batcher.beginBatch(Assets.glowAtlas);
		float currentX=initX;
		float currentY=initY;
		// Rows step down by spacing. With initY 38 and spacing -9, four players sit at 38, 29, 20
		// and 11.
		for(int i=0;i<round.players.size();i++){
			batcher.drawSprite(currentX+33,currentY-.5f,10,69, 270, Assets.menuBar);
			currentY+=spacing;
		}
		
		batcher.endBatch();
		batcher.beginBatch(Assets.buttonAtlas);
		Assets.font.drawText(batcher, "FINAL RANKINGS", 40, 45, 3.5f, 3);
		currentX=initX;
		currentY=initY;
		Player player;
		for(int i=0;i<round.players.size();i++){
			player=round.players.get(i);
			switch(player.staticNumber){
			case 1: color=Colors.BLUE;
			break;
			case 2: color=Colors.RED;
			break;
			case 3: color=Colors.GREEN;
			break;
			case 4: color=Colors.YELLOW;
			break;
			}
			//Draw Design
			batcher.drawSprite(currentX,currentY, 9.174f, 8.965f, Assets.designStroke);
			batcher.drawSprite(currentX,currentY, 8.8f, 8.58f, Assets.design,new float[]{color[0],color[1],color[2],color[3]});
			//Draw Name
			String name=Font.ellipsizeText(player.name,15);
			Assets.font.drawText(batcher, name, currentX,currentY,Assets.font.fitHeight(name, 17, 2.3f) , 3);
			//Highlight winner
			drawSymbol(player,currentY);
			
			//Draw Stages complete info
			int phasesLeft=0;
			// Players whose stack is shorter than the options' phases get the options' phase count
			// added to both numbers, unless the round is online. For example, with 10 phases and a
			// tie-breaker stack of one Phase10 at curPhase 0, this shows "10/11".
			if(player.phaseStack.size()<round.options.phases.size()&&!round.isOnline)phasesLeft=round.options.phases.size();
			Assets.font.drawText(batcher,"STAGES COMPLETE", currentX+28, currentY+1.6f, 2.5f, 3);
			Assets.font.drawText(batcher,player.curPhase+phasesLeft + "/" + (player.phaseStack.size()+phasesLeft),
					currentX + 28f, currentY - 1.6f, 2.2f,3);
			Assets.font.drawText(batcher,"POINTS:", currentX+57, currentY+1.6f, 2.5f, 3);
			Assets.font.drawText(batcher,player.points + "",currentX+57,
					currentY-1.6f,2.2f,3);
			currentY+=spacing;
		}	

		drawButtons();
		batcher.endBatch();
		// The quit dialog is drawn after this screen's batch ends, so it appears on top.
		if(state==1){
			quitScreen.present(deltaTime);
			return;
		}
	}

	public void drawSymbol(Player player,float y){
		// The crown goes on the winner, and in a tie-breaker on every player tied with the winner
		// on both points and current phase.
		if(player==round.winner||(round.state==Round.TIE_BREAKER&&player.points==round.winner.points&&
				player.curPhase==round.winner.curPhase)){
			batcher.drawSprite(initX, y+3.8f, 4.6f, 2.7f, Assets.crown);
		}
	}
	//Draws buttons depending on the round state
	public void drawButtons(){
		if(round.state==Round.TIE_BREAKER){
			batcher.drawSprite(play.getX(),play.getY(),play.getWidth(),play.getHeight(),play.region);
			Assets.font.drawText(batcher, "TIE-BREAKER", play.getX(), play.getY(), play.getHeight()*.45f, 3);
			batcher.drawSprite(quit.getX(),quit.getY(),quit.getWidth(),quit.getHeight(),quit.region);
			Assets.font.drawText(batcher, "QUIT", quit.getX(), quit.getY(), quit.getHeight()*.5f, 3);
		}else{
			batcher.drawSprite(ok.getX(),ok.getY(),ok.getWidth(),ok.getHeight(),ok.region);
			Assets.font.drawText(batcher, "OK", ok.getX(), ok.getY(), ok.getHeight()*.5f, 3);
		}
	}

	@Override
	public void pause() {//Saves the round if autoSave is enabled and the round is a tie-breaker
		// Only a tie-breaker round with autoSave is saved on pause.
		if(round.autoSave&&round.state==Round.TIE_BREAKER){
			game.getState().saveGame(round);
		}
	}

	@Override
	public void resume() {
		GL10 gl=graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The projection matches the 80x48 world used by converter and by all drawing coordinates.
		gl.glOrthof(0, 80, 0, 48, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}


	@Override
	public void dispose() {
	}

	@Override
	public boolean back() {
		//if it is a tie-breaker and autosave is enabled, the PlayScreen is loaded,
		//otherwise a quit confirmation is displayed
		if(state==1){
			state=0;
		}
		else{
			if(round.state==Round.TIE_BREAKER){
				if(round.autoSave)game.setScreen(new PlayScreen(game));
				else state=1;
			}
			else game.setScreen(new MainMenuScreen(game));
		}
		// Always true, so the back key is always consumed here.
		return true;
	}
	@Override
	public void setState(int state) {
		this.state=state;	
	}
	@Override
	public Round getRound() {
		return round;
	}



}
