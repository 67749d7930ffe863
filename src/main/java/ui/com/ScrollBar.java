/*
 * A vertical scroll bar drawn from two images that maps a content offset pos onto a thumb inside a
 * track, with arrow areas of height arrowH at both ends. pos is zero or negative and is kept
 * between visible - max and 0, where max is the content length and visible the shown part.
 * trackImage is rendered once. updateThumb recomputes the thumb whenever pos or max change, and
 * paint draws the thumb only when max exceeds visible.
 */
package ui.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameView;
import game.UiPainter;

/**
 * 文件名：ScrollBar.java
 */
public final class ScrollBar {

  public int x;
  public int y;
  public int height;
  public int width;
  /**
   * Distance pos moves for each arrow tap.
   */
  private int step = 30;
  /**
   * Top of the thumb in pixels, relative to y.
   */
  private int thumbPos = 0;
  private int thumbLen = 8;
  public int max;
  public int pos = 0;
  private int visible = 0;
  private int arrowH;
  /**
   * Offset between the press point and the thumb, or -1 when the press missed the thumb, which
   * turns dragging off.
   */
  private int dragStart = 0;
  private Image thumbImage;
  private Image trackImage;
  

  public ScrollBar(Object ob, int x, int y, int width, int height, int max, int visible) {
	Image barImage = GameView.loadImageOrFace("/u/com/scrollbar1.png", ob);
	this.thumbImage = GameView.loadImageOrFace("/u/com/scrollbar2.png", ob);
	this.x = x;
	this.y = y;
	this.height = height;
	this.width = width;
	// One third of the bar image height is the height of each arrow area.
	this.arrowH = barImage.getHeight() / 3;
	this.max = max;
	this.visible = visible;
	this.pos = 0;
	this.trackImage = Image.createImage(width, height);
	Graphics g = this.trackImage.getGraphics();
	g.setColor(0, 19, 56);
	g.fillRect(0, 0, width, height);
	// Tiles a third-height slice of the bar image down the whole track, then draws two other
	// slices over the top and bottom ends.
	int count = height / (barImage.getHeight() / 3);

	int i;
	for (i = 0; i < count; ++i) {
	  UiPainter.drawClippedFrame(g, barImage, (width - barImage.getWidth()) / 2, i * (barImage.getHeight() / 3), 1, 3, 
		  0, 2);
	}

	UiPainter.drawClippedFrame(g, barImage, (width - barImage.getWidth()) / 2, 0, 1, 3, 0, 0);
	UiPainter.drawClippedFrame(g, barImage, (width - barImage.getWidth()) / 2, height - barImage.getHeight() / 3, 1, 3, 0, 1);
	this.updateThumb();
  }

  public final void paint(Graphics g) {
	g.drawImage(this.trackImage, this.x, this.y, Graphics.TOP | Graphics.LEFT);
	if (this.max > this.visible) {
	  // The thumb body is tiled from third-height slices of the thumb image, a last slice aligned
	  // to its bottom covers any remainder, and caps go just above and just below it.
	  int count = this.thumbLen / (this.thumbImage.getHeight() / 3);
      int i = 0;

	  while (i < count) {
		UiPainter.drawClippedFrame(g, this.thumbImage, this.x + (this.width - this.thumbImage.getWidth()) / 2, 
			this.thumbPos + this.y + i * (this.thumbImage.getHeight() / 3), 1, 3, 0, 2);
		++i;
	  }

	  UiPainter.drawClippedFrame(g, this.thumbImage, this.x + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + this.y + this.thumbLen - this.thumbImage.getHeight() / 3, 1, 3, 0, 2);
	  UiPainter.drawClippedFrame(g, this.thumbImage, this.x + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + this.y - this.thumbImage.getHeight() / 3, 1, 3, 0, 0);
	  UiPainter.drawClippedFrame(g, this.thumbImage, this.x + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + this.y + this.thumbLen, 1, 3, 0, 1);
	}

  }

  /**
   * Same drawing as paint(Graphics), shifted by a parent origin.
   */
  public final void paint(Graphics g, int left, int top) {
	left = left + this.x;
	top = top + this.y;
	g.drawImage(this.trackImage, left, top, Graphics.TOP | Graphics.LEFT);
	if (this.max > this.visible) {
	  int count = this.thumbLen / (this.thumbImage.getHeight() / 3);
      int i = 0;
      while (i < count) {
		UiPainter.drawClippedFrame(g, this.thumbImage, left + (this.width - this.thumbImage.getWidth()) / 2, 
			this.thumbPos + top + i * (this.thumbImage.getHeight() / 3), 1, 3, 0, 2);
		++i;
	  }

	  UiPainter.drawClippedFrame(g, this.thumbImage, left + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + top + this.thumbLen - this.thumbImage.getHeight() / 3, 1, 3, 0, 2);
	  UiPainter.drawClippedFrame(g, this.thumbImage, left + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + top - this.thumbImage.getHeight() / 3, 1, 3, 0, 0);
	  UiPainter.drawClippedFrame(g, this.thumbImage, left + (this.width - this.thumbImage.getWidth()) / 2, 
		  this.thumbPos + top + this.thumbLen, 1, 3, 0, 1);
	}

  }

