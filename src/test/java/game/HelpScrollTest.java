/*
 * Opens the help list from the main menu and drags its scroll bar thumb with raw pointer events. A
 * press with no movement must leave scrollOffset at 0. A drag to the bottom of the track must
 * scroll to the last page.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.InputMethodImpl;

import app.midlet.MicroEmuHarness;
import ui.com.ScrollBar;

public class HelpScrollTest {
    @Test
    public void draggingTheThumbToTheBottomShowsTheLastLine() throws Exception {
        MicroEmuHarness.start();
        MicroEmuHarness.press("SOFT1");
        MicroEmuHarness.waitFor(() -> ((MainMenuCanvas) GameView.current).screenState == 1, 20000);
        MainMenuCanvas menu = (MainMenuCanvas) GameView.current;
        while (menu.menuIndex != (BaseCanvas.softKeysSwapped ? 2 : 3)) MicroEmuHarness.press("DOWN");
        MicroEmuHarness.press("SELECT");// 帮助
        FaceListPanel help = (FaceListPanel) GameView.current;
        ScrollBar bar = help.scrollBar;
        int x = bar.x + bar.width / 2;
        int y = bar.y + bar.height / 4;// on the thumb, at the top of the track
        InputMethodImpl input = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
        input.pointerPressed(x, y);
        // The zero-length drag is sent and settled before the assert, so the assert checks that a
        // touch alone moves nothing.
        input.pointerDragged(x, y);
        MicroEmuHarness.settle();
        assertEquals(0, help.scrollOffset);// a touch without moving scrolls nothing
        input.pointerDragged(x, bar.y + bar.height - 1);
        input.pointerReleased(x, bar.y + bar.height - 1);
        MicroEmuHarness.settle();
        // The largest offset is itemCount - visibleRows: for example, 20 items with 8 visible rows
        // give 12, where the bottom row shows the last item.
        assertEquals(help.itemCount - help.visibleRows, help.scrollOffset);
        assertTrue(((String) help.items.lastElement()).startsWith("偷梁换柱"));
    }
}
