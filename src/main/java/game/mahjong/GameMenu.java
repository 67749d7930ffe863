/*
 * An action menu with five buttons, where the first button can open a chi submenu holding three
 * options and a cancel entry. The enabled flags come from the caller and are kept by reference;
 * selected and chiSelected track the cursor. Keys and taps move the cursor or confirm it.
 * Confirming goes through activate, which maps the choice to a result code (2–5 for buttons, 11–13
 * for chi options) and passes it to the listener through notifyResult. paint draws both menus and
 * also advances the slide that startAnimation sets up. Input handlers cast the screen to
 * MahjongRound to refresh highlights.
 */
package game.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameView;
import game.UiPainter;
import ui.com.Widget;

public final class GameMenu extends Widget {
	int[][] itemPositions;
	boolean[] itemEnabled;
	Image menuImage;
	Image fontImage;
	Image coinImage;
	int selected = 0;
	int coinWidth;
	int coinHeight;

	Image chiMenuImage;
	Image arrowImage;
	Image chiItemImage;
	boolean[] chiEnabled;
	int chiSelected = 0;
	int chiItemWidth;
	int chiItemHeight;
	boolean chiMenuShown = false;

	boolean animating = false;
	int targetX;
	int targetY;

	int animSteps;
	int animStep;
	int animAction;
	int animDelay;
	long lastFrameTime;
	boolean notified = false;

	/**
	 * A negative buttonNum starts the cursor on the first enabled button, and stays negative if
	 * none is enabled. The arrays are stored, not copied, so later changes by the caller show up
	 * here.
	 */
	public GameMenu(GameView screen, boolean[] isButtonActive,
			boolean[] isOptionActive, int buttonNum) {
		super(screen, 1, 1);
		setState(40);
		itemEnabled = isButtonActive;
		this.chiEnabled = isOptionActive;
		selected = buttonNum;
		if (buttonNum < 0) {
			for (int n = 0; n < itemEnabled.length; n++) {
				if (itemEnabled[n]) {
					selected = n;
					break;
				}
			}
		}
		loadImages();
		loadChiImages();
		((MahjongRound) this.screen).updateHighlights();
	}

	public final void loadImages() {
		itemPositions = GameLayout.menuItemPositions;
		menuImage = screen.loadImage("/game/mj/g/gamemenu.png");
		fontImage = screen.loadImage("/game/mj/g/gamemenufont.png");
		coinImage = screen.loadImage("/game/mj/g/gamemenucoin.png");
		// The coin image holds two frames side by side (0 for disabled, 1 for selected), so a
		// button's hit box is half the image's width.
		coinWidth = coinImage.getWidth() / 2;
		coinHeight = coinImage.getHeight();
	}

	final void loadChiImages() {
		chiMenuImage = screen.loadImage("/game/mj/g/chimenu.png");
		chiItemImage = screen.loadImage("/game/mj/g/chimenusel.png");
		arrowImage = screen.loadImage("/game/mj/g/tarrow.png");
		chiMenuShown = false;
		// The chi strip holds seven frames: 0–2 are the enabled options, 3–5 the same options
		// disabled, and 6 is cancel, as paintChiMenu uses them.
		this.chiItemWidth = chiItemImage.getWidth() / 7;
		this.chiItemHeight = chiItemImage.getHeight();
		// Puts the chi cursor on the first enabled entry, cancel included. If no entry is enabled
		// it keeps its old value.
		for (int i = 0; i < this.chiEnabled.length; i++) {
			if (this.chiEnabled[i]) {
				this.chiSelected = i;
				return;
			}
		}
	}

