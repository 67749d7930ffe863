/*
 * Drives one automated seat in a two-seat mahjong round. dispatch decodes each numbered message,
 * updates the hand, the per-seat meld lists and the shared discard list, and may answer through
 * MahjongRound.onRawMessage using the same code numbers it receives. Each decision goes through
 * one option table: handlers set actionOptions and chowOptions, point cursor at the preferred
 * choice, and dispatchAction runs that choice or discards when nothing is offered. Discards are
 * scored per suit by how many tiles stay outside triplets and runs and how closely those loose
 * tiles sit. init must run first because it allocates melds, and a deal message (code 12) must
 * come before any discard because it sets mySeat and the state that tryDiscard checks.
 */
package server.game.mj.ai;

import java.util.Vector;

import server.Player;
import server.QueryString;
import server.game.match.MahjongRound;

public final class MahjongAi {
    int playerCount;
    public int seatCount;
    public int leaveCount;
    public int dealer;
    /**
     * 102 after a deal (the only value tryDiscard accepts), -103 after onSettle, -104 after
     * onReset.
     */
    public int state;
    public int mySeat;
    /**
     * Tiles held by this seat, added through TileHand.insertTileSorted; dropChowCards relies on
     * that ascending rank order.
     */
    public Vector hand;
    public MahjongRound round;
    /**
     * One list of TileHand groups per seat, indexed by seat number; stays null until init.
     */
    public Vector[] melds;
    /**
     * In option stage 0 an index into runAction (0 sendHu, 1 kong or gang, 2 sendPeng, 3 chow, 4
     * pass); in stage 1 an index into runOption (0-2 chow layouts, 3 back to pass). resetOptions
     * parks it at 4, the pass choice.
     */
    int cursor;
    /**
     * Flags for runAction choices 0-3; later checks move cursor past earlier ones, so the lowest
     * enabled index is the one acted on.
     */
    private boolean[] actionOptions;
    /**
     * Which of the three chow layouts (claimed tile lowest, middle, highest) the current discard
     * allows.
     */
    private boolean[] chowOptions;
    /**
     * One list for every seat's discards; a claim by peng, chow or gang pops the last entry, which
     * is the tile just claimed.
     */
    public Vector discards;
    String[] fanNames;
    Vector huTiles;
    /**
     * 0 when the pending kong uses four held tiles, 1 when it adds a held tile to an own meld.
     */
    int kongType;
    /**
     * Seat whose turn or action is in progress, -1 when none; tryDiscard acts only when it equals
     * mySeat, and sendHu reports it as the discarding seat.
     */
    public int actionSeat;
    /**
     * Most recent tile discarded by another seat or added to a kong; claim messages send its key.
     */
    Tile lastCard;
    boolean hasOptions;
    /**
     * 0 while choosing among actionOptions, 1 while choosing a chow layout; decides whether
     * dispatchAction calls runAction or runOption.
     */
    int optionStage;
    /**
     * Tile just received on this seat's turn; startTurn sets it after clearing, and runAction
     * passes it to sendKong.
     */
    Tile pendingTile;
    /**
     * Scratch results for searchMelds: bestGroups holds the loose tiles of the best split found so
     * far, currentGroups the loose tiles on the current recursion path; evaluateHand resets both
     * before each search.
     */
    private Vector bestGroups;
    private Vector currentGroups;
    
    /**
     * mySeat and actionSeat start at -1 and melds is not allocated until init runs.
     */
    public MahjongAi(MahjongRound round) {
        this.hand = new Vector();
        this.actionOptions = new boolean[]{false, false, false, false};
        this.chowOptions = new boolean[]{false, false, false};
        this.discards = new Vector();
        this.huTiles = new Vector();
        this.mySeat = -1;
        this.actionSeat = -1;
        this.kongType = 0;
        this.lastCard = null;
        this.hasOptions = false;
        this.pendingTile = null;
        this.fanNames = null;
        this.round = round;
    }
    
    /**
     * Wraps the last seat back to 0; with seatCount 2, seat 0 gives 1 and seat 1 gives 0.
     */
    public final int nextSeat(final int n) {
        if (n == this.seatCount - 1) {
            return 0;
        }
        return n + 1;
    }
    
    // Splits a ';'-separated string into the first n entries of the array.
    public static final void splitInto(final String s, final String[] array, final int n) {
        int beginIndex = 0;
        int endIndex = 0;
        for (int i = 0; i < n; ++i) {
            // Trace for "a;b;c" with n 3: ';' found at 1 gives "a" and begin 2, at 3 gives "b" and
            // begin 4, then no ';' so the rest "c" fills the last slot. Entries past n are
            // ignored.
            if ((endIndex = s.indexOf(';', beginIndex)) == -1) {
                array[i] = new String(s.substring(beginIndex));
            }
            else {
                array[i] = new String(s.substring(beginIndex, endIndex));
            }
            beginIndex = endIndex + 1;
        }
    }
    
