/*
 * Exercises MahjongRound's win check and fan scoring for seat 0. Most tests build a round with
 * MahjongRoundTest.round, call checkHu (once, rules.tryWin directly) on one tile, then read the
 * scored fans from round.rules. The fans(round) helper turns result indexes into simplified fan
 * names, so assertions compare name strings, and it only reflects the latest check. Many tests
 * pair a hand that scores a fan with a near-identical one that must not. The last test instead
 * drives the round through raw messages and reads the fan string from the final message sent to
 * seat 0.
 */
package server.game.match;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import server.QueryString;
import server.game.mj.ai.Tile;
import server.game.mj.ai.TileHand;

public class WinCheckerTest {
    // Fans found when seat 0, holding `hand` and the open `meld`, wins on the discarded `win`.
    static Vector fans(String hand, String meld, String win) {
        MahjongRound round = MahjongRoundTest.round(hand, "", "33");
        // The meld goes into seat 0's open melds after the round is built, so it counts as an
        // exposed group rather than part of the concealed hand string.
        if (meld.length() > 0) round.handMelds[0].addElement(new TileHand(MahjongRoundTest.tiles(meld)));
        // Asserting the win here makes a hand that fails to complete break the test at once,
        // instead of yielding an empty fan list that negative checks would wrongly pass.
        assertTrue(round.checkHu(0, false, new Tile(win), false));
        return fans(round);
    }

    // Fans found by the last checkHu of `round`.
    static Vector fans(MahjongRound round) {
        Vector fans = new Vector();
        // Only the first resultCount entries of context.results are read, and each is an index
        // into FAN_NAMES_SIMPLIFIED.
        for (int i = 0; i < round.rules.resultCount; i++) fans.addElement(MahjongRound.FAN_NAMES_SIMPLIFIED[round.rules.context.results[i]]);
        return fans;
    }

    @Test
    public void allGreenAndTuiBuDao() {
        assertTrue(fans("21 21 22 22 23 23 25 25 25 27 27 27 41", "", "41").contains("绿一色"));
        // A single hand can drop one fan and gain another, so both the absence and the presence
        // are asserted on the same result.
        Vector fans = fans("10 11 12 12 13 14 18 18 18 23 24 25 42", "", "42");
        assertFalse(fans.contains("绿一色"));
        assertTrue(fans.contains("推不倒"));
    }

    @Test
    public void sevenConsecutivePairs() {
        assertTrue(fans("01 01 02 02 03 03 04 04 05 05 06 06 07", "", "07").contains("连七对"));
        assertFalse(fans("00 00 01 01 02 02 03 03 05 05 06 06 07", "", "07").contains("连七对"));
    }

    @Test
    public void knittedStraightBesideAChowOfItsSuit() {
        assertTrue(fans("00 01 01 02 04 07 10 13 16 22 25 28 30", "", "30").contains("组合龙"));
        // Here tile 40 must not complete the hand at all, so the check is on checkHu's own return
        // value rather than on fans.
        assertFalse(MahjongRoundTest.round("00 01 04 07 10 13 16 22 25 28 30 30 40", "", "33").checkHu(0, false, new Tile("40"), false));
    }

    @Test
    public void handWithNoMeldListIsScored() {
        MahjongRound round = MahjongRoundTest.round("", "", "33");
        // tryWin receives all fourteen tiles, including the winning 40, and null where a meld list
        // would go, covering scoring when no meld list exists.
        assertTrue(round.rules.tryWin(0, MahjongRoundTest.tiles("00 03 06 11 14 17 22 25 28 30 30 30 40 40"), null, false, false, new Tile("40"), true));
        assertTrue(fans(round).contains("组合龙"));
    }

    @Test
    public void fiveInEveryGroup() {
        assertTrue(fans("02 03 03 04 04 05 14 14 15 16 24 24 24", "", "14").contains("全带五"));
    }

    @Test
    public void aboveFiveHasNoTerminalInEveryGroup() {
        Vector fans = fans("06 15 16 17 26 26 26 27 27 27", "05 06 07", "06");
        assertTrue(fans.contains("大于五"));
        assertFalse(fans.contains("全带幺"));
    }