	public final void paint(Graphics g) {
		g.drawImage(menuImage, x + GameLayout.menuPosition[0], y
				+ GameLayout.menuPosition[1], 20);
		for (int i = 0; i < itemPositions.length; i++) {
			final int itemX = x + GameLayout.menuPosition[0]
					+ itemPositions[i][0];
			final int itemY = y + GameLayout.menuPosition[1]
					+ itemPositions[i][1];
			// A selected button gets coin frame 1 and a disabled one frame 0. An enabled button
			// that isn't selected gets no coin, but its label is still drawn.
			if (selected == i) {
				UiPainter.drawClippedFrame(g, coinImage, itemX, itemY, 2, 1, 1, 0);
			} else if (!itemEnabled[i]) {
				UiPainter.drawClippedFrame(g, coinImage, itemX, itemY, 2, 1, 0, 0);
			}
			if (fontImage != null) {
				// Centers label frame i of a five-frame strip inside one coin frame. With a 60 px
				// coin image and a 100 px font strip, the offset is (30 - 20) / 2 = 5 px.
				UiPainter.drawClippedFrame(g, fontImage, itemX
						+ (coinImage.getWidth() / 2 - fontImage.getWidth() / 5) / 2, itemY
						+ (coinImage.getHeight() - fontImage.getHeight()) / 2, 5, 1, i, 0);
			}
		}
		if (chiMenuShown) {
			this.paintChiMenu(g);
		}
		// The slide moves only from paint, so it advances only while the menu keeps being
		// repainted. The move comes after drawing, so it shows on the next frame.
		if (animating) {
			// After the last step, x and y snap to the target to absorb rounding, and then the
			// listener receives animAction. With steps = 0 this happens on the first paint.
			if (animStep == animSteps) {
				x = targetX;
				y = targetY;
				animating = false;
				if (listener == null) {
					return;
				}
				listener.performAction(this, animAction);
				return;
			} else {
				long now;
				if ((now = System.currentTimeMillis()) - lastFrameTime < animDelay) {
					return;
				}
				lastFrameTime = now;
				// move an equal share of the remaining distance each frame
				final int stepX = (targetX - x) / (animSteps - animStep);
				final int stepY = (targetY - y) / (animSteps - animStep);
				// Dividing by the steps left lets the last step take the remainder: from x = 0 to
				// 100 in 3 steps, the moves are 33, 33 and 34.
				x += stepX;
				y += stepY;
				++animStep;
				return;
			}
		}
	}

	public final boolean onPointer(final int px, final int py) {
		// While the chi submenu is open it receives every tap, and the buttons ignore them.
		if (chiMenuShown) {
			this.chiPointerPressed(px, py);
			((MahjongRound) screen).updateHighlights();
			return true;
		}
		for (int i = 0; i < itemPositions.length; i++) {
			// A tap on the already selected enabled button confirms it through onKey action 8. A
			// tap on any other enabled button just selects it, and disabled buttons ignore taps.
			if (UiPainter.isInRect(px, py, x + GameLayout.menuPosition[0] + itemPositions[i][0], y
					+ GameLayout.menuPosition[1] + itemPositions[i][1], coinWidth, coinHeight)
					&& itemEnabled[i]) {
				if (selected == i) {
					this.onKey(0, 8);
				} else {
					selected = i;
				}
			}
		}
		((MahjongRound) screen).updateHighlights();
		return true;
	}

	public final boolean onKey(final int keyCode, final int action) {
		((MahjongRound) screen).updateHighlights();
		if (chiMenuShown) {
			this.chiKeyPressed(keyCode, action);
			((MahjongRound) screen).updateHighlights();
			return true;
		}
		// Action 2 moves back and action 5 moves forward to the nearest enabled button, wrapping
		// around; action 8 confirms. If no other button is enabled, the cursor stays where it is.
		if (action == 2) {
			for (int i = 1; i < itemEnabled.length; ++i) {
				// Adding the length keeps the index non-negative, since Java's % takes the
				// dividend's sign: from 0 with five buttons, (0 - 1 + 5) % 5 = 4.
				final int g = (this.selected - i + itemEnabled.length)
						% itemEnabled.length;
				if (itemEnabled[g]) {
					this.selected = g;
					break;
				}
			}
		} else {
			if (action == 5) {
				for (int i = 1; i < itemEnabled.length; ++i) {
					final int candidate = (this.selected + i)
							% itemEnabled.length;
					if (itemEnabled[candidate]) {
						this.selected = candidate;
						((MahjongRound) screen).updateHighlights();
						return true;
					}
				}
			} else if (action == 8) {
				this.activate();
			}
		}
		((MahjongRound) screen).updateHighlights();
		return true;
	}