    /**
     * Fixes both counts at 2 before allocating melds, since resetMelds and clearHand iterate melds
     * and would fail on a null array.
     */
    public final void init(final Player player) {
        this.playerCount = (this.seatCount = 2);
        this.melds = new Vector[this.playerCount];
        this.resetMelds();
    }
    
    /**
     * Replaces each seat's meld list with a new Vector, then clears the round state through
     * resetRound.
     */
    public final void resetMelds() {
        for (int i = 0; i < this.melds.length; ++i) {
            this.melds[i] = new Vector();
        }
        this.resetRound();
    }
    
    public final void resetRound() {
        this.actionSeat = -1;
        this.dealer = -1;
        this.clearHand();
    }
    
    /**
     * Empties lists in place rather than replacing them; mySeat and leaveCount are left as they
     * are until the next deal sets them.
     */
    private final void clearHand() {
        for (int i = 0; i < this.melds.length; ++i) {
            this.melds[i].removeAllElements();
        }
        this.hand.removeAllElements();
        this.discards.removeAllElements();
        this.lastCard = null;
        this.resetOptions();
        this.kongType = 0;
    }
    
    /**
     * Reached from runAction when this seat holds the turn. actionSeat is cleared first so no
     * further action is taken until the server's 517 reply arrives through onKong.
     */
    private final void sendKong(final Tile drawnTile) {
        this.actionSeat = -1;
        this.resetOptions();
        final StringBuffer buf = new StringBuffer();
        buf.append(517);
        if (this.kongType == 0) {
            // Concealed kong: the four-tile meld and the removal from hand are done here, which is
            // why onKong skips typeid 0 for this seat.
            final Tile quad = TileHand.findQuad(this.hand);
            final Vector v = new Vector();
            for (int i = 0; i < 4; ++i) {
                v.addElement(quad);
            }
            final TileHand tileHand = new TileHand(v);
            this.melds[this.mySeat].addElement(tileHand);
            tileHand.marker = 0;
            for (int j = 0; j < 4; ++j) {
                this.hand.removeElement(quad);
            }
            buf.append("&typeid=0");
            buf.append("&card=");
            buf.append(quad.key);
            this.round.onRawMessage(1, buf.toString());
        }
        else {
            final Tile matchingTile = TileHand.findMatchingTile(this.hand, this.melds[this.mySeat], null, drawnTile);
            buf.append("&typeid=1");
            buf.append("&card=");
            buf.append(matchingTile.key);
            this.round.onRawMessage(1, buf.toString());
        }
    }
    
    /**
     * Handles a 517 kong from any seat. leaveCount drops by one for the replacement tile, which
     * onKong adds to this seat's hand as param "new" before starting its turn.
     */
    private final void onKong(final QueryString queryString) {
        --this.leaveCount;
        final int seat = Integer.parseInt(queryString.getParam("idx"));
        this.actionSeat = seat;
        final Tile tile = new Tile(queryString.getParam("card"));
        final int typeId = Integer.parseInt(queryString.getParam("typeid"));
        this.resetOptions();
        if (typeId == 0) {
            // This seat's own concealed kong was already recorded by sendKong.
            if (this.mySeat != seat) {
                final Vector v = new Vector();
                for (int i = 0; i < 4; ++i) {
                    v.addElement(tile);
                }
                final TileHand tileHand = new TileHand(v);
                this.melds[seat].addElement(tileHand);
                tileHand.marker = 0;
            }
        }
        else {
            // For typeid 1 the tile joins the seat's existing meld that starts with it, and that
            // meld's marker becomes 1; when no such meld is found the meld lists stay unchanged.
            final TileHand groupStartingWith = TileHand.findGroupStartingWith(this.melds[seat], tile);
            if (groupStartingWith != null) {
                groupStartingWith.addTile(tile);
                groupStartingWith.marker = 1;
            }
            // For another seat the last shared discard is popped; for this seat the tile leaves
            // the hand.
            if (this.mySeat != seat) {
                if (this.discards.size() > 0) {
                    this.discards.removeElementAt(this.discards.size() - 1);
                }
            }
            else {
                this.hand.removeElement(tile);
            }
        }
        if (this.mySeat == seat) {
            final Tile drawn = new Tile(queryString.getParam("new"));
            TileHand.insertTileSorted(this.hand, drawn);
            this.startTurn(queryString, drawn);
        }
    }
    
