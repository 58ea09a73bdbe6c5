/*
 * Keeps a player's achievement flags and the counters behind them, and unlocks achievements as
 * those counters cross thresholds. The round hooks checkOver, checkWinner, checkMeld and checkOut
 * read a Round, update counters, call the matching setters and finish with save. A setter that
 * unlocks sets its flag, increments unlocked, queues an Achievement built from localized title and
 * description strings fetched through game, and sets isDirty. save persists through game only when
 * isDirty is set. The transient game and queuer must be assigned before any hook or unlocking
 * setter runs.
 */
package com.bridetia.phaseout.networking.models;

import com.bridetia.badlogic.framework.Game;
import com.bridetia.phaseout.AIPlayer;
import com.bridetia.phaseout.Achievement;
import com.bridetia.phaseout.AchievementQueuer;
import com.bridetia.phaseout.Phase;
import com.bridetia.phaseout.Player;
import com.bridetia.phaseout.R;
import com.bridetia.phaseout.Round;

import java.io.Serializable;

public class Achievements implements Serializable {
	private static final long serialVersionUID = 7053138937840560235L;
	/**
	 * Only read through getId; setFields does not copy it.
	 */
	private long id;
	/**
	 * Set by every unlock and by setFields, cleared by save; being transient, a deserialized
	 * instance starts with it false.
	 */
	transient boolean isDirty;

	public boolean hobbyist;
	public boolean enthusiast;
	public boolean addict;

	public boolean classic;
	public boolean broke;
	public boolean tradition;

	public boolean different;
	public boolean verySpecial;
	public boolean specialist;

	public boolean experimenter;
	public boolean tweakHead;
	public boolean controlFreak;

	@SuppressWarnings("WeakerAccess")
	public boolean classicChamp;
	public boolean todaysSpecial;
	public boolean domainMaster;

	public boolean wellRounded;
	public boolean socialite;

	public boolean auNatural;
	public boolean noFrills;

	public boolean loser;
	public boolean perfect;

	public boolean bomb;
	public boolean groundRunning;

	public boolean novice;
	public boolean intermediate;

	public boolean professional;
	public boolean expert;
	public boolean master;

	public boolean goOut;
	public boolean heatUp;
	public boolean onRoll;
	public boolean unbeatable;
	public boolean noContest;

	public int classicNo;
	public int specialNo;
	public int customNo;

	public int classicWins;
	public int specialWins;
	public int customWins;
	public int humanNo;

	public int easyNo;
	public int normalNo;
	public int normal3No;

	public int streak;
	public int naturalStreak;
	/**
	 * Incremented once per unlock; getTotal recounts the flags instead of reading this.
	 */
	public int unlocked;
	/**
	 * Hand turn recorded by checkMeld while the local player's phase is incomplete; checkOut
	 * compares it with the turn of going out, and resets it to 0 when they differ or another
	 * player goes out.
	 */
	public int phaseTurn;

	/**
	 * Transient, so both are null after deserialization and must be set again before anything
	 * unlocks or saves.
	 */
	public transient Game game;
	public transient AchievementQueuer queuer;

	public Achievements(){
	}

	public long getId() {
		return id;
	}

