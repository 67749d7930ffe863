/*
 * Base class for canvas widgets: it holds position, size, a state value and a kind, and gates
 * painting and input behind a visibility flag. The dispatch methods return false while the widget
 * is invisible and otherwise call the onPointer, onRect and onKey hooks, whose defaults return
 * false. paintIfVisible also skips paint while a Marker delegate is set. getProperty looks values
 * up in a list of name=value strings.
 */
package ui.com;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.GameView;
import game.QueryString;

public abstract class Widget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public GameView screen;
    private int kind = 0;
    private boolean visible = true;
    public ActionListener listener;
    Marker delegate;
    private int state = 0;
    private Vector properties = new Vector();

    public Widget(GameView screen, int flags, int kind) {
        this.screen = screen;
        this.kind = kind;
    }

    public final void setState(int flags) {
        state = flags;
    }

    public final int getState() {
        return state;
    }

    public final int getKind() {
        return kind;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void paintIfVisible(Graphics g) {
        if (!visible) {
            return;
        }
        if (null == delegate) {
            paint(g);
        }
    }

    public final boolean dispatchRect(int fromX, int fromY, int toX, int toY) {
        if (!visible) {
            return false;
        }
        return onRect(fromX, fromY, toX, toY);
    }

    public final boolean dispatchPointer(int x, int y) {
        if (!visible) {
            return false;
        }
        return onPointer(x, y);
    }

    public final boolean dispatchKey(int keyCode, int action) {
        if (!visible) {
            return false;
        }
        return onKey(keyCode, action);
    }

    protected boolean onPointer(int x0, int y0) {
        return false;
    }

    protected boolean onRect(int fromX, int fromY, int toX, int toY) {
        return false;
    }

    protected boolean onKey(int keyCode, int action) {
        return false;
    }

    public final boolean acceptDrop(QueryString item) {
        return false;
    }

    public abstract void paint(Graphics g);

    /**
     * Returns the text after the first = of the first entry that begins with name=; for example,
     * "size" on "size=12" gives "12". An absent name gives an empty string.
     */
    public final String getProperty(String name) {
        String entry;
        for (int i = 0; properties != null && i < properties.size(); i++) {
            entry = (String) properties.elementAt(i);
            if (entry.startsWith(name + "=")) {
                return entry.substring(entry.indexOf("=") + 1);
            }
        }
        return "";
    }

}