    /**
     * Also clears pendingTile through clearPending, so callers that still need the drawn tile must
     * hold it before calling, as sendKong does with its argument.
     */
    private final void resetOptions() {
        this.hasOptions = false;
        for (int i = 0; i < this.actionOptions.length; ++i) {
            this.actionOptions[i] = false;
        }
        for (int i = 0; i < this.chowOptions.length; ++i) {
            this.chowOptions[i] = false;
        }
        this.clearPending();
        this.optionStage = 0;
        this.cursor = 4;
    }
    
    final Tile pickDiscard() {
        return this.chooseDiscard();
    }
    
    /**
     * Shallow copy: the new Vector holds the same Tile objects, so the searches can remove
     * elements without touching the caller's list.
     */
    public static final Vector copyList(final Vector vector) {
        final Vector<Object> copy = new Vector<Object>();
        for (int i = 0; i < vector.size(); ++i) {
            copy.addElement(vector.elementAt(i));
        }
        return copy;
    }
    
    // Removes the first tile together with up to two more equal tiles that follow it.
    protected static final Vector dropSameCards(final Vector vector) {
        // Example with ranks [3,3,3,4] gives [4]; [3,3,4] gives [4] too, only two fewer, so
        // searchMelds rejects it as a triplet. Throws on an empty list.
        final Vector rest;
        final Object firstElement = (rest = copyList(vector)).firstElement();
        rest.removeElementAt(0);
        if (rest.size() > 0 && rest.firstElement().equals(firstElement)) {
            rest.removeElementAt(0);
            if (rest.size() > 0 && rest.firstElement().equals(firstElement)) {
                rest.removeElementAt(0);
            }
        }
        return rest;
    }
    
    // Removes the first tile together with up to two tiles continuing a run from it.
    protected static final Vector dropChowCards(final Vector vector) {
        final Vector copyList = copyList(vector);
        // Compares ranks only; callers pass one suit at a time from splitByType.
        int n = ((Tile) vector.firstElement()).rank + 1;
        copyList.removeElementAt(0);
        int i = 0;
        int found = 0;
        // Trace for ranks [2,2,3,4,5]: n starts at 3, both 2s are skipped, 3 matches (n becomes
        // 4), 4 matches, giving [2,5], which is three shorter and so counts as a run. A rank above
        // n ends the scan early.
        while (i < vector.size() && found < 2) {
            final Tile tile;
            if ((tile = (Tile) vector.elementAt(i)).rank == n) {
                ++n;
                ++found;
                copyList.removeElement(tile);
            }
            else {
                if (tile.rank > n) {
                    break;
                }
            }
            ++i;
        }
        return copyList;
    }
    
    // Recursively searches for the split into sets that leaves the fewest loose tiles.
    private final void searchMelds(final Vector vector) {
        // Fewer than three tiles cannot form a set, so all of them count as loose; a split
        // replaces the best only when strictly smaller, keeping the first found on ties.
        if (vector.size() < 3) {
            for (int i = 0; i < vector.size(); ++i) {
                this.currentGroups.addElement(vector.elementAt(i));
            }
            if (this.bestGroups == null) {
                this.bestGroups = copyList(this.currentGroups);
            }
            else if (this.currentGroups.size() < this.bestGroups.size()) {
                this.bestGroups = copyList(this.currentGroups);
            }
            // Undoes the additions above so currentGroups matches the caller's path again.
            for (int j = 0; j < vector.size(); ++j) {
                this.currentGroups.removeElement(this.currentGroups.lastElement());
            }
            return;
        }
        final Vector copyList;
        (copyList = copyList(vector)).removeElementAt(0);
        this.currentGroups.addElement(vector.elementAt(0));
        this.searchMelds(copyList);
        this.currentGroups.removeElementAt(this.currentGroups.size() - 1);
        final Vector dropSameCards;
        // Only a result exactly three shorter is a full triplet or run; shorter drops are not
        // explored.
        if ((dropSameCards = dropSameCards(vector)).size() == vector.size() - 3) {
            this.searchMelds(dropSameCards);
        }
        final Vector dropChowCards;
        if ((dropChowCards = dropChowCards(vector)).size() == vector.size() - 3) {
            this.searchMelds(dropChowCards);
        }
    }
    
