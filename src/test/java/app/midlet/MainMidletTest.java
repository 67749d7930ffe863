/*
 * Starts the MIDlet and follows the menu canvas's screenState: 101 at the sound prompt, 100 after
 * the left soft key, 0 during the splash, then 1 for the menu. state() casts GameView.current, so
 * it holds only while the menu canvas is current.
 */
package app.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.GameView;
import game.MainMenuCanvas;

public class MainMidletTest {
    static int state() {
        return ((MainMenuCanvas) GameView.current).screenState;
    }

    @Test
    public void startReachesTheMainMenuThroughSoundPromptLogoAndSplash() throws Exception {
        MicroEmuHarness.start();
        assertTrue(GameView.current instanceof MainMenuCanvas);
        assertEquals(101, state());
        MicroEmuHarness.press("SOFT1");
        assertEquals(100, state());
        MicroEmuHarness.waitFor(() -> state() == 0, 15000);// the loading splash
        MicroEmuHarness.waitFor(() -> state() == 1, 15000);
    }
}
