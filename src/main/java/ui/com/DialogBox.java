/*
 * Shows a framed dialog with an optional title bar and up to two soft buttons. It holds a
 * scrollable list that mixes wrapped text lines with radio buttons, push buttons, text fields and
 * combo boxes, each told apart by its class name or its toString text. addItem stacks items and
 * grows contentHeight. layout then recomputes the content rectangle in padding, clamps the scroll
 * offset, shifts the controls by the scroll change and creates or drops the scroll bar. Key and
 * pointer handlers move the selection, scroll, and pass soft-button actions 98 and 99 to the
 * listener. paint also advances a move started by animateTo.
 */
package ui.com;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.BaseCanvas;
import game.GameView;
import game.MahjongText;
import game.UiPainter;

/**
 * Dialog with an optional title, scrollable items and up to two soft buttons.
 * Soft button commands are passed on to the listener.
 */
public final class DialogBox extends Widget {
	/**
	 * Default only; setTitle replaces it with the height of the left title image when the title is
	 * not empty.
	 */
	int titleHeight = 30;
	/**
	 * Defaults are kept until setButtons loads the button image; onPointer uses them for the
	 * soft-button hit areas even when no button is shown.
	 */
	int buttonHeight = 20, buttonWidth = 20;
	String title = null;
	/**
	 * Action codes of the soft buttons, where -1 means no button; setButtons swaps them when the
	 * soft keys are inverted.
	 */
	int leftButton, rightButton;
	/**
	 * Each element is either a text line stored as "<y>;<text>" or a control object.
	 */
	public Vector items = new Vector();
	/**
	 * Content rectangle relative to the dialog origin; layout recomputes it from the size, the
	 * title and the buttons.
	 */
	public int padding[] = { 0, 0, 0, 0 };// left,top,width,height
	ScrollBar scrollBar;
	/**
	 * scrollOffset is the wanted offset (zero or negative), and lastScrollOffset is the offset
	 * already added to the controls' y; selectedIndex -1 means nothing is selected.
	 */
	int contentHeight = 0, lastScrollOffset = 0, scrollOffset = 0, selectedIndex = -1;
	Image titleLeftImage, titleMiddleImage, titleRightImage, buttonImage, bottomImage, backgroundImage, tileImage;
	public boolean autoSize = false;

	/**
	 * padding[3] stays 0 until the first call to layout, so paint clips all items away before
	 * then.
	 */
	public DialogBox(GameView view, int x, int y, int width, int height) {
		super(view, 1, 1);
		leftButton = rightButton = -1;
		setState(80);
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		backgroundImage = BaseCanvas.createSolidImage(100, 100, 0xbb380303);
		tileImage = screen.loadImage("/u/images/msgback2.png");
		titleMiddleImage = screen.loadImage("/u/images/msgboxtitle2.png");
		titleRightImage = screen.loadImage("/u/images/msgboxtitle3.png");
		padding[0] = 4;
		padding[1] = 4;
		padding[2] = width - padding[0] - MahjongText.scrollBarWidth;
	}

	/**
	 * A null or empty title loads no image and keeps the old titleHeight, which layout then
	 * ignores.
	 */
	public final void setTitle(String title) {

		this.title = title;
		if (this.title != null && !this.title.equals("")) {
			titleLeftImage = screen.loadImage("/u/images/msgboxtitle1.png");
			titleHeight = titleLeftImage.getHeight();
		}
		layout();
	}

	/**
	 * Images are loaded only when at least one action code is zero or more; layout then reserves
	 * buttonHeight at the bottom.
	 */
	public final void setButtons(int lButton, int rButton) {
		if (BaseCanvas.softKeysInverted) {
			this.leftButton = rButton;
			this.rightButton = lButton;
		} else {
			this.leftButton = lButton;
			this.rightButton = rButton;
		}
		if (leftButton >= 0 || rightButton >= 0) {
			buttonImage = screen.loadImage("/u/images/button2.png");
			bottomImage = screen.loadImage("/u/images/bottom2.png");
			buttonHeight = buttonImage.getHeight();
			buttonWidth = buttonImage.getWidth() / UiPainter.buttonFrames;
		}
		layout();
	}