    /**
     * Lower is better. Returns the loose-tile count, or with withAdjacency that count times 100
     * minus sumAdjacency of the loose tiles, the subtraction done only for suits 0-2. Assumes all
     * tiles share the first tile's suit.
     */
    private final int evaluateHand(final Vector vector, final boolean withAdjacency) {
        if (vector.size() == 0) {
            return 0;
        }
        Vector copyList = copyList(vector);
        int size = 0;
        final Tile first = (Tile) copyList.firstElement();
        // Suits 0-3 go through the meld search; for higher suits three or more tiles score 0 and
        // fewer count each tile as loose.
        if (first.suit <= 3) {
            this.bestGroups = null;
            this.currentGroups = new Vector();
            this.searchMelds(copyList);
            if (this.bestGroups != null) {
                size = this.bestGroups.size();
                copyList = copyList(this.bestGroups);
            }
        }
        else if (copyList.size() < 3) {
            size = copyList.size();
        }
        if (!withAdjacency) {
            return size;
        }
        // Example: loose ranks [4,5] in suit 0 give 200 minus 120 (the 60 pair counted twice) =
        // 80.
        int n = size * 100;
        if (first.suit < 3) {
            n -= this.sumAdjacency(copyList);
        }
        return n;
    }
    
    /**
     * Each neighbouring pair is scored once from each side, so every pair contributes twice.
     */
    private final int sumAdjacency(final Vector vector) {
        int n = 0;
        for (int i = 0; i < vector.size(); ++i) {
            if (i != 0) {
                n += this.pairScore((Tile) vector.elementAt(i - 1), (Tile) vector.elementAt(i));
            }
            if (i != vector.size() - 1) {
                n += this.pairScore((Tile) vector.elementAt(i), (Tile) vector.elementAt(i + 1));
            }
        }
        return n;
    }
    
    /**
     * Rank gap 2 scores 10; gap 1 scores 60, or 20 when the lower tile is 1 or the upper is 9;
     * equal ranks score 60; any other gap scores 0.
     */
    private final int pairScore(final Tile tile, final Tile nextTile) {
        if (nextTile.rank == tile.rank + 2) {
            return 10;
        }
        if (nextTile.rank == tile.rank + 1) {
            if (tile.rank != 1 && nextTile.rank != 9) {
                return 60;
            }
            return 20;
        }
        else {
            if (nextTile.rank == tile.rank) {
                return 60;
            }
            return 0;
        }
    }
    
    /**
     * Buckets 0-4 indexed by tile suit; tiles with suit 5 or more are dropped.
     */
    protected static final Vector[] splitByType(final Vector vector) {
        final Vector[] groups = new Vector[5];
        int n = 0;
        do {
            groups[n] = new Vector();
        } while (++n < 5);
        for (int i = 0; i < vector.size(); ++i) {
            final Tile tile;
            if ((tile = (Tile) vector.elementAt(i)).suit < groups.length) {
                groups[tile.suit].addElement(tile);
            }
        }
        return groups;
    }
    
    /**
     * Picks, for each of suits 0-2, the tile whose removal lowers evaluateHand the most, then
     * takes the suit with the largest drop.
     */
    private final Tile chooseDiscard() {
        final int[] baseScores = new int[3];
        final boolean[] dirty = new boolean[]{true, true, true};
        final int[] bestGains = new int[3];
        final Tile[] bestTiles = new Tile[3];
        Tile chosen = null;
        final Vector[] splitByType = splitByType(this.hand);
        // Checks bucket 3 alone: a single tile there is discarded at once, before any scoring.
        for (int j = 3; j < 4; ++j) {
            if (splitByType[j].size() == 1) {
                return (Tile) splitByType[j].firstElement();
            }
        }
        int suit = 0;
        do {
            if (dirty[suit]) {
                dirty[suit] = false;
                baseScores[suit] = this.evaluateHand(splitByType[suit], true);
                bestGains[suit] = -10000;
                for (int index = 0; index < splitByType[suit].size(); ++index) {
                    final Vector copyList;
                    (copyList = copyList(splitByType[suit])).removeElementAt(index);
                    final int gain;
                    // Example for suit ranks [1,2,3,7]: base is 100 (loose [7]); removing 7 leaves
                    // a run scoring 0, gain 100; removing 1 leaves [2,3,7] all loose, 300 - 120 =
                    // 180, gain -80; so 7 is kept as best.
                    if ((gain = baseScores[suit] - this.evaluateHand(copyList, true)) > bestGains[suit]) {
                        bestGains[suit] = gain;
                        bestTiles[suit] = (Tile) splitByType[suit].elementAt(index);
                    }
                }
            }
        } while (++suit < 3);
        int bestGain = -10000;
        int bestSuit = -1;
        int s = 0;
        // Strict comparison keeps the lowest suit on equal gains and leaves bestSuit at -1 when
        // every suit was empty.
        do {
            if (bestGains[s] > bestGain) {
                bestGain = bestGains[s];
                bestSuit = s;
            }
        } while (++s < 3);
        if (bestSuit != -1) {
            chosen = bestTiles[bestSuit];
            bestTiles[bestSuit] = null;
            dirty[bestSuit] = true;
        }
        // Reached when suits 0-2 hold no tiles, so any bucket 3 group of other than one tile or
        // any suit-4 tile is discarded from the end of the hand.
        if (chosen == null) {
            chosen = (Tile) this.hand.lastElement();
        }
        return chosen;
    }
    
