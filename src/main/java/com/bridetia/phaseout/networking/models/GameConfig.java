/*
 * Describes a game's rule settings and its list of phase contracts, and converts them to and from
 * the engine's GameOptions. Building from GameOptions marks the config as custom and turns each
 * phase contract into a Phase record. toGameOptions rebuilds engine phases from those records and
 * numbers them from 1. Some flags are stored inverted or under other names, such as autoSkip
 * against chooseSkip, and createBasicConfig gives a config whose phases list is created and filled
 * with the ten standard phases.
 */
package com.bridetia.phaseout.networking.models;

import com.bridetia.phaseout.ColorGroup;
import com.bridetia.phaseout.GameOptions;
import com.bridetia.phaseout.Run;
import com.bridetia.phaseout.Set;

import java.util.ArrayList;
import java.util.List;

public class GameConfig {
    public final static String CLASSIC_CONFIG_ID = "classicConfig";
    public final static String SPECIAL_CONFIG_ID = "specialConfig";
    public final static int TYPE_CLASSIC = 0;
    public final static int TYPE_SPECIAL = 1;
    public final static int TYPE_CUSTOM = 2;

    private Object id;
    private int type;
    /**
     * These defaults apply only when the no-argument constructor is used, as in createBasicConfig;
     * the options constructor overwrites both.
     */
    private int wildCardCount = 8;
    private int skipCardCount = 4;
    private boolean sameColorRuns;
    private boolean highScoreWins;
    private boolean shufflePhases;
    private boolean autoSkip;
    private boolean tradingAllowed;
    private List<Phase> phases;

    public GameConfig() {}

    public GameConfig(GameOptions options) {
        this.type = TYPE_CUSTOM;
        this.wildCardCount = options.numWilds;
        this.skipCardCount = options.numSkips;
        this.sameColorRuns = options.colorRuns;
        this.highScoreWins = options.scoreToWin;
        this.shufflePhases = options.shufflePhases;
        // Stored inverted: choosing skips in the options means skips are not automatic here, and
        // toGameOptions flips it back.
        this.autoSkip = !options.chooseSkip;
        this.tradingAllowed = options.reuseWild;
        this.phases = new ArrayList<>(options.phases.size());
        for (com.bridetia.phaseout.Phase gamePhase : options.phases) {
            Phase customPhase = new Phase();
            // A phase without a first contract is dropped, so the result can hold fewer phases
            // than options.phases.
            if (gamePhase.contract1 == null)
                continue;

            // The contract's type value is stored unchanged, and toGameOptions later reads it
            // against Phase.TYPE_RUN, TYPE_SET and TYPE_COLOR_GROUP.
            customPhase.setMeld1(gamePhase.contract1.type, gamePhase.contract1.length);
            if (gamePhase.contract2 != null)
                customPhase.setMeld2(gamePhase.contract2.type, gamePhase.contract2.length);

            this.phases.add(customPhase);
        }
    }

    public Object getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Phase getPhase(int index) {
        if (index >= 0 && index < phases.size())
            return phases.get(index);

        return null;
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public void setPhases(List<Phase> phases) {
        this.phases = phases;
    }

    /**
     * Appends rather than replaces, so phases must already be a list, and a second call yields
     * twenty entries.
     */
    public void addStandardPhases() {
        for (int i = 0; i < 10; ++i) {
            phases.add(new Phase(i));
        }
    }

    public int getWildCardCount() {
        return wildCardCount;
    }

    public void setWildCardCount(int wildCardCount) {
        this.wildCardCount = wildCardCount;
    }

    public int getSkipCardCount() {
        return skipCardCount;
    }

    public void setSkipCardCount(int skipCardCount) {
        this.skipCardCount = skipCardCount;
    }

    public boolean isSameColorRuns() {
        return sameColorRuns;
    }

    public void setSameColorRuns(boolean sameColorRuns) {
        this.sameColorRuns = sameColorRuns;
    }

    public boolean isHighScoreWins() {
        return highScoreWins;
    }

    public void setHighScoreWins(boolean highScoreWins) {
        this.highScoreWins = highScoreWins;
    }

    public boolean isShufflePhases() {
        return shufflePhases;
    }

    public void setShufflePhases(boolean shufflePhases) {
        this.shufflePhases = shufflePhases;
    }

    public boolean isAutoSkip() {
        return autoSkip;
    }

    public void setAutoSkip(boolean autoSkip) {
        this.autoSkip = autoSkip;
    }

    public boolean isTradingAllowed() {
        return tradingAllowed;
    }

    public void setTradingAllowed(boolean tradingAllowed) {
        this.tradingAllowed = tradingAllowed;
    }

    public GameOptions toGameOptions() {
        GameOptions options = new GameOptions();
        // Engine types are one higher than these constants, so TYPE_CUSTOM 2 becomes 3.
        options.type = type + 1;
        options.numWilds = wildCardCount;
        options.numSkips = skipCardCount;
        options.colorRuns = sameColorRuns;
        options.scoreToWin = highScoreWins;
        options.shufflePhases = shufflePhases;
        options.chooseSkip = !autoSkip;
        options.reuseWild = tradingAllowed;
        // The count is taken from the converted list, so phases dropped on the way in are not
        // counted.
        options.numPhases = phases.size();
        options.phases = new ArrayList<>(options.numPhases);
        int phaseNumber = 1;
        for (Phase customPhase : phases) {
            com.bridetia.phaseout.Phase gamePhase = new com.bridetia.phaseout.Phase();
            gamePhase.setNumber(phaseNumber++);
            // A type code that matches no case, such as TYPE_NONE in the second slot of a one-meld
            // phase, leaves that contract unset.
            switch (customPhase.getMeld1Type()) {
                case Phase.TYPE_RUN:
                    gamePhase.contract1 = new Run(customPhase.getMeld1Length());
                    break;
                case Phase.TYPE_SET:
                    gamePhase.contract1 = new Set(customPhase.getMeld1Length());
                    break;
                case Phase.TYPE_COLOR_GROUP:
                    gamePhase.contract1 = new ColorGroup(customPhase.getMeld1Length());
                    break;
            }

            switch (customPhase.getMeld2Type()) {
                case Phase.TYPE_RUN:
                    gamePhase.contract2 = new Run(customPhase.getMeld2Length());
                    break;
                case Phase.TYPE_SET:
                    gamePhase.contract2 = new Set(customPhase.getMeld2Length());
                    break;
                case Phase.TYPE_COLOR_GROUP:
                    gamePhase.contract2 = new ColorGroup(customPhase.getMeld2Length());
                    break;
            }

            options.phases.add(gamePhase);
        }

        return options;
    }

    /**
     * The no-argument constructor leaves phases null, so it is created here before the standard
     * phases are appended; type stays 0, which is TYPE_CLASSIC.
     */
    static public GameConfig createBasicConfig() {
        GameConfig config = new GameConfig();
        config.phases = new ArrayList<>();
        config.addStandardPhases();
        return config;
    }
}
