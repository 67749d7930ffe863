/*
 * Drives the menus and items of the table screen through key presses and taps. Every message the
 * client sends is recorded by wrapping GameView.panel in a Recorder. table() brings each test to
 * the same start: the player's turn, no message box, option menu or claim menu open, resultCode
 * 102, and an empty sent list, whatever an earlier test left behind. message() and optionMenu()
 * read what is drawn over the table, message() by reflection into the message box's private
 * fields. Because the tests share one MIDlet and one table, several put back what they change,
 * such as the balance, the wall or hold.
 */
package game.mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
import ui.com.QuestionFormPanel;

// The table screen's menus, run in the real MIDlet against the in-phone server: one MIDlet for the class.
public class TableMenusTest {
    /**
     * Every string passed to Recorder.send, oldest first. table() empties it, so lastSent sees
     * only the current test's messages.
     */
    static final Vector sent = new Vector();
    /**
     * While true, send reports success without passing the message on.
     * leftAfterTheDiscardMarksTheLastTile clears it in a finally block so later tests do not
     * inherit it.
     */
    static boolean hold;// keeps what is sent from the server

    // Keeps what the client tells the server.
    static final class Recorder implements MessageSender {
        /**
         * The wrapped sender; server() reaches the session through it.
         */
        final MessageSender real;
        Recorder(MessageSender real) { this.real = real; }
        /**
         * The message is recorded even when hold keeps it from the wrapped sender, and with hold
         * set the call returns true.
         */
        public boolean send(String message) { sent.addElement(message); return hold || real.send(message); }
        /**
         * connect, getBuffer and run pass straight to the wrapped sender.
         */
        public boolean connect(String ip, String port, int timeout, int keepalive, String name, boolean compat) {
            return real.connect(ip, port, timeout, keepalive, name, compat);
        }
        public byte[] getBuffer() { return real.getBuffer(); }
        public void run() { real.run(); }
    }

    /**
     * The harness settles the event thread after each press and release, so the keys take effect
     * in the given order.
     */
    static void press(String... keys) throws Exception {
        for (String key : keys) MicroEmuHarness.press(key);
    }

    static int menuState() {
        return ((MainMenuCanvas) GameView.current).screenState;
    }

    // At the table, our turn (seat 0 deals), nothing over the hand.
    static MahjongRound table() throws Exception {
        // start returns at once after its first call, so a later test finds the MIDlet wherever
        // the previous test left it: on the menu or already at the table.
        MicroEmuHarness.start();
        if (GameView.current instanceof MainMenuCanvas) {
            // 101 shows only on a fresh start, where the left soft key answers the sound prompt.
            if (menuState() == 101) press("SOFT1");
            MicroEmuHarness.waitFor(() -> menuState() == 1, 15000);
            press("SELECT");
            // The first SELECT opens the level select (state 7) and the second starts the level,
            // as in PlayRoundTest.startTable.
            if (GameView.current instanceof MainMenuCanvas && menuState() == 7) press("SELECT");
        }
        // A hand size of the form 3n+2, such as 14, means a tile has been drawn and a discard is
        // due. lastIndex equal to selectedIndex is what marks the turn as ours.
        MicroEmuHarness.waitFor(() -> GameView.current instanceof MahjongRound
                && MahjongRound.handTiles.size() % 3 == 2 && LoginScreen.lastIndex == LoginScreen.selectedIndex, 15000);
        MahjongRound round = (MahjongRound) GameView.current;
        while (message(round) != null) press("SELECT");// what a failed test left
        GameMenu offer = round.chiMenu;
        if (offer != null && round.children.contains(offer)) {// a kong the triplet made: pass (过)
            while (offer.selected != 4) press("RIGHT");
            press("SELECT");
        }
        // SOFT2 backs out of whatever menu is open. The wait below then requires resultCode 102
        // with nothing drawn over the hand, and fails after 5 s otherwise.
        if (LoginScreen.resultCode != 102 || !bare(round)) press("SOFT2");
        MicroEmuHarness.waitFor(() -> LoginScreen.resultCode == 102 && bare(round), 5000);
        // The check keeps a later test from wrapping a Recorder in another Recorder, which would
        // break the cast in server().
        if (!(GameView.panel instanceof Recorder)) GameView.panel = new Recorder(GameView.panel);
        sent.removeAllElements();
        return round;
    }

    /**
     * A null children list counts as bare, the same as an empty one.
     */
    static boolean bare(MahjongRound round) {
        return round.children == null || round.children.isEmpty();
    }

    // The first entry of the option menu shown over the table, or null.
    static String optionMenu(MahjongRound round) {
        // A title is returned only when the option menu itself is among the children. Its first
        // item then tells apart the menus that different keys open.
        return bare(round) || !round.children.contains(round.optionMenu) ? null : round.optionMenu.getItem(0).getTitle();
    }

