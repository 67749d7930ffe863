/*
 * Plays a sprite-sheet animation at a fixed tick rate and can move it along a list of points. Each
 * draw call paints the current cell. Once frameDelay milliseconds have passed, it also advances
 * the path and the frame sequence by one step each. playPath and playFrames only load data, so
 * startPath and startPlaying must follow before anything moves. When a run that does not loop
 * ends, the listener gets that run's end code and the chained animator's matching run is started.
 */
package game.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.UiPainter;

public final class FrameAnimator {
	int y;
	int x;
	int frameEndCode;
	Image image;
	MenuListener listener;
	FrameAnimator nextPath;
	FrameAnimator nextFrames;
	int frameIndex;
	int rows;
	int[][] pathPoints;
	/**
	 * Cell numbers into the sheet, counted row by row; a negative entry draws nothing for that
	 * step.
	 */
	int[] frameOrder;
	private boolean playing;
	private boolean pathRunning;
	// bit 0 loops the path, bit 1 loops the frames
	private int mode;
	int columns;
	int pathIndex;
	int pathEndCode;
	long frameDelay;
	long lastFrameTime;

	public FrameAnimator(final Image image, final int columns, final int rows) {
		this.frameIndex = 0;
		this.lastFrameTime = 0L;
		this.playing = false;
		this.pathRunning = false;
		this.mode = 0;
		this.image = image;
		image.getHeight();
		image.getWidth();
		this.columns = columns;
		this.rows = rows;
		// By default every cell plays once in sheet order, e.g. 3 columns by 2 rows gives 0 to 5.
		this.frameOrder = new int[this.columns * this.rows];
		for (int i = 0; i < this.frameOrder.length; ++i) {
			this.frameOrder[i] = i;
		}
	}

	public final void setListener(final MenuListener listener) {
		this.listener = listener;
	}

	public final void draw(final Graphics graphics) {
		int n;
		if ((n = this.frameOrder[this.frameIndex]) >= 0) {
			if (this.x >= 0) {
				if (this.y >= 0) {
					// Cell n sits at column n % columns and row n / columns, so with 4 columns
					// cell 6 is column 2, row 1.
					UiPainter.drawClippedFrame(graphics, this.image, this.x, this.y, this.columns, this.rows, n % this.columns, n / this.columns);
				}
			}
		}
		final long currentTimeMillis;
		// Path and frame steps share this one throttle, while drawing still happens on every call.
		if ((currentTimeMillis = System.currentTimeMillis()) - this.lastFrameTime < this.frameDelay) {
			return;
		}
		this.lastFrameTime = currentTimeMillis;
		if (this.pathRunning) {
			// The end is detected one tick after the last point is applied: with three points,
			// ticks one to three move the sprite and the fourth ends or restarts the path without
			// moving it.
			if (this.pathIndex == this.pathPoints.length) {
				if ((this.mode & 0x1) == 0x1) {
					this.pathIndex = 0;
				} else {
					this.pathRunning = false;
					if (this.listener != null) {
						this.listener.onAnimationEnd(this, this.pathEndCode);
					}
					if (this.nextPath != null) {
						this.nextPath.startPath();
					}
				}
			} else {
				this.x = this.pathPoints[this.pathIndex][0];
				this.y = this.pathPoints[this.pathIndex][1];
				++this.pathIndex;
			}
		}
		if (!this.playing) {
			return;
		}
		// With four cells, a tick at index 3 either wraps to 0 or stops and hands off; earlier
		// ticks step forward by one.
		if (this.frameIndex == this.frameOrder.length - 1) {
			if ((this.mode & 0x2) == 0x2) {
				this.frameIndex = 0;
				return;
			}
			this.playing = false;
			if (this.listener != null) {
				this.listener.onAnimationEnd(this, this.frameEndCode);
			}
			if (this.nextFrames != null) {
				this.nextFrames.startPlaying();
			}
		} else {
			this.nextFrame();
		}
	}

	public final void setMode(final int mode) {
		this.mode = mode;
	}

	public final void nextFrame() {
		if (this.frameIndex < this.frameOrder.length - 1) {
			++this.frameIndex;
		}
	}

	public final void playPath(final int[][] pathPoints, final int pathEndCode, final FrameAnimator nextPath) {
		this.pathPoints = pathPoints;
		this.pathIndex = 0;
		this.pathEndCode = pathEndCode;
		this.nextPath = nextPath;
	}

	public final void playFrames(final int[] frameOrder, final int frameEndCode, final FrameAnimator nextFrames) {
		this.frameOrder = frameOrder;
		this.frameEndCode = frameEndCode;
		this.nextFrames = nextFrames;
		this.frameIndex = 0;
	}

	public final void setFrameDelay(final long frameDelay) {
		this.frameDelay = frameDelay;
	}

	public final void startPlaying() {
		this.playing = true;
	}

	public final void startPath() {
		this.pathRunning = true;
	}

	public final void setX(final int x) {
		this.x = x;
	}

	public final void setY(final int y) {
		this.y = y;
	}

	public final void release() {
		this.image = null;
		if (this.nextPath != null) {
			this.nextPath = null;
		}
		if (this.listener != null) {
			this.listener = null;
		}
		if (this.nextFrames != null) {
			this.nextFrames = null;
		}
	}
}
