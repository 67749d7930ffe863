/*
 * Feeds raw client messages straight into a server round built with fixed hands and wall. It then
 * checks the messages queued for each seat's player, the melds and hands left, and the scores.
 * answer builds the common case: seat 1 discards 05, and seat 0 replies with a hu, peng, chi or
 * gang message.
 */
package server.game.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

// Drives the server round without the client: no thread is started, so answers pile up in Player.messages.
public class MahjongRoundTest {
    // Seat 0 hands; after a peng or chi of the 6m each holds 4m5m and three groups, waiting on 3m/6m.
    static final String PENG_HAND = "03 04 05 05 11 12 13 21 22 23 31 31 31";
    /**
     * CHI_HAND holds 06 07 where PENG_HAND holds 05 05, so the discarded 05 completes a run
     * instead of a triplet.
     */
    static final String CHI_HAND = "03 04 06 07 11 12 13 21 22 23 31 31 31";
    // Seat 1 discards the 6m from a complete hand.
    static final String SEAT1_HAND = "05 06 07 14 15 16 24 25 26 32 32 32 40 40";

    /**
     * Each key becomes a server Tile inserted in sorted position. Empty pieces are skipped, so ""
     * yields an empty hand.
     */
    static Vector tiles(String keys) {
        Vector tiles = new Vector();
        for (String key : keys.split(" ")) {
            if (key.length() > 0) TileHand.insertTileSorted(tiles, new Tile(key));
        }
        return tiles;
    }

    /**
     * Joins keys with single spaces, the form the hand strings use, so hands compare as strings.
     */
    static String keys(Vector tiles) {
        StringBuffer keys = new StringBuffer();
        for (int i = 0; i < tiles.size(); i++) keys.append(i == 0 ? "" : " ").append(((Tile) tiles.elementAt(i)).key);
        return keys.toString();
    }

    /**
     * Wall keys are added as plain strings in the given order. The score test expects the two
     * seats' scores to sum to 2000.
     */
    static MahjongRound round(String hand0, String hand1, String wall) {
        MahjongRound round = new MahjongRound(0, 1000, 1000);
        round.hands[0].addAll(tiles(hand0));
        round.hands[1].addAll(tiles(hand1));
        for (String key : wall.split(" ")) {
            if (key.length() > 0) round.wall.addElement(key);
        }
        return round;
    }

    static String last(MahjongRound round, int seat) {
        return (String) round.room.getPlayer(seat).messages.lastElement();
    }

    // Seat 1 discards the 6m and seat 0 answers with `answer`.
    static MahjongRound answer(String hand0, String answer) {
        // After a gang, the tile drawn comes from this wall; the gang test expects new=33, its
        // first key.
        MahjongRound round = round(hand0, SEAT1_HAND, "33 42 18");
        // Seat 1's discard must come before seat 0's answer to it.
        round.onRawMessage(1, "513&card=05");
        round.onRawMessage(0, answer);
        return round;
    }

    @Test
    public void winningDiscardIsOfferedAndPaidByTheDiscarder() {
        MahjongRound round = answer(PENG_HAND, "519");
        assertTrue(((String) round.room.getPlayer(0).messages.firstElement()).contains("&can_i_hu=1"));
        assertTrue(last(round, 0).startsWith("519&idx=0"));
        assertTrue(round.room.getPlayer(0).score > 1000);
        // The win moves points from the discarder to the winner, keeping the sum at 2000.
        assertEquals(2000, round.room.getPlayer(0).score + round.room.getPlayer(1).score);
        // PENG_HAND plus 08 is not a winning hand, so checkHu returns false.
        assertFalse(round(PENG_HAND, "", "").checkHu(0, false, new Tile("08"), false));
    }

    @Test
    public void pengChiAndGangMeldTheDiscard() {
        MahjongRound round = answer(PENG_HAND, "515&card=05");
        assertTrue(last(round, 1).startsWith("515&idx=0"));
        assertEquals("05 05 05", keys(((TileHand) round.handMelds[0].firstElement()).tiles));
        assertEquals("03 04 11 12 13 21 22 23 31 31 31", keys(round.hands[0]));
        round = answer(CHI_HAND, "516&card=05&typeidx=0");
        assertTrue(last(round, 1).startsWith("516&idx=0"));
        assertEquals("05 06 07", keys(((TileHand) round.handMelds[0].firstElement()).tiles));
        assertEquals("03 04 11 12 13 21 22 23 31 31 31", keys(round.hands[0]));
        round = answer("03 05 05 05 11 12 13 21 22 23 31 31 31", "518&card=05");
        assertTrue(last(round, 1).startsWith("518&idx=0"));
        // After the gang, seat 0 is dealt 33, which is reported as new=33 and ends up at the end
        // of its hand.
        assertTrue(last(round, 0).contains("&new=33"));
        assertEquals("05 05 05 05", keys(((TileHand) round.handMelds[0].firstElement()).tiles));
        assertEquals("03 11 12 13 21 22 23 31 31 31 33", keys(round.hands[0]));
    }

    @Test
    public void noHuIsOfferedRightAfterAPengOrChi() {
        MahjongRound round = answer(PENG_HAND, "515&card=05");
        assertFalse(last(round, 0).contains("can_i_hu"));
        assertFalse(last(round, 1).contains("can_i_hu"));
        round = answer(CHI_HAND, "516&card=05&typeidx=0");
        assertFalse(last(round, 0).contains("can_i_hu"));
        assertFalse(last(round, 1).contains("can_i_hu"));
    }

    @Test
    public void claimingInsteadOfAHuDoesNotStallTheRound() {
        MahjongRound round = answer(PENG_HAND, "515&card=05");
        // Seat 0's discard after the peng must reach seat 1 as a 514 message naming idx=1, so play
        // moves on.
        round.onRawMessage(0, "513&card=31");
        assertTrue(last(round, 1).startsWith("514&idx=1"));
    }

    @Test
    public void emptyWallEndsTheRoundDrawn() {
        MahjongRound round = round(PENG_HAND, SEAT1_HAND, "");
        // With the wall empty, seat 1's discard leads to 521 for both seats.
        round.onRawMessage(1, "513&card=40");
        assertTrue(last(round, 0).startsWith("521"));
        assertTrue(last(round, 1).startsWith("521"));
    }
}