	/**
	 * naturalStreak counts consecutive wild-free melds from checkMeld, so a streak of 3 unlocks
	 * nothing and the fourth such meld unlocks.
	 */
	public void setNatural(){
		if (auNatural) return;

		if(naturalStreak >= 4){
			auNatural = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.natural_title),game.getString(R.string.natural_desc)));
			isDirty = true;
		}

	}

	/**
	 * Unconditional setters like this one rely on the caller to test the condition; the early
	 * return on an already set flag keeps unlocked from being counted twice and the notice from
	 * being queued again.
	 */
	public void setFrills(){
		if(noFrills) return;

		noFrills = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.frills_title),game.getString(R.string.frills_desc)));
		isDirty = true;

	}

	public void setHobbyist(){
		if(hobbyist)return;

		// Games of all three types count together, e.g. classicNo 2, specialNo 2, customNo 1 gives
		// 5 and unlocks.
		if (classicNo+specialNo+customNo >= 5){
			hobbyist = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.hobby_title),game.getString(R.string.hobby_desc)));
			isDirty = true;

		}

	}

	public void setEnthusiast(){
		if(enthusiast) return;

		// Second tier on the same combined count as setHobbyist.
		if (classicNo + specialNo + customNo >=10){
			enthusiast = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.enthus_title),game.getString(R.string.enthus_desc)));
			isDirty = true;

		}

	}

	public void setAddict(){
		if(addict) return;

		// Third tier on the same combined count.
		if(classicNo + specialNo + customNo >= 20){
			addict = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.addict_title),game.getString(R.string.addict_desc)));
			isDirty = true;

		}

	}
	public void setClassic(){
		if( classic) return;

		// First of three classic-game tiers at 2, 6 and 10 games; the special and custom tiers use
		// the same numbers.
		if( classicNo >= 2){
			classic = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.classic_title),game.getString(R.string.classic_desc)));
			isDirty = true;

		}

	}

	public void setBroke(){
		if(broke) return;

		if( classicNo >= 6){
			broke = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.broke_title),game.getString(R.string.broke_desc)));
			isDirty = true;

		}

	}

	public void setTradition(){
		if(tradition) return;

		if( classicNo >= 10){
			tradition = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.tradition_title),game.getString(R.string.tradition_desc)));
			isDirty = true;

		}

	}

	public void setDifferent(){
		if(different) return;

		if( specialNo >= 2){
			different = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.different_title),game.getString(R.string.different_desc)));
			isDirty = true;

		}

	}

	public void setVerySpecial(){
		if(verySpecial) return;

		if( specialNo >= 6){
			verySpecial = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.sovery_title),game.getString(R.string.sovery_desc)));
			isDirty = true;

		}

	}

	public void setSpecialist(){
		if(specialist) return;

		if( specialNo >= 10){
			specialist = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.specialist_title),game.getString(R.string.specialist_desc)));
			isDirty = true;

		}

	}

	public void setExperimenter(){
		if(experimenter) return;

		if( customNo >= 2){
			experimenter = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.experiment_title),game.getString(R.string.experiment_desc)));
			isDirty = true;

		}

	}

	public void setTweak(){
		if(tweakHead) return;

		if( customNo >= 6){
			tweakHead = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.tweak_title),game.getString(R.string.tweak_desc)));
			isDirty = true;

		}

	}

	public void setControl(){
		if(controlFreak) return;

		if(customNo >= 10){
			controlFreak = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.control_title),game.getString(R.string.control_desc)));
			isDirty = true;

		}

	}

	public void setChamp(){
		if(classicChamp) return;

		// The win counters only rise in checkWinner when a normal offline AI was beaten, so one
		// such win unlocks.
		if( classicWins >= 1){
			classicChamp = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.champ_title),game.getString(R.string.champ_desc)));
			isDirty = true;

		}

	}

	public void setDaysSpecial(){
		if(todaysSpecial) return;

		if( specialWins >= 1){
			todaysSpecial = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.special_title),game.getString(R.string.special_desc)));
			isDirty = true;

		}

	}

	public void setDomain(){
		if(domainMaster) return;

		if( customWins >= 1){
			domainMaster = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.domain_title),game.getString(R.string.domain_desc)));
			isDirty = true;

		}

	}

	public void setWellRounded(){
		if(wellRounded) return;

		// Needs at least one counted win in each game type; order of the wins does not matter.
		if(classicWins >= 1 && specialWins >= 1 && customWins >= 1){
			wellRounded = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.rounded_title),game.getString(R.string.rounded_desc)));
			isDirty = true;

		}

	}

	public void setSocialite(){
		if(socialite) return;

		// humanNo rises at most once per game in checkOver.
		if(humanNo >= 5){
			socialite = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.social_title),game.getString(R.string.social_desc)));
			isDirty = true;

		}

	}

	/**
	 * Called from checkOver when a classic game ends with the local player at 500 points or more.
	 */
	public void setLoser(){
		if(loser) return;

		loser = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.loser_title),game.getString(R.string.loser_desc)));
		isDirty = true;

	}

	public void setPerfect(){
		if(perfect) return;

		perfect = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.perfect_title),game.getString(R.string.perfect_desc)));
		isDirty = true;

	}

	public void setBomb(){
		if(bomb) return;

		bomb = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.bomb_title),game.getString(R.string.bomb_desc)));
		isDirty = true;

	}

	public void setRunning(){
		if(groundRunning) return;

		groundRunning = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.running_title),game.getString(R.string.running_desc)));
		isDirty = true;

	}

	public void setNovice(){
		if(novice) return;

		if(easyNo >= 2){
			novice = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.novice_title),game.getString(R.string.novice_desc)));
			isDirty = true;

		}

	}

	public void setIntermediate(){
		if(intermediate) return;

		if(easyNo >= 4){
			intermediate = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.interm_title),game.getString(R.string.interm_desc)));
			isDirty = true;

		}

	}

	public void setProfessional(){
		if(professional) return;

		if(normalNo >= 2){
			professional = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.profes_title),game.getString(R.string.profes_desc)));
			isDirty = true;

		}

	}

	public void setExpert(){
		if(expert) return;

		if(normalNo >= 4){
			expert = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.expert_title),game.getString(R.string.expert_desc)));
			isDirty = true;

		}

	}

	public void setMaster(){
		if(master) return;

		// normal3No counts wins against more than two normal AIs, so three such wins unlock.
		if(normal3No >= 3){
			master = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.master_title),game.getString(R.string.master_desc)));
			isDirty = true;

		}

	}

	public void setGoOut(){
		if(goOut) return;

		goOut = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.goout_title),game.getString(R.string.goout_desc)));
		isDirty = true;

	}

	public void setHeating(){
		if(heatUp) return;

		// streak counts consecutive wins against offline AIs and is reset to 0 by a lost game in
		// checkOver, giving tiers at 2, 4 and 6.
		if(streak >= 2){
			heatUp = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.heat_title),game.getString(R.string.heat_desc)));
			isDirty = true;

		}

	}

	public void setOnRoll(){
		if(onRoll) return;

		if(streak >= 4){
			onRoll = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.roll_title),game.getString(R.string.roll_desc)));
			isDirty = true;

		}

	}

	public void setUnbeatable(){
		if(unbeatable) return;

		if(streak >= 6){
			unbeatable = true;
			++unlocked;
			queuer.add(new Achievement(game.getString(R.string.unbeat_title),game.getString(R.string.unbeat_desc)));
			isDirty = true;

		}

	}

	public void setContest(){
		if(noContest) return;

		noContest = true;
		++unlocked;
		queuer.add(new Achievement(game.getString(R.string.contest_title),game.getString(R.string.contest_desc)));
		isDirty = true;

	}

	/**
	 * Counts the true flags among all 33 achievement flags; a new flag must be added here and in
	 * setFields.
	 */
	public int getTotal(){
		boolean total[] = {hobbyist,enthusiast,addict,classic,broke,tradition,different,verySpecial,
				specialist,experimenter,tweakHead,controlFreak,classicChamp,todaysSpecial,domainMaster,
				wellRounded,socialite,auNatural,noFrills,loser,perfect,bomb,groundRunning,novice,
				intermediate,professional,expert,master,goOut,heatUp,onRoll,unbeatable,noContest};
		int sum = 0;

		for(int i = 0;i<total.length;i++)
			if(total[i])
				++sum;

		return sum;
	}

	/**
	 * Called once per finished game; r.players must hold a player numbered 1, taken as the local
	 * player m, since m is dereferenced for a classic or special game and compared with the
	 * winner.
	 */
	public void checkOver(Round r){
		Player m = null;

		for(int i = 0;i<r.players.size();i++){
			Player tstPlay = r.players.get(i);
			if(tstPlay.number == 1){
				m = tstPlay;
				break;
			}
		}

		// game type: 1 classic, 2 special, 3 custom
		switch(r.options.type){
			case 1:
				++classicNo;
				break;

			case 2:
				++specialNo;
				break;

			case 3:
				++customNo;
				break;

			default:
				break;
		}

		// Setters run after the play counter is incremented so the current game counts toward the
		// thresholds.
		setHobbyist();
		setEnthusiast();
		setAddict();

		setClassic();
		setBroke();
		setTradition();

		setDifferent();
		setVerySpecial();
		setSpecialist();

		setExperimenter();
		setTweak();
		setControl();

		// Points decide both: 500 or more in classic gives setLoser, exactly 10 in special gives
		// setPerfect.
		if(r.options.type == 1 && m.points >= 500){
			setLoser();
		}else if(r.options.type == 2 && m.points == 10){
			setPerfect();
		}

		// The break limits humanNo to one increment per game, taken when any other player is not
		// an AI or the game is online.
		for(int i = 0;i<r.players.size();i++){
			Player tstPlay =r.players.get(i);

			if((!tstPlay.isAI || r.isOnline) && tstPlay != m){
				++humanNo;
				break;
			}
		}

		setSocialite();

		// Reference comparison with the winner; a win goes to checkWinner, which saves, while a
		// loss resets streak, but save persists only if an unlock in this call set isDirty.
		if(m == r.winner)
			checkWinner(r);
		else{
			streak = 0;
			save();
		}

	}

	/**
	 * Counts offline AI opponents by difficulty and keeps the offline AI with the highest curPhase
	 * as surviver.
	 */
	public void checkWinner(Round r){
		int easyAIs = 0;
		int normalAIs = 0;
		Player surviver = null;

		for(int i = 0;i<r.players.size();i++){
			Player tstPlay =r.players.get(i);

			if(tstPlay.isAI && !r.isOnline){
				// surviver is the offline AI furthest along.
				if(surviver == null || tstPlay.curPhase > surviver.curPhase)
					surviver = tstPlay;

				if(((AIPlayer)tstPlay).isEasy)
					++easyAIs;
				else
					++normalAIs;
			}
		}

		// Streak, frills and contest only apply when at least one offline AI took part; online
		// games leave both counts at 0.
		if(easyAIs>0 || normalAIs>0){
			++streak;

			if(r.options.numSkips == 0 && r.options.numWilds == 0)
				setFrills();

			// Example: winner at phase 9 and surviver at phase 6 differ by 3, which exceeds 2 and
			// unlocks.
			if((r.winner.curPhase - surviver.curPhase) > 2)
				setContest();
		}

		if(easyAIs >0)
			++easyNo;

		// Example: three normal AIs raise both normal3No and normalNo; one or two raise only
		// normalNo.
		if(normalAIs >2){
			++normal3No;
			++normalNo;
		}else if(normalAIs >0)
			++normalNo;

		setNovice();
		setIntermediate();
		setProfessional();
		setExpert();
		setMaster();

		setHeating();
		setOnRoll();
		setUnbeatable();

		// Type wins are only counted when a normal AI was beaten, so games against easy AIs alone
		// never reach setChamp and its siblings.
		if(normalAIs >0){
			switch(r.options.type){
				case 1:
					++classicWins;
					break;

				case 2:
					++specialWins;
					break;

				case 3:
					++customWins;
					break;

				default:
					break;
			}

			setChamp();
			setDaysSpecial();
			setDomain();
			setWellRounded();
		}

		save();
	}

	/**
	 * Handles a meld only for the local player: offline the player numbered 1, online the player
	 * whose number minus 1 equals mainPlayer.
	 */
	public void checkMeld(Round r){
		Player m = r.players.get(r.hand.curPlayer);
		boolean go = false;

		if(!r.isOnline && m.number == 1)
			go = true;
		else if(r.isOnline && ((m.number -1) == r.mainPlayer))
			go = true;

		if(!go)return;

		Phase p = m.phaseStack.get(m.curPhase);
		boolean foundWild = false;

		// a legacy card type of -1 marks a wild
		for(int i = 0;i<p.contCards1.size() && !foundWild;i++)
			if(p.contCards1.get(i).type == -1)
				foundWild = true;

		// The second contract's cards are scanned only when the phase has a second contract and no
		// wild was found yet.
		if(!foundWild && p.contract2 != null)
			for(int i = 0;i<p.contCards2.size() && !foundWild;i++)
				if(p.contCards2.get(i).type == -1)
					foundWild = true;

		// A wild resets the natural streak; a wild-free meld extends it.
		if(foundWild)
			naturalStreak =0;
		else
			++naturalStreak;

		setNatural();

		// A completed phase leaves the previously recorded turn in place.
		if(!p.isComplete)
			phaseTurn = r.hand.turn;

		// Laying down on turn 1 unlocks at once.
		if(phaseTurn == 1)
			setRunning();

		save();
	}

	/**
	 * Example: checkMeld on turn 5 with an incomplete phase stores 5; if the local player then
	 * goes out on turn 5, setBomb unlocks.
	 */
	public void checkOut(Round r){
		Player m = r.players.get(r.hand.curPlayer);
		boolean go = false;

		if(!r.isOnline && m.number == 1)
			go = true;
		else if(r.isOnline && ((m.number -1) == r.mainPlayer))
			go = true;

		// Another player going out ends the hand, so the recorded turn is cleared.
		if(!go){
			phaseTurn = 0;
			return;
		}

		if(r.hand.turn == phaseTurn)
			setBomb();
		else
			phaseTurn = 0;

		save();
	}

	/**
	 * Clears isDirty before calling game.save with the current state, so calls without new unlocks
	 * do nothing.
	 */
	public void save(){
		if(isDirty){
			isDirty = false;
			game.save(game.getState());
		}
	}

	/**
	 * Copies every flag and counter except id, game and queuer, queues no notices, and sets
	 * isDirty so the next save persists the copied values.
	 */
	public void setFields(Achievements other) {
		hobbyist = other.hobbyist;
		enthusiast = other.enthusiast;
		addict = other.addict;
		classic = other.classic;
		broke = other.broke;
		tradition = other.tradition;
		different = other.different;
		verySpecial = other.verySpecial;
		specialist = other.specialist;
		experimenter = other.experimenter;
		tweakHead = other.tweakHead;
		controlFreak = other.controlFreak;
		classicChamp = other.classicChamp;
		todaysSpecial = other.todaysSpecial;
		domainMaster = other.domainMaster;
		wellRounded = other.wellRounded;
		socialite = other.socialite;
		auNatural = other.auNatural;
		noFrills = other.noFrills;
		loser = other.loser;
		perfect = other.perfect;
		bomb = other.bomb;
		groundRunning = other.groundRunning;
		novice = other.novice;
		intermediate = other.intermediate;
		professional = other.professional;
		expert = other.expert;
		master = other.master;
		goOut = other.goOut;
		heatUp = other.heatUp;
		onRoll = other.onRoll;
		unbeatable = other.unbeatable;
		noContest = other.noContest;
		classicNo = other.classicNo;
		specialNo = other.specialNo;
		customNo = other.customNo;
		classicWins = other.classicWins;
		specialWins = other.specialWins;
		customWins = other.customWins;
		humanNo = other.humanNo;
		easyNo = other.easyNo;
		normalNo = other.normalNo;
		normal3No = other.normal3No;
		streak = other.streak;
		naturalStreak = other.naturalStreak;
		unlocked = other.unlocked;
		phaseTurn = other.phaseTurn;
		isDirty = true;
	}
}
