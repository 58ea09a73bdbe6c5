/*
 * Describes the contract for one phase as up to two melds, each a type code and a minimum card
 * count. A second meld of TYPE_NONE with length 0 means the phase needs only one meld. The
 * numbered constructor fills in the ten standard contracts. isMeldValid tests cards against one
 * meld, areMeldsValid applies it to both, and getAcceptableTradeIndex finds the wild in a
 * laid-down meld that a given natural card could replace.
 */
package com.bridetia.phaseout.networking.models;

import java.util.List;

public class Phase {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_RUN = 1;
    public static final int TYPE_SET = 2;
    public static final int TYPE_COLOR_GROUP = 3;

    private int meld1Type;
    private int meld1Length;
    private int meld2Type;
    private int meld2Length;

    public Phase() { }

    /**
     * Numbers run from 0, so phase 0 is the first; any number outside 0 to 9 leaves both melds as
     * TYPE_NONE with length 0.
     */
    public Phase(int phaseNumber) {
        this();

        switch (phaseNumber) {
            case 0:
                setMeld1(TYPE_SET, 3);
                setMeld2(TYPE_SET, 3);
                break;
            case 1:
                setMeld1(TYPE_SET, 3);
                setMeld2(TYPE_RUN, 4);
                break;
            case 2:
                setMeld1(TYPE_SET, 4);
                setMeld2(TYPE_RUN, 4);
                break;
            case 3:
                setMeld1(TYPE_RUN, 7);
                break;
            case 4:
                setMeld1(TYPE_RUN, 8);
                break;
            case 5:
                setMeld1(TYPE_RUN, 9);
                break;
            case 6:
                setMeld1(TYPE_SET, 4);
                setMeld2(TYPE_SET, 4);
                break;
            case 7:
                setMeld1(TYPE_COLOR_GROUP, 7);
                break;
            case 8:
                setMeld1(TYPE_SET, 5);
                setMeld2(TYPE_SET, 2);
                break;
            case 9:
                setMeld1(TYPE_SET, 5);
                setMeld2(TYPE_SET, 3);
                break;
        }
    }

    public int getMeld1Type() {
        return meld1Type;
    }

    public void setMeld1Type(int meld1Type) {
        this.meld1Type = meld1Type;
    }

    public int getMeld1Length() {
        return meld1Length;
    }

    public void setMeld1Length(int meld1Length) {
        this.meld1Length = meld1Length;
    }

    public void setMeld1(int type, int length) {
        this.meld1Type = type;
        this.meld1Length = length;
    }

    public int getMeld2Type() {
        return meld2Type;
    }

    public void setMeldType2(int meld2Type) {
        this.meld2Type = meld2Type;
    }

    public int getMeld2Length() {
        return meld2Length;
    }

    public void setMeld2Length(int meld2Length) {
        this.meld2Length = meld2Length;
    }

    public void setMeld2(int type, int length) {
        this.meld2Type = type;
        this.meld2Length = length;
    }

