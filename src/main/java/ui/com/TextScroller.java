/*
 * Shows wrapped text in a fixed-height area, one small-font line plus 2 pixels per row, starting
 * at firstLine. When the wrapped text is taller than the area, the constructor wraps it again
 * narrower and adds a ScrollBar along the right edge. scrollByKey moves firstLine and pushes the
 * new offset to the scrollbar, and onPointer reads the offset back after a scrollbar press.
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

public final class TextScroller {
    int x;
    int y;
    int height;
    Vector lines;
    ScrollBar scrollbar;
    int color;
    int firstLine;
    Image faces;

    /**
     * maxWidth is the full width including any scrollbar, and view is the visible height in
     * pixels.
     */
    public TextScroller(int x0, int y0, int maxWidth, int view, String text) {
        x = x0;
        y = y0;
        height = view;
        lines = UiPainter.wrapText(text, maxWidth);
        if (lines.size() * (BaseCanvas.smallFontHeight + 2)
                > view) {
            // Rewrapped narrower by the scrollbar width plus 3 so text stays clear of the bar. The
            // bar spans the view height, with content height equal to lines times the row height
            // and a step of one row.
            lines = UiPainter.wrapText(text,
                    maxWidth - MahjongText.bufferSize - 3);
            scrollbar = new ScrollBar(this, x0 + maxWidth - MahjongText.bufferSize, y0, MahjongText.bufferSize, view,
                    lines.size() * (BaseCanvas.smallFontHeight + 2), view);
            scrollbar.setStep(BaseCanvas.smallFontHeight + 2);
        }
    }

    public final void paint(Graphics g) {
        g.setColor(color);
        String current;
        // Only rows that fit completely inside height are drawn.
        for (int i = firstLine; i < lines.size() && y + (i - firstLine)
                * (BaseCanvas.smallFontHeight + 2) + BaseCanvas.smallFontHeight + 2 <= y + height; i++) {
            int xCur = x;
            int yCur = y + (i - firstLine) * (BaseCanvas.smallFontHeight + 2);
            current = (String) lines.elementAt(i);
            // Text before the first & is drawn plainly in blue. The rest, or the whole line when
            // there is no &, goes through drawRichText in white with the faces image, which is
            // loaded on first use.
            if (current.indexOf("&") >= 0) {
                g.setColor(0x000000FF);
                g.drawString(current.substring(0,
                                current.indexOf("&")), xCur, yCur,
                        Graphics.TOP | Graphics.LEFT);
                xCur += BaseCanvas.smallFont.stringWidth(current.substring(0,
                        current.indexOf("&")));
                g.setColor(0x00FFFFFF);
                if (null == faces) {
                    faces = GameView.loadImageOrFace("/u/images/faces.png",
                            this);
                }
                UiPainter.drawRichText(g, faces,
                        current.substring(current.indexOf("&") + 1), yCur, xCur);
            } else {
                g.setColor(0x00FFFFFF);
                if (null == faces) {
                    faces = GameView.loadImageOrFace("/u/images/faces.png",
                            this);
                }
                UiPainter.drawRichText(g, faces, current, yCur, xCur);
            }
        }
        if (scrollbar != null) {
            scrollbar.paint(g);
        }
    }

    public final void scrollByKey(int id, int action) {
        switch (action) {
            default:
                break;
            case Canvas.DOWN:
                // DOWN stops once the last line is visible: height 100 with 14-pixel rows shows 7
                // rows, so 10 lines let firstLine reach 3.
                int visible = height / (BaseCanvas.smallFontHeight + 2);
                if (firstLine + visible >= lines.size()) {
                    break;
                }
                firstLine++;
                break;
            case Canvas.UP:
                if (firstLine > 0) {
                    firstLine--;
                }
                break;
        }
        // The scrollbar receives the offset in pixels, firstLine times the row height, along with
        // the full content height.
        if (scrollbar != null) {
            scrollbar.scrollTo(firstLine * (BaseCanvas.smallFontHeight + 2));
            scrollbar.setMax(lines.size() * (BaseCanvas.smallFontHeight + 2));
        }
    }

    public final void onPointer(int x, int y) {
        if (scrollbar != null && scrollbar.pointerPressed(x, y) >= 0) {
            // The bar's pos is negated and divided by the row height: pos -28 with 14-pixel rows
            // gives firstLine 2.
            firstLine = -scrollbar.pos
                    / (BaseCanvas.smallFontHeight + 2);
        }
    }

}