	/**
	 * 
	 * select the menu item where the cursor is
	 */
	public final void confirmSelection() {
		if (chiMenuShown) {
			this.activate();
			return;
		}
		if (0 != selected) {
			this.activate();
			return;
		}
		// Unlike activate, this never opens the submenu. It reports the first enabled chi option
		// directly, and does nothing when none is enabled (firstChiEnabled returns 3) or when
		// button 0 is disabled.
		if (itemEnabled[0]) {
			final int firstChiEnabled;
			if ((firstChiEnabled = this.firstChiEnabled()) == 0) {
				this.notifyResult(11);
				return;
			}
			if (firstChiEnabled == 1) {
				this.notifyResult(12);
				return;
			}
			if (firstChiEnabled == 2) {
				this.notifyResult(13);
				return;
			}
		}
	}

	/**
	 * In the submenu, entries 0–2 give codes 11–13 and entry 3 closes the submenu without a
	 * result.
	 */
	public final void activate() {
		if (chiMenuShown) {
			if (chiSelected == 0) {
				this.notifyResult(11);
				return;
			}
			if (chiSelected == 1) {
				this.notifyResult(12);
				return;
			}
			if (chiSelected == 2) {
				this.notifyResult(13);
				return;
			}
			if (chiSelected == 3) {
				chiMenuShown = false;
				return;
			}
		} else if (itemEnabled[0]
				&& 0 == selected) {
			// The submenu opens unless exactly one option is enabled. With exactly one, its code
			// is sent at once; for example, only option 2 enabled gives 13.
			if (countChiEnabled() != 1) {
				chiMenuShown = true;
				return;
			}
			final int firstChiEnabled;
			if ((firstChiEnabled = this.firstChiEnabled()) == 0) {
				this.notifyResult(11);
				return;
			}
			if (firstChiEnabled == 1) {
				this.notifyResult(12);
				return;
			}
			if (firstChiEnabled == 2) {
				this.notifyResult(13);
				return;
			}
		} else {
			// Buttons 1–4 give codes 2–5. Button 0 while it is disabled matches nothing here.
			if (selected == 1) {
				this.notifyResult(2);
				return;
			}
			if (selected == 2) {
				this.notifyResult(3);
				return;
			}
			if (selected == 3) {
				this.notifyResult(4);
				return;
			}
			if (selected == 4) {
				this.notifyResult(5);
			}
		}
	}

	final void notifyResult(final int n) {
		// Nothing in this class clears notified, so only the first result reaches the listener.
		// The end of the slide calls the listener directly and skips this guard.
		if (notified) {
			return;
		}
		notified = true;
		if (listener != null) {
			listener.performAction(this, n);
		}
	}

	/**
	 * 
	 * selects the touched chi option, or confirms it when it is
	 * already selected
	 */
	public final void chiPointerPressed(final int x, final int y) {
		// Loops over chiEnabled.length entries of the four-entry chiItemPositions. A tap on the
		// selected entry calls onKey(0, 8), which passes to chiKeyPressed and then to activate
		// while the submenu is open.
		for (int i = 0; i < chiEnabled.length; i++) {
			if (UiPainter.isInRect(x, y, this.x + GameLayout.chiMenuPosition[0]
					+ GameLayout.chiItemPositions[i][0], this.y
					+ GameLayout.chiMenuPosition[1]
					+ GameLayout.chiItemPositions[i][1], this.chiItemWidth,
					this.chiItemHeight)
					&& chiEnabled[i]) {
				if (chiSelected == i) {
					this.onKey(0, 8);
				} else {
					chiSelected = i;
				}
			}
		}
	}

