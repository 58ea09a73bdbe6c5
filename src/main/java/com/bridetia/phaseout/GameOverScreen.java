/*
 * Shows the end-of-round result: a single winner with a spinning colored emblem and "WINS!", or a
 * tie lineup of the remaining players separated by "VS." labels. The constructor scores the round
 * and, in the tie case, moves every player whose points differ from the winner's into
 * round.losers. It then registers target positions with the mover. update advances the mover each
 * frame and plays a whoosh the first time each registered position enters the 80x48 view. Once
 * mover.update returns false, endTime accumulates; past one second the NEXT button is drawn and a
 * tap on it opens StatsScreen.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.ObjMover;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.RectButton;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GameOverScreen extends Screen{

	Graphics graphics;
	Camera2D converter;
	SpriteBatcher batcher;
	Round round;
	Button2 stats;
	boolean ready;
	float stateTime;
	
	
	//Colors
	float[] color;
	
	//Input
	List<InputEvents.TouchEvent> touchEvents;
	Vector2 touchPoint;
	
	//Moving Objects
	ObjMover mover;
	Vector2 name;
	Vector2 emblem;
	Vector2 wins;
	Vector2 tie;
	Vector2[] plyrs;
	List<Vector2> all;
	boolean[] onScreen;
	
	//Timing
	float endTime;
	
	public GameOverScreen(Game game, Round round) {
		super(game);
		
		this.graphics = game.getGraphics();
		this.round = round;
		
		batcher = new SpriteBatcher(graphics, 700, true);
		// World units are 80 by 48, the same extent glOrthof sets in resume, so touches convert
		// into the coordinates used for drawing.
		converter = new Camera2D(graphics, 80, 48);
		touchPoint = new Vector2();
		
		mover = new ObjMover();
		// Start positions lie outside the 0..80 by 0..48 view (name and tie at x 90, emblem at
		// -110), which lets playSounds detect when each one enters.
		name = new Vector2(90, 38);
		wins = new Vector2(190, 22);
		emblem = new Vector2(-110, 24);
		tie = new Vector2(90, 43);
		// Four tie slots start alternately left and right of the view, further out for each later
		// slot, with y stepping down by 8.5.
		plyrs = new Vector2[] {	new Vector2(-110, 35), new Vector2(290, 26.5f),
								new Vector2(-310, 18), new Vector2(490, 9.5f)};
		
		stats = new RectButton(74, 2.5f, 11, 5, Assets.greenButton, Assets.greenPushed);
		stateTime = 0;
		
		round.calcPoints();
		round.finalizePoints();
		round.getWinner();
		round.clearPlayers();
		
		// TIE_BREAKER: tie
		if(round.state == Round.TIE_BREAKER) {
			//Eliminate players that are not winners
			for(int i=round.players.size()-1; i >= 0; i--){
				Player player = round.players.get(i);
				if(player.points != round.winner.points) {
					round.losers.add(player);
					round.players.remove(player);
				}
				// Each slot i is sent to x 40 and keeps its own y.
				mover.add(plyrs[i], 40, plyrs[i].y, 220);
			}
			mover.add(tie, 40, 43);
		} 
		else {
			//Set up movement for winner
			mover.add(name, 40, 38, 150);
			mover.add(wins, 40, 22, 200);
			mover.add(emblem, 40, 22, 200);
		}
		
		all = new ArrayList<Vector2>();
		all.addAll(mover.getObjects());
		// One flag per registered position, so each whoosh plays only once.
		onScreen = new boolean[all.size()];
	}

	@Override
	public void update(float deltaTime) {
		playSounds();
		stateTime += deltaTime;
		touchEvents = game.getInput().getTouchEvents();
		for(int i=0; i < touchEvents.size(); i++) {
			InputEvents.TouchEvent event = touchEvents.get(i);
			touchPoint.set(event.x, event.y);
			converter.touchToWorld(touchPoint);
			
			// Same one-second threshold that present uses to draw the button, so only a visible
			// button responds.
			if(endTime > 1 && stats.isClicked(event, touchPoint)) {
				Assets.playSound(Assets.click);
				if(!round.isFinal)
					round.advancePhases();
				game.setScreen(new StatsScreen(game, round));
				return;
			}
		}
		
		// ROUND_OVER: single winner
		if(!mover.update(deltaTime)) {
			// endTime is still zero only on the first frame after the mover finishes, so the win
			// sound plays once.
			if(endTime == 0 && round.state == Round.ROUND_OVER)
				Assets.playSound(Assets.win);
			endTime+=deltaTime;
		}
	}

	public void playSounds() {
		for(int i=0; i < onScreen.length; i++){
			Vector2 obj = all.get(i);
			// Strict bounds: a position exactly on an edge does not count as entering.
			if(obj.x > 0 && obj.x < 80 
					&& obj.y > 0 && obj.y < 48
					&& !onScreen[i]) {
				Assets.playSound(Assets.whoosh);
				onScreen[i] = true;
			}
		}
	}
	
	@Override
	public void present(float deltaTime) {
		GL10 gl = graphics.getGL();
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batcher.beginBatch(Assets.blueBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		batcher.beginBatch(Assets.gameAtlas);
		if(round.state == Round.ROUND_OVER) {
			Assets.font.drawText(batcher, round.winner.name, name.x, name.y, 5, 3);
			switch(round.winner.staticNumber) {
			case 1:	color = Colors.BLUE;	break;
			case 2:	color = Colors.RED;		break;
			case 3:	color = Colors.GREEN;	break;
			case 4:	color = Colors.YELLOW;	break;
			}
			// The slightly larger stroke sprite is drawn first so the tinted design sits inside
			// it; both rotate by stateTime * 10.
			batcher.drawSprite(emblem.x, emblem.y, 18.348f, 17.930f, stateTime * 10, Assets.designStroke);
			batcher.drawSprite(emblem.x, emblem.y, 17.600f, 17.160f, stateTime * 10, Assets.design, color[0], color[1], color[2], color[3]);
			Assets.font.drawText(batcher, "WINS!", wins.x+0.8f, wins.y+0.5f, 5.5f, 20, 3);
		}
		else{
			Assets.font.drawText(batcher, "TIE!", tie.x, tie.y, 5, 3);
			// toggle starts at -1 and flips after each player. For example, "ANNA" at i 0 puts the
			// emblem 4 units left of the name and spins it one way; player i 1 gets a rightward
			// offset and the opposite spin.
			int toggle = -1;
			for(int i=0; i < round.players.size(); i++){
				Player plyr = round.players.get(i);
				switch(plyr.staticNumber) {
				case 1:	color = Colors.BLUE;	break;
				case 2:	color = Colors.RED;		break;
				case 3:	color = Colors.GREEN;	break;
				case 4:	color = Colors.YELLOW;	break;
				}
				
				batcher.drawSprite(plyrs[i].x+(plyr.name.length()*toggle), plyrs[i].y, 9.174f, 8.965f, stateTime * 10 * toggle, Assets.designStroke);
				batcher.drawSprite(plyrs[i].x+(plyr.name.length()*toggle), plyrs[i].y, 8.800f, 8.580f, stateTime * 10 * toggle, Assets.design, color[0], color[1], color[2], color[3]);
				Assets.font.drawText(batcher, plyr.name, plyrs[i].x, plyrs[i].y, 3, 3);
				// "VS." goes under every player except the last, once that player's slot is no
				// longer among the mover's objects.
				if(i < round.players.size()-1 && !mover.getObjects().contains(plyrs[i])) {
					Assets.font.drawText(batcher, "VS.", plyrs[i].x, plyrs[i].y-4.25f, 2.3f, 3);
				}
				toggle = toggle*-1;
			}
		}
		if(endTime > 1){
			batcher.drawSprite(stats.getX(), stats.getY(), stats.getWidth(), stats.getHeight(), stats.region);
			Assets.font.drawText(batcher, "NEXT", stats.getX(), stats.getY(), stats.getHeight()*0.5f, 3);
		}
		batcher.endBatch();
	}

	@Override
	public void pause() {}

	@Override
	public void resume() {
		GL10 gl = graphics.getGL();
		gl.glViewport(0, 0, graphics.getWidth(), graphics.getHeight());

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Matches the 80x48 world of the Camera2D built in the constructor.
		gl.glOrthof(0, 80, 0, 48, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Game assets are reloaded when blueBg is null.
		if(Assets.blueBg == null)
			Assets.loadGame(game);
	}

	@Override
	public void dispose() {}
	
	@Override
	public boolean back() {
		// Mirrors the NEXT handling, advancing phases unless the round is final, but then switches
		// to PlayScreen and reports the back press as handled.
		if(!round.isFinal)
			round.advancePhases();
		new StatsScreen(game, round);
		game.setScreen(new PlayScreen(game));
		return true;
	}

}
