/*
 * Serves both as the one displayed canvas (MainMidlet.mainScreen) and as the base of logical
 * screens, of which the static current is the one shown. The canvas forwards paint, key and
 * pointer callbacks to current, which offers them to its child widgets from the last one backwards
 * and falls back to overridable hooks. Server command strings are split on '|' and offered to
 * screens in screenStack order until one claims each. RepeatingTask ticks arrive through
 * onTimerTick: id 7 repaints, 8 drives key repeat, 12 calls onPulse and other ids go to onAction.
 * Queued text messages are drawn one at a time in a framed overlay on top of everything.
 */
package game;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.com.Widget;
import app.midlet.MainMidlet;

public class GameView extends BaseCanvas implements ListCallback {
    Image faceImage;
    public static MessageSender panel = null;
    public static int connectTimeout = 2;

    public static int keepAlive = 0;
    /**
     * Per-screen repeat settings; show copies them onto the main canvas, whose timer tick reads
     * them.
     */
    public boolean repeatEnabled = false;
    public int repeatDelay = 1000;
    public int repeatInterval = 750;
    public int lastKeyCode = -1;
    public int lastGameAction = -1;
    /**
     * One repeat timer shared by all screens; it ticks on the main canvas with id 8.
     */
    public static RepeatingTask repeatTimer = null;
    public long lastKeyTime = 0L;
    public long lastRepeatTime = 0L;
    /**
     * Press position, used as the start of a drag; -1 after release.
     */
    int pointerX = -1;
    int pointerY = -1;
    public RepeatingTask pulseTimer;
    public int delay;
    /**
     * Shared repaint timer, id 7, whose interval follows the shown screen's duration.
     */
    public static RepeatingTask barTimer = null;
    public int duration;
    /**
     * Order in which screens are offered server commands; earlier entries win.
     */
    public static Vector screenStack = new Vector();
    /**
     * Kept in ascending getState order; painting runs front to back, so later widgets draw on top
     * and get input first.
     */
    public Vector children;
    /**
     * Pending messages as String arrays, shown one at a time by drawMessage.
     */
    public Vector messageQueue = new Vector();
    private long messageStart = 0L;
    private String[] currentMessage;
    public static GameView current = null;
    long lastGcTime = 0L;
    /**
     * Static, so repaint requests made while any paint is running are dropped.
     */
    private static boolean painting = false;
    /**
     * Per screen, so destroy can wait for this screen's paint to end.
     */
    private boolean inPaint = false;

    public GameView() {
        System.gc();
    }

    public static final MessageSender getPanel() {
        if (panel != null) {
            return panel;
        }

        return null;
    }

    public final Image loadImage(String s) {
        return loadImageOrFace(s, this);
    }

    /**
     * Outside simplified Chinese, "/u/x.png" is first tried as "/u/xf.png" and the plain name is
     * the fallback; a name without ".png" throws in substring and also falls back. Returns null
     * when nothing loads.
     */
    public static final Image loadImageOrFace(String s, Object owner) {
        try {
            Image i;

            if (LoginScreen.simplifiedChinese) {
                i = Image.createImage(s);
            } else {
                i = Image.createImage((new StringBuffer()).append(s.substring(0, s.indexOf(".png"))).append("f.png").toString());
            }

            return i;
        } catch (Exception exception) {
            if (LoginScreen.simplifiedChinese) {
                return null;
            }
        }

        try

        {
            return Image.createImage(s);
        } catch (IOException ioexception) {
            return null;
        }
    }

    /**
     * "12" gives 12; null or "x" gives the default i.
     */
    public static final int parseIntOr(String s, int i) {
        try {
            return Integer.parseInt(s);
        } catch (Exception exception) {
            return i;
        }
    }

    /**
     * A delay of 0 or less cancels the pulse; otherwise a running timer is retimed, or a new id-12
     * timer ticks on this screen itself so onTimerTick calls onPulse.
     */
    public final void setDelay(int i) {
        delay = i;

        if (delay <= 0) {
            if (pulseTimer != null) {
                pulseTimer.cancel();
            }
        } else {
            if ((pulseTimer != null) && pulseTimer.isRunning()) {
                pulseTimer.setInterval(i);
            } else {
                pulseTimer = new RepeatingTask(12, this, true, i);
                pulseTimer.start();
            }
        }
    }

