/*
 * Shows a centred dialog with a progress bar while run records audio for durationMillis. The user
 * can cancel with key action 98 or by tapping the icon, which removes the dialog at once and
 * reports 98 to the listener. A finished recording reports 99 unless a cancel came first. Both
 * paths remove the widget and drop its images.
 */
package game.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import game.BaseCanvas;
import game.GameView;
import game.MahjongText;
import game.UiPainter;
import ui.com.Widget;

public final class RecordingProgress extends Widget implements Runnable {
	byte[] audioData;
	long startTime = 0;
	/**
	 * Icon hit box as x, y, width, height; the width is half the image because the icon is drawn
	 * as the first of two side-by-side cells.
	 */
	int[] iconBounds;
	Image background;
	Thread worker;

	int durationMillis;
	boolean cancelled;
	Image icon;

	public RecordingProgress(GameView view, int duration) {
		super(view, 1, 1);
		this.iconBounds = new int[4];
		this.cancelled = false;
		this.durationMillis = 1500;
		this.setState(40);
		this.durationMillis = duration;
		int size = BaseCanvas.screenWidth * 3 / 5;
		this.icon = GameView.loadImageOrFace("/u/com/gc.png", this);
		// The box is three fifths of the screen wide and three fifths of that tall, e.g. a
		// 240-wide screen gives 144 by 86.
		this.background = BaseCanvas.createSolidImage(size, size * 3 / 5, 0xAA000000);
		this.width = this.background.getWidth();
		this.height = this.background.getHeight();
		this.x = (BaseCanvas.screenWidth - this.width) / 2;
		this.y = (BaseCanvas.screenHeight - this.height) / 2;
		// The icon goes in the bottom-left corner when soft keys are inverted and bottom-right
		// otherwise, 5 pixels in from the side and 3 up from the bottom.
		if (BaseCanvas.softKeysInverted) {
			this.iconBounds[2] = this.icon.getWidth() / 2;
			this.iconBounds[3] = this.icon.getHeight();
			this.iconBounds[0] = this.x + 5;
			this.iconBounds[1] = this.y + this.height - this.iconBounds[3] - 3;
		} else {
			this.iconBounds[2] = this.icon.getWidth() / 2;
			this.iconBounds[3] = this.icon.getHeight();
			this.iconBounds[0] = this.x + this.width - this.iconBounds[2] - 5;
			this.iconBounds[1] = this.y + this.height - this.iconBounds[3] - 3;
		}
	}

	public final void paint(final Graphics graphics) {
		int n = 0;
		if (this.screen.getRecordState() == Player.STARTED) {
			// Timing starts at the first paint that sees the recorder running, not when the widget
			// is built.
			if (this.startTime == 0L) {
				this.startTime = System.currentTimeMillis();
			}
			n = (int) (System.currentTimeMillis() - this.startTime) * 100 / this.durationMillis;
		}
		// Progress is capped at 99; with 1500 ms and 750 ms elapsed it reads 50, filling half the
		// bar.
		if (n > 99) {
			n = 99;
		}
		graphics.drawImage(this.background, this.x, this.y, 20);
		final int x = this.x + 10;
		final int y = this.y + this.height / 2;
		final int width = this.width - 20;
		graphics.setColor(MahjongText.colorPalette[9]);
		graphics.fillRect(x, y, width, 10);
		graphics.setColor(MahjongText.colorPalette[8]);
		graphics.fillRect(x + 1, y + 2, n * width / 100, 8);
		graphics.setColor(MahjongText.colorPalette[0]);
		graphics.drawRect(x, y, width, 10);
		graphics.setColor(0xFFFFFF);
		graphics.drawString("\u5f55\u97f3\u4e2d", this.x + this.width / 2, this.y + this.height / 2 - 4, 33);
		UiPainter.drawClippedFrame(graphics, this.icon, this.iconBounds[0], this.iconBounds[1], 2, 1, 0, 0);
	}

	@Override
	public final boolean onPointer(final int px, final int py) {
		if (UiPainter.isInRect(px, py, this.iconBounds[0], this.iconBounds[1], this.iconBounds[2],
				this.iconBounds[3])) {
			this.onKey(-1, 98);
		}
		return true;
	}

	/**
	 * Locked together with the completion block in run, so once a cancel has set cancelled, action
	 * 99 is skipped.
	 */
	@Override
	public final synchronized boolean onKey(final int keyCode, final int action) {
		if (98 == action) {
			this.screen.removeChild(this);
			if (this.listener != null) {
				this.listener.performAction(this, 98);
			}
			this.cancelled = true;
			this.release();
		}
		return true;
	}

	@Override
	public final void run() {
		this.audioData = BaseCanvas.recordAudio(this.durationMillis);
		synchronized (this) {
			if (this.listener != null && !this.cancelled) {
				this.listener.performAction(this, 99);
			}
		}
		this.screen.removeChild(this);
		this.release();
	}

	public final void release() {
		this.background = null;
		this.icon = null;
	}
}