    static server.game.match.MahjongRound server() {
        return ((MessageQueue) ((Recorder) GameView.panel).real).session;
    }

    /**
     * getDeclaredField searches only the object's own class, private members included. A field
     * declared in a superclass is not found and throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    // The text of the message box shown over the table, or null.
    static String message(MahjongRound round) throws Exception {
        // The first QuestionFormPanel among the children is used. Its box's lines are joined with
        // no separator before comparing.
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

    /**
     * Waits up to 10 s for a box, checks its text, dismisses it with SELECT and checks it is gone,
     * so the next step starts with nothing over the table.
     */
    static void waitMessage(MahjongRound round, String text) throws Exception {
        MicroEmuHarness.waitFor(() -> message(round) != null, 10000);
        assertEquals(text, message(round));
        press("SELECT");
        assertNull(message(round));
    }

    // Items menu (right soft key), helper n chosen with DOWN and bought with SELECT.
    static void buy(MahjongRound round, int n) throws Exception {
        // The items menu must open with resultCode 501 before DOWN moves menuItemSel to n.
        press("SOFT2");
        assertEquals(501, LoginScreen.resultCode);
        while (round.menuItemSel != n) press("DOWN");
        press("SELECT");
    }

    // Marks the tile under the cursor and `more` tiles to its left, then confirms.
    static void pickAndConfirm(int more) throws Exception {
        // Each LEFT followed by SELECT marks one more tile, so pickAndConfirm(2) marks three tiles
        // and pickAndConfirm(0) marks one; SOFT1 confirms.
        press("SELECT");
        for (int i = 0; i < more; i++) press("LEFT", "SELECT");
        press("SOFT1");
    }

