/*
 * Holds the shared steps that other table tests call: startTable goes from launch through the menu
 * and level select to a dealt hand, and playToResult presses select until resultCode is 103. The
 * test itself plays one round and compares the result fields in LoginScreen with the server
 * players' deltas and scores. It then checks that the next round starts each player on the score
 * the last one ended with, where an opponent below zero starts at 0. server() reads the session
 * through GameView.panel, so it works only while that panel is a MessageQueue.
 */
package game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.midlet.MicroEmuHarness;
import game.GameView;
import game.LoginScreen;
import game.MainMenuCanvas;
import game.MessageQueue;
import server.Player;

public class PlayRoundTest {
    static server.game.match.MahjongRound server() {
        return ((MessageQueue) GameView.panel).session;
    }

    /** From the start through the menu and the level select to a dealt table. */
    static void startTable() throws Exception {
        MicroEmuHarness.start();
        MicroEmuHarness.press("SOFT1");
        MicroEmuHarness.waitFor(() -> ((MainMenuCanvas) GameView.current).screenState == 1, 15000);
        MicroEmuHarness.press("SELECT");
        assertEquals(7, ((MainMenuCanvas) GameView.current).screenState);
        MicroEmuHarness.press("SELECT");
        MicroEmuHarness.waitFor(() -> GameView.current instanceof MahjongRound && MahjongRound.handTiles.size() >= 13, 15000);
    }

    /** Discards (or takes what is offered) with the select key until a win's result screen (103) shows. */
    static void playToResult() throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (LoginScreen.resultCode != 103) {
            assertTrue("round did not end", System.currentTimeMillis() < end);
            MicroEmuHarness.press("SELECT");
            Thread.sleep(150);
        }
    }

    @Test
    public void roundIsPlayedToTheResultAndTheNextRoundCarriesTheMoney() throws Exception {
        startTable();
        MicroEmuHarness.waitFor(() -> MahjongRound.handTiles.size() == 14, 15000);// seat 0 deals
        MicroEmuHarness.press("SELECT");// the first key at a new table discards: no pause on arrival
        assertEquals(1, MahjongRound.discardsOf[LoginScreen.selectedIndex].size());
        playToResult();
        Player me = server().room.getPlayer(0);
        Player opponent = server().room.getPlayer(1);
        assertEquals(String.valueOf(me.lastDelta), LoginScreen.addSubNames[0]);
        assertEquals(String.valueOf(opponent.lastDelta), LoginScreen.addSubNames[1]);
        assertEquals(String.valueOf(me.score), LoginScreen.selectedTimeout);
        assertEquals(Math.max(0, opponent.score), LoginScreen.opponentMoney[0]);
        server.game.match.MahjongRound finished = server();
        // The key is pressed on each poll until a new session object replaces the finished one, so
        // the test needs no count of how many presses leaving the result screen takes.
        MicroEmuHarness.waitFor(() -> {
            MicroEmuHarness.press("SELECT");
            return server() != finished;
        }, 15000);
        assertEquals(me.score, server().room.getPlayer(0).score);
        assertEquals(Math.max(0, opponent.score), server().room.getPlayer(1).score);
    }
}
