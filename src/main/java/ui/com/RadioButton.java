/*
 * A labelled check control drawn on the canvas. paint places it at its own offset, and paintAt
 * draws the check image, the label and a dotted outline when selected. pointerPressed toggles it
 * when a tap lands inside its bounds. checked holds the mark and selected the outline, and
 * toggleable decides whether another tap clears the mark.
 */
package ui.com;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.BaseCanvas;
import game.GameView;
import game.UiPainter;

/**
 * 文件名：RadioButton.java
 */
public final class RadioButton {

  public int x;
  public int y;
  public int width;
  public int height;
  public boolean selected = false;
  public boolean checked = false;
  public int style = 0;
  public String label = "";
  Image icon;
  public boolean toggleable = false;
  public int group = 0;
  public int textColor = 16777215;

  public RadioButton(String label) {
	this.style = 0;
	this.label = label;
	this.icon = GameView.loadImageOrFace("/u/com/checkimg.png", this);
	// Width is the label, half the icon and 14 px of spacing, so a 40 px label and a 24 px icon
	// give 66.
	this.width = BaseCanvas.smallFont.stringWidth(label) + this.icon.getWidth() / 2 + 14;
	this.height = BaseCanvas.smallFont.getHeight() + 3;
	// Height is the larger of the font height and the icon height, plus 3.
	if (this.height < this.icon.getHeight() + 3) {
	  this.height = this.icon.getHeight() + 3;
	}

  }

  public final void paint(Graphics g, int left, int top) {
	switch(this.style) {
	case 0:
	default:
	  this.paintAt(g, left + this.x, top + this.y);
    }
  }

  public final void paintAt(Graphics g, int left, int top) {
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipWidth = g.getClipWidth();
	int clipHeight = g.getClipHeight();
	// Clips to the control's bounds so the label never spills out; the previous clip is restored
	// at the end.
	g.setClip(left, top, this.width, this.height);
	if (this.checked) {
	  UiPainter.drawClippedFrame(g, 
		  this.icon, 
		  left, 
		  top + (this.height - this.icon.getHeight()) / 2, 
		  2, 
		  1, 
		  0, 
		  0);
	} else {
	  UiPainter.drawClippedFrame(g, 
		  this.icon, 
		  left, 
		  top + (this.height - this.icon.getHeight()) / 2, 
		  2, 
		  1, 
		  1, 
		  0);
	}

	// The label starts 10 px past half the icon width, which matches the width formula.
	left = left + this.icon.getWidth() / 2;
	left = left + 10;
	g.setColor(this.textColor);
	g.drawString(this.label, left, top + (this.height - BaseCanvas.smallFontHeight) / 2, Graphics.TOP | Graphics.LEFT);
	if (this.selected) {
	  UiPainter.drawDottedRect(g, 
		  left, 
		  top + (this.height - BaseCanvas.smallFontHeight) / 2, 
		  g.getFont().stringWidth(this.label) + 2, 
		  g.getFont().getHeight() + 2, 
		  16777215);
	}

	g.setClip(clipX, clipY, clipWidth, clipHeight);
  }

  public final boolean pointerPressed(int px, int py) {
	if (!UiPainter.isInRect(px, py, this.x, this.y, this.width, this.height)) {
	  return false;
	} else {
	  this.toggle();
	  return true;
	}
  }

  public final boolean toggle() {
	// A tap always sets selected. Without toggleable the mark can only be set, never cleared.
	this.selected = true;
	if (this.toggleable) {
	  this.checked = !this.checked;
	} else {
	  this.checked = true;
	}

	return true;
  }

  public final String toString() {
	return "RadioButton";
  }
}
