/*
 * Modal question dialog made of a screen-wide translucent backdrop, a centred frame that holds the
 * message in a scrollable TextScroller, and up to three buttons chosen by style bits. The
 * constructor lays everything out once; paint only draws, and onPointer turns button taps into the
 * same actions that onKey handles. Pressing an enabled button removes the panel from its screen
 * and passes 99 for the left button, 98 for the right button or the stored code for the centre
 * button to the listener.
 */
package ui.com;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.BaseCanvas;
import game.GameView;
import game.LoginScreen;
import game.UiPainter;

public final class QuestionFormPanel extends Widget {
    /**
     * Action value the centre button reports to the listener.
     */
    int code;
    Image Qframe;
    Image buttonImage;
    Image tmp;
    /**
     * Non-zero when the left button (style bit 2) is enabled; right and middle likewise hold 4 and
     * 1.
     */
    int left;
    int middle;
    int right;
    /**
     * Button hit rectangles as x, y, width, height; they stay zero for a disabled button.
     */
    int[] leftRect = {0, 0, 0, 0};
    int[] rightRect = {0, 0, 0, 0};
    int[] centerRect = {0, 0, 0, 0};
    TextScroller contentBox;

    public QuestionFormPanel(GameView view, String text, int code, int style) {
        super(view, 1, 1);
        try {
            setState(80);
            this.code = code;
            buttonImage = GameView.loadImageOrFace("/u/com/gc.png", view);
            tmp = BaseCanvas.createSolidImage(100, 100, 0x55000000);
            // Example: a 240-pixel screen gives width 205 and x 17. The text is wrapped to width -
            // 30 here only to size the height.
            width = BaseCanvas.screenWidth * 3 / 4 + 25;
            Vector stringLines = UiPainter.wrapText(text, width - 30);
            // Height is one small-font line plus 2 per wrapped line, plus the button row and 10,
            // capped at three quarters of the screen height; longer text scrolls in contentBox.
            this.height = (BaseCanvas.smallFontHeight + 2) * stringLines.size();
            this.height += buttonImage.getHeight() + 10;

            if (this.height > BaseCanvas.screenHeight * 3 / 4) {
                this.height = BaseCanvas.screenHeight * 3 / 4;
            }
            Qframe = BaseCanvas.makeFrame(width, this.height, 0xBB000000);
            x = (BaseCanvas.screenWidth - width) / 2;
            y = (BaseCanvas.screenHeight - this.height) / 2;
            // The text area is inset 8 pixels and ends above the button row.
            contentBox = new TextScroller(x + 8, y + 8, width - 16, this.height - buttonImage.getHeight() - 10, text);
            // Each button is half the button image wide and sits 3 pixels above the frame bottom.
            // Inverted soft keys swap the sides, putting the right button (98) at the left edge
            // and the left button (99) at the right edge.
            if (!BaseCanvas.softKeysInverted) {
                if ((style & 2) == 2) {
                    leftRect[2] = buttonImage.getWidth() / 2;
                    leftRect[3] = buttonImage.getHeight();
                    leftRect[0] = x + 5;
                    leftRect[1] = y + this.height - leftRect[3] - 3;
                    left = 2;
                }
                if ((style & 4) == 4) {
                    rightRect[2] = buttonImage.getWidth() / 2;
                    rightRect[3] = buttonImage.getHeight();
                    rightRect[0] = x + width - rightRect[2] - 5;
                    rightRect[1] = y + this.height - rightRect[3] - 3;
                    right = 4;
                }
            } else {
                if ((style & 4) == 4) {
                    rightRect[2] = buttonImage.getWidth() / 2;
                    rightRect[3] = buttonImage.getHeight();
                    rightRect[0] = x + 5;
                    rightRect[1] = y + this.height - rightRect[3] - 3;
                    right = 4;
                }
                if ((style & 2) == 2) {
                    leftRect[2] = buttonImage.getWidth() / 2;
                    leftRect[3] = buttonImage.getHeight();
                    leftRect[0] = x + width - leftRect[2] - 5;
                    leftRect[1] = y + this.height - leftRect[3] - 3;
                    left = 2;
                }
            }
            if ((style & 1) == 1) {
                centerRect[2] = buttonImage.getWidth() / 2;
                centerRect[3] = buttonImage.getHeight();
                centerRect[0] = x + (width - centerRect[2]) / 2;
                centerRect[1] = y + this.height - centerRect[3] - 3;
                middle = 1;
            }
        } catch (Exception e) {
            // Any failure during layout is shown as a message on the view instead of being thrown.
            LoginScreen.showMessage(view, "", e.toString());
        }
    }

    /**
     * Draws backdrop, frame, text and then the enabled buttons, so the buttons end up on top.
     */
    public final void paint(Graphics graphics) {
        BaseCanvas.tileBackground(graphics, tmp);
        graphics.drawImage(Qframe, x, y, Graphics.TOP | Graphics.LEFT);

        contentBox.paint(graphics);

        if (left > 0) {
            UiPainter.drawClippedFrame(graphics, buttonImage, leftRect[0], leftRect[1], 2, 1, 1, 0);
        }
        if (right > 0) {
            UiPainter.drawClippedFrame(graphics, buttonImage, rightRect[0], rightRect[1], 2, 1, 0, 0);
        }
        if (middle > 0) {
            UiPainter.drawClippedFrame(graphics, buttonImage, centerRect[0], centerRect[1], 2, 1, 1, 0);
        }

    }

    /**
     * Button taps become the key actions 99, 98 and FIRE; any other tap goes to the text scroller.
     */
    public final boolean onPointer(int x0, int y0) {
        if (left > 0 && UiPainter.isInRect(x0, y0, leftRect[0], leftRect[1], leftRect[2], leftRect[3])) {
            onKey(-1, 99);
        } else if (right > 0 && UiPainter.isInRect(x0, y0, rightRect[0], rightRect[1], rightRect[2], rightRect[3])) {
            onKey(-1, 98);
        } else if (middle > 0 && UiPainter.isInRect(x0, y0, centerRect[0], centerRect[1], centerRect[2], centerRect[3])) {
            onKey(-1, Canvas.FIRE);
        } else {
            contentBox.onPointer(x0, y0);
        }

        return true;
    }

    /**
     * UP and DOWN scroll the text, and each button action counts only when its button exists.
     * Always returns true, so the dialog consumes every key.
     */
    public final boolean onKey(int key, int action) {
        if (Canvas.UP == action || Canvas.DOWN == action) {
            contentBox.scrollByKey(-1, action);
        }
        if (99 == action && left > 0) {
            // The panel is removed before the listener runs, so the listener sees it already gone
            // from the screen.
            screen.removeChild(this);
            if (listener != null) {
                listener.performAction(this, 99);
            }
        }
        if (98 == action && right > 0) {
            screen.removeChild(this);
            if (listener != null) {
                listener.performAction(this, 98);
            }
        }

        if (Canvas.FIRE == action && middle > 0) {
            screen.removeChild(this);

            if (listener != null) {
                listener.performAction(this, code);
            }
        }

        return true;
    }

    public final String toString() {
        return "QuestionFormPanel";
    }
}
