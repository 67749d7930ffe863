package game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

import app.midlet.MicroEmuHarness;
import game.BaseCanvas;
import game.FaceListPanel;
import game.GameView;
import game.LoginScreen;
import game.MahjongText;
import game.MainMenuCanvas;
import game.MessageQueue;
import game.MessageSender;
import ui.com.OptionMenu;
import ui.com.QuestionFormPanel;

// The table screen's menus, run in the real MIDlet against the in-phone server: one MIDlet for the class.
public class TableMenusTest {
    static final Vector sent = new Vector();

    // Keeps what the client tells the server.
    static final class Recorder implements MessageSender {
        final MessageSender real;
        Recorder(MessageSender real) { this.real = real; }
        public boolean send(String message) { sent.addElement(message); return real.send(message); }
        public boolean connect(String ip, String port, int timeout, int keepalive, String name, boolean compat) {
            return real.connect(ip, port, timeout, keepalive, name, compat);
        }
        public byte[] getBuffer() { return real.getBuffer(); }
        public void run() { real.run(); }
    }

    static void press(String... keys) throws Exception {
        for (String key : keys) MicroEmuHarness.press(key);
    }

    static int menuState() {
        return ((MainMenuCanvas) GameView.current).screenState;
    }

    // At the table, our turn (seat 0 deals), nothing over the hand.
    static MahjongRound table() throws Exception {
        MicroEmuHarness.start();
        if (GameView.current instanceof MainMenuCanvas) {
            if (menuState() == 101) press("SOFT1");
            MicroEmuHarness.waitFor(() -> menuState() == 1, 15000);
            press("SELECT");
            if (GameView.current instanceof MainMenuCanvas && menuState() == 7) press("SELECT");
        }
        MicroEmuHarness.waitFor(() -> GameView.current instanceof MahjongRound && LoginScreen.resultCode == 102
                && MahjongRound.handTiles.size() % 3 == 2 && LoginScreen.lastIndex == LoginScreen.selectedIndex, 15000);
        if (BaseCanvas.hidden) press("KEY_NUM0");// "游戏暂停 按任意键继续"
        if (!(GameView.panel instanceof Recorder)) GameView.panel = new Recorder(GameView.panel);
        MahjongRound round = (MahjongRound) GameView.current;
        assertTrue(round.children == null || round.children.isEmpty());
        sent.removeAllElements();
        return round;
    }

