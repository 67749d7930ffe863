/*
 * Callback that receives an integer id with a Vector of lines.
 */
package game;

import java.util.Vector;

public interface ListCallback {
    void onItemsChanged(int id, Vector lines);
}
