/*
 * Lets the player set up an online match: choose classic, special or custom rules, fill up to four
 * seats with the current user, invited users and random opponents, and send a new-game request.
 * Several boolean flags and sub-screen active fields decide which overlay owns the frame. update,
 * present and back all check them in the same order, so only the top overlay takes input. Every
 * add or remove of a seat recomputes the add button's row and the remove array's size from
 * getTotalPlayers. createGame posts the request asynchronously, and the response either opens the
 * game or shows the waiting message.
 */
package com.bridetia.phaseout.online.screens;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.badlogic.framework.Graphics;
import com.bridetia.badlogic.framework.InputEvents;
import com.bridetia.badlogic.framework.Screen;
import com.bridetia.badlogic.gl.Camera2D;
import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Vector2;
import com.bridetia.engine.ui.Button2;
import com.bridetia.engine.ui.CircleButton;
import com.bridetia.engine.ui.RectArray;
import com.bridetia.engine.ui.RectButton;
import com.bridetia.engine.ui.RectToggle;
import com.bridetia.phaseout.Assets;
import com.bridetia.phaseout.Colors;
import com.bridetia.phaseout.CustomRulesScreen;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.PhaseOutGame;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.SpecialSubScreen;
import com.bridetia.phaseout.networking.models.GameConfig;
import com.bridetia.phaseout.networking.models.User;
import com.bridetia.phaseout.networking.services.GameService;
import com.bridetia.phaseout.networking.services.UserService;
import com.bridetia.phaseout.online.GameCache;
import com.bridetia.phaseout.online.ParseHelper;
import com.bridetia.phaseout.online.subscreens.ConfirmScreen;
import com.bridetia.phaseout.online.subscreens.CustomLoadSubScreen;
import com.bridetia.phaseout.online.subscreens.InviteSubScreen;
import com.bridetia.phaseout.online.subscreens.MessageSubScreen;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateGameScreen extends Screen {
	
	/**
	 * 0 is classic, 1 special and 2 custom; it picks the request shape in createGame and gates the
	 * edit and info buttons.
	 */
	public int configType;
	public boolean inviting;
	public RectToggle rules;
	public String label;
	/**
	 * While true, the custom-rules load sub-screen takes all input; the rules toggle sets it on
	 * entering state 2 and setOptions clears it.
	 */
	public boolean custom;
	float[] color, color2;
	/**
	 * Each flag hands update and present to its message sub-screen until that sub-screen's dismiss
	 * clears it.
	 */
	boolean error, duplicate, waiting;
	
	Graphics g;
	List<InputEvents.TouchEvent> touchevents;
	Vector2 touchpoint;
	Camera2D converter;
	SpriteBatcher batcher;
	
	ParseHelper helper;
	
	Button2 back, start, add, edit;
	RectArray remove;
	CircleButton info;
	
	/**
	 * Invited users only, not the current user; invited user i is drawn in row i+1 and is removed
	 * by remove index i.
	 */
	List<User> players;
	/**
	 * Starts as the cached current user so row 0 has a name at once, and is replaced only if the
	 * asynchronous "me" request succeeds.
	 */
	private User user;
	/**
	 * Random opponent seats, drawn and removable after all invited players.
	 */
	private int randomPlayers;
	/**
	 * Sent in the request only when configType is 2.
	 */
	private GameConfig config;
	
	/**
	 * Row layout: row 0 sits at y 38 and each later row is 8.5 lower, so with two seats filled the
	 * add button moves to 38 - 8.5*2 = 21.
	 */
	float initX = 9f;
	float initY = 38f;
	float spacing = -8.5f;

	SpecialSubScreen infoScreen;
	MessageSubScreen errorMessage, waitScreen, duplicateMessage;
	ConfirmScreen noteScreen;
	CustomLoadSubScreen loadScreen;
	InviteSubScreen inviteScreen;

	public CreateGameScreen(Game game){
		super(game);
		configType = 0;
		g = game.getGraphics();
		touchpoint = new Vector2();
		// World size of 80 by 48 matches the orthographic projection set in resume, so touch and
		// drawing coordinates agree.
		converter = new Camera2D(g, 80f, 48f);
		batcher = new SpriteBatcher(g, 500, true);

		
		PhaseOutGame pGame = (PhaseOutGame)game;
		helper = pGame.parseHelper;
		back = new RectButton(6, -12.5f, 10f, 5f, Assets.blueButton, Assets.bluePushed);
		
		start = new RectButton(74, 2.5f, 12f, 5f, Assets.greenButton, Assets.greenPushed);
		
		add = new RectButton(30, initY + spacing, 20f, 4.5f, Assets.blueButton, Assets.bluePushed);		
		edit = new RectButton(44, 2.5f, 9f, 4.4f, Assets.blueButton, Assets.bluePushed);

		// One remove button per seat other than row 0, starting one row down with the same row
		// step; its size stays 0 until a seat is added.
		remove = new RectArray(65, initY + spacing, 11f, 4f, 0f, spacing, 0, Assets.redButton, Assets.redPushed);
		
		// The resource flag sets the rules toggle to three states, the third using red regions, or
		// to two.
		if(game.getResources().getBoolean(R.bool.offline_enabled)){
			rules = new RectToggle(25, 2.5f, 25f, 5f, 3, Assets.blueButton, Assets.bluePushed, Assets.greenButton, Assets.greenPushed);
			rules.setRegions(3, Assets.redButton, Assets.redPushed);
		}else{
			rules = new RectToggle(25, 2.5f, 25f, 5f, 2, Assets.blueButton, Assets.bluePushed, Assets.greenButton, Assets.greenPushed);
		}
		label = "CLASSIC RULES";
		
		info = new CircleButton(41, 2.5f, 2.2f, Assets.greenCircle, Assets.greenCirclePushed);
		
		players = new ArrayList<User>();
		// A failed refresh only prints the error, so the cached user stays on screen.
		user = User.getCachedCurrentUser(game);

		final PhaseOutGame pg = (PhaseOutGame)game;
		pg.getRetrofit().create(UserService.class)
				.me()
				.enqueue(new Callback<User>() {

					@Override
					public void onResponse(Call<User> call, Response<User> response) {
						if (response.isSuccessful()) {
							user = response.body();
						}
					}

					@Override
					public void onFailure(Call<User> call, Throwable error) {
						error.printStackTrace();
					}
				});

		infoScreen = new SpecialSubScreen(this, batcher);
		
		// Dismissing only clears the error flag and returns the player to editing the seats.
		errorMessage = new MessageSubScreen(this, batcher){
			@Override
			public void dismiss(){
				Assets.playSound(Assets.click);
				error = false;
			}
		}
		.setTitle("NOT ENOUGH PLAYERS")
		.setBody("YOU MUST CHALLENGE AT LEAST ONE OTHER PLAYER TO START THE MATCH")
		.dropShadow(true)
		.setBodyPos(30.5f)
		.setHeight(30f)
		.setWidth(50f).setTitleSize(3f);

		// The game already exists on the server here, so dismissing leaves for LoggedInScreen
		// instead of returning to this form.
		waitScreen = new MessageSubScreen(this, batcher){
			@Override
			public void dismiss(){
				Assets.playSound(Assets.click);
				waiting = false;
				game.setScreen(new LoggedInScreen(game));
			}
		}
		.setTitle("GAME CREATED!")
		.setBody("WE'RE LOOKING FOR OTHER PLAYERS, BUT WE'LL LET YOU KNOW WHEN THE GAME STARTS!")
		.dropShadow(true)
		.setBodyPos(31.5f)
		.setHeight(30f)
		.setWidth(47f).setBodySize(2.2f);

		duplicateMessage = new MessageSubScreen(this, batcher){
			@Override
			public void dismiss(){
				Assets.playSound(Assets.click);
				duplicate = false;
			}
		}
		.setTitle("DUPLICATE PLAYER")
		.setBody("THAT PLAYER HAS ALREADY BEEN INVITED TO THE MATCH")
		.dropShadow(true)
		.setBodyPos(31.5f)
		.setHeight(30f)
		.setWidth(47f).setBodySize(2.2f).setTitleSize(3f);
		
		// Both buttons create the game; cancel also saves warningShown, which the start handler
		// checks so this note is not offered again.
		noteScreen = new ConfirmScreen(this, batcher){
			@Override
			public void confirm(){
				Assets.playSound(Assets.click);
				active = false;
				createGame();
			}
			@Override
			public void cancel(){
				Assets.playSound(Assets.click);
				((PhaseOutGame)game).getState().warningShown = true;
				((PhaseOutGame)game).save(((PhaseOutGame)game).getState());
				active = false;
				createGame();
			}
		}
		.setTitle("NOTE:")
		.setBody("GAMES WITH MULTIPLE RANDOM PLAYERS WILL TAKE LONGER TO START")
		.dropShadow(true)
		.setBodyPos(31.5f)
		.setHeight(28f)
		.setWidth(45f).setBodySize(2.2f).setTitleSize(3f)
		.setCancelFontSize(0.45f)
		.sizeCancelButton(19f, 5f).setCancelLabel("DON'T SHOW");
			
		loadScreen = new CustomLoadSubScreen(this, batcher);
		inviteScreen = new InviteSubScreen(this, batcher);
	}

	@Override
	public void update(float deltaTime) {
		if(error){
			errorMessage.update(deltaTime);
			return;
		}
		if(waiting){
			waitScreen.update(deltaTime);
			return;
		}
		if(custom){
			loadScreen.update(deltaTime);
			return;
		}
		if(inviting){
			inviteScreen.update(deltaTime);
			return;
		}
		if(duplicate){
			duplicateMessage.update(deltaTime);
			return;
		}
		if(infoScreen.active){
			infoScreen.update(deltaTime);
			return;
		}
		if(noteScreen.active){
			noteScreen.update(deltaTime);
			return;
		}
		touchevents = game.getInput().getTouchEvents();
		int len = touchevents.size();
		InputEvents.TouchEvent event;
		for(int i = 0; i < len; i++){
			event = touchevents.get(i);
			touchpoint.set(event.x, event.y);
			// Converts the touch from screen pixels into the 80 by 48 world units the buttons are
			// laid out in.
			converter.touchToWorld(touchpoint);
			if(back.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				back();
			}else if(start.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// More than one seat means at least one invited or random opponent besides the
				// current user.
				if(getTotalPlayers() > 1){
					// The note appears only when a random seat exists and the player has not
					// chosen to hide it.
					if(randomPlayers > 0 && !((PhaseOutGame)game).getState().warningShown){
						noteScreen.show();
					}else{
						createGame();
					}
				}else{
					error = true;
				}
			}else if(	getTotalPlayers() < 4 &&
					add.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				inviting = true;
			}else if(rules.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// State 2 starts from a fresh basic config and opens the load overlay through the
				// custom flag.
				switch(rules.getState()){
				case 0:
					configType = 0;
					label = "CLASSIC RULES";
					break;
				case 1:
					configType = 1;
					label = "SPECIAL RULES";
					break;
				case 2:
					configType = 2;
					config = GameConfig.createBasicConfig();
					custom = true;
					label = "CUSTOM RULES";
					break;
				}

			}else if(configType == 2 && edit.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				// Passes this screen along with the current config converted to options.
				game.setScreen(new CustomRulesScreen(game, config.toGameOptions(), this));
				
			}else if(configType == 1 && info.isClicked(event, touchpoint)){
				Assets.playSound(Assets.click);
				infoScreen.active = true;
				
			}
			// Index j up to players.size()-1 removes an invited user, and higher indexes drop one
			// random seat. For example, one invited user and one random seat give size 3-1 = 2: j
			// 0 removes the user and j 1 removes the random seat. updateBounds after each index
			// and resetBounds after the loop follow the same walk present uses to draw the
			// buttons.
			for(int j = 0; j < remove.getSize(); j++){
				if(remove.isClicked(event, touchpoint, j)){
					Assets.playSound(Assets.click);
					if(j >= players.size()){
						randomPlayers = randomPlayers-1;
						add.set(add.getX(), initY + spacing*getTotalPlayers());
						remove.setSize(getTotalPlayers()-1);
					}else{
						removePlayer(j);
	
					}
				}
				remove.updateBounds();
			}
			remove.resetBounds();
		}
	}

	public void createGame() {
		((PhaseOutGame)game).ui.loadStart();
		((PhaseOutGame) game).getRetrofit().create(GameService.class)
				.newGame(
						configType == 2
								?
								new GameService.NewGameRequest(config, randomPlayers, players)
								:
								new GameService.NewGameRequest(configType == 1 ? "specialConfig" : "classicConfig", randomPlayers, players)
				)
				.enqueue(new Callback<com.bridetia.phaseout.networking.models.Game>() {
					@Override
					public void onResponse(Call<com.bridetia.phaseout.networking.models.Game> call,
							Response<com.bridetia.phaseout.networking.models.Game> response) {
						((PhaseOutGame) game).ui.loadFinish();
						if (response.isSuccessful()) {
							com.bridetia.phaseout.networking.models.Game game1 = response.body();

							// The returned game is cached before the screen decides where to go.
							GameCache.getInstance((PhaseOutGame)game).updateGame(game1);

							// A current hand means the match has already started, so the player
							// goes straight in; otherwise the waiting message takes over.
							if (game1.getCurrentHand() != null) {
								((PhaseOutGame)game).goToGame(game1);
							} else {
								waiting = true;
							}
						}
						else if (response.code() == 403) {
							((PhaseOutGame)game).ui.gameLimit();
						} else {
							((PhaseOutGame)game).ui.networkError();
						}
					}

					@Override
					public void onFailure(Call<com.bridetia.phaseout.networking.models.Game> call, Throwable error) {
						error.printStackTrace();
						((PhaseOutGame) game).ui.loadFinish();
						((PhaseOutGame) game).ui.networkError();
					}
				});
	}

	/**
	 * Stores the edited options as the custom config and closes the load overlay, which lets
	 * present show the edit button.
	 */
	public void setOptions(GameOptions options){
		this.config = new GameConfig(options);
		custom = false;
	}

	/**
	 * For example, the user plus one new random seat gives a total of 2, so add moves to 38 - 17 =
	 * 21 and remove grows to size 1.
	 */
	public void addRandomPlayer() {
		randomPlayers = randomPlayers+1;
		add.set(add.getX(), initY + spacing*getTotalPlayers());
		remove.setSize(getTotalPlayers()-1);	
	}

	/**
	 * Rejects the current user and any user whose id is already invited by setting the duplicate
	 * flag; nothing is added in either case.
	 */
	public void addPlayer(User player) {
		if (User.getCurrentUserId(game) == player.getId()) {
			duplicate = true;
			return;
		}
		for (User invitedPlayer : players) {
			if (invitedPlayer.getId() == player.getId() || User.getCurrentUserId(game) == player.getId()) {
				duplicate = true;
				return;
			}
		}
		players.add(player);
		add.set(add.getX(), initY + spacing*getTotalPlayers());
		remove.setSize(getTotalPlayers()-1);	
	}
	
	/**
	 * Index is the remove button index, which lines up with players only for indexes below
	 * players.size().
	 */
	public void removePlayer(int index) {
		players.remove(index);
		add.set(add.getX(), initY + spacing*getTotalPlayers());
		remove.setSize(getTotalPlayers()-1);
	}
	
	/**
	 * The +1 counts the current user in row 0.
	 */
	private int getTotalPlayers() {
		return players.size()+1+randomPlayers;
	}

	@Override
	public void present(float deltaTime) {
		g.getGL().glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		batcher.beginBatch(Assets.blackBg);
		batcher.drawSprite(40, 24, 80, 48, Assets.bgRegion);
		batcher.endBatch();
		
		// how many players are there?
		int totalPlayers = getTotalPlayers();
		batcher.beginBatch(Assets.glowAtlas);
		// where do we start?
		float x = initX;
		float y = initY;
		for(int i = 0; i < totalPlayers; i++){
			batcher.drawSprite(x+33f, y - 0.5f, 9f, 69f, 270f, Assets.menuBar);
			y = y+spacing;
		}
		if(totalPlayers < 4){
			// Only the next empty seat is shown, dark and translucent, as a slot the add button
			// will fill.
			batcher.drawSprite(x+33f, y - 0.5f, 9f, 69f, 270f, Assets.menuBar, new float[]{0.1f, 0.1f, 0.1f, 0.6f});
		}
		batcher.endBatch();
		
		batcher.beginBatch(Assets.buttonAtlas);
		
		Assets.font.drawText(batcher, "NEW GAME", 40, 45, 3.5f, 3);
		
		// draw the players
		x = initX;
		y = initY;
		// Seat colours go blue, red, green, yellow by row. color2 holds the next row's colour for
		// the placeholder avatar.
		for(int i = 0; i < totalPlayers;i++){
			switch(i){
			case 0:
				color = Colors.BLUE;
				color2 = Colors.RED;
				break;
			case 1:
				color = Colors.RED;
				color2 = Colors.GREEN;
				break;
			case 2:
				color = Colors.GREEN;
				color2 = Colors.YELLOW;
				break;
			case 3:
				color = Colors.YELLOW;
				color2 = Colors.BLUE;
				break;
			}
			
			batcher.drawSprite(x, y, 8.34f, 8.15f,
					Assets.designStroke);
			batcher.drawSprite(x, y, 8f, 7.8f,
					Assets.design,
					new float[]{color[0], color[1],
					color[2], color[3]});
			// Row 0 is the current user, then the invited users in order, then one "RANDOM
			// OPPONENT" row per random seat.
			if(i == 0){
				Assets.font.drawText(batcher,
						user != null ? user.getDisplayName() : "",
						16f, y,
						2.5f, 1);
			}else{
				if((i-1) < players.size()){
					Assets.font.drawText(batcher,
							players.get(i-1).getDisplayName(),
							16f, y,
							2.5f, 1);
				}else{
					Assets.font.drawText(batcher,
							"RANDOM OPPONENT",
							16f, y, 2.5f, 1);
				}
			}

			y = y+spacing;
		}
		
		// The placeholder avatar uses color2 from the last loop pass at 5 percent brightness; the
		// loop always runs at least once because the total is at least 1.
		if(totalPlayers < 4){
			batcher.drawSprite(x, y, 8.34f, 8.15f, Assets.designStroke, new float[]{0.7f, 0.7f, 0.7f, 0.7f});
			
			batcher.drawSprite(x, y, 8f, 7.8f, Assets.design,
					new float[]{
					color2[0]*0.05f, color2[1]*0.05f,
					color2[2]*0.05f, 0.7f});
		}
		for(int i = 0; i < remove.getSize(); i++){
			//shadow
			batcher.drawSprite(remove.getX()-0.5f, remove.getY()-0.5f,
					remove.getWidth()*1.07f, remove.getHeight()*1.176f, Assets.shadow);
			//button
			batcher.drawSprite(remove.getX(), remove.getY(),
					remove.getWidth(), remove.getHeight(), remove.getRegion(i));
			
			Assets.font.drawText(batcher,
					"REMOVE",
					remove.getX(), remove.getY(), remove.getHeight()*0.5f, 3);
			remove.updateBounds();
		}
		remove.resetBounds();
		// back
		// shadow
		batcher.drawSprite(back.getX()-1, back.getY()-1,
				back.getWidth()*1.07f, back.getHeight()*1.176f, Assets.shadow);
		
		// button
		batcher.drawSprite(back.getX(), back.getY(),
				back.getWidth(), back.getHeight(), back.region);
		
		Assets.font.drawText(batcher,
				"BACK",
				back.getX(), back.getY(), back.getHeight()*0.5f, 3);
		// start
		//shadow
		batcher.drawSprite(start.getX()-1, start.getY()-1,
				start.getWidth()*1.07f, start.getHeight()*1.176f, Assets.shadow);
		// With no opponents the start button is greyed out, and update rejects it by setting
		// error.
		if(totalPlayers > 1){
			// button
			batcher.drawSprite(start.getX(), start.getY(),
					start.getWidth(), start.getHeight(), start.region);
			
			Assets.font.drawText(batcher,
					"START",
					start.getX(), start.getY(), start.getHeight()*0.5f, 3);
		}else{
			batcher.drawSprite(start.getX(), start.getY(),
					start.getWidth(), start.getHeight(), start.region, new float[]{0.4f, 0.4f, 0.4f, 1f});
			Assets.font.drawText(batcher,
					"START",
					start.getX(), start.getY(), start.getHeight()*0.5f, 0.4f, 0.4f, 0.4f, 1f, 3);
		}
		// add player
		if(totalPlayers < 4){
			//shadow
			batcher.drawSprite(add.getX()-1, add.getY()-1,
					add.getWidth()*1.07f, add.getHeight()*1.176f, Assets.shadow);
			
			// button
			batcher.drawSprite(add.getX(), add.getY(),
					add.getWidth(), add.getHeight(), add.region);
			
			Assets.font.drawText(batcher, "ADD PLAYER",
					add.getX(), add.getY(), add.getHeight()*0.5f, 3);
		}

		// rules
		Assets.font.drawText(batcher,
				"RULES:",
				rules.getX()-rules.getWidth()/2f-2f, 2.5f, 2.5f, 2);

		// shadow
		batcher.drawSprite(rules.getX()-1, rules.getY()-1,
				rules.getWidth()*1.07f, rules.getHeight()*1.176f, Assets.shadow);
		
		batcher.drawSprite(rules.getX(), rules.getY(),
		rules.getWidth(), rules.getHeight(), rules.getRegion());
		
		Assets.font.drawText(batcher,
				label,
				rules.getX(), rules.getY(), rules.getHeight()*0.5f, 3);
		
		// The edit button stays hidden while the custom load overlay is open, even in custom mode.
		if(configType == 2 && !custom){
			// shadow
			batcher.drawSprite(edit.getX()-1, edit.getY()-1,
					edit.getWidth()*1.07f, edit.getHeight()*1.176f, Assets.shadow);
			//button
			batcher.drawSprite(edit.getX(), edit.getY(),
					edit.getWidth(), edit.getHeight(), edit.getRegion());
			
			Assets.font.drawText(batcher,
					"EDIT",
					edit.getX(), edit.getY(), edit.getHeight()*0.5f, 3);
		}
		if(configType == 1){
			//shadow
			batcher.drawSprite(info.getX()-0.4f, info.getY()-0.4f, 3.7774f, 3.7774f, Assets.shadowCircle);
			// button
			batcher.drawSprite(info.getX(), info.getY(),
					3.4f, 3.4f, info.region);
			
			Assets.font.drawText(batcher,
					"?",
					info.getX(), info.getY()-0.2f, 3.4f*0.8f, 3);
		}
		batcher.endBatch();

		
		// Overlays are drawn after the main batch ends, so they appear on top of the form.
		if(error){
			errorMessage.present(deltaTime);
		}
		if(waiting){
			waitScreen.present(deltaTime);
		}
		if(custom){
			loadScreen.present(deltaTime);
		}
		if(inviting){
			inviteScreen.present(deltaTime);
		}
		if(duplicate){
			duplicateMessage.present(deltaTime);
		}
		if(infoScreen.active){
			infoScreen.present(deltaTime);
		}
		if(noteScreen.active){
			noteScreen.present(deltaTime);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
		// Resets GL state on resume: full-window viewport, an orthographic 80 by 48 projection,
		// texturing and alpha blending.
		GL10 gl = g.getGL();
		gl.glViewport(0, 0, g.getWidth(), g.getHeight());

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, 80f, 0, 48f, -1, 1);

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void dispose() {
	}
	
	/**
	 * Unwinds the top overlay in the same order update uses and returns to NewGameScreen only when
	 * none is open; it returns true in every case.
	 */
	@Override
	public boolean back(){
		if(error){
			error = false;
			return true;
		}
		if(waiting){
			waitScreen.dismiss();
			return true;
		}
		if(custom){
			// A nonzero load state confirms, and state 0 cancels.
			if(loadScreen.state != 0){
				loadScreen.confirm();
				return true;
			}else{
				loadScreen.cancel();
				return true;
			}
		}
		if(inviting){
			// An unLinked state inside the invite overlay is cleared first, so closing the overlay
			// itself needs a second back press.
			if(inviteScreen.unLinked){
				inviteScreen.unLinked = false;
				return true;
			}
			inviting = false;
			return true;
		}
		if(duplicate){
			duplicateMessage.dismiss();
			return true;
		}
		if(infoScreen.active){
			infoScreen.active = false;
			return true;
		}
		if(noteScreen.active){
			// Back on the note acts like confirm, so the game is still created.
			noteScreen.confirm();
			return true;
		}
		game.setScreen(new NewGameScreen(game));
		return true;
	}
}