    /**
     * A duration of 0 or less becomes 1000. A running shared timer is retimed only when this
     * screen is shown; when none runs, a new one ticks on the main canvas.
     */
    public final void setDuration(int i) {
        duration = i;

        if (duration <= 0) {
            duration = 1000;
        }

        if ((barTimer != null) && barTimer.isRunning()) {
            if (current == this) {
                barTimer.setInterval(duration);
            }

            return;
        } else {
            barTimer = new RepeatingTask(7, MainMidlet.mainScreen, true, duration);

            barTimer.start();

            return;
        }
    }

    /**
     * Skipped during paint; currentScreen() returns current whenever the main canvas is displayed,
     * so this repaints in that case.
     */
    public final void repaintIfCurrent() {
        if (painting) {
            return;
        }

        if (currentScreen() == current) {
            MainMidlet.mainScreen.repaint();
        }
    }

    /**
     * Overlay first, then children in list order, then the message on top; any exception ends this
     * paint quietly so inPaint is still reset.
     */
    public final void paintChildren(Graphics g) {
        inPaint = true;

        try {
            g.setFont(smallFont);
            drawOverlay(g);

            for (int i = 0; (children != null) && (i < children.size()); i++) {
                Widget wig = (Widget) children.elementAt(i);

                wig.paintIfVisible(g);
            }

            drawMessage(g);
        } catch (Exception e) {
        }

        inPaint = false;
    }

    /**
     * Discards the connection panel if it is the screen being replaced, then makes pscreen current
     * and copies its repeat and duration settings onto the main canvas.
     */
    public static final void show(GameView pscreen) {
        if ((ConnPanel.instance != null) && (GameView.current == ConnPanel.instance)) {
            ConnPanel.instance.returnScreen = null;
            ConnPanel.instance = null;
            current = null;
            System.gc();
        }

        // -1000 disables the id-8 repeat check, so a key held on the old screen does not repeat
        // into the new one.
        MainMidlet.mainScreen.lastKeyCode = -1000;
        MainMidlet.mainScreen.lastGameAction = -1000;
        current = pscreen;
        MainMidlet.mainScreen.repeatEnabled = pscreen.repeatEnabled;
        MainMidlet.mainScreen.repeatDelay = pscreen.repeatDelay;
        MainMidlet.mainScreen.repeatInterval = pscreen.repeatInterval;

        if (pscreen.duration <= 0) {
            pscreen.duration = 1000;
        }

        MainMidlet.mainScreen.duration = pscreen.duration;

        if (MainMidlet.display.getCurrent() != MainMidlet.mainScreen) {
            MainMidlet.display.setCurrent(MainMidlet.mainScreen);
        }

        if (barTimer != null) {
            barTimer.setInterval(pscreen.duration);
        }

        // Shared timers are retimed for the new screen; the repeat timer's poll interval becomes
        // repeatDelay.
        if ((repeatTimer != null) && (pscreen.repeatDelay > 0)) {
            repeatTimer.setInterval(pscreen.repeatDelay);
        }
    }

    /**
     * Ignores null and duplicates, then inserts after the last child whose state is not greater:
     * with states [1,3,3,5], a new 3 goes to index 3, after the existing 3s.
     */
    public final void addChild(Widget w) {
        if (w == null) {
            return;
        }

        if (children == null) {
            children = new Vector();
        }

        if (children.indexOf(w) >= 0) {
            return;
        }

        if (children.size() <= 0) {
            children.addElement(w);
            return;
        }

        for (int i = children.size() - 1; i >= 0; i--) {
            Widget vc = (Widget) children.elementAt(i);

            if (vc.getState() <= w.getState()) {
                children.insertElementAt(w, i + 1);
                return;
            }
        }

        children.insertElementAt(w, 0);
    }

    public final void removeChild(Widget w) {
        if (children == null) {
            return;
        }

        children.removeElement(w);
        System.gc();
    }

    /**
     * Leaves the command stack first so no more commands reach this screen, then waits up to 100 x
     * 10 ms for a running paint. If painting never ends, it returns without freeing anything.
     */
    public void destroy() {
        removeFromStack(this);
        setDuration(10000);
        for (int i = 0; (i < 100) && inPaint; i++) {
            UiPainter.pause(10L);
        }

        if (inPaint) {
            return;
        }

        if (pulseTimer != null) {
            pulseTimer.cancel();
        }

        if (children != null) {
            for (int x = 0; x < children.size(); x++) {
                if (children.elementAt(x) != null) {
                    removeChild((Widget) children.elementAt(x));
                }
            }

            children = null;
        }

        if (messageQueue != null) {
            messageQueue.removeAllElements();
            messageQueue = null;
        }

        if (faceImage != null) {
            faceImage = null;
        }

        if (currentMessage != null) {
            currentMessage = null;
        }

        System.gc();
    }