    static server.game.match.MahjongRound server() {
        return ((MessageQueue) ((Recorder) GameView.panel).real).session;
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // The text of the message box shown over the table, or null.
    static String message(MahjongRound round) throws Exception {
        for (int i = 0; round.children != null && i < round.children.size(); i++) {
            Object w = round.children.elementAt(i);
            if (w instanceof QuestionFormPanel) {
                Vector lines = (Vector) field(field(w, "contentBox"), "lines");
                StringBuffer text = new StringBuffer();
                for (int j = 0; j < lines.size(); j++) text.append(lines.elementAt(j));
                return text.toString();
            }
        }
        return null;
    }

    static void waitMessage(MahjongRound round, String text) throws Exception {
        MicroEmuHarness.waitFor(() -> message(round) != null, 10000);
        assertEquals(text, message(round));
        press("SELECT");
        assertNull(message(round));
    }

    // Items menu (left soft key), helper n chosen with DOWN and bought with SELECT.
    static void buy(MahjongRound round, int n) throws Exception {
        press("SOFT1");
        assertEquals(501, LoginScreen.resultCode);
        while (round.menuItemSel != n) press("DOWN");
        press("SELECT");
    }

    // Marks the tile under the cursor and `more` tiles to its left, then confirms.
    static void pickAndConfirm(int more) throws Exception {
        press("SELECT");
        for (int i = 0; i < more; i++) press("LEFT", "SELECT");
        press("SOFT1");
    }

    static String lastSent(String prefix) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (((String) sent.elementAt(i)).startsWith(prefix)) return (String) sent.elementAt(i);
        }
        return null;
    }

    @Test
    public void inGameMenuOpensHelpAndComesBackToTheTable() throws Exception {
        MahjongRound round = table();
        press("SOFT2");
        assertEquals(500, LoginScreen.resultCode);
        while (round.menuSel != 3) press("DOWN");
        press("SELECT");
        assertTrue(GameView.current instanceof FaceListPanel);
        press("SOFT2");
        assertEquals(round, GameView.current);
        assertEquals(500, LoginScreen.resultCode);
        press("SOFT2");
        assertEquals(102, LoginScreen.resultCode);
    }

    @Test
    public void itemsMenuTurnsThreeTilesIntoATripletForItsPrice() throws Exception {
        MahjongRound round = table();
        int cursor = round.getSelectedIndex();
        press("SOFT1");
        assertEquals(501, LoginScreen.resultCode);
        assertEquals(cursor, round.getSelectedIndex());
        press("SOFT2");
        LoginScreen.selectedTimeout = "1000";
        buy(round, 2);
        assertEquals(105, LoginScreen.resultCode);
        assertEquals("950", LoginScreen.selectedTimeout);
        assertEquals("100&s=950", lastSent("100&"));
        pickAndConfirm(2);
        assertTrue(lastSent("602").startsWith("602&ok=1&card="));
        MicroEmuHarness.waitFor(() -> LoginScreen.resultCode == 102, 10000);
        Tile t = (Tile) MahjongRound.handTiles.lastElement();
        int same = 0;
        for (int i = 0; i < MahjongRound.handTiles.size(); i++) {
            if (t.getKey().equals(((Tile) MahjongRound.handTiles.elementAt(i)).getKey())) same++;
        }
        assertTrue(same >= 3);
    }

    @Test
    public void tooLittleMoneyBuysNothing() throws Exception {
        MahjongRound round = table();
        LoginScreen.selectedTimeout = "5";
        buy(round, 0);
        waitMessage(round, MahjongText.getInsufficientFundsText());
        assertEquals(501, LoginScreen.resultCode);
        assertEquals("5", LoginScreen.selectedTimeout);
        assertNull(lastSent("100&"));
        press("SOFT2");
        LoginScreen.selectedTimeout = "1000";
    }

    @Test
    public void pickingTheWrongNumberOfTilesIsToldSo() throws Exception {
        MahjongRound round = table();
        buy(round, 2);
        pickAndConfirm(0);
        waitMessage(round, MahjongText.getInvalidCardCountText());
        assertEquals(105, LoginScreen.resultCode);
        assertNull(lastSent("602"));
        press("SOFT2");
        assertEquals(102, LoginScreen.resultCode);
    }

    @Test
    public void aRefusedTripletLeavesThePicking() throws Exception {
        MahjongRound round = table();
        Vector wall = server().wall;
        Vector once = new Vector();
        for (int i = 0; i < wall.size(); i++) {
            if (!once.contains(wall.elementAt(i))) once.addElement(wall.elementAt(i));
        }
        wall.removeAllElements();
        wall.addAll(once);
        buy(round, 2);
        pickAndConfirm(2);
        waitMessage(round, "没有找到刻牌");
        assertEquals(102, LoginScreen.resultCode);
        press("SOFT2");
        assertEquals(500, LoginScreen.resultCode);
        press("SOFT2");
    }

    @Test
    public void keysOneThreeSevenOpenTheOptionMenusAtTheTable() throws Exception {
        MahjongRound round = table();
        press("KEY_NUM1");
        assertTrue(round.children.contains(round.optionMenu));
        assertEquals("语音", round.optionMenu.getItem(0).getTitle());
        press("KEY_NUM1", "KEY_NUM2");// 语音 → 催促
        assertFalse(round.children.contains(round.optionMenu));
        assertEquals("60&file=cuicu.amr", lastSent("60&"));
        press("KEY_NUM7");
        assertEquals("同桌聊天", round.optionMenu.getItem(0).getTitle());
        press("SOFT2");
        press("KEY_NUM3");
        assertTrue(round.children.contains(round.optionMenu));
        press("KEY_NUM2");// 录音: MicroEmulator cannot capture
        waitMessage(round, "您的手机不支持语音功能");
        assertEquals(0, round.recordCount);
        assertEquals(102, LoginScreen.resultCode);
    }

    @Test
    public void recordingIsLimitedAndTheCountStartsAgainEachRound() throws Exception {
        MahjongRound round = table();
        round.recordCount = 3;
        press("KEY_NUM3", "KEY_NUM2");
        waitMessage(round, "每局仅限三次.");
        round.recordCount = 1;
        press("KEY_NUM3", "KEY_NUM2");
        waitMessage(round, "非会员每局仅可使用一次.");
        round.recordCount = 0;
        round.lastRecordTime = System.currentTimeMillis();
        press("KEY_NUM3", "KEY_NUM2");
        waitMessage(round, "使用间隔需大于1分钟.");
        round.lastRecordTime = 0;
        round.recordCount = 1;
        Object first = MahjongRound.handTiles.firstElement();
        GameView.getPanel().send("2");// the next round, as SOFT1 on the result screen asks
        MicroEmuHarness.waitFor(() -> MahjongRound.handTiles.size() > 0 && MahjongRound.handTiles.firstElement() != first, 15000);
        assertEquals(round, table());
        assertEquals(0, round.recordCount);
    }
}
