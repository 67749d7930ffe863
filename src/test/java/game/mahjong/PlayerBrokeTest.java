/*
 * After a round's result, a balance of "0" makes the following select presses reach resultCode
 * 502. At that point the balance reads "1000" again.
 */
package game.mahjong;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.midlet.MicroEmuHarness;
import game.LoginScreen;

public class PlayerBrokeTest {
    @Test
    public void playerWithoutMoneyReachesTheGameOverScreen() throws Exception {
        PlayRoundTest.startTable();
        PlayRoundTest.playToResult();
        LoginScreen.selectedTimeout = "0";
        MicroEmuHarness.waitFor(() -> {
            MicroEmuHarness.press("SELECT");
            return LoginScreen.resultCode == 502;
        }, 15000);
        assertEquals("1000", LoginScreen.selectedTimeout);
    }
}