    /**
     * Returns false without sending unless a deal has set state to 102 and this seat holds the
     * turn.
     */
    final boolean tryDiscard() {
        if (this.state != 102) {
            return false;
        }
        if (this.actionSeat != this.mySeat) {
            return false;
        }
        this.actionSeat = -1;
        final Tile pickDiscard = this.pickDiscard();
        this.resetOptions();
        this.hand.removeElement(pickDiscard);
        this.discards.addElement(pickDiscard);
        final StringBuffer buf = new StringBuffer();
        buf.append(513);
        buf.append("&card=");
        buf.append(pickDiscard.key);
        // Counts are appended after removal, so vcard is the hand size left after this discard.
        buf.append("&LeaveCardsCount=" + this.leaveCount);
        buf.append("&vcard=" + this.hand.size());
        this.round.onRawMessage(1, buf.toString());
        return true;
    }
    
    /**
     * When the message carries can_i_hu=1, option 0 is set and acted on immediately, overriding
     * whatever kong, peng or chow cursor was already set.
     */
    final boolean tryHu(final QueryString queryString) {
        if (queryString.getIntParam("can_i_hu") == 1) {
            this.actionOptions[0] = true;
            this.cursor = 0;
            this.hasOptions = true;
            this.dispatchAction();
            return true;
        }
        return false;
    }
    
    /**
     * Handles a 513 discard. Chow is checked first, then peng, then kong, each moving cursor
     * lower, so the last enabled check wins: kong over peng over chow.
     */
    private final void onOtherDiscard(final QueryString queryString) {
        final int seat = Integer.parseInt(queryString.getParam("idx"));
        final String card = queryString.getParam("card");
        this.lastCard = new Tile(card);
        this.discards.addElement(this.lastCard);
        this.resetOptions();
        for (int i = 0; i < 3; ++i) {
            // Chow is offered only to the seat right after the discarder, per nextSeat.
            if (this.nextSeat(seat) == this.mySeat && TileHand.canFormChow(this.hand, this.lastCard, i)) {
                this.actionOptions[3] = true;
                this.chowOptions[i] = true;
                this.cursor = 3;
                this.hasOptions = true;
            }
        }
        if (TileHand.hasTwoCopies(this.hand, seat, this.lastCard)) {
            this.actionOptions[2] = true;
            this.cursor = 2;
            this.hasOptions = true;
        }
        if (TileHand.hasThreeCopies(this.hand, seat, this.lastCard)) {
            this.actionOptions[1] = true;
            this.cursor = 1;
            this.hasOptions = true;
        }
        // tryHu already dispatched, so returning avoids acting twice.
        if (this.tryHu(queryString)) {
            return;
        }
        this.dispatchAction();
    }
    
    /**
     * Runs when an offered claim is declined; on this seat's own turn nothing is sent.
     */
    private final void sendPass() {
        this.resetOptions();
        this.checkHand();
        if (this.actionSeat == this.mySeat) {
            return;
        }
        final StringBuffer buf = new StringBuffer();
        buf.append(514);
        buf.append("&LeaveCardsCount=" + this.leaveCount);
        buf.append("&vcard=" + this.hand.size());
        this.round.onRawMessage(1, buf.toString());
    }
    
    /**
     * Claims lastCard as a four-tile set from another seat's discard; onGang applies the result.
     */
    private final void sendGang() {
        this.resetOptions();
        final StringBuffer buf = new StringBuffer();
        buf.append(518);
        buf.append("&card=");
        buf.append(this.lastCard.key);
        this.round.onRawMessage(1, buf.toString());
    }
    
    /**
     * Claims lastCard as a triplet; onPeng applies the result.
     */
    private final void sendPeng() {
        this.resetOptions();
        final StringBuffer buf = new StringBuffer();
        buf.append(515);
        buf.append("&card=");
        buf.append(this.lastCard.key);
        this.round.onRawMessage(1, buf.toString());
    }
    
    /**
     * n is the chow layout, matching typeidx in onChow.
     */
    private final void sendChow(final int n) {
        this.resetOptions();
        final StringBuffer buf = new StringBuffer();
        buf.append(516);
        buf.append("&card=");
        buf.append(this.lastCard.key);
        buf.append("&typeidx=");
        buf.append(n);
        this.round.onRawMessage(1, buf.toString());
    }
    