	/**
	 * Stored y values include padding[1] as it is when the item is added, so a title set
	 * afterwards moves the content area but not text lines already stored.
	 */
	public final void addItem(Object string) {
		if (string == null)
			return;
		boolean itemSelected = false;
		// Any class whose name contains "String" counts as text. "RadioButton" must be tested
		// before "Button", because PushButton.toString returns "Button" and that text is also
		// inside "RadioButton".
		if (string.getClass().getName().indexOf("String") >= 0) {
			String unparsed = (String) string;
			Vector strings = UiPainter.wrapText(unparsed, padding[2]);
			if (strings == null || strings.size() == 0)
				return;
			// each text line is stored as "<y>;<text>"
			for (int j = 0; j < strings.size(); j++) {
				// Example: with padding[1] 4 and contentHeight 0, the first line is stored as
				// "4;..." and the second at 4 plus lineHeight.
				items.addElement(padding[1] + contentHeight + ";" + ((String) strings.elementAt(j)));
				contentHeight += MahjongText.lineHeight;
			}
		} else if (string.toString().indexOf("RadioButton") >= 0) {
			items.addElement(string);
			((RadioButton) string).x += (padding[0]);
			itemSelected = ((RadioButton) string).selected;
			// A positive y is a position the caller chose inside the content; it is shifted by
			// padding[1], and content grows to its bottom plus a 5 px gap. For example, y 50 with
			// height 15 gives y 54, and contentHeight becomes 54+15+5-4 = 70 when that is larger.
			if (((RadioButton) string).y > 0) {
				((RadioButton) string).y += padding[1];
				if ((((RadioButton) string).y + ((RadioButton) string).height + 5) > (padding[1] + contentHeight))
					contentHeight = (((RadioButton) string).y + ((RadioButton) string).height + 5) - padding[1];
			} else {
				((RadioButton) string).y = padding[1] + contentHeight;
				// With no position given, the radio button is stacked below the content. For
				// example, contentHeight 20 and padding[1] 4 give y 24 and a new contentHeight of
				// 40.
				contentHeight += ((RadioButton) string).height + 5;
			}
		} else if (string.toString().indexOf("Button") >= 0) {
			items.addElement(string);
			((PushButton) string).x += padding[0];
			itemSelected = ((PushButton) string).pressed;
			// Same placement rule as radio buttons: an explicit y is shifted, otherwise the button
			// is stacked with a 5 px gap.
			if (((PushButton) string).y > 0) {
				((PushButton) string).y += padding[1];
				if ((((PushButton) string).y + ((PushButton) string).height + 5) > (padding[1] + contentHeight))
					contentHeight = (((PushButton) string).y + ((PushButton) string).height + 5) - padding[1];
			} else {
				((PushButton) string).y = padding[1] + contentHeight;
				contentHeight += ((PushButton) string).height + 5;
			}
		} else if (string.toString().indexOf("MyTextField") >= 0) {
			items.addElement(string);
			((TextFieldItem) string).x += padding[0];
			itemSelected = ((TextFieldItem) string).focused;
			// Text fields follow the same placement rule, and a focused field counts as selected.
			if (((TextFieldItem) string).y > 0) {
				((TextFieldItem) string).y += padding[1];
				if ((((TextFieldItem) string).y + ((TextFieldItem) string).height + 5) > (padding[1] + contentHeight))
					contentHeight = (((TextFieldItem) string).y + ((TextFieldItem) string).height + 5) - padding[1];
			} else {
				((TextFieldItem) string).y = padding[1] + contentHeight;
				contentHeight += ((TextFieldItem) string).height + 5;
			}
		} else if (string.toString().indexOf("MyComboBox") >= 0) {
			items.addElement(string);
			((ComboBox) string).x += padding[0];
			itemSelected = ((ComboBox) string).focused;
			// Combo boxes follow the same placement rule, and a focused box counts as selected.
			if (((ComboBox) string).y > 0) {
				((ComboBox) string).y += padding[1];
				if ((((ComboBox) string).y + ((ComboBox) string).height + 5) > (padding[1] + contentHeight))
					contentHeight = (((ComboBox) string).y + ((ComboBox) string).height + 5) - padding[1];
			} else {
				((ComboBox) string).y = padding[1] + contentHeight;
				contentHeight += ((ComboBox) string).height + 5;
			}
		}
		// The first item that setItemSelected accepts (a control, not text) becomes the selection.
		// After that, a control that arrives already selected or focused takes the selection from
		// the previous one.
		if (selectedIndex < 0) {
			if (setItemSelected(items.size() - 1, true) >= 0)
				selectedIndex = items.size() - 1;
		} else if (itemSelected) {
			setItemSelected(selectedIndex, false);
			selectedIndex = items.size() - 1;
		}
		layout();
	}

