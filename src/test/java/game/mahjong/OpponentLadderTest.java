/*
 * Plays a round to its result and empties the first opponent's money. It then presses select until
 * the server session object changes. The level and timeoutIndex must both become 1, and the new
 * round must seat the second opponent with that opponent's stored money.
 */
package game.mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.midlet.MicroEmuHarness;
import game.LoginScreen;

public class OpponentLadderTest {
    @Test
    public void brokeOpponentUnlocksTheNextOneForTheNextRound() throws Exception {
        PlayRoundTest.startTable();
        PlayRoundTest.playToResult();
        LoginScreen.opponentMoney[0] = 0;
        server.game.match.MahjongRound finished = PlayRoundTest.server();
        MicroEmuHarness.waitFor(() -> {
            MicroEmuHarness.press("SELECT");
            return PlayRoundTest.server() != finished;
        }, 15000);
        assertEquals(1, LoginScreen.unlockedLevel);
        assertEquals(1, LoginScreen.timeoutIndex);
        assertEquals(LoginScreen.opponentMoney[1], PlayRoundTest.server().room.getPlayer(1).score);
        MicroEmuHarness.waitFor(() -> MahjongRound.handTiles.size() >= 13, 15000);
    }
}
