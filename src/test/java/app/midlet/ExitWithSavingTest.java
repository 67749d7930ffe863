/*
 * Checks that leaving through the main menu's exit entry writes the progress that loadProgress
 * later reads back. The test answers the sound prompt and sets a balance, an unlocked level and
 * the opponents' money. It then exits through two confirmations. Once MainMidlet.instance is null,
 * it clears those fields and reloads them through the menu object it kept.
 */
package app.midlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import game.GameView;
import game.LoginScreen;
import game.MainMenuCanvas;

// Ends the MIDlet: a class (a JVM) of its own.
public class ExitWithSavingTest {
    @Test
    public void exitSavesTheProgressThatLoadRestores() throws Exception {
        MicroEmuHarness.start();
        MainMenuCanvas menu = (MainMenuCanvas) GameView.current;
        MicroEmuHarness.press("SOFT1");
        MicroEmuHarness.waitFor(() -> menu.screenState == 1, 15000);
        LoginScreen.selectedTimeout = "4321";
        LoginScreen.unlockedLevel = 2;
        int[] opponents = { 0, 0, 777, 3000 };
        System.arraycopy(opponents, 0, LoginScreen.opponentMoney, 0, 4);
        MicroEmuHarness.press("UP");// wraps to the last item, 退出
        MicroEmuHarness.press("SELECT");
        assertEquals(202, menu.screenState);
        MicroEmuHarness.press("SELECT");// 是
        assertEquals(203, menu.screenState);
        MicroEmuHarness.press("SOFT2");// 退出
        assertNull(MainMidlet.instance);
        // Overwriting the saved values first means the asserts below pass only if loadProgress
        // restores them from storage.
        LoginScreen.selectedTimeout = "1";
        LoginScreen.unlockedLevel = 0;
        LoginScreen.opponentMoney = new int[4];
        menu.loadProgress();
        assertEquals("4321", LoginScreen.selectedTimeout);
        assertEquals(2, LoginScreen.unlockedLevel);
        assertArrayEquals(opponents, LoginScreen.opponentMoney);
    }
}