	/**
	 * Uses the same wrapping cursor rules as onKey, over all chi entries including cancel.
	 */
	public final void chiKeyPressed(final int keyCode, final int action) {
		if (action == 2) {
			for (int i = 1; i < chiEnabled.length; ++i) {
				final int m = (this.chiSelected - i + chiEnabled.length)
						% chiEnabled.length;
				if (chiEnabled[m]) {
					this.chiSelected = m;
					return;
				}
			}
		} else {
			if (action == 5) {
				for (int i = 1; i < chiEnabled.length; ++i) {
					final int candidate = (this.chiSelected + i)
							% chiEnabled.length;
					if (chiEnabled[candidate]) {
						this.chiSelected = candidate;
						return;
					}
				}
			} else if (action == 8) {
				this.activate();
			}
		}
	}

	final void paintChiMenu(final Graphics g) {
		g.drawImage(chiMenuImage, x + GameLayout.chiMenuPosition[0], y + GameLayout.chiMenuPosition[1], 20);
		// This loop draws only the option entries. The cancel entry comes after it, using position
		// 3 and frame 6 whatever its flag is.
		for (int i = 0; i < chiEnabled.length - 1; i++) {
			final int itemX = x + GameLayout.chiMenuPosition[0]
					+ GameLayout.chiItemPositions[i][0];
			final int itemY = y + GameLayout.chiMenuPosition[1]
					+ GameLayout.chiItemPositions[i][1];
			if (chiSelected == i) {
				// Centers the arrow above the entry and raises it by half its height plus 3 px.
				UiPainter.drawClippedFrame(g, arrowImage, itemX
						+ (this.chiItemWidth - arrowImage.getWidth()) / 2, itemY - arrowImage.getHeight() / 2 - 3,
						1, 2, 0, 1);
			}
			if (chiEnabled[i]) {
				UiPainter.drawClippedFrame(g, chiItemImage, itemX, itemY, 7, 1, i, 0);
			} else {
				UiPainter.drawClippedFrame(g, chiItemImage, itemX, itemY, 7, 1, i + 3, 0);
			}
		}
		final int cancelX = x + GameLayout.chiMenuPosition[0]
				+ GameLayout.chiItemPositions[3][0];
		final int cancelY = y + GameLayout.chiMenuPosition[1]
				+ GameLayout.chiItemPositions[3][1];
		UiPainter.drawClippedFrame(g, chiItemImage, cancelX, cancelY, 7, 1, 6, 0);
		if (chiSelected == 3) {
			UiPainter.drawClippedFrame(g, arrowImage, cancelX
					+ (this.chiItemWidth - arrowImage.getWidth()) / 2, cancelY - arrowImage.getHeight() / 2 - 3,
					1, 2, 0, 1);
		}
	}

	/**
	 * Counts the enabled options and leaves out the last entry, which is cancel.
	 */
	final int countChiEnabled() {
		int n = 0;
		for (int i = 0; i < chiEnabled.length - 1; ++i) {
			if (chiEnabled[i]) {
				++n;
			}
		}
		return n;
	}

	/**
	 * Returns 3, the cancel index, when no option is enabled.
	 */
	final int firstChiEnabled() {
		for (int i = 0; i < chiEnabled.length - 1; i++) {
			if (chiEnabled[i]) {
				return i;
			}
		}
		return 3;
	}

	/**
	 * This only records the target, and paint does the moving. lastFrameTime is not reset, so the
	 * first step can come on the next paint.
	 */
	public final void startAnimation(final int targetX, final int targetY,
			final int steps, final int action, final int delay) {
		this.animAction = action;
		animating = true;
		this.targetX = targetX;
		this.targetY = targetY;
		this.animSteps = steps;
		animStep = 0;
		this.animDelay = delay;
	}
}
