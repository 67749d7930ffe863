package ui.com;

/**
 * DialogBox sends its soft-button actions 98 and 99 here, and its animation tag when a move ends.
 */
public interface ActionListener {
	/**
	 * Notifies when action has occurred
	 * 
	 * @param w
	 *            is the widget
	 * @param action
	 *            action command
	 */
	void performAction(Widget w, int action);
}