    /**
     * Handles a 515 reply. No tile is drawn, so leaveCount is unchanged, and this seat's turn
     * continues with the last hand tile as pending.
     */
    private final void onPeng(final QueryString queryString) {
        final int seat = Integer.parseInt(queryString.getParam("idx"));
        this.actionSeat = seat;
        final Tile tile = new Tile(queryString.getParam("card"));
        if (this.discards.size() > 0) {
            this.discards.removeElementAt(this.discards.size() - 1);
        }
        this.resetOptions();
        final Vector v = new Vector();
        for (int i = 0; i < 3; ++i) {
            v.addElement(tile);
        }
        final TileHand tileHand = new TileHand(v);
        this.melds[seat].addElement(tileHand);
        if (seat == this.mySeat) {
            for (int i = 0; i < 2; ++i) {
                this.hand.removeElement(tile);
            }
            this.startTurn(queryString, (Tile) this.hand.elementAt(this.hand.size() - 1));
        }
    }
    
    /**
     * Handles a 516 reply. typeidx places the claimed tile in the run: with a claimed 5, 0 gives
     * 5-6-7, 1 gives 4-5-6, 2 gives 3-4-5.
     */
    private final void onChow(final QueryString queryString) {
        final int seat = Integer.parseInt(queryString.getParam("idx"));
        this.actionSeat = seat;
        final int typeIdx = Integer.parseInt(queryString.getParam("typeidx"));
        final Tile tile = new Tile(queryString.getParam("card"));
        if (this.discards.size() > 0) {
            this.discards.removeElementAt(this.discards.size() - 1);
        }
        this.resetOptions();
        final Vector<Tile> v = new Vector<Tile>();
        Tile firstOther;
        Tile secondOther;
        switch (typeIdx) {
            case 0: {
                v.addElement(tile);
                v.addElement(firstOther = tile.next());
                v.addElement(secondOther = tile.nextRank(2));
                break;
            }
            case 1: {
                v.addElement(firstOther = tile.previous());
                v.addElement(tile);
                v.addElement(secondOther = tile.next());
                break;
            }
            case 2: {
                v.addElement(firstOther = tile.previousRank(2));
                v.addElement(secondOther = tile.previous());
                v.addElement(tile);
                break;
            }
            default: {
                firstOther = (secondOther = null);
                break;
            }
        }
        final TileHand tileHand = new TileHand(v);
        this.melds[seat].addElement(tileHand);
        if (seat == this.mySeat) {
            // removeElement matches by equals, so the tiles built by next and previous must
            // compare equal to the held ones for the hand to shrink.
            this.hand.removeElement(firstOther);
            this.hand.removeElement(secondOther);
            this.startTurn(queryString, (Tile) this.hand.elementAt(this.hand.size() - 1));
        }
    }
    
    /**
     * A quad in hand takes precedence over adding to a meld. Enables only option 1 and clears 2
     * and 3; option 0 is left as it is.
     */
    private final void checkKongOptions(final Tile tile) {
        int n = 0;
        if (TileHand.findQuad(this.hand) != null) {
            this.kongType = 0;
            n = 1;
        }
        if (n == 0) {
            if (TileHand.findMatchingTile(this.hand, this.melds[this.mySeat], null, tile) != null) {
                this.kongType = 1;
                n = 1;
            }
        }
        if (n != 0) {
            this.hasOptions = true;
            this.optionStage = 0;
            this.cursor = 1;
            for (int i = 1; i < this.actionOptions.length; ++i) {
                this.actionOptions[i] = (i == 1);
            }
        }
    }
    
    /**
     * Handles a 514: the seat in idx becomes the acting seat and leaveCount drops by one; when
     * that seat is this one, the tile in "new" joins the hand and its turn starts.
     */
    private final void onPass(final QueryString queryString) {
        --this.leaveCount;
        final int actionSeat = Integer.parseInt(queryString.getParam("idx"));
        this.actionSeat = actionSeat;
        this.resetOptions();
        if (actionSeat == this.mySeat) {
            final Tile tile = new Tile(queryString.getParam("new"));
            TileHand.insertTileSorted(this.hand, tile);
            this.startTurn(queryString, tile);
        }
    }
    
    /**
     * Clears the previous hand, sets dealer, mySeat and the hand from the ';'-separated card list,
     * and enables discarding with state 102.
     */
    public final void onDeal(final QueryString queryString) {
        this.clearHand();
        // With 2 players: 136 - 13 - 14 = 109 tiles left after the deal.
        this.leaveCount = 136 - (this.playerCount - 1) * 13 - 14;
        this.dealer = Integer.parseInt(queryString.getParam("zhuang"));
        this.actionSeat = this.dealer;
        this.mySeat = Integer.parseInt(queryString.getParam("myTurn"));
        Integer.parseInt(queryString.getParam("curstageno"));
        final String cards = queryString.getParam("card");
        String[] cardKeys = null;
        // The dealer receives 14 tiles, any other seat 13.
        if (this.mySeat == this.dealer) {
            cardKeys = new String[14];
            splitInto(cards, cardKeys, 14);
        }
        else {
            cardKeys = new String[13];
            splitInto(cards, cardKeys, 13);
        }
        this.hand.removeAllElements();
        for (int i = 0; i < cardKeys.length; ++i) {
            final Tile tile = new Tile(cardKeys[i]);
            TileHand.insertTileSorted(this.hand, tile);
        }
        this.buildHandString();
        this.state = 102;
    }
    