    @Test
    public void terminalOrHonorInEveryGroup() {
        assertTrue(fans("16 17 18 20 20 20 28 28 28 30", "00 01 02", "30").contains("全带幺"));
        assertTrue(fans("00 01 02 16 17 18 20 20 20 28 28 28 30", "", "30").contains("全带幺"));
        assertFalse(fans("03 04 05 16 17 18 20 20 20 28 28 28 30", "", "30").contains("全带幺"));
    }

    @Test
    public void concealedHandWinningOnADiscard() {
        String hand = "03 03 03 10 11 13 13 14 15 16 21 22 23";
        assertTrue(fans(hand, "", "12").contains("门前清"));
        // The same tiles plus 12 already in hand, with checkHu's last argument true, must score
        // 不求人 and lose 门前清, which the discard win above does score.
        MahjongRound round = MahjongRoundTest.round(hand + " 12", "", "33");
        assertTrue(round.checkHu(0, false, new Tile("12"), true));
        Vector fans = fans(round);
        assertTrue(fans.contains("不求人"));
        assertFalse(fans.contains("门前清"));
    }

    @Test
    public void singleWaitIsOnThePair() {
        assertTrue(fans("00 01 02 13 14 15 21 22 23 31 31 31 05", "", "05").contains("单钓将"));
        assertFalse(fans("00 01 02 13 14 15 21 22 23 31 31 05 05", "", "31").contains("单钓将"));
    }

    @Test
    public void concealedPungsOfOneRank() {
        assertTrue(fans("03 03 03 13 13 13 21 22 23 31 31 31 40", "", "40").contains("双同刻"));
        assertFalse(fans("03 03 03 14 14 14 21 22 23 31 31 31 40", "", "40").contains("双同刻"));
    }

    @Test
    public void pureShiftedChows() {
        assertTrue(fans("00 01 01 02 02 02 03 03 04 17 17 17 30", "", "30").contains("一色三步高"));
    }

    @Test
    public void mixedStraightAndShiftedGroupsUseTheSecondGroupOfASuit() {
        // In each pair only one group moves, so the fan depends on that group's position within
        // its suit.
        assertTrue(fans("01 02 03 06 07 08 13 14 15 20 21 31 31", "", "22").contains("花龙"));
        assertFalse(fans("01 02 03 05 06 07 13 14 15 20 21 31 31", "", "22").contains("花龙"));
        assertTrue(fans("00 01 02 04 05 06 15 16 17 26 27 31 31", "", "28").contains("三色三步高"));
        assertFalse(fans("00 01 02 03 04 05 15 16 17 26 27 31 31", "", "28").contains("三色三步高"));
        assertTrue(fans("00 00 00 04 04 04 15 15 15 26 26 26 31", "", "31").contains("三色三节高"));
        assertFalse(fans("00 00 00 03 03 03 15 15 15 26 26 26 31", "", "31").contains("三色三节高"));
    }

    @Test
    public void edgeWaitOnASeven() {
        assertTrue(fans("00 01 02 13 14 15 21 22 23 31 31 27 28", "", "26").contains("边张"));
        // Tile 26 completes a longer run here, so the wait is not counted as 边张.
        assertFalse(fans("00 01 02 13 14 15 31 31 24 25 26 27 28", "", "26").contains("边张"));
    }

    @Test
    public void kongBonusIsNotGivenToALaterOrdinaryDraw() {
        MahjongRound round = MahjongRoundTest.round("00 00 00 00 11 12 13 15 16 21 22 23 27 33", "02 05 08 10 14 18 24 28 30 31 32 40 41", "27 42 17 33 33");
        // Seat 0 acts on tile 00, of which it holds four, then on 33; seat 1 follows with 08, and
        // seat 0 ends with a message that has no parameters.
        round.onRawMessage(0, "517&typeid=0&card=00");
        round.onRawMessage(0, "513&card=33");
        round.onRawMessage(1, "513&card=08");
        round.onRawMessage(0, "519");
        // The fans come from the fanstr parameter of the last message sent to seat 0, and the win
        // must score 自摸 but not 杠上开花.
        String fans = new QueryString(MahjongRoundTest.last(round, 0)).getParam("fanstr");
        assertFalse(fans.contains("杠上开花"));
        assertTrue(fans.contains("自摸"));
    }
}
