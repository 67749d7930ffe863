/*
 * A named menu node that keeps its child entries in insertion order. OptionMenu treats an entry
 * with children as a submenu and an entry without children as a leaf; getChildren returns the live
 * Vector itself.
 */
package ui.com;

import java.util.Vector;

public final class MenuEntry {

    private String title;
    private Vector children;

    public MenuEntry(String title) {
        children = new Vector();
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    public final void addChild(MenuEntry menuEntry) {
        children.addElement(menuEntry);
    }

    public final Vector getChildren() {
        return children;
    }

}
