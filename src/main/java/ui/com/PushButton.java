/*
 * A flat bevelled button drawn at an offset given by its container and hit-tested in that same
 * relative space. Its toString text "Button" is what DialogBox matches to recognise it.
 */
package ui.com;

import javax.microedition.lcdui.Graphics;

import game.UiPainter;

public final class PushButton {
	public int x, y, width, height;
	public boolean pressed;
	public int style;
	public String label;

	/**
	 * Every style value draws the same way.
	 */
	public final void draw(Graphics graphics, int offsetX, int offsetY) {
		switch (style) {
		case 0:
			drawButton(graphics, offsetX + x, offsetY + y);
			break;
		default:
			drawButton(graphics, offsetX + x, offsetY + y);
			break;
		}
	}

	/**
	 * White top and left edges with grey and black bottom and right edges give a raised look.
	 */
	public final void drawButton(Graphics g, int x, int y) {

		g.setColor(212, 208, 200);
		g.fillRect(x, y, width, height);

		g.setColor(0xffffff);
		g.drawLine(x, y, x + width, y);
		g.drawLine(x, y, x, y + height);
		g.setColor(128, 128, 128);
		g.drawLine(x, y + height - 1, x + width, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height);
		g.setColor(0);
		g.drawLine(x, y + height, x + width, y + height);
		g.drawLine(x + width, y, x + width, y + height);
		g.setColor(0xffffff);

		// The pressed state draws the label through UiPainter.drawText instead of plain
		// drawString.
		if (pressed) {
			UiPainter.drawText(g, label, x + 4, y + 2, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(label, x + 4, y + 2, Graphics.LEFT | Graphics.TOP);
		}

	}

	/**
	 * Sets pressed on a hit and never clears it here; DialogBox clears it through setItemSelected.
	 */
	public final boolean pointerPressed(int x, int y) {
		if (!UiPainter.isInRect(x, y, this.x, this.y, width, height))
			return false;
		pressed = true;
		return true;
	}

	/**
	 * DialogBox identifies push buttons by this text.
	 */
	public final String toString() {
		return "Button";
	}
}