    final void buildHandString() {
        String string = "";
        for (int i = 0; i < this.hand.size(); ++i) {
            string += ((Tile) this.hand.elementAt(i)).describe() + "|";
        }
    }
    
    /**
     * Order matters: the pending tile is set before any check, a possible hu is acted on first,
     * kong is considered next, and dispatchAction discards when no option remains.
     */
    final void startTurn(final QueryString queryString, final Tile pendingTile) {
        this.clearPending();
        this.pendingTile = pendingTile;
        this.checkHand();
        if (this.tryHu(queryString)) {
            return;
        }
        this.checkKongOptions(pendingTile);
        this.dispatchAction();
    }
    
    private final void checkHand() {
        this.hand.size();
    }
    
    private final void clearPending() {
        for (int i = 0; i < this.hand.size(); ++i) {
            this.hand.elementAt(i);
        }
        this.pendingTile = null;
    }
    
    /**
     * Steps cursor by n with wraparound until it lands on an enabled option or the stop slot (4 in
     * stage 0, 3 in stage 1). Example in stage 1 from 3 with n -1 and chowOptions
     * [true,false,true]: lands on 2.
     */
    private final void moveCursor(final int n) {
        if (this.optionStage == 0) {
            while (true) {
                this.cursor += n;
                if (this.cursor >= 5) {
                    this.cursor = 0;
                }
                if (this.cursor < 0) {
                    this.cursor = 4;
                }
                if (this.cursor == 4) {
                    return;
                }
                if (this.actionOptions[this.cursor]) {
                    return;
                }
            }
        }
        while (true) {
            this.cursor += n;
            if (this.cursor >= 4) {
                this.cursor = 0;
            }
            if (this.cursor < 0) {
                this.cursor = 3;
            }
            if (this.cursor == 3) {
                return;
            }
            if (this.chowOptions[this.cursor]) {
                return;
            }
        }
    }
    
    /**
     * With no option set this falls back to tryDiscard, which still checks state and turn.
     */
    private final void dispatchAction() {
        if (this.hasOptions) {
            if (this.optionStage == 0) {
                this.runAction(this.cursor);
            }
            else {
                this.runOption(this.cursor);
            }
        }
        else {
            this.tryDiscard();
        }
    }
    
    /**
     * paosite is -1 on this seat's own turn, otherwise the seat that made the last move;
     * actionSeat is cleared only after the message is sent.
     */
    private final void sendHu() {
        this.resetOptions();
        final StringBuffer buf = new StringBuffer();
        buf.append(519);
        buf.append("&paosite=");
        if (this.actionSeat == this.mySeat) {
            buf.append("-1");
        }
        else {
            buf.append(this.actionSeat);
        }
        this.round.onRawMessage(1, buf.toString());
        this.actionSeat = -1;
    }
    
    /**
     * Case 1 sends a kong when this seat holds the turn, otherwise a gang claim on the discard.
     */
    private final void runAction(final int n) {
        switch (n) {
            case 0: {
                this.sendHu();
                break;
            }
            case 1: {
                if (this.actionSeat == this.mySeat) {
                    this.sendKong(this.pendingTile);
                    break;
                }
                this.sendGang();
                break;
            }
            case 2: {
                this.sendPeng();
                break;
            }
            case 3: {
                // Enters chow stage and steps down from 3, so the highest allowed layout is tried
                // first; with none allowed the cursor wraps back to 3, which passes.
                this.optionStage = 1;
                this.cursor = 3;
                this.moveCursor(-1);
                this.resolveOption(this.cursor);
                break;
            }
            case 4: {
                this.sendPass();
                break;
            }
        }
    }
    
    // Falls back to passing when the chow would use a tile already held in a way the rules forbid.
    private final void resolveOption(final int n) {
        if (this.lastCard == null) {
            this.runOption(3);
            return;
        }
        for (int i = 0; i < this.hand.size(); ++i) {
            final Tile tile = (Tile) this.hand.elementAt(i);
            // Passes when a same-suit held tile has the discard's rank, or three ranks above it
            // for layout 0, or three ranks below for layout 2. Example: discard 4, layout 0, a
            // held 7 means pass.
            if (this.lastCard.suit == tile.suit && (this.lastCard.rank == tile.rank || (n == 0 && this.lastCard.rank == tile.rank - 3) || (n == 2 && this.lastCard.rank == tile.rank + 3))) {
                this.runOption(3);
                return;
            }
        }
        this.runOption(n);
    }
    
