package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.midlet.MicroEmuHarness;

public class LevelSelectTest {
    // The 2x2 level slots: a first tap, or a tap beside the slots, only selects; a second tap on the slot starts it.
    @Test
    public void onlyASecondTapOnTheSameSlotStartsTheLevel() throws Exception {
        MicroEmuHarness.start();
        MicroEmuHarness.press("SOFT1");
        MicroEmuHarness.waitFor(() -> ((MainMenuCanvas) GameView.current).screenState == 1, 20000);
        MainMenuCanvas menu = (MainMenuCanvas) GameView.current;
        MicroEmuHarness.press("SELECT");// 游戏开始
        MicroEmuHarness.waitFor(() -> menu.screenState == 7 && menu.itemFrameImage != null, 5000);
        // Slot 0's left edge, with a third of the spare width as margin, plus 5. E.g. width 240
        // and frame width 100 give (240 - 200) / 3 = 13, so x is 18.
        int x = (BaseCanvas.screenWidth - menu.itemFrameImage.getWidth() * 2) / 3 + 5;
        int y = menu.cornerTopLeftImage.getHeight() + 5;// in slot 0
        MicroEmuHarness.tap(x, y);
        assertEquals(7, menu.screenState);
        // x 2 is in the margin left of slot 0.
        MicroEmuHarness.tap(2, y);
        assertEquals(7, menu.screenState);
        // The third tap hits slot 0 again and leaves the level select for state 9.
        MicroEmuHarness.tap(x, y);
        assertEquals(9, menu.screenState);
    }
}