  private final void updateThumb() {
	// With max 0, thumbLen and thumbPos keep their previous values.
	if (this.max > 0) {
	  // Example: height 100, arrowH 10, visible 50 and max 200 give thumbLen 50*80/200 = 20, and
	  // pos -60 then gives thumbPos 60*80/200 + 10 = 34. The thumb is never shorter than 5 px.
	  this.thumbLen = this.visible * (this.height - this.arrowH * 2) / this.max;
	  if (this.thumbLen < 5) {
		this.thumbLen = 5;
      }

	  this.thumbPos = this.pos * (this.height - this.arrowH * 2) / this.max;
	  if (this.thumbPos < 0) {
		// pos is negative, so its sign is flipped to get a distance down the track.
		this.thumbPos = -this.thumbPos;
	  }

	  this.thumbPos += this.arrowH;
	  // Keeps the bottom of the thumb above the bottom arrow area.
	  if (this.thumbPos + this.thumbLen > this.height - this.arrowH) {
		this.thumbPos = this.height - this.arrowH - this.thumbLen;
	  }
	}

  }

  public final void setStep(int step) {
	this.step = step;
  }

  public final void setMax(int max) {
	if (max >= 0) {
	  this.max = max;
      this.updateThumb();
	}
  }

  /**
   * Any amount is stored as a negative offset, so scrollTo(30) and scrollTo(-30) both give pos
   * -30; the lower bound visible - max is not applied here.
   */
  public final void scrollTo(int pos) {
	if (pos > 0) {
	  pos = -pos;
	}

	this.pos = pos;
	if (this.pos > 0) {
	  this.pos = 0;
	}

	this.updateThumb();
  }

  public final int pointerPressed(int px, int py) {
	// Return codes: -1 outside the bar, 0 nothing scrolled, 2 top arrow, 1 bottom arrow, 4 track
	// above the thumb, 3 track below it; pointerDragged returns 5.
	if (!UiPainter.isInRect(px, py, this.x, this.y, this.width, this.height)) {
	  return -1;
	} else if (this.max <= this.visible) {
	  return 0;
	} else {
	  if (UiPainter.isInRect(px, py, this.x, this.y + this.thumbPos, this.width, this.thumbLen)) {
		this.dragStart = py - this.thumbPos + this.arrowH;
	  } else {
		this.dragStart = -1;
	  }

	  // A top arrow tap moves back by step and stops at 0.
	  if (UiPainter.isInRect(px, py, this.x, this.y, this.width, this.arrowH)) {
		this.pos += this.step;
		if (this.pos > 0) {
		  this.pos = 0;
		}

		this.updateThumb();
		return 2;
	  } else if (UiPainter.isInRect(px, py, this.x, this.y + this.height - this.arrowH, this.width, this.arrowH)) {
		this.pos -= this.step;
		// This clamps to the last page, so with max 200 and visible 50 pos never goes below -150.
		if (this.pos + this.max < this.visible) {
		  this.pos = this.visible - this.max;
		}

		this.updateThumb();
		return 1;
	  } else if (UiPainter.isInRect(px, py, this.x, this.y + this.arrowH, this.width, this.thumbPos - this.arrowH)) {
		// A track tap moves by one page of visible, stopping at 0.
		this.pos += this.visible;
		if (this.pos > 0) {
		  this.pos = 0;
		}

		this.updateThumb();
		return 4;
	  } else if (UiPainter.isInRect(px, 
		  py, 
		  this.x, 
		  this.y + this.thumbPos + this.thumbLen, 
		  this.width, 
		  this.height - this.thumbPos - this.thumbLen - this.arrowH)) {
		// From -140 a page down would reach -190, so it is clamped to -150.
		this.pos -= this.visible;
		if (this.pos + this.max < this.visible) {
		  this.pos = this.visible - this.max;
		}

		this.updateThumb();
		return 3;
	  } else {
		return 0;
	  }
	}
  }

  public final int pointerDragged(int px, int py, int dragX, int dragY) {
	if (!UiPainter.isInRect(px, py, this.x, this.y, this.width, this.height)) {
	  return -1;
	} else if (this.dragStart < 0) {
	  return -1;
	} else if (this.max <= this.visible) {
	  return 0;
	} else {
	  // Maps the drag back to pos: with an 80 px track and max 200, a 20 px offset gives pos -50.
	  // Only dragY is used here, while px and py only gate the bounds test.
	  this.pos = -(dragY - this.dragStart) * this.max / (this.height - this.arrowH * 2);
	  if (this.pos > 0) {
		this.pos = 0;
	  }

	  if (this.pos + this.max < this.visible) {
		this.pos = this.visible - this.max;
	  }

	  this.updateThumb();
	  return 5;
	}
  }

}
