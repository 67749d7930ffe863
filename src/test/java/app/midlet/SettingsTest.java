package app.midlet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import game.BaseCanvas;
import game.GameView;
import game.MainMenuCanvas;
import game.SaveStore;

public class SettingsTest {
    // Menu item 2 (设置): 关 and OK; loadProgress, as at start, reads it back.
    @Test
    public void settingsTurnTheSoundOffForTheNextStart() throws Exception {
        MicroEmuHarness.start();
        MicroEmuHarness.press("SOFT1");// 是: sound on
        MicroEmuHarness.waitFor(() -> MainMidletTest.state() == 1, 15000);
        assertTrue(BaseCanvas.soundEnabled);
        for (String key : new String[] { "DOWN", "DOWN", "SELECT", "DOWN", "DOWN", "SELECT", "SOFT1" }) {
            MicroEmuHarness.press(key);// 设置, then 开 → 关, OK
        }
        assertFalse(BaseCanvas.soundEnabled);
        // Record "2" holds the settings and begins with the sound flag; 0 is off.
        assertTrue(SaveStore.load("2").startsWith("&sound=0&"));
        // Reset so the next assert can pass only if loadProgress reads the flag back.
        BaseCanvas.soundEnabled = true;
        ((MainMenuCanvas) GameView.current).loadProgress();
        assertFalse(BaseCanvas.soundEnabled);
    }
}