    static String lastSent(String prefix) {
        // Searches from the newest entry backward, so the latest match wins. It returns null when
        // nothing with the prefix was sent since table().
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (((String) sent.elementAt(i)).startsWith(prefix)) return (String) sent.elementAt(i);
        }
        return null;
    }

    @Test
    public void inGameMenuOpensHelpAndComesBackToTheTable() throws Exception {
        MahjongRound round = table();
        press("SOFT1");
        // The left soft key opens the in-game menu, which shows as resultCode 500.
        assertEquals(500, LoginScreen.resultCode);
        while (round.menuSel != 3) press("DOWN");
        press("SELECT");
        assertTrue(GameView.current instanceof FaceListPanel);
        // Entry 3 opens help as a FaceListPanel. SOFT2 there returns to the same round with the
        // menu still open, and a second SOFT2 closes it.
        press("SOFT2");
        assertEquals(round, GameView.current);
        assertEquals(500, LoginScreen.resultCode);
        press("SOFT2");
        assertEquals(102, LoginScreen.resultCode);
    }

    @Test
    public void backToLobbyInTheOptionMenuAsksToConfirm() throws Exception {
        MahjongRound round = table();
        press("KEY_NUM1", "UP", "SELECT");// 语音 → 退回大厅, the last entry
        assertNull(optionMenu(round));
        // Choosing the entry closes the option menu and asks for confirmation under resultCode
        // 503. Two SOFT2 presses back out to 102.
        assertEquals(503, LoginScreen.resultCode);
        press("SOFT2", "SOFT2");
        assertEquals(102, LoginScreen.resultCode);
        press("KEY_NUM1");// two taps on the strip under the last entry pick it
        // menuTop and menuHeight are private, so they are read by reflection after KEY_NUM1 has
        // opened the menu. For example, top 200 and height 100 put the strip at y = 298.
        int strip = (Integer) field(round.optionMenu, "menuTop") + (Integer) field(round.optionMenu, "menuHeight") - 2;
        MicroEmuHarness.tap(10, strip);
        MicroEmuHarness.tap(10, strip);
        assertEquals(503, LoginScreen.resultCode);
        // Backs out of the confirmation so the next test finds the table bare.
        press("SOFT2", "SOFT2");
    }

    @Test
    public void itemsMenuTurnsThreeTilesIntoATripletForItsPrice() throws Exception {
        MahjongRound round = table();
        // Opening and closing the items menu must leave the cursor where it was.
        int cursor = round.getSelectedIndex();
        press("SOFT2");
        assertEquals(501, LoginScreen.resultCode);
        assertEquals(cursor, round.getSelectedIndex());
        press("SOFT2");
        assertEquals(102, LoginScreen.resultCode);
        // A balance of 1000 makes the price visible: item 2 costs 50, leaving 950, and the client
        // reports the new balance in message 100.
        LoginScreen.selectedTimeout = "1000";
        // Tiles whose timestamp is at or after this moment are the ones the item deals in.
        long start = System.currentTimeMillis();
        buy(round, 2);
        assertEquals(105, LoginScreen.resultCode);
        assertEquals("950", LoginScreen.selectedTimeout);
        assertEquals("100&s=950", lastSent("100&"));
        pickAndConfirm(2);
        // Confirming three marked tiles sends 602 with ok=1, followed by the cards.
        assertTrue(lastSent("602").startsWith("602&ok=1&card="));
        MicroEmuHarness.waitFor(() -> LoginScreen.resultCode == 102, 10000);
        assertNull(message(round));
        String keys = "";// the tiles just dealt in: three of one kind
        // Collects the key of each tile dealt after start, each followed by ';'.
        for (int i = 0; i < MahjongRound.handTiles.size(); i++) {
            Tile t = (Tile) MahjongRound.handTiles.elementAt(i);
            if (t.timestamp >= start) keys += t.getKey() + ";";
        }
        // The hand is back at 14 tiles after the item's exchange.
        assertEquals(14, MahjongRound.handTiles.size());
        // With two-character keys, the first three characters, such as "05;", repeated three times
        // must equal the whole string, "05;05;05;", for a triplet.
        String key = keys.substring(0, 3);
        assertEquals(key + key + key, keys);
    }

    @Test
    public void tooLittleMoneyBuysNothing() throws Exception {
        MahjongRound round = table();
        // A balance of 5 is below the price of item 0, which costs 10, as the swap test shows.
        LoginScreen.selectedTimeout = "5";
        buy(round, 0);
        waitMessage(round, MahjongText.getInsufficientFundsText());
        assertEquals(501, LoginScreen.resultCode);
        assertEquals("5", LoginScreen.selectedTimeout);
        // No message 100 was sent, so no purchase reached the server.
        assertNull(lastSent("100&"));
        press("SOFT2");
        // Puts the balance back for the tests that follow.
        LoginScreen.selectedTimeout = "1000";
    }

    @Test
    public void pickingTheWrongNumberOfTilesIsToldSo() throws Exception {
        MahjongRound round = table();
        buy(round, 2);
        // Marking a single tile where three are needed shows the card-count box, keeps picking
        // open (105) and sends no 602.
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
        // The server's wall is edited in place; all keeps a full copy so the end of the test can
        // restore it.
        Vector wall = server().wall;
        Vector all = new Vector(wall);
        wall.removeAllElements();// one of each kind: no triplet left in the wall
        // Keeps only the first of equal elements, in order, so each distinct element appears once.
        for (int i = 0; i < all.size(); i++) {
            if (!wall.contains(all.elementAt(i))) wall.addElement(all.elementAt(i));
        }
        buy(round, 2);
        pickAndConfirm(2);
        // The refusal ends the picking, so resultCode is back at 102 and SOFT1 opens the in-game
        // menu as usual.
        waitMessage(round, "没有找到刻牌");
        assertEquals(102, LoginScreen.resultCode);
        press("SOFT1");
        assertEquals(500, LoginScreen.resultCode);
        press("SOFT2");
        // Restores the full wall for later tests.
        wall.removeAllElements();
        wall.addAll(all);
    }

    @Test
    public void keysOneThreeSevenOpenTheOptionMenusAtTheTable() throws Exception {
        MahjongRound round = table();
        press("KEY_NUM1");
        assertEquals("语音", optionMenu(round));
        press("KEY_NUM1", "KEY_NUM2");// 语音 → 催促
        assertNull(optionMenu(round));
        // The chosen option is sent as message 60, naming a sound file.
        assertEquals("60&file=cuicun.amr", lastSent("60&"));
        press("KEY_NUM7");
        assertEquals("同桌聊天", optionMenu(round));
        // SOFT2 closes an open option menu.
        press("SOFT2");
        assertNull(optionMenu(round));
        // KEY_NUM3 opens the same menu as KEY_NUM7.
        press("KEY_NUM3");
        assertEquals("同桌聊天", optionMenu(round));
        press("KEY_NUM2");// 录音: MicroEmulator cannot capture
        waitMessage(round, "您的手机不支持语音功能");
        // The refused recording leaves recordCount at 0.
        assertEquals(0, round.recordCount);
        assertEquals(102, LoginScreen.resultCode);
        // The tap lands 5 pixels inside the first soft-key slot at the bottom edge and opens the
        // same menu as KEY_NUM1.
        MicroEmuHarness.tap(GameLayout.panelXPositions[0] + 5, BaseCanvas.screenHeight - MahjongText.softKeyHeight + 5);// slot '1'
        assertEquals("语音", optionMenu(round));
        press("SOFT2");
    }

    @Test
    public void aMessageOverAnOpenOptionMenuTakesTheKeys() throws Exception {
        MahjongRound round = table();
        press("KEY_NUM1");
        // The box shown over the open option menu takes the SELECT, and the menu stays open
        // beneath it.
        LoginScreen.showMessage(round, "", "x");// as a server's msg does
        press("SELECT");
        assertNull(message(round));
        assertEquals("语音", optionMenu(round));
        press("SOFT2");
    }

    @Test
    public void leftAfterTheDiscardMarksTheLastTile() throws Exception {
        MahjongRound round = table();
        while (Collections.frequency(MahjongRound.handTiles, round.getSelectedTile()) > 1) press("LEFT");// a tile held once: its discard leaves none marked
        hold = true;// the opponent's turn lasts while the discard is held
        try {
            // The discard leaves no tile selected (-1). LEFT from there selects the last tile,
            // size - 1: for example 12 in a 13-tile hand.
            press("SELECT");
            assertEquals(-1, round.getSelectedIndex());
            press("LEFT");
            assertEquals(MahjongRound.handTiles.size() - 1, round.getSelectedIndex());
        } finally {
            hold = false;
            // hold is cleared first, so this send reaches the server.
            GameView.getPanel().send("2");// the next round in place of the held discard
        }
    }

    @Test
    public void recordingIsLimitedAndTheCountStartsAgainEachRound() throws Exception {
        MahjongRound round = table();
        // Each preset state triggers its own refusal in turn: a count of 3, a count of 1, then a
        // record time of now. Each refusal shows a box that waitMessage dismisses.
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
        // With the time cleared, recordCount stays at 1, which the next round must reset to 0.
        round.lastRecordTime = 0;
        round.recordCount = 1;
        // A different first tile shows that a new hand was dealt.
        Object first = MahjongRound.handTiles.firstElement();
        GameView.getPanel().send("2");// the next round, as SOFT1 on the result screen asks
        MicroEmuHarness.waitFor(() -> MahjongRound.handTiles.size() > 0 && MahjongRound.handTiles.firstElement() != first, 15000);
        // table() returns the same MahjongRound object, so the screen is reused across rounds and
        // its counter is reset in place.
        assertEquals(round, table());
        assertEquals(0, round.recordCount);
    }

    // The sorted keys of client (Tile) or server (server...Tile) tiles.
    static List<String> keys(Vector tiles) {
        // Sorting lets hands held in different orders compare equal as lists.
        List<String> keys = new ArrayList<>();
        // Client tiles give getKey() and server tiles their key field; any other element fails the
        // cast.
        for (Object t : tiles) keys.add(t instanceof Tile ? ((Tile) t).getKey() : ((server.game.mj.ai.Tile) t).key);
        Collections.sort(keys);
        return keys;
    }

    @Test
    public void swapItemReplacesThePickedTileWithOneTheServerDealsIntoTheHand() throws Exception {
        MahjongRound round = table();
        LoginScreen.selectedTimeout = "1000";
        buy(round, 0);
        assertEquals(105, LoginScreen.resultCode);
        // Item 0 costs 10: 1000 becomes 990.
        assertEquals("990", LoginScreen.selectedTimeout);
        assertEquals("100&s=990", lastSent("100&"));
        // The key under the cursor is read before picking, since message 72 must carry it as card.
        String picked = round.getSelectedTile().getKey();
        long start = System.currentTimeMillis();
        pickAndConfirm(0);
        assertEquals("72&type=5&d=3800&card=" + picked, lastSent("72&"));
        MicroEmuHarness.waitFor(() -> LoginScreen.resultCode == 102, 10000);
        assertNull(message(round));
        int dealt = 0;// the tile swapped in
        // Exactly one tile has a timestamp at or after start: the one the server dealt in.
        for (Object t : MahjongRound.handTiles) dealt += ((Tile) t).timestamp >= start ? 1 : 0;
        assertEquals(1, dealt);
        // The client's hand and seat 0's hand on the server must hold the same keys.
        assertEquals(keys(server().hands[0]), keys(MahjongRound.handTiles));
    }

    @Test
    public void peekItemShowsATileOfTheOpponentsHand() throws Exception {
        MahjongRound round = table();
        LoginScreen.selectedTimeout = "1000";
        // Cleared so the wait below sees only the tile this purchase shows.
        round.shownTile = null;
        buy(round, 1);
        // Unlike the other two items, the peek needs no picking, so resultCode returns to 102 at
        // once.
        assertEquals(102, LoginScreen.resultCode);
        assertEquals("990", LoginScreen.selectedTimeout);
        assertEquals("100&s=990", lastSent("100&"));
        MicroEmuHarness.waitFor(() -> round.shownTile != null, 10000);
        // shownIdx indexes seat 1's hand on the server, so the shown tile must match that entry's
        // key.
        Object tile = server().hands[1].elementAt(round.shownIdx);
        assertEquals(((server.game.mj.ai.Tile) tile).key, round.shownTile.getKey());
    }
}
