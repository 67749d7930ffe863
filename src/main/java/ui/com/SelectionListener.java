/*
 * Receives the entry that OptionMenu confirms, along with a path of action strings.
 */
package ui.com;

import java.util.Vector;

public interface SelectionListener {
    void onSelected(MenuEntry menuEntry, Vector vector);
}