    /**
     * Cases 0-2 send the chow layout; case 3 returns to stage 0 and runs pass.
     */
    private final void runOption(final int n) {
        switch (n) {
            case 0: {
                this.sendChow(0);
                break;
            }
            case 1: {
                this.sendChow(1);
                break;
            }
            case 2: {
                this.sendChow(2);
                break;
            }
            case 3: {
                this.optionStage = 0;
                this.cursor = 4;
                this.runAction(this.cursor);
                break;
            }
        }
    }
    
    /**
     * Handles a 520: the kong tile is recorded as lastCard and a discard. Only hu is considered
     * here; otherwise sendPass runs and dispatchAction then finds no option and falls to
     * tryDiscard.
     */
    private final void onAddedKong(final QueryString queryString) {
        Integer.parseInt(queryString.getParam("idx"));
        final String card = queryString.getParam("card");
        this.lastCard = new Tile(card);
        this.discards.addElement(this.lastCard);
        this.resetOptions();
        if (this.tryHu(queryString)) {
            return;
        }
        if (!this.hasOptions) {
            this.sendPass();
        }
        this.dispatchAction();
    }
    
    /**
     * Any value other than 102 stops tryDiscard until the next deal.
     */
    final void onReset(final QueryString queryString) {
        this.state = -104;
        this.actionSeat = -1;
    }
    
    /**
     * Routes by the message's leading number; codes outside the listed ones are ignored.
     */
    public final void dispatch(final QueryString queryString) {
        switch (queryString.getLeadingInt()) {
            case 12: {
                this.onDeal(queryString);
                break;
            }
            case 513: {
                this.onOtherDiscard(queryString);
                break;
            }
            case 514: {
                this.onPass(queryString);
                break;
            }
            case 515: {
                this.onPeng(queryString);
                break;
            }
            case 516: {
                this.onChow(queryString);
                break;
            }
            case 517: {
                this.onKong(queryString);
                break;
            }
            case 518: {
                this.onGang(queryString);
                break;
            }
            case 519: {
                this.onSettle(queryString);
                break;
            }
            case 520: {
                this.onAddedKong(queryString);
                break;
            }
            case 521: {
                this.onReset(queryString);
                break;
            }
        }
    }
    
    /**
     * Handles a 518 reply: the claimed discard becomes a four-tile meld with marker 1, leaveCount
     * drops for the replacement tile, and this seat, when it claimed, drops three held copies and
     * takes "new".
     */
    private final void onGang(final QueryString queryString) {
        --this.leaveCount;
        final int seat = Integer.parseInt(queryString.getParam("idx"));
        this.actionSeat = seat;
        final Tile tile = new Tile(queryString.getParam("card"));
        if (this.discards.size() > 0) {
            this.discards.removeElementAt(this.discards.size() - 1);
        }
        this.resetOptions();
        final Vector v = new Vector();
        for (int i = 0; i < 4; ++i) {
            v.addElement(tile);
        }
        final TileHand tileHand = new TileHand(v);
        this.melds[seat].addElement(tileHand);
        tileHand.marker = 1;
        if (seat == this.mySeat) {
            for (int i = 0; i < 3; ++i) {
                this.hand.removeElement(tile);
            }
            final Tile drawn = new Tile(queryString.getParam("new"));
            TileHand.insertTileSorted(this.hand, drawn);
            this.startTurn(queryString, drawn);
        }
    }
    
    /**
     * Reads the counts first so the tile and fan arrays are sized exactly; cardcount and
     * okfancount must not exceed the ';'-separated entries or splitInto fails on the substring.
     */
    private final void onSettle(final QueryString queryString) {
        this.actionSeat = -1;
        Integer.parseInt(queryString.getParam("idx"));
        final int cardCount = Integer.parseInt(queryString.getParam("cardcount"));
        final String huCards = queryString.getParam("hucards");
        Integer.parseInt(queryString.getParam("totalfan"));
        final int fanCount = Integer.parseInt(queryString.getParam("okfancount"));
        final String fanString = queryString.getParam("fanstr");
        final String[] tileKeys = new String[cardCount];
        splitInto(huCards, tileKeys, cardCount);
        this.huTiles.removeAllElements();
        for (int i = 0; i < cardCount; ++i) {
            final Tile tile = new Tile(tileKeys[i]);
            this.huTiles.addElement(tile);
        }
        this.fanNames = new String[fanCount];
        splitInto(fanString, this.fanNames, fanCount);
        // Any value other than 102 stops tryDiscard until the next deal.
        this.state = -103;
    }
}
