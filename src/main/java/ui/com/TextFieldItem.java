/*
 * Labelled one-line input drawn on a game canvas and edited through a native TextBox. A tap inside
 * the field, or a direct openEditor call, marks it focused, remembers the current GameView and
 * shows the TextBox. commandAction copies the edited string back only on OK and then returns to
 * that view. paint draws the label, the box and the text, with password input masked by asterisks.
 */
package ui.com;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import app.midlet.MainMidlet;
import game.GameView;
import game.MahjongText;
import game.UiPainter;

public final class TextFieldItem implements CommandListener {
    public int x, y, width, height;
    private int rightEdge;
    public boolean focused;
    private int mode;
    private String text;
    private TextBox textBox;
    public int inputType;
    private int maxSize;
    private String label;
    private GameView owner;

    public final void paint(final Graphics graphics, int x0, int y0) {
        // Every mode draws the same field at the container origin plus x and y.
        switch (mode) {
            default:
                paintField(graphics, x0 + x, y0 + y);
                break;
            case 0:
                paintField(graphics, x0 + x, y0 + y);
                break;
        }
    }

    /**
     * Also records rightEdge, the width from the field's x to the end of the box, which
     * handlePointer uses as its hit width.
     */
    public final void paintField(Graphics graphics, int x0, int top) {
        int left = x0;
        graphics.setColor(0x00FFFFFF);
        graphics.drawString(label, left, top + height - 2,
                Graphics.LEFT | Graphics.BOTTOM);
        // The box starts 3 pixels after the label text.
        left += graphics.getFont().stringWidth(label) + 3;
        String shown = text;
        if (TextField.PASSWORD == inputType && null != shown) {
            shown = maskText(shown);
        }
        int fieldFill = 0x003ACAD7;
        int border = 0x00000000;
        graphics.setColor(0x00FFFFFF);
        if (focused) {
            graphics.setColor(fieldFill);
        }
        graphics.fillRect(left, top, width, height);
        graphics.setColor(border);
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // The text is clipped to the box minus 2 pixels and the caller's clip is restored
        // afterwards, so long text cannot spill past the border.
        graphics.clipRect(left, top, width - 2, height);
        if (null != shown) {
            graphics.drawString(shown, left + 2, top + height - 2,
                    Graphics.LEFT | Graphics.BOTTOM);
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.drawRect(left, top, width, height);
        rightEdge = left + width - x0;
    }

    /**
     * One asterisk per character; an empty string gives an empty result.
     */
    private final String maskText(String text) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = text.length(); j > 0; j--) {
            stringBuffer.append('*');
        }
        return stringBuffer.toString();
    }

    /**
     * Coordinates must be in the same space as x and y, that is, relative to the origin passed to
     * paint.
     */
    public final boolean handlePointer(int x0, int y0) {
        if (!UiPainter.isInRect(x0, y0, x, y, rightEdge, height)) {
            return false;
        }
        openEditor();
        return true;
    }

    public final void openEditor() {
        focused = true;
        owner = GameView.current;
        int type = inputType;
        // Outside touch mode the native editor gets ANY instead of PASSWORD, so typed characters
        // are visible there while paint still masks them.
        if (TextField.PASSWORD == inputType && !MahjongText.touchMode) {
            type = TextField.ANY;
        }
        // Created with capacity 200, then limited to maxSize before the current text is loaded.
        textBox = new TextBox("\u8F93\u5165", "", 200, type);
        textBox.setMaxSize(maxSize);
        textBox.setString(text);
        textBox.addCommand(new Command("\u786E\u8BA4", Command.OK, 1));
        textBox.addCommand(new Command("\u8FD4\u56DE", Command.BACK, 0));
        textBox.setCommandListener(this);
        MainMidlet.display.setCurrent(textBox);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            text = textBox.getString();
        }
        // Both OK and BACK return to the view that was current when the editor opened.
        GameView.show(owner);
    }

    public final String toString() {
        return "MyTextField";
    }
}
