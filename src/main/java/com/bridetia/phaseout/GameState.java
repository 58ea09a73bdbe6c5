package com.bridetia.phaseout;

import com.bridetia.phaseout.networking.models.Achievements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GameState implements Serializable {
    //version
    private static final long serialVersionUID = -6938536438685755778L;
    public final int boolSize = 5; //size of bools
    public final int intSize = 4; //size of ints
    public final int phaseSize = 30; //size of phases
    public final int contSize = 4; //size of contracts
    public final int slots = 5; //available game slots
    public final int cardSize = 3; //size of cards
    public final int intStats = 5; //player int stats
    public final int boolStats = 3; //player bool stats
    
//GAME OPTIONS
    //setting for sound
    public boolean soundState = true;
    //global sound settings
    public static boolean soundEnabled;
    //sets mute
    public void toggleMute() {
    	// The static flag decides the new value, and the instance soundState follows it.
    	if(soundEnabled) {
    		soundEnabled = false;
    		soundState = false;
    	}
    	else {
    		soundEnabled = true;
    		soundState = true;
    	}
    }
    
    public static final int SPEED_SLOW = 1;
    public static final int SPEED_NORM = 2;
    public static final int SPEED_FAST = 3;
    
    public int speed;
    //set game speed
    public void setSpeed(int s) {
    	speed = s;
    	// Any other value is still stored in speed but leaves the AI and hand timings unchanged.
    	switch(s) {
			case SPEED_FAST:
				AIPlayer.cardSpeed = 170;
				AIPlayer.waitTime = .27f;
				Hand.scalar = .37f;
				Hand.vel = 110;
				break;
			case SPEED_NORM:
				AIPlayer.cardSpeed = 137;
				AIPlayer.waitTime = .5f;
				Hand.scalar = .41f;
				Hand.vel = 80;
				break;
			case SPEED_SLOW:
				AIPlayer.cardSpeed = 100;
				AIPlayer.waitTime = .9f;
				Hand.scalar = .45f;
				Hand.vel = 80;
				break;
    	}
    }
    		
//GAME SETTINGS
    //type of option
    public int[] types = new int[slots+1];
    //game rounds
    public int[] phases = new int[phaseSize*(slots+1)];
    //game contracts
    public int[] contracts = new int[phaseSize*contSize*(slots+1)];
    //game options
    public boolean[] bOptions = new boolean[boolSize*(slots+1)];
    //game option numbers
    public int[] iOptions = new int[intSize*(slots+1)];
    //game names
    public String names[] = new String[slots];
    //whether an option is saved or not
    public boolean[] oSaved = new boolean[slots];
    
//POINTERS
    //if game is saved
    public boolean saved = false;
    //the winner of a game
    public int winNumber;
    //last round dealer
    public int dealer;
    //which round
    public int rState;
    
//PLAYERS
    //player phases
    public int[] plyrPhases;
    //player contracts
    public int[] plyrContracts;
    //contract cards
    public int[] phaseCards;
    //if phase is complete
    public boolean[] phaseComplete;
    //hand cards
    public int[] hands;
    //int stats
    public int[] iStats;
    //bool stats
    public boolean[] bStats;
    //deck cards
    public int[] deck;
    //discard cards
    public int[] discard;
    //hand size
    public int handSize;
    //meld card size
    public int meldSize;
    //current hand state
    public int hState;
    //if it was dealt
    public boolean dealt;
    //first player
    public int curPlayer;
    //current player
    public int turn;
    
//NAMES
    public String player1;
    public String player2;
    public String player3;
    public String player4;
    
//CONFIG SETTINGS
    //player names
    public String[] plyrNames = {"PLAYER 1", "PLAYER 2", "PLAYER 3", "PLAYER 4"};
    //player difficulties
    public boolean[] easy = new boolean[4];
    
//APP
    //whether app is old or not
    public boolean isOld;
    //application launches
    public int numLaunches;
    //last recorded date
    public int lastDate;
    public int daysPassed;
    //whether app has rating message shown
    public boolean hasRated;
    //tip for portrait
    public boolean tipShown;
    //warning for meld
    public boolean warningShown;
    
//ACHIEVEMENTS
	public Achievements achievements = new Achievements();
	
	public GameState() {
		// Constructing any GameState turns the shared sound flag back on.
		soundEnabled = true;
		setSpeed(SPEED_NORM);
	}
	
	public void saveContracts(Contract c1, Contract c2, int[] cArray, int curPhase, int n) {
		// Callers pass n as slot*phaseSize, so the offset is (curPhase + slot*phaseSize)*contSize.
		// For slot 2, phase 3 that is (3+60)*4 = 252. Each phase holds type1, length1, type2,
		// length2.
		int t = (curPhase*contSize) + (n*contSize);
		//contract 1
		cArray[t] = c1.type;
		t++;
		cArray[t] = c1.length;
		t++;
		//contract 2
		if(c2 != null) {
			cArray[t] = c2.type;
			t++;
			cArray[t] = c2.length;
		}
		else {
			// A missing second contract is stored as type 0, which loadContract reads back as
			// null.
			cArray[t] = 0;
			t++;
			cArray[t] = 0;
		}
	}
	
    public void savePhase(Phase p, int curPhase, int n) {
    	//set the current phase to curPhase
    	phases[curPhase + n*phaseSize] = p.number;
    	//add contracts to array
    	saveContracts(p.contract1, p.contract2, contracts, curPhase, n*phaseSize);
    }
    
	public void saveOptions(GameOptions o, int slot) {
		//clear the options in the slot
		clearOptions(slot);
		//set the type
		types[slot] = o.type;
		//bools
		int n = slot*boolSize;
		bOptions[n++] = o.chooseSkip;
		bOptions[n++] = o.colorRuns;
		bOptions[n++] = o.reuseWild;
		bOptions[n++] = o.scoreToWin;
		bOptions[n++] = o.shufflePhases;
		//integers
		n = slot*intSize;
		iOptions[n++] = o.dealCount;
		iOptions[n++] = o.numPhases;
		iOptions[n++] = o.numSkips;
		iOptions[n++] = o.numWilds;
		//phases/contracts
		for(int i = 0; i < o.phases.size(); i++) {
			savePhase(o.phases.get(i), i, slot);
		}
		//set the saved state
		if(slot < slots) {
			oSaved[slot] = true;
		}
	}
	
	
	//methods for clearing options
	public void clearContracts(int[] cArray, int curPhase, int n) {
		int t = (curPhase*contSize) + (n*contSize);
		cArray[t] = 0;
		t++;
		cArray[t] = 0;
		t++;
		cArray[t] = 0;
		t++;
		cArray[t] = 0;
	}
	
    public void clearPhase(int curPhase, int n) {
    	//clear the phase number
    	phases[curPhase + n*phaseSize] = 0;
    	//clear contracts in array
    	clearContracts(contracts, curPhase, n*phaseSize);
    }
    
	public void clearOptions(int slot) {
		//set the type
		types[slot] = 0;
		//bools
		int n = slot*boolSize;
		bOptions[n++] = false;
		bOptions[n++] = false;
		bOptions[n++] = false;
		bOptions[n++] = false;
		bOptions[n++] = false;
		//integers
		n = slot*intSize;
		iOptions[n++] = 0;
		iOptions[n++] = 0;
		iOptions[n++] = 0;
		iOptions[n++] = 0;
		//phases/contracts
		for(int i = 0; i < phaseSize; i++) {
			clearPhase(i, slot);
		}
		//set the saved state
		if(slot < slots) {
			oSaved[slot] = false;
		}
	}
	
	//load a contract from an integer array
	public Contract loadContract(int cNum, int[] cArray, int curPhase, int n) {
		// For cNum 1 this points at length1 and for cNum 2 at length2. The type sits one int
		// before the length. A type of 0 or any unknown value returns null.
		int t = (n*contSize) + (curPhase*contSize) + (cNum*2 - 1);
		int length = cArray[t];
		t--;
		Contract c;
		switch(cArray[t]) {
			default: c = null; break;
			
			case 1: c = new Run(length); break;
			
			case 2: c = new Set(length); break;
			
			case 3: c = new ColorGroup(length); break;
		}
		return c;
	}
	
	//load a phase from n array
	public Phase loadPhase(int curPhase, int n) {
		Phase p = new Phase();
		int arrayN = curPhase + n*phaseSize;
		p.setNumber(phases[arrayN]);
		//while loading contracts return the contract if it isn't null
		  //and add it
		Contract c = loadContract(1, contracts, curPhase, n*phaseSize);
		if(c != null) p.addContract(c, 1);
		c = loadContract(2, contracts, curPhase, n*phaseSize);
		if(c != null) p.addContract(c, 2);
		return p;
	}
	
	//load game option of n type
	public GameOptions loadOptions(int n) {
		//initialize new options
		GameOptions o = new GameOptions();
		//set the options type
		o.type = types[n];
		//bools
		int arrayN = n*boolSize;
		o.setSkipping(bOptions[arrayN++]);
		o.setColorRuns(bOptions[arrayN++]);
		o.setWildTrading(bOptions[arrayN++]);
		o.setScoring(bOptions[arrayN++]);
		o.setPhaseShuffle(bOptions[arrayN++]);
		//integers
		arrayN = n*intSize;
		o.setDealCount(iOptions[arrayN++]);
		o.setPhases(iOptions[arrayN++]);
		o.setSkips(iOptions[arrayN++]);
		o.setWilds(iOptions[arrayN++]);
		//clear existing phases in current options
		o.phases.clear();
		//loop through phaseSize, loading rounds
		for(int i = 0; i < phaseSize; i++) {
			// Phase numbers must be nonzero, because a 0 marks the end of the list.
			Phase p = loadPhase(i, n);
			//if the loaded phase has a number of 0 then
			//  there are no more phases to load
			if(p.number == 0) break;
			o.phases.add(p);
		}
		return o;
	}
	
	
//SAVE RESUME GAME METHODS
	public void saveCard(Card c, int[] cArray, int cardN, int startN) {
		// startN counts cards, not ints. Each card takes three ints: type, value, color.
		int n = (startN*cardSize) + (cardN*cardSize);
		cArray[n++] = c.type;
		cArray[n++] = c.value;
		cArray[n++] = c.color;
	}
	
	public void savePlayerPhase(Phase p, int curPhase, int n) {
    	//set the current phase to curPhase
    	plyrPhases[curPhase + n*phaseSize] = p.number;
    	//add contracts to array
    	saveContracts(p.contract1, p.contract2, plyrContracts, curPhase, n*phaseSize);
	}
	
	public void savePlayer(Player p, Phase curPhase) {
		// Player numbers run from 1 to 4 and map to slots 0 to 3.
		int n = p.number-1;
		//player name
		switch(n) {
			case 0: player1 = p.name; break;
			
			case 1: player2 = p.name; break;
			
			case 2: player3 = p.name; break;
			
			case 3: player4 = p.name; break;
		}
		//if AI save their difficulty
		if(p.isAI) easy[n] = ((AIPlayer)p).isEasy;
		//save boolean stats
		int i = n*boolStats;
		bStats[i++] = p.isAI;
		bStats[i++] = p.isMoving;
		bStats[i++] = p.isSkipped;
		//save integer stats
		i = n*intStats;
		iStats[i++] = p.addPoints;
		iStats[i++] = p.curPhase;
		iStats[i++] = p.number;
		iStats[i++] = p.points;
		iStats[i++] = p.state;
		//save all hand cards
		int index = 0;
		// Extra cards for states 4 and 5 are appended after the hand cards, starting from this
		// index.
		for(index = 0; index < p.hand.size(); index++) {
			//save each card
			saveCard(p.hand.get(index), hands, index, n*handSize);
		}
		//save melds for players in meld state
		if(p.state == 4) {
			//save meld1 cards
			for(Card c : curPhase.contCards1) {
				if(c == null) continue;
				saveCard(c, hands, index, n*handSize);
				index++;
			}
			//save meld2 cards
			if(curPhase.contract2 != null) {
				for(Card c : curPhase.contCards2) {
					if(c == null) continue;
					saveCard(c, hands, index, n*handSize);
					index++;
				}
			}
		}
		//extend phases for melds
		if(p.state == 4 || p.state == 5) {
			//save prefix 1 cards
			for(Card c : curPhase.prefix1) {
				saveCard(c, hands, index, n*handSize);
				index++;
			}
			//save suffix 1 cards
			for(Card c : curPhase.suffix1) {
				saveCard(c, hands, index, n*handSize);
				index++;
			}
			//save second phase cards
			if(curPhase.contract2 != null) {
				for(Card c : curPhase.prefix2) {
					saveCard(c, hands, index, n*handSize);
					index++;
				}
				for(Card c : curPhase.suffix2) {
					saveCard(c, hands, index, n*handSize);
					index++;
				}
			}
			//setting state to 3
			//  allows the extended cards to be loaded
			iStats[i-1] = 3;
		}
		//save all plays
		for(int phaseN = 0; phaseN < p.phaseStack.size(); phaseN++) {
			Phase pl = p.phaseStack.get(phaseN);
			savePlayerPhase(pl, phaseN, n);
			//save all state specific cards
			if(phaseN != p.curPhase || !pl.isComplete) continue;
			//set players current phase to complete (melded)
			phaseComplete[n] = true;
			//save cards from meld 1
			for(int c = 0; c < pl.contCards1.size(); c++) {
				saveCard(pl.contCards1.get(c), phaseCards, c, n*meldSize);
			}
			//save cards from meld 2
			if(pl.contract2 != null) {
				for(int c = 0; c < pl.contCards2.size(); c++) {
					//cards from cont2 will be saved starting at the
					//  half mark of the meld array
					saveCard(pl.contCards2.get(c), phaseCards, meldSize/2 + c, n*meldSize);
				}
			}
		}
	}
	
	public void saveGame(Round r) {
		// Clears slot 5 and the old arrays first, so nothing from an earlier save is mixed in.
		deleteGame();
		//set total amount of players in a round
		r.options.numPlayers = r.players.size() + r.losers.size();
		//hand size, meld size
		handSize = r.options.dealCount+1;
		// Holds both melds. Meld 2 starts at meldSize/2. With dealCount 10, meldSize is 72 and
		// meld 2 starts at card 36.
		meldSize = (r.options.dealCount*8)-8;
		//resize all arrays
		plyrPhases = new int[r.options.numPlayers*phaseSize];
		plyrContracts = new int[r.options.numPlayers*contSize*phaseSize];
		phaseCards = new int[meldSize*r.options.numPlayers*cardSize];
		phaseComplete = new boolean[r.options.numPlayers];
		hands = new int[r.options.numPlayers*handSize*cardSize];
		iStats = new int[r.options.numPlayers*intStats];
		bStats = new boolean[r.options.numPlayers*boolStats];
		// Sized for 96 cards plus the skips and wilds. With 4 skips and 8 wilds that is 108 cards,
		// or 324 ints.
		deck = new int[(r.options.numSkips+96+r.options.numWilds)*cardSize];
		discard = new int[(r.options.numSkips+96+r.options.numWilds)*cardSize];
		//save round options to slot 5
		saveOptions(r.options, 5);
		//saving last dealer
		dealer = r.dealer;
		//save winner
		if(r.winner != null) winNumber = r.winner.number;
		//current round state
		rState = r.state;
		//save players
		for(int i = 0; i < r.players.size(); i++) {
			// Each player is stored at the position given by p.number, so the order of players and
			// losers does not matter.
			savePlayer(r.players.get(i), r.hand.hitPhase);
		}
		//save losers
		for(int i = 0; i < r.losers.size(); i++) {
			savePlayer(r.losers.get(i), r.hand.hitPhase);
		}
		//save hand
		hState = r.hand.state;
		dealt = r.hand.dealt;
		curPlayer = r.hand.curPlayer;
		turn = r.hand.turn;
		//save deck cards
		for(int i = 0; i < r.hand.deck.deck.size(); i++) {
			saveCard(r.hand.deck.deck.get(i), deck, i, 0);
		}
		//save discard cards
		for(int i = 0; i < r.hand.discard.deck.size(); i++) {
			saveCard(r.hand.discard.deck.get(i), discard, i, 0);
		}
		//set saved to true
		saved = true;
	}
	
	//load a card
	public Card loadCard(int[] cArray, int cardN, int startN) {
		int n = (startN*cardSize) + (cardN*cardSize);
		//if array out of bounds then there wont be
		//  any more cards to load
		if(n >= cArray.length-2) return null;
		Card c = null;
		//check if card is wild
		if(cArray[n] < 0) c = new Card(cArray[n]);
		else if(cArray[n+2] > 0) {
			// Java evaluates the arguments left to right, so ++n first reads the value at n+1, and
			// cArray[n+1] then reads the color at the original n+2.
			c = new Card(cArray[++n], cArray[n+1]);
		}
		return c;
	}
	
	//load player phases
	public Phase loadPlayerPhase(int curPhase, int n) {
		Phase p = new Phase();
		int arrayN = curPhase + n*phaseSize;
		p.setNumber(plyrPhases[arrayN]);
		//while loading contracts return the contract if it isn't null
		  //and add it
		Contract c = loadContract(1, plyrContracts, curPhase, n*phaseSize);
		if(c != null) p.addContract(c, 1);
		c = loadContract(2, plyrContracts, curPhase, n*phaseSize);
		if(c != null) p.addContract(c, 2);
		return p;
	}
	
	//load player
	public Player loadPlayer(int n) {
		Player p = new Player(n+1);
		//set name
		switch(n) {
			case 0: p.name = player1; break;
			
			case 1: p.name = player2; break;
			
			case 2: p.name = player3; break;
			
			case 3: p.name = player4; break;
		}
		//load bool stats
		int arrayN = n*boolStats;
		p.isAI = bStats[arrayN++];
		p.isMoving = bStats[arrayN++];
		p.isSkipped = bStats[arrayN++];
		//load int stats
		arrayN = n*intStats;
		p.addPoints = iStats[arrayN++];
		p.curPhase = iStats[arrayN++];
		p.number = iStats[arrayN++];
		p.points = iStats[arrayN++];
		p.state = iStats[arrayN++];
		// States 4 and 5 are folded into 3 here too, which matches what savePlayer writes.
		if(p.state == 4 || p.state == 5) p.state = 3;
		//load cards in hand
		int index = 0;
		while(index < handSize) {
			Card c = loadCard(hands, index, n*handSize);
			if(c != null) p.hand.add(c);
			else break;
			index++;
		}
		//initialize players phase stack
		p.phaseStack = new ArrayList<Phase>();
		//load phases,contracts
		for(int phaseN = 0; phaseN < phaseSize; phaseN++) {
			Phase pl = loadPlayerPhase(phaseN, n);
			//if the loaded phase has a number of 0 then
			//  there are no more phases to load
			if(pl.number == 0) break;
			//load state specific cards
			if(phaseN != p.curPhase) {
				p.phaseStack.add(pl);
				continue;
			}
			//load current phase as complete
			pl.isComplete = phaseComplete[n];
			//load cards onto contract if state is state is meld
			if(pl.isComplete) {
				//clear the contract to add the cards
				pl.contCards1.clear();
				if(pl.contract2 != null)
					pl.contCards2.clear();
				//load first meld
				for(int c = 0; c < meldSize/2; c++) {
					Card card = loadCard(phaseCards, c, n*meldSize);
					if(card != null) {
						pl.contCards1.add(card);
					}
					else break;
				}
				//load second meld
				for(int c = 0; c < meldSize/2; c++) {
					Card card = loadCard(phaseCards, meldSize/2 + c, n*meldSize);
					if(card != null) {
						pl.contCards2.add(card);
					}
					else break;
				}
			}
			//add the phase
			p.phaseStack.add(pl);
		}
		return p;
	}
	
	//load game
	public Round loadGame() {
		//load round options
		GameOptions o = loadOptions(5);
		//create a round with previous options
		Round r = new Round(o);
		//hand size, meld size
		handSize = r.options.dealCount+1;
		meldSize = (r.options.dealCount*8)-8;
		//loading saved round state
		r.state = rState;
		//load players and save winner to round
		int playerCount = hands.length / (handSize * cardSize);
		List<Player> players = new ArrayList<Player>();
		for(int i = 0; i < playerCount; i++) {
			Player p = loadPlayer(i);
			if(p.number == winNumber) {
				r.winner = p;
			}
			players.add(p);
		}
		//set total number of players from currently
		//  saved players
		r.options.setPlayers(players.size());
		//turn AI players
		for(int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			if(p.isAI) {
				//create the new player using the loaded one
				AIPlayer ai = new AIPlayer(p, r.options);
				//load players difficulty
				ai.isEasy = easy[p.number-1];
				//set the new player
				players.set(i, ai);
				//the winner is the new player too
				if(r.winner == p) r.winner = ai;
			}
		}
		//add players to loser list if there is a
		//  winner on the board
		for(int i = 0; i < players.size(); i++) {
			Player p = players.get(i);
			if(r.winner != null) {
				//compare the winner and the current player
				//  in the list to see if they are equal
				//  based on their phase and point values
				if(p.points == r.winner.points
				&& p.phaseStack.size() == r.winner.phaseStack.size()
				) {
					//if they are equal then add it as a winner
					r.players.add(p);
				}
				//else add it as a loser
				else r.losers.add(p);
			}
			else r.players.add(p);
		}
		// This is the player before curPlayer, wrapping around. With 4 players and curPlayer 0 it
		// gives 3. It holds while the hand is rebuilt, and the saved dealer replaces it at the
		// end.
		r.dealer = curPlayer + r.players.size() - 1;
		if(r.dealer > r.players.size()-1) r.dealer -= r.players.size();
		//set motion for the new players
		r.setMotion();
		//reinitialize players in the hand
		r.hand = new Hand(r);
		r.hand.gState = this;
		//loading hand options
		r.hand.state = hState;
		r.hand.dealt = dealt;
		r.hand.curPlayer = curPlayer;
		r.hand.turn = turn;
		//clearing deck,discard
		r.hand.deck.deck.clear();
		r.hand.discard.clear();
		//load deck cards
		int index = 0;
		while(index < deck.length) {
			Card c = loadCard(deck, index, 0);
			if(c != null) {
				r.hand.deck.add(c);
			}
			else break;
			index++;
		}
		//load discard cards
		index = 0;
		while(index < discard.length) {
			Card c = loadCard(discard, index, 0);
			if(c != null) {
				r.hand.discard.add(c);
			}
			else break;
			index++;
		}
		//start the hand for AI players if game was saved during a hand
		if(r.hand.state == Hand.IN_PLAY && r.state == Round.ROUND_PLAY) {
			for(int i = 0; i < r.players.size(); i++) {
				Player p = r.players.get(i);
				if(p.isAI) {
					((AIPlayer)p).startHand(r.hand);
				}
			}
		}
		//loading dealer
		r.dealer = dealer;
		return r;
	}
	
	//delete the saved game
	public void deleteGame() {
		//clear slot 5 options (saved game options)
		clearOptions(5);
		//winner
		winNumber = 0;
		//dealer
		dealer = 0;
		//round state
		rState = 0;
		//plyrPhases
		plyrPhases = null;
		//plyrContracts
		plyrContracts = null;
		//phaseCards
		phaseCards = null;
		//phaseComplete
		phaseComplete = null;
		//hands
		hands = null;
		//iStats
		iStats = null;
		//bStats
		bStats = null;
		//deck
		deck = null;
		//discard
		discard = null;
		//hand state
		hState = 0;
		//dealt
		dealt = false;
		curPlayer = 0;
		turn = 0;
		//player names
		player1 = null;
		player2 = null;
		player3 = null;
		player4 = null;
		//set saved to false
		saved = false;
	}
	
	public void setFields(GameState s) {
		soundState = s.soundState;
		soundEnabled = s.soundState;
		// A speed of 0 keeps the current timings. A null types, plyrNames or easy keeps the
		// current defaults.
		if(s.speed != 0) setSpeed(s.speed);
		if(s.types != null) types = s.types;
		// Arrays are taken by reference, not copied.
		contracts = s.contracts;
		phases = s.phases;
		bOptions = s.bOptions;
		iOptions = s.iOptions;
		names = s.names;
		oSaved = s.oSaved;
		//pointers
		saved = s.saved;
		winNumber = s.winNumber;
		dealer = s.dealer;
		rState = s.rState;
		//players
		plyrPhases = s.plyrPhases;
		plyrContracts = s.plyrContracts;
		phaseCards = s.phaseCards;
		phaseComplete = s.phaseComplete;
		hands = s.hands;
		iStats = s.iStats;
		bStats = s.bStats;
		//hand
		deck = s.deck;
		discard = s.discard;
		hState = s.hState;
		dealt = s.dealt;
		curPlayer = s.curPlayer;
		turn = s.turn;
		//names
		player1 = s.player1;
		player2 = s.player2;
		player3 = s.player3;
		player4 = s.player4;
		//config settings
		if(s.plyrNames != null) plyrNames = s.plyrNames;
		if(s.easy != null) easy = s.easy;
		//app settings
		isOld = s.isOld;
		numLaunches = s.numLaunches;
		lastDate = s.lastDate;
		hasRated = s.hasRated;
		tipShown = s.tipShown;
		warningShown = s.warningShown;
		//achievements
		if(s.achievements != null) {
			if(achievements != null) {
				achievements.setFields(s.achievements);
			}
			else achievements = s.achievements;
		}
	}
}