    protected void onAction(int i) {
    }

    /**
     * An existing entry is moved, not duplicated: [A,B,C] with addToStack(C,0) becomes [C,A,B]; an
     * index past the end appends.
     */
    public static final void addToStack(GameView pscreen, int i) {
        if (screenStack == null) {
            screenStack = new Vector();
        }

        int j;

        if ((j = screenStack.indexOf(pscreen)) >= 0) {
            screenStack.removeElementAt(j);
        }

        if (screenStack.size() <= i) {
            screenStack.addElement(pscreen);
            return;
        } else {
            screenStack.insertElementAt(pscreen, i);
            return;
        }
    }

    public static final void removeFromStack(GameView pscreen) {
        if (screenStack.indexOf(pscreen) < 0) {
            return;
        }

        screenStack.removeElement(pscreen);
    }

    /**
     * A press marks pointer input as seen and active and stores the press point for drags.
     */
    protected final void beginPointer(int i, int j) {
        try {
            BaseCanvas.pointerSupported = true;
            BaseCanvas.pointerActive = true;
            pointerX = i;
            pointerY = j;
            dispatchPointer(i, j);
            repaintIfCurrent();
            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Release handling runs only while pointerActive is false; it clears the press point and
     * repaints only when duration lies between 1 and 99.
     */
    protected final void endPointer(int i, int j) {
        if (BaseCanvas.pointerActive) {
            return;
        }

        pointerX = -1;
        pointerY = -1;
        BaseCanvas.pointerSupported = true;
        dispatchPointer(i, j);

        if ((duration > 0) && (duration < 100)) {
            repaintIfCurrent();
        }
    }

    /**
     * The last child that returns true consumes the event; only if none does is onPointer called.
     */
    private final void dispatchPointer(int i, int j) {
        if (children != null) {
            for (int c = children.size() - 1; c >= 0; c--) {
                if (children.elementAt(c) != null) {
                    Widget wc = (Widget) children.elementAt(c);

                    if (wc.dispatchPointer(i, j)) {
                        return;
                    }
                }
            }
        }

        onPointer(i, j);
    }

    protected void onPointer(int i, int j) {
    }

    protected void onPointerPath(int i, int j, int k, int l) {
    }

    protected void drawOverlay(Graphics g) {
    }

    /**
     * Children receive the rectangle from the press point to the current point; pointerX and
     * pointerY are -1 when no press was recorded.
     */
    protected final void dispatchDrag(int i, int j) {
        if (children != null) {
            for (int c = children.size() - 1; c >= 0; c--) {
                if (children.elementAt(c) != null) {
                    Widget wc = (Widget) children.elementAt(c);

                    if (wc.dispatchRect(pointerX, pointerY, i, j)) {
                        return;
                    }
                }
            }
        }

        onPointerPath(pointerX, pointerY, i, j);
    }

    protected void onKey(int i, int j) {
    }

    /**
     * The raw code and its translated action go to children from the last one backwards, then to
     * onKey. A consumed key repaints only when duration is outside 1-99; onKey repaints under the
     * same condition. For duration 50 neither repaints here; for 1000 both do.
     */
    public final void dispatchKey(int i) {
        try {
            int j;
            Widget wc;

            j = translateKey(i);

            if (children != null) {
                for (int c = children.size() - 1; c >= 0; c--) {
                    if (children.elementAt(c) == null) {
                        continue;
                    }

                    wc = (Widget) children.elementAt(c);

                    if (wc.dispatchKey(i, j)) {
                        if ((duration > 0) && (duration < 100)) {
                            return;
                        }

                        repaintIfCurrent();

                        return;
                    }
                }
            }

            onKey(i, j);

            if ((duration <= 0) || (duration >= 100)) {
                repaintIfCurrent();
            }

            return;
        } catch (Exception exception) {
            return;
        }
    }

    /**
     * Stores the settings; a running timer is retimed only for the shown screen, while a new timer
     * always starts polling every 100 ms.
     */
    public final void setRepeat(boolean flag, int i, int j) {
        repeatEnabled = flag;
        repeatDelay = i;
        repeatInterval = j;

        if ((repeatTimer != null) && repeatTimer.isRunning()) {
            if (current == this) {
                repeatTimer.setInterval(i);
            }
        } else {
            repeatTimer = new RepeatingTask(8, MainMidlet.mainScreen, true, 100);

            repeatTimer.start();
        }
    }

    public final void onTimerTick(int i) {
        switch (i) {
            case 4:
            case 5:
            case 6:
            default:
                onAction(i);

                return;

            case 7:
                repaintIfCurrent();

                return;

            case 12:
                onPulse();

                return;

            case 8:
                // With repeatInterval 750 and repeatDelay 1000, a held key first repeats at least
                // 750 ms after the press and then at most once every 1000 ms.
                if ((lastGameAction != -1000) && repeatEnabled && (repeatDelay >= 0)) {
                    if ((System.currentTimeMillis() - lastKeyTime) < repeatInterval) {
                        return;
                    }

                    if ((System.currentTimeMillis() - lastRepeatTime) < repeatDelay) {
                        return;
                    }

                    lastRepeatTime = System.currentTimeMillis();
                    // Repeats go to the shown screen using the key the main canvas last recorded.
                    current.onKeyAction(lastKeyCode, lastGameAction);
                    return;
                }

                return;
        }
    }

    protected void onKeyAction(int i, int j) {
    }

    protected void onPulse() {
    }

    protected boolean onCommand(QueryString qs) {
        return false;
    }

    /**
     * Command 175 dismisses a shown connection panel, opens the disconnected dialog and always
     * counts as handled. Others go to children via acceptDrop, last first, then to onCommand. An
     * exception returns false so the next screen gets the command.
     */
    private final boolean handleCommand(QueryString qs) {
        try {
            switch (qs.getLeadingInt()) {
                default:
                    try {
                        if (children != null) {
                            for (int c = children.size() - 1; c >= 0; c--) {
                                Widget wc = (Widget) children.elementAt(c);

                                if (wc.acceptDrop(qs)) {
                                    return true;
                                }
                            }
                        }

                        return onCommand(qs);
                    } catch (Exception exception) {
                        return false;
                    }

                case 175:
                    if ((ConnPanel.instance != null) && (ConnPanel.instance == current)) {
                        ConnPanel.instance.dismiss();
                    }

                    LoginScreen.showDisconnectedDialog(current);

                    return true;
            }
        } catch (Exception exception) {
            return false;
        }
    }

    public void onItemsChanged(int i, Vector vector) {
    }

    /**
     * -1234 is passed on with a null list; any other index gets a one-element list holding j as a
     * string.
     */
    public static final void notifyListener(ListCallback o, int i, int j) {
        if (i == -1234) {
            o.onItemsChanged(i, null);
            return;
        }

        Vector v = new Vector();

        v.addElement(Integer.toString(j));
        o.onItemsChanged(i, v);
        System.gc();
    }

    /**
     * A string starting "44&" is kept whole, so a '|' inside it is not split; "12&a|13&b" becomes
     * two commands. Each one goes to LoginScreen.handleLoginResponse first, then to the screen
     * stack. When flag is set, a shown connection panel that has a return screen is dismissed
     * afterwards.
     */
    public static final void enqueueCommands(String s, boolean flag) {
        Vector delims = new Vector();

        if (s.startsWith("44&")) {
            delims.addElement(s);
        } else {
            delims = UiPainter.splitString(s, '|');
        }

        if (delims.size() <= 0) {
            return;
        }

        if ((screenStack == null) || (screenStack.size() == 0)) {
            return;
        }

        for (int i = 0; i < delims.size(); i++) {
            QueryString qs = new QueryString((String) delims.elementAt(i));

            LoginScreen.handleLoginResponse(qs);
            dispatchCommand(qs);
        }

        if (flag) {
            if ((ConnPanel.instance != null) && (ConnPanel.instance.returnScreen != null) && (ConnPanel.instance == current)) {
                ConnPanel.instance.dismiss();
                ConnPanel.instance = null;
            }
        }
    }

    private static final void dispatchCommand(QueryString qs) {
        if ((screenStack == null) || (screenStack.size() == 0)) {
            return;
        }

        for (int i = 0; i < screenStack.size(); i++) {
            if (screenStack.elementAt(i) == null) {
                // Null entries are removed in place; i-- keeps the next element from being
                // skipped.
                screenStack.removeElementAt(i--);
            } else {
                GameView scr = (GameView) screenStack.elementAt(i);

                if (scr.handleCommand(qs)) {
                    return;
                }
            }
        }
    }

    public static final Object currentScreen() {
        if (MainMidlet.display.getCurrent() == MainMidlet.mainScreen) {
            return current;
        }

        return MainMidlet.display.getCurrent();
    }

    /**
     * Reads entry i as an int: (["5","x"], 0, 9) gives 5, index 1 gives 9, index 2 gives 9.
     */
    public static final int parseIntAt(Vector vector, int i, int j) {
        if ((vector == null) || (vector.size() <= i)) {
            return j;
        }

        String s = (String) vector.elementAt(i);

        return parseIntOr(s, j);
    }

    // Queued messages are {duration, text, width, height[, y]}
    private final void drawMessage(Graphics g) {
        // A new message is taken only when none is showing, and its timer starts at its first
        // paint, not when it was queued.
        if ((currentMessage == null) && (messageQueue != null) && (messageQueue.size() > 0)) {
            currentMessage = (String[]) messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
            messageStart = System.currentTimeMillis();
        }

        if (currentMessage == null) {
            return;
        }

        int messageDuration = parseIntOr(currentMessage[0], 0);

        // A message ends once more than its duration in ms has passed; the next one appears on the
        // following paint.
        if ((System.currentTimeMillis() - messageStart) > messageDuration) {
            currentMessage = null;
            return;
        }

        int width = parseIntOr(currentMessage[2], 0);
        int height = parseIntOr(currentMessage[3], 0);

        Vector vc = UiPainter.wrapText(currentMessage[1], width);

        // The frame is 25 px larger than the text area: width 150 on a 240-wide screen gives a
        // 175-wide frame at x = 32.
        width += 25;
        height += 25;

        Image frame = makeFrame(width, height, 0xBB000000);
        int x = (screenWidth - width) / 2;
        int y = screenHeight / 4;

        // A fifth element sets the frame's top, less the title bar height, and the text is drawn
        // with face images; lines start 12 px below the top and are smallFontHeight+2 apart.
        if (currentMessage.length > 4) {
            y = parseIntOr(currentMessage[4], 0) - MahjongText.titleBarHeight;

            faceImage = loadImage("/u/images/faces.png");
            g.drawImage(frame, x, y, 20);
            g.setColor(0xFFFFFF);

            for (int i = 0; i < vc.size(); i++) {
                String token = (String) vc.elementAt(i);
                UiPainter.drawRichText(g, faceImage, token, 12 + y + (i * (smallFontHeight + 2)), x + 8);
            }
        } else {
            g.drawImage(frame, x, y, 20);
            g.setColor(0xFFFFFF);

            for (int i = 0; i < vc.size(); i++) {
                String token = (String) vc.elementAt(i);

                g.drawString(token, x + 8, 12 + y + (i * (smallFontHeight + 2)), 20);
            }
        }
    }

    /**
     * Clears to white, collects garbage at most once every 20 s, then paints the shown screen.
     */
    public final void paint(Graphics g) {
        long now;

        painting = true;

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if ((now = System.currentTimeMillis()) - lastGcTime > 20000L) {
            lastGcTime = now;
            System.gc();
        }

        if (current != null) {
            current.paintChildren(g);
        }

        painting = false;
    }

    protected final void pointerPressed(int i, int j) {
        if (current != null) {
            current.beginPointer(i, j);
        }
    }

    protected final void pointerReleased(int i, int j) {
        if (current != null) {
            current.endPointer(i, j);
        }
    }

    protected final void pointerDragged(int i, int j) {
        if (current != null) {
            current.dispatchDrag(i, j);
        }
    }

    /**
     * Press time and translated action are stored on this canvas for the repeat timer before the
     * key is dispatched.
     */
    public final void keyPressed(int i) {
        lastKeyTime = System.currentTimeMillis();

        int j = translateKey(i);

        lastKeyCode = i;
        lastGameAction = j;

        if (current != null) {
            current.dispatchKey(i);
        }
    }

    /**
     * -1000 marks no key held, which stops repeating.
     */
    public final void keyReleased(int i) {
        lastKeyCode = -1000;
        lastGameAction = -1000;
    }
}
