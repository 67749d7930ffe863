/*
 * Scrollable text panel that wraps its text into lines, shows as many as fit between the title bar
 * and the soft keys, and reports button choices to a ListCallback together with its panelId. A
 * ScrollBar exists only when the lines outnumber the visible rows, and it stays in step with
 * scrollOffset: keys move scrollOffset and push it to the bar as a pixel offset, while pointer
 * moves read the bar's pos back into a row index. Confirm (99), cancel (98) and action 8 are
 * forwarded to the listener rather than handled here.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.com.ScrollBar;

public final class FaceListPanel extends GameView {

	int panelId = 0;
	ListCallback listener;
	Vector items;
	int scrollOffset = 0;
	int itemCount = 0;
	int visibleRows = 0;
	Image facesImage;
	Image backgroundImage;
	int padding = MahjongText.textMarginX + 5;
	/**
	 * computed once when the object is created, from the screen width at that moment.
	 */
	int textWidth = BaseCanvas.screenWidth - (padding * 2);
	ScrollBar scrollBar;

	public final void setBackground(String path) {
		backgroundImage = GameView.loadImageOrFace(path, this);
	}

	/**
	 * passing -1 as okFlag or cancelFlag disables that button's action.
	 */
	public FaceListPanel(int panelId, ListCallback listener, String text,
			String bg, int okFlag, int cancelFlag) {
		backgroundName = bg;
		this.panelId = panelId;
		this.listener = listener;
		confirmId = okFlag;
		cancelId = cancelFlag;
		items = new Vector();
		scrollOffset = 0;
		items = UiPainter.wrapText(text, this.textWidth - MahjongText.scrollBarWidth);
		facesImage = GameView.loadImageOrFace("/u/images/faces.png", listener);
		itemCount = items.size();
		// e.g. height 208, title 20, soft keys 20 and margin 8 leave 160 px, which is 10 rows of
		// 16 px.
		int availableH = BaseCanvas.screenHeight
				- MahjongText.titleBarHeight - (MahjongText.softKeyHeight + MahjongText.textMarginY);
		visibleRows = availableH / MahjongText.lineHeight;
		// content height is all lines, viewport height the visible rows, both in lineHeight
		// pixels.
		if (visibleRows < itemCount) {
			scrollBar = new ScrollBar(this, BaseCanvas.screenWidth
					- MahjongText.scrollBarWidth, MahjongText.titleBarHeight + 5, MahjongText.scrollBarWidth, BaseCanvas.screenHeight
					- (MahjongText.titleBarHeight + 5 + MahjongText.softKeyHeight), itemCount
					* MahjongText.lineHeight, visibleRows * MahjongText.lineHeight);
			scrollBar.setStep(MahjongText.lineHeight);
			setDuration(50);
		}
	}

	public final void drawOverlay(Graphics graphics) {
		int startY;
		int itemHeight;
		int row;
		String s;
		if (backgroundImage != null) {
			UiPainter.drawMessageScreen(this, graphics, backgroundImage);
		} else {
			UiPainter.drawTitleScreen(this, graphics, backgroundName);
		}
		// resets the offset when everything fits or it went negative.
		if (visibleRows >= itemCount || scrollOffset < 0) {
			scrollOffset = 0;
		}
		startY = MahjongText.titleBarHeight + MahjongText.textMarginY;
		itemHeight = MahjongText.lineHeight;
		for (row = 0; row < visibleRows; row++) {
			graphics.setColor(0xffffff);
			// stops early on the last page when fewer lines remain than rows.
			if (row + scrollOffset > itemCount - 1) {
				break;
			}
			s = (String) items.elementAt(row + scrollOffset);
			UiPainter.drawRichText(graphics, facesImage, s, startY, padding + 2);
			startY += itemHeight;
		}
		if (scrollBar != null) {
			scrollBar.paint(graphics);
		}
		UiPainter.drawButtonPair(this, graphics, confirmId, cancelId);
	}

	protected final void onPointer(int x, int y) {
		// a disabled button does not swallow the tap, so it falls through to the scroll bar.
		if (UiPainter.isWithinButtonArea(x, y, true) && confirmId != -1) {
			GameView.notifyListener(listener, panelId, 99);
			return;
		}
		if (UiPainter.isWithinButtonArea(x, y, false) && cancelId != -1) {
			GameView.notifyListener(listener, panelId, 98);
			return;
		}
		if (scrollBar != null) {
			int p = scrollBar.pointerPressed(x, y);
			if (p > 0) {
				// the offset is the negated bar position in whole rows, e.g. pos -48 with
				// lineHeight 16 gives row 3.
				scrollOffset = -scrollBar.pos / MahjongText.lineHeight;
			}
		}
	}

	public final void onPointerPath(int startX, int startY, int x,
			int y) {
		if (scrollBar != null) {
			scrollBar.pointerDragged(startX, startY, x, y);
			scrollOffset = -scrollBar.pos / MahjongText.lineHeight;
		}
	}

	public final void onKey(int key, int actionId) {
		playKeySound(actionId);
		int action;
		// MIDP number keys: 49 is '1' (confirm), 51 is '3' and 55 is '7' (both cancel).
		if (key == 49) {
			action = 99;
		} else if (key == 51 || key == 55) {
			action = 98;
		} else {
			action = actionId;
		}
		// game actions 1 and 6 are UP and DOWN; down stops at itemCount - visibleRows so the last
		// page stays full.
		if (action == 1 && scrollOffset > 0) {
			scrollOffset--;
		} else if (action == 6 && scrollOffset < itemCount - visibleRows
				&& visibleRows < itemCount) {
			scrollOffset++;
		}
		// these returns skip the scroll bar update below; 8 is forwarded whatever the button ids
		// are.
		if (action == 99 && confirmId != -1) {
			GameView.notifyListener(listener, panelId, 99);
			return;
		} else if (action == 98 && cancelId != -1) {
			GameView.notifyListener(listener, panelId, 98);
			return;
		} else if (action == 8) {
			GameView.notifyListener(listener, panelId, 8);
			return;
		}
		if (scrollBar != null) {
			scrollBar.scrollTo(scrollOffset * MahjongText.lineHeight);
		}
	}

	protected final void onKeyAction(int key, int actionId) {
		onKey(key, actionId);
	}

	public static int pageIndex = 0;
	int confirmId;
	int cancelId;
	String backgroundName;

}