    /**
     * meldNumber 0 selects the first meld's rule and any other value selects the second. The three
     * lists are read in order as one sequence, so value and color carry across their boundaries,
     * and only their combined size is checked against the length. Wild cards are passed over and
     * any skip card fails the meld. If every list is null, nothing is inspected and the result is
     * true whenever the required length is 0.
     */
    public boolean isMeldValid(int meldNumber, List<Card> meld1, List<Card> meld2,
                               List<Card> meld3, boolean sameColorRuns)
    {
        int meldType = meldNumber == 0 ? meld1Type : meld2Type;
        int meldLength = meldNumber == 0 ? meld1Length : meld2Length;
        int length = (meld1 == null ? 0 : meld1.size()) +
                (meld2 == null ? 0 : meld2.size()) +
                (meld3 == null ? 0 : meld3.size());
        if (length < meldLength)
            return false;

        int nextValue = -1;
        int color = -1;
        for (int i = 0; i < 3; ++i) {
            List<Card> meld = i == 0 ? meld1 : i == 1 ? meld2 : meld3;
            if (meld == null)
                continue;

            switch (meldType) {
                case TYPE_RUN:
                    for (Card c : meld) {
                        if (c.isWild())
                            continue;

                        if (c.isSkip())
                            return false;

                        // Each natural card must be exactly one above the previous natural card,
                        // so 4, 5, 6 passes and 4, 6 fails; with sameColorRuns it must also share
                        // that card's color.
                        if (nextValue >= 0 &&
                                (c.getValue() != ++nextValue || (c.getColor() != color && sameColorRuns)))
                        {
                            return false;
                        }

                        nextValue = c.getValue();
                        color = c.getColor();
                    }
                    break;
                case TYPE_SET:
                    for (Card c : meld) {
                        if (c.isWild())
                            continue;

                        if (c.isSkip())
                            return false;

                        if (nextValue == -1)
                            nextValue = c.getValue();

                        if (c.getValue() != nextValue)
                            return false;
                    }
                    break;
                case TYPE_COLOR_GROUP:
                    for (Card c : meld) {
                        if (c.isWild())
                            continue;

                        if (c.isSkip())
                            return false;

                        if (color == -1)
                            color = c.getColor();

                        if (c.getColor() != color)
                            return false;
                    }
                    break;
                // TYPE_NONE or an unknown type rejects any list that is present.
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Each list is passed as the middle argument and checked against its own slot. For a one-meld
     * phase the second slot is TYPE_NONE with length 0, so a null meld2 passes and any non-null
     * meld2 fails.
     */
    public boolean areMeldsValid(List<Card> meld1, List<Card> meld2, boolean sameColorRuns) {
        return  isMeldValid(0, null, meld1, null, sameColorRuns) &&
                isMeldValid(1, null, meld2, null, sameColorRuns);
    }

    public int getAcceptableTradeIndex(int meldIndex, List<Card> meldCards, Card tradeCard,
                                       boolean sameColorRuns)
    {
        int meldType = meldIndex == 0 ? meld1Type : meld2Type;
        int meldLength = meldIndex == 0 ? meld1Length : meld2Length;
        // A slot with no required length, such as the empty second meld of a one-meld phase,
        // accepts no trade.
        if (meldLength < 1)
            return -1;

        switch (meldType) {
            // The first natural card at position i with value v sets startingValue to v - i, so
            // position j stands for startingValue + j. In W, W, 5, W the start is 3, and a trade
            // card of 6 matches index 3 in this loop. Wilds before the first natural card, such as
            // index 0 for a 3, are tested in the second loop.
            case Phase.TYPE_RUN: {
                int runLength = meldCards.size();
                int startingValue = -1;
                int color = -1;
                int beginWildIndex = -1;
                int i;
                for (i = 0; i < runLength; ++i) {
                    Card c = meldCards.get(i);
                    if (!c.isWild()) {
                        if (beginWildIndex == -1) {
                            startingValue = c.getValue() - i;
                            color = c.getColor();
                            beginWildIndex = i;
                        }
                    } else if (startingValue >= 0 && tradeCard.getValue() == startingValue + i) {
                        if (!sameColorRuns || tradeCard.getColor() == color)
                            return i;
                    }
                }
                // A run made only of wilds accepts the trade card at index 0 whatever its value.
                if (beginWildIndex == -1) {
                    return 0;
                }
                for (i = 0; i < beginWildIndex; ++i) {
                    if (meldCards.get(i).isWild()) {
                        if (tradeCard.getValue() == startingValue + i &&
                                (!sameColorRuns || tradeCard.getColor() == color)) {
                            return i;
                        }
                    }
                }
                break;
            }
            case Phase.TYPE_SET: {
                int value = -1;
                for (Card c : meldCards) {
                    if (!c.isWild()) {
                        value = c.getValue();
                        break;
                    }
                }
                // The match is found with indexOf on a Card built from 13, so it depends on Card's
                // equals and gives -1 when no element equals it.
                if (tradeCard.getValue() == value) {
                    return meldCards.indexOf(new Card(13));
                }
                break;
            }
            case Phase.TYPE_COLOR_GROUP: {
                int color = -1;
                for (Card c : meldCards) {
                    if (!c.isWild()) {
                        color = c.getColor();
                        break;
                    }
                }
                if (tradeCard.getColor() == color) {
                    return meldCards.indexOf(new Card(13));
                }
                break;
            }
        }

        return -1;
    }
}