	/**
	 * Returns null for any index outside the list.
	 */
	public final Object getItem(int i) {
		if (items != null && items.size() > i && i >= 0) {
			return items.elementAt(i);
		}
		return null;
	}

	/**
	 * Drawing order: backdrop, frame, tiles, clipped items, then the scroll bar, title and soft
	 * buttons over them, then one animation step.
	 */
	public final void paint(Graphics g) {
		BaseCanvas.tileBackground(g, backgroundImage);

		// draw frame
		g.setColor(0xcabdbe);
		// The light outline sits one pixel outside the black frame.
		g.drawRoundRect(x - 1, y - 1, width + 1, height + 1, 5, 5);

		g.setColor(0);
		g.drawRoundRect(x, y, width, height, 5, 5);

		// The caller's clip is saved here and restored once the items are drawn.
		int clipx = g.getClipX(), clipy = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		g.setColor(0x380303);
		g.fillRoundRect(x, y, width, height, 5, 5);
		g.setClip(x, y, width, height);
		// One extra row and column of tiles covers the remainder, and the clip cuts what
		// overflows.
		int cntrow = this.height / tileImage.getHeight() + 1;
		int cntcolumn = width / tileImage.getWidth() + 1;
		for (int i = 0; i < cntrow; i++) {
			for (int j = 0; j < cntcolumn; j++) {
				g.drawImage(tileImage, x + j * tileImage.getWidth(), y + i * tileImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(x + (padding[0]), y + (padding[1]), (padding[2]), (padding[3]));
		for (int i = 0; i < items.size(); i++) {
			Object string = items.elementAt(i);
			if (string == null)
				return;
			int v = 0;
			if (string.getClass().getName().indexOf("String") >= 0) {
				String s = (String) string;
				Vector stringitem = UiPainter.splitString(s, ';');
				// A prefix that does not parse gives -100, which stops text drawing.
				v = GameView.parseIntOr((String) stringitem.elementAt(0), -100);
				if (v < 0)
					break;
				// Text y values are stored without scrolling, so lastScrollOffset is added here.
				// Lines above the content top are skipped, and the first line below the bottom
				// ends the loop, which relies on items being in increasing y order.
				if (((v + BaseCanvas.smallFontHeight + 2) + lastScrollOffset) < padding[1])
					continue;
				if ((v + lastScrollOffset) > (padding[1] + padding[3]))
					break;
				String line = s.substring(s.indexOf(';') + 1);
				g.setColor(0xffffff);
				g.drawString(line, x + (padding[0]), lastScrollOffset + v + y, Graphics.LEFT | Graphics.TOP);
			} else if (string.toString().indexOf("RadioButton") >= 0) {
				// Control y values already include the scroll offset through moveItem, so they are
				// compared directly.
				if ((((RadioButton) string).y + ((RadioButton) string).height) < padding[1])
					continue;
				if (((RadioButton) string).y > (padding[1] + padding[3]))
					break;
				((RadioButton) string).paint(g, x, y);
			} else if (string.toString().indexOf("Button") >= 0) {
				if ((((PushButton) string).y + ((PushButton) string).height) < padding[1])
					continue;
				if (((PushButton) string).y > (padding[1] + padding[3]))
					break;
				((PushButton) string).draw(g, x, y);
			} else if (string.toString().indexOf("MyTextField") >= 0) {
				if ((((TextFieldItem) string).y + ((TextFieldItem) string).height) < padding[1])
					continue;
				if (((TextFieldItem) string).y > (padding[1] + padding[3]))
					break;
				((TextFieldItem) string).paint(g, x, y);
			} else if (string.toString().indexOf("MyComboBox") >= 0) {
				if ((((ComboBox) string).y + ((ComboBox) string).height) < padding[1])
					continue;
				if (((ComboBox) string).y > (padding[1] + padding[3]))
					break;
				((ComboBox) string).paint(g, x, y);
			}
		}
		g.setClip(clipx, clipy, clipWidth, clipHeight);
		if (scrollBar != null)
			scrollBar.paint(g, x, y);

		if (title != null && !title.equals("")) {
			if (titleLeftImage != null)
				g.drawImage(titleLeftImage, x, y, Graphics.TOP | Graphics.LEFT);
			int w = 0;
			// Middle pieces fill the width after the left cap, and the right cap is drawn
			// right-aligned at the right edge over any partial gap.
			int cnt = (width - titleLeftImage.getWidth()) / titleMiddleImage.getWidth();
			for (int i = 0; i < cnt; i++) {
				w = titleLeftImage.getWidth() + i * titleMiddleImage.getWidth();
				g.drawImage(titleMiddleImage, x + w, y, Graphics.TOP | Graphics.LEFT);
			}
			w = width;
			g.drawImage(titleRightImage, x + w, y, Graphics.TOP | Graphics.RIGHT);

			g.setColor(0xffffff);
			// The title is centred horizontally and vertically within the height of the middle
			// title image.
			g.drawString(title, x + (width / 2), y + (titleMiddleImage.getHeight() - BaseCanvas.smallFontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		}
		if (leftButton >= 0 || rightButton >= 0) {
			// Example: width 100 and bottom image width 30 give cnt 4. Tiles go left-aligned at 0,
			// 30 and 60, and the fourth (120 > 100) is drawn right-aligned so it ends at 100.
			int cnt = width / bottomImage.getWidth() + 1;
			for (int i = 0; i < cnt; i++) {
				if (((i + 1) * bottomImage.getWidth()) > width)
					g.drawImage(bottomImage, x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
				else
					g.drawImage(bottomImage, x + i * bottomImage.getWidth(), y + height, Graphics.BOTTOM | Graphics.LEFT);
			}

			if (leftButton >= 0)
				UiPainter.drawButtonAt(this, g, leftButton, x, y + height - buttonHeight);
			if (rightButton >= 0)
				UiPainter.drawButtonAt(this, g, rightButton, x + width - buttonWidth, y + height - buttonHeight);
		}

		// Each call moves by the remaining distance divided by the frames left. For example, x 0,
		// target 100 and duration 4 give steps of 25. When animFrame reaches animDuration, the
		// dialog snaps to the target, which absorbs the integer-division remainder, and the
		// listener receives animTag.
		if (animating == true) {
			if (animFrame == animDuration) {
				x = targetX;
				y = targetY;
				animating = false;
				if (listener == null)
					return;
				listener.performAction(this, animTag);
				return;
			}
			int dx = (targetX - x) / (animDuration - animFrame);
			int dy = (targetY - y) / (animDuration - animFrame);
			x += dx;
			y += dy;
			animFrame++;
		}
	}

	/**
	 * With autoSize, the height becomes content + title + buttons + 15 and the dialog is centred
	 * vertically on the screen.
	 */
	private final void layout() {
		if (autoSize) {
			height = contentHeight;
			if (title != null && !title.equals("")) {
				height += titleHeight;
			}
			if (leftButton >= 0 || rightButton >= 0) {
				height += buttonHeight;
			}
			height += 15;
			y = (BaseCanvas.screenHeight - height) / 2;
		}

		padding[0] = 4;
		padding[1] = 4;
		padding[2] = width - padding[0] - MahjongText.scrollBarWidth;
		padding[3] = height - (padding[1] * 2);

		if (title != null && !title.equals("")) {
			padding[1] += titleHeight;
			padding[3] -= titleHeight;
		}
		if (leftButton >= 0 || rightButton >= 0) {
			padding[3] -= buttonHeight;
		}
		// Clamps scrollOffset to the range padding[3]-contentHeight through 0. For example, a view
		// of 100 and content of 150 allow -50..0, so -80 becomes -50; content that fits forces 0.
		if ((scrollOffset + contentHeight) < padding[3])
			scrollOffset = padding[3] - contentHeight;
		if (scrollOffset > 0)
			scrollOffset = 0;
		int i;
		for (i = 0; i < items.size(); i++) {
			// Only controls are moved, by the change since the last layout; text lines get
			// lastScrollOffset at paint time.
			moveItem(i, scrollOffset - lastScrollOffset);
		}
		lastScrollOffset = scrollOffset;

		// Content fits, so no scroll bar is kept.
		if (padding[3] >= contentHeight) {
			scrollBar = null;
			return;
		}

		if (scrollBar == null) {
			if (padding[3] < contentHeight) {
				// The bar sits just right of the text width, spans the content height and is given
				// the content and view sizes.
				scrollBar = new ScrollBar(this, padding[2] + 3, padding[1], MahjongText.scrollBarWidth, padding[3], contentHeight,
						padding[3]);
				return;
			}
			padding[0] = 9;
		} else {
			// An existing bar only gets the new content height.
			scrollBar.setMax(contentHeight);
		}
	}

	/**
	 * x and y are screen coordinates; items receive them relative to the dialog. Any press inside
	 * the content area is consumed even when no item is hit.
	 */
	public final boolean onPointer(int x, int y) {
		if (UiPainter.isInRect(x, y, this.x + padding[0], this.y + padding[1], padding[2], padding[3])) {

			for (int i = 0; i < items.size(); i++) {
				Object o = items.elementAt(i);
				if (o == null)
					continue;
				if (o.toString().indexOf("RadioButton") >= 0) {
					if (selectedIndex == 1)
						selectedIndex = 0;
					// A radio button that reports a hit and is not already selected takes the
					// selection and clears the others in its group.
					if (((RadioButton) o).pointerPressed(x - this.x, y - this.y))
						if (selectedIndex != i) {
							setItemSelected(selectedIndex, false);
							selectedIndex = i;
							selectRadio(((RadioButton) o));
						}
				} else if (o.toString().indexOf("Button") >= 0) {
					if (((PushButton) o).pointerPressed(x - this.x, y - this.y))
						if (selectedIndex != i) {
							setItemSelected(selectedIndex, false);
							selectedIndex = i;
						}
				} else if (o.toString().indexOf("MyTextField") >= 0) {
					if (((TextFieldItem) o).handlePointer(x - this.x, y - this.y))
						if (selectedIndex != i) {
							setItemSelected(selectedIndex, false);
							selectedIndex = i;
						}
				} else if (o.toString().indexOf("MyComboBox") >= 0)
					if (((ComboBox) o).pointerPressed(x - this.x, y - this.y))
						if (selectedIndex != i) {
							setItemSelected(selectedIndex, false);
							selectedIndex = i;
						}
			}
			return true;
		} else if (UiPainter.isInRect(x, y, this.x, this.y + height - buttonHeight, buttonWidth, buttonHeight)) {
			// left soft button
			if (!BaseCanvas.softKeysInverted)
				onKey(-1, 99);
			else
				onKey(-1, 98);
			return true;
		} else if (UiPainter.isInRect(x, y, this.x + width - buttonWidth, this.y + height - buttonHeight, buttonWidth, buttonHeight)) {
			// right soft button
			if (!BaseCanvas.softKeysInverted)
				onKey(-1, 98);
			else
				onKey(-1, 99);
			return true;
		}

		// Pressing the bar sets scrollOffset from its position, and layout applies it.
		if (scrollBar != null) {
			if (scrollBar.pointerPressed(x - this.x, y - this.y) >= 0) {
				scrollOffset = scrollBar.pos;
				layout();
				return true;
			}
		}

		// When getKind returns 1, the press is consumed even outside every area.
		if (getKind() == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Treats a drag from (x1,y1) to (x2,y2); a negative result from pointerDragged means the drag
	 * missed the bar.
	 */
	public final boolean onRect(int x1, int y1, int x2, int y2) {
		if (scrollBar == null)
			return false;
		int ret = scrollBar.pointerDragged(x1 - x, y1 - y, x2 - x, y2 - y);
		if (ret < 0) {
			if (getKind() == 1) {
				return true;
			}
			return false;
		}
		if (scrollBar != null) {
			// Reads the bar position at the end point of the drag and applies it.
			if (scrollBar.pointerPressed(x2 - x, y2 - y) >= 0) {
				scrollOffset = scrollBar.pos;
				layout();
			}
		}
		return true;
	}

	/**
	 * Always returns true. Every key ends with layout and a scroll bar sync, so any change to
	 * scrollOffset is clamped and applied here.
	 */
	public final boolean onKey(int keyCode, int action) {
		int i;

		switch (action) {
		case Canvas.UP:
		case Canvas.LEFT:
			// If there is no earlier control, or it is outside the visible content, the view
			// scrolls 30 px instead, so repeated presses bring it into view. For example, -50
			// becomes -20.
			if ((i = findPrevSelectable(selectedIndex)) < 0 || !isSelectable(i)) {
				scrollOffset += 30;
				break;
			}
			setItemSelected(selectedIndex, false);
			setItemSelected(i, true);
			selectedIndex = i;
			break;

		case Canvas.RIGHT:
		case Canvas.DOWN:
			// The mirror of the case above: scrolls content up by 30 px when the next control is
			// missing or hidden.
			if ((i = findNextSelectable(selectedIndex)) < 0 || !isSelectable(i)) {
				scrollOffset -= 30;
				break;
			}
			setItemSelected(selectedIndex, false);
			setItemSelected(i, true);
			selectedIndex = i;
			break;

		case Canvas.FIRE:

			Object o;
			// FIRE acts on every visible control that is selected or focused, not only the one at
			// selectedIndex.
			for (i = 0; i < items.size(); i++) {
				o = items.elementAt(i);
				if (o == null || !isSelectable(i))
					continue;
				if (o.toString().indexOf("RadioButton") >= 0) {
					if (((RadioButton) o).selected == true) {
						// A radio button that cannot toggle first clears the others in its group.
						if (((RadioButton) o).toggleable != true) {
							selectRadio((RadioButton) o);
						}
						((RadioButton) o).toggle();
					}
				} else if (o.toString().indexOf("Button") >= 0) {
					if (!((PushButton) o).pressed) {
					}
				} else if (o.toString().indexOf("MyTextField") >= 0) {
					if (((TextFieldItem) o).focused == true)
						((TextFieldItem) o).openEditor();
				} else if (o.toString().indexOf("MyComboBox") >= 0) {
					if (((ComboBox) o).focused == true)
						((ComboBox) o).open();
				}
			}
			break;
		// Soft-button actions are forwarded to the listener unchanged.
		case 98:
			if (listener == null)
				break;
			listener.performAction(this, 98);
			break;
		case 99:
			if (listener == null)
				break;
			listener.performAction(this, 99);
			break;
		}
		layout();
		if (scrollBar != null) {
			scrollBar.scrollTo(lastScrollOffset);
			scrollBar.setMax(contentHeight);
		}
		return true;
	}

	/**
	 * Returns the next non-text item after itemIndex, or -1. An index of -1 (no selection) also
	 * gives -1, so arrow keys then only scroll.
	 */
	private final int findNextSelectable(int itemIndex) {
		if (items == null || items.size() <= itemIndex || itemIndex < 0) {
			return -1;
		}
		for (int i = itemIndex + 1; i < items.size(); i++) {
			Object o = items.elementAt(i);

			if (o.getClass().getName().indexOf("String") < 0)
				return i;
		}
		return -1;
	}

	/**
	 * Mirror of findNextSelectable, searching toward the start of the list.
	 */
	private final int findPrevSelectable(int itemIndex) {
		if (items == null || items.size() <= itemIndex || itemIndex < 0)
			return -1;
		for (int i = itemIndex - 1; i >= 0; i--) {
			Object o = items.elementAt(i);

			if (o.getClass().getName().indexOf("String") < 0)
				return i;
		}
		return -1;
	}

	/**
	 * True when the item overlaps the content area at the current scroll. Text lines are tested
	 * against their stored y plus lastScrollOffset, and controls against their already shifted y.
	 */
	private final boolean isSelectable(int itemIndex) {
		if (items == null || items.size() <= itemIndex || itemIndex < 0)
			return false;
		Object o = items.elementAt(itemIndex);
		if (o == null)
			return false;

		if (o.getClass().getName().indexOf("String") >= 0) {
			Vector stringitem = UiPainter.splitString((String) o, ';');
			int v = GameView.parseIntOr((String) stringitem.elementAt(0), -100);
			if (v < 0)
				return false;
			if ((v + BaseCanvas.smallFontHeight + 2) + lastScrollOffset > padding[1] && (v + lastScrollOffset) < (padding[1] + padding[3]))
				return true;
		} else if (o.toString().indexOf("RadioButton") >= 0) {
			if ((((RadioButton) o).y + ((RadioButton) o).height) > padding[1] && ((RadioButton) o).y < (padding[1] + padding[3]))
				return true;
		} else if (o.toString().indexOf("Button") >= 0) {
			if ((((PushButton) o).y + ((PushButton) o).height) > padding[1] && ((PushButton) o).y < (padding[1] + padding[3]))
				return true;
		} else if (o.toString().indexOf("MyTextField") >= 0) {
			if ((((TextFieldItem) o).y + ((TextFieldItem) o).height) > padding[1] && ((TextFieldItem) o).y < (padding[1] + padding[3]))
				return true;
		} else if (o.toString().indexOf("MyComboBox") >= 0) {
			if ((((ComboBox) o).y + ((ComboBox) o).height) > padding[1] && ((ComboBox) o).y < (padding[1] + padding[3]))
				return true;
		}
		return false;
	}

	/**
	 * Returns 1 after setting the control's selected, pressed or focused flag. It returns -1 for
	 * text lines, null entries or a bad index, which is how addItem avoids selecting text.
	 */
	private final int setItemSelected(int itemIndex, boolean flag) {
		if (items == null || items.size() <= itemIndex || itemIndex < 0)
			return -1;
		Object o = items.elementAt(itemIndex);
		if (o == null)
			return -1;

		if (o.toString().indexOf("RadioButton") >= 0) {
			((RadioButton) o).selected = flag;
		} else if (o.toString().indexOf("Button") >= 0) {
			((PushButton) o).pressed = flag;
		} else if (o.toString().indexOf("MyTextField") >= 0) {
			((TextFieldItem) o).focused = flag;
		} else if (o.toString().indexOf("MyComboBox") >= 0) {
			((ComboBox) o).focused = flag;
		} else
			return -1;
		return 1;
	}

	/**
	 * Text lines are left alone; their y is offset at paint time.
	 */
	private final void moveItem(int itemIndex, int offsetY) {
		if (items == null || items.size() <= itemIndex || itemIndex < 0)
			return;
		Object o = items.elementAt(itemIndex);
		if (o == null)
			return;
		if (o.toString().indexOf("RadioButton") >= 0) {
			((RadioButton) o).y += offsetY;
		} else if (o.toString().indexOf("Button") >= 0) {
			((PushButton) o).y += offsetY;
		} else if (o.toString().indexOf("MyTextField") >= 0) {
			((TextFieldItem) o).y += offsetY;
		} else if (o.toString().indexOf("MyComboBox") >= 0) {
			((ComboBox) o).y += offsetY;
		}
	}

	/**
	 * Unchecks every other radio button whose group equals this one's by ==; toggleable radio
	 * buttons leave their group untouched.
	 */
	public final void selectRadio(RadioButton radioButton) {
		if (radioButton == null)
			return;
		if (radioButton.toggleable)
			return;
		for (int i = 0; i < items.size(); i++) {
			Object o = items.elementAt(i);
			if (o == null)
				continue;

			if (o != radioButton) {
				if (o.toString().indexOf("RadioButton") >= 0) {
					if (((RadioButton) o).group == radioButton.group)
						((RadioButton) o).checked = false;
				}
			}
		}
	}

	/**
	 * Animation state written by animateTo and stepped by paint.
	 */
	int animTag, targetX, targetY, animDuration, animFrame;
	boolean animating = false;

	/**
	 * Nothing moves until paint is called; each paint call advances one frame, and the listener
	 * gets tag once duration frames have passed.
	 */
	public final void animateTo(int x, int y, int duration, int tag) {
		animTag = tag;
		animating = true;
		targetX = x;
		targetY = y;
		animDuration = duration;
		animFrame = 0;
	}
}
