/*
 * A drop-down field drawn on the game canvas that opens a separate exclusive-choice form for
 * picking an item. paint draws the label, the selected item and an arrow, and records the arrow
 * position for hit tests. A tap calls open to build and show the form. onItemsChanged reads the
 * choice back and returns to the GameView that was current when the form opened.
 */
package ui.com;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GameView;
import game.ListCallback;
import game.SelectForm;
import game.UiPainter;
import app.midlet.MainMidlet;

/**
 * 文件名：ComboBox.java
 */
public final class ComboBox implements ListCallback {
  public int x;
  public int y;
  public int width;//下拉框宽度，不含标签
  public int height;
  public boolean focused;
  private int selectedIndex;
  public Vector items;
  Image arrow;
  public String label;
  int arrowX;
  private GameView parent;


  public final void paint(Graphics g, int left, int top) {
	left = left + this.x;
	top = top + this.y;
	g.setColor(16777215);
	g.drawString(this.label, left, top + this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
	// The box starts 3 px after the label's text width.
	left = left + (g.getFont().stringWidth(this.label) + 3);
	int focusColor = 3853015;
	int textColor = 0;
	g.setColor(16777215);
	if (this.focused) {
	  g.setColor(focusColor);
	}

	// Half the arrow image width plus 3 px is kept for the arrow, so width 100 and a 20 px image
	// leave an 87 px box.
	int boxWidth = this.width - this.arrow.getWidth() / 2 - 3;
	g.fillRect(left, top, boxWidth, this.height);
	g.setColor(textColor);
	int clipX = g.getClipX();
	int clipY = g.getClipY();
	int clipWidth = g.getClipWidth();
	int clipHeight = g.getClipHeight();
	// The clip is narrowed so long item text stops 2 px inside the box, and the saved clip is
	// restored right after.
	g.clipRect (left, top, boxWidth - 2, this.height);
	String text = "";
	// An out-of-range selectedIndex, including the initial 0 with no items, shows an empty box.
	if (this.selectedIndex >= 0 && this.items.size() > this.selectedIndex) {
	  text = (String)this.items.elementAt(this.selectedIndex);
	}

	if (text != null) {
	  g.drawString(text, left + 2, top + this.height - 2, Graphics.LEFT | Graphics.BOTTOM);
	}

	g.setClip(clipX, clipY, clipWidth, clipHeight);
	g.drawRect(left, top, boxWidth, this.height);
	left = left + boxWidth;
	if (this.focused) {
	  // The focused and unfocused states differ only in one frame argument passed for the arrow.
	  UiPainter.drawClippedFrame(g, 
		  this.arrow, 
		  left, 
		  top + (this.height - this.arrow.getHeight()) / 2, 
		  2, 
		  1, 
		  0, 
		  0);
	} else {
	  UiPainter.drawClippedFrame(g, 
		  this.arrow, 
		  left, 
		  top + (this.height - this.arrow.getHeight()) / 2, 
		  2, 
		  1, 
		  1, 
		  0);
	}

	// This is stored in the coordinates of the last paint and pointerPressed uses it, so tap tests
	// depend on a prior paint.
	this.arrowX = left;
  }

  public final boolean pointerPressed(int px, int py) {
	if (!UiPainter.isInRect(px, 
		py, 
		this.x, 
		this.y, 
		this.arrowX, 
		height)) {
	  return false;
	} else {
	  this.open();
	  return true;
	}
  }

  public final boolean open() {
	this.focused = true;
	this.parent = GameView.current;
	// this becomes the form's listener, and parent is saved first so onItemsChanged can return to
	// it.
	SelectForm.current = new SelectForm("选择", 0, this);
	SelectForm.current.addCommand(new Command("确认", Command.OK, 1));
	SelectForm.current.addCommand(new Command("返回", Command.BACK, 0));
	ChoiceGroup group = new ChoiceGroup("", ChoiceGroup.EXCLUSIVE);

	for(int i = 0; i < this.items.size(); ++i) {
	  String item = (String)this.items.elementAt(i);
	  group.append(item, null);
	}

	// Preselects the current item, or the first one when the index is out of range; an empty list
	// leaves nothing selected.
	if (this.selectedIndex >= 0 && this.selectedIndex < items.size()) {
	  group.setSelectedIndex(this.selectedIndex, true);
	} else if (items.size() > 0) {
	  group.setSelectedIndex(0, true);
	}

	SelectForm.current.append(group);
	MainMidlet.display.setCurrent(SelectForm.current);
	return true;
  }

  public final void onItemsChanged(int type, Vector data) {
	// Expects the form built by open to still be current, with the ChoiceGroup as its first item.
	ChoiceGroup group = (ChoiceGroup)SelectForm.current.get(0);
  
    for(int i = 0; i < group.size(); ++i) {
	  if (group.isSelected(i)) {
		// If no entry is selected, selectedIndex keeps its old value.
		this.selectedIndex = i;
	  }
	}

	SelectForm.current = null;
	GameView.show(this.parent);
  }

  public final String toString() {
	return "MyComboBox";
  }
}
