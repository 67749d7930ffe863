/*
 * Static drawing and text helpers shared by the game's views on a MIDP canvas: soft-key buttons
 * cut from sprite strips, small arrow glyphs, outlined text, tiled title and message screens, and
 * string utilities that split, wrap, clip and truncate text containing "/fNN/" face tokens. Images
 * are loaded lazily into static fields on first use through GameView.loadImageOrFace and reused by
 * later calls from any view. Layout reads screen size and soft-key geometry from BaseCanvas and
 * MahjongText, and drawButtonPair sets that soft-key size before placing buttons. Most sprite
 * drawing goes through drawClippedFrame, which draws one frame of a strip inside the caller's clip
 * and restores that clip afterwards.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.com.Widget;

public final class UiPainter extends GameView {
  /**
   * Button ids passed to drawButton and drawWideButton; they are only compared for equality to
   * choose a side.
   */
  private static final int LEFT_BUTTON = 99;
  private static final int RIGHT_BUTTON = 98;

  /**
   * Number of frames side by side in the button strip; the image width divided by this gives one
   * frame's width.
   */
  public static int buttonFrames = 8;
  public static int wideButtonFrames = 8;
  /**
   * Lazily loaded shared images: null until the first draw call that needs them, and left null if
   * loading fails, so every later call retries the load.
   */
  public static Image buttonImage;
  public static Image wideButtonImage;
  public static Image backImage;
  public static Image bottomImage;
  public static Image titleBackImage;
  public static Image msgBackImage;
  public static Image frameImage;

  static {
    int[][] shades = {
      {2649640, 2648359, 2450212, 2317602, 2118943, 1920796, 1787417, 1654552, 1325076, 1126417},
      {10027008, 9437184, 8650752, 7733248, 6750208, 5570560, 4456448, 3342336, 2293760, 1376256},
      {3368703, 3170800, 2906332, 2576069, 2245803, 1915022, 1518961, 1122901, 792378, 462114}
    };
  }

  public final void drawOverlay(Graphics g) {}

  /**
   * Draws every other pixel along the four edges, each as a one-pixel line. With width 5, the top
   * and bottom edges get pixels at x, x+2 and x+4, and the right edge sits at x+width-1. A width
   * or height of zero or less draws nothing on that pair of edges.
   */
  public static final void drawDottedRect(Graphics graphics, int x, int y, int width, int height, int color) {
    graphics.setColor(color);

    for (int i = 0; i < width; i++) {
      if (i % 2 == 0) {
        graphics.drawLine(x + i, y,
            x + i, y);
        graphics.drawLine(x + i, y + height - 1,
            x + i, y + height - 1);
      }
    }
    for (int i = 0; i < height; i++) {
      if (i % 2 == 0) {
        graphics.drawLine(x, y + i,
            x, y + i);
        graphics.drawLine(x + width - 1, y + i,
            x + width - 1, y + i);
      }
    }
  }

  public static final void drawButtonPair(GameView view, Graphics graphics, int leftBtnFrame, int rightBtnFrame) {
    // Fixes the soft-key size at 43 by 21 before drawing; drawButton and isWithinButtonArea both
    // read this size, so it affects placement and hit testing.
    MahjongText.setSoftKeySize(43, 21);
    graphics.setColor(0);
    // A negative frame skips that button.
    if (leftBtnFrame >= 0) {
      drawButton(view, graphics, leftBtnFrame, UiPainter.LEFT_BUTTON);
    }
    if (rightBtnFrame >= 0) {
      drawButton(view, graphics, rightBtnFrame, UiPainter.RIGHT_BUTTON);
    }
  }

  /**
   * Does not set the soft-key size, so placement uses whatever size was last set.
   */
  public static final void drawWideButtonPair(GameView view, Graphics graphics, int leftBtnFrame, int rightBtnFrame) {
    graphics.setColor(0);
    if (leftBtnFrame >= 0) {
      drawWideButton(view, graphics, leftBtnFrame, UiPainter.LEFT_BUTTON);
    }
    if (rightBtnFrame >= 0) {
      drawWideButton(view, graphics, rightBtnFrame, UiPainter.RIGHT_BUTTON);
    }
  }

  /**
   * The button is placed on the bottom row, at y = screenHeight - softKeyHeight. The left button
   * sits at x = 1 and the right at screenWidth - softKeyWidth - 1; softKeysInverted swaps these
   * sides. For example, with a 176-pixel screen and 43-pixel keys, the right button is at x = 132.
   */
  public static final void drawButton(
      GameView view, Graphics g, int frame, int button) {
    int x, y;

    if (buttonImage == null) {
      buttonImage = GameView.loadImageOrFace("/u/images/button2.png", view);
    }

    if (buttonImage == null) {
      return;
    }

    x = 1;
    y = BaseCanvas.screenHeight - MahjongText.softKeyHeight;

    if (!BaseCanvas.softKeysInverted) {
      if (button == RIGHT_BUTTON) {
        x = BaseCanvas.screenWidth - MahjongText.softKeyWidth - 1;
      }
    } else {
      if (button == LEFT_BUTTON) {
        x = BaseCanvas.screenWidth - MahjongText.softKeyWidth - 1;
      }
    }

    // The frame number picks a column of the one-row strip.
    drawClippedFrame(g, buttonImage, x, y, buttonFrames, 1, frame, 0);
  }

  /**
   * Uses the same placement as drawButton, but with its own cached image field and
   * wideButtonFrames.
   */
  public static final void drawWideButton(
      GameView view, Graphics g, int frame, int button) {
    int x, y;

    if (wideButtonImage == null) {
      wideButtonImage = GameView.loadImageOrFace("/u/images/button2.png", view);
    }

    if (wideButtonImage == null) {
      return;
    }

    x = 1;
    y = BaseCanvas.screenHeight - MahjongText.softKeyHeight;

    if (!BaseCanvas.softKeysInverted) {
      if (button == RIGHT_BUTTON) {
        x = BaseCanvas.screenWidth - MahjongText.softKeyWidth - 1;
      }
    } else {
      if (button == LEFT_BUTTON) {
        x = BaseCanvas.screenWidth - MahjongText.softKeyWidth - 1;
      }
    }

    drawClippedFrame(g, wideButtonImage, x, y, wideButtonFrames, 1, frame, 0);
  }

  /**
   * Draws at the given coordinates instead of the soft-key position; it shares the buttonImage
   * cache with drawButton.
   */
  public static final void drawButtonAt(Widget view, Graphics g, int frame, int x, int y) {
    if (buttonImage == null) {
      buttonImage = GameView.loadImageOrFace("/u/images/button2.png", view);
    }

    if (buttonImage == null) {
      return;
    }

    drawClippedFrame(g, buttonImage, x, y, buttonFrames, 1, frame, 0);
  }

  public static final boolean isWithinButtonArea(int x, int y, boolean isLeft) {
    // Starts true, and each failed test clears it.
    boolean inArea = true;
    // The point must be at or below the top of the soft-key row; no lower limit on y is checked.
    if (y < BaseCanvas.screenHeight - MahjongText.softKeyHeight) {
      inArea = false;
    }
    // Without inversion, the left key covers x up to softKeyWidth and the right key covers x from
    // screenWidth - softKeyWidth. With 176 and 43, a left hit needs x <= 43 and a right hit needs
    // x >= 133. Inversion swaps these ranges.
    if (!BaseCanvas.softKeysInverted) {
      if (isLeft) {
        if (x > MahjongText.softKeyWidth) {
          inArea = false;
        }
      } else {
        if (x < BaseCanvas.screenWidth - MahjongText.softKeyWidth) {
          inArea = false;
        }
      }
    } else {
      if (isLeft) {
        if (x < BaseCanvas.screenWidth - MahjongText.softKeyWidth) {
          inArea = false;
        }
      } else {
        if (x > MahjongText.softKeyWidth) {
          inArea = false;
        }
      }
    }
    return inArea;
  }

  /**
   * Draws four vertical lines that shrink from 7 pixels to 1. The base column is at x (rows y+1 to
   * y+7) and the tip is at x+3, to its right.
   */
  public static final void drawLeftArrow(
      Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(x, y + 1, x, y + 7);
    g.drawLine(x + 1, y + 2, x + 1, y + 6);
    g.drawLine(x + 2, y + 3, x + 2, y + 5);
    g.drawLine(x + 3, y + 4, x + 3, y + 4);
  }

  /**
   * Mirror of drawLeftArrow: the base column is at x and the tip is at x-3, to its left.
   */
  public static final void drawRightArrow(
      Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(x, y + 1, x, y + 7);
    g.drawLine(x - 1, y + 2, x - 1, y + 6);
    g.drawLine(x - 2, y + 3, x - 2, y + 5);
    g.drawLine(x - 3, y + 4, x - 3, y + 4);
  }

  /**
   * Four horizontal lines: the widest (8 pixels) is at row y+4 and the narrowest (2 pixels) at
   * y+1, so the tip is at the top.
   */
  public static final void drawUpArrow(
      Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(x, y + 4, x + 7, y + 4);
    g.drawLine(x + 1, y + 3, x + 6, y + 3);
    g.drawLine(x + 2, y + 2, x + 5, y + 2);
    g.drawLine(x + 3, y + 1, x + 4, y + 1);
  }

  /**
   * Four horizontal lines: the widest is at row y+1 and the narrowest at y+4, so the tip is at the
   * bottom.
   */
  public static final void drawDownArrow(
      Graphics g, int x, int y, int color) {
    g.setColor(color);
    g.drawLine(x, y + 1, x + 7, y + 1);
    g.drawLine(x + 1, y + 2, x + 6, y + 2);
    g.drawLine(x + 2, y + 3, x + 5, y + 3);
    g.drawLine(x + 3, y + 4, x + 4, y + 4);
  }

  public static final void drawText(
      Graphics g, String str, int x, int y, int anchor) {
    // Black text with a white outline and a white shadow.
    drawTextWithShadow(g, 0, 0xFFFFFF, 0xFFFFFF, str, x, y, anchor);
  }

  public static final void drawTextWithShadow(
      Graphics g, int textColor,
      int outlineColor, int shadowColor,
      String str, int x, int y, int anchor) {
    // A negative colour skips that pass. The outline is offset up and left, the shadow down and
    // right, and the main text is drawn last so it lies on top. The graphics colour is left at
    // textColor.
    if (outlineColor >= 0) {
      g.setColor(outlineColor);
      g.drawString(str, x - 1, y, anchor);
      g.drawString(str, x, y - 1, anchor);
      g.drawString(str, x - 1, y - 1, anchor);
    }
    if (shadowColor >= 0) {
      g.setColor(shadowColor);
      g.drawString(str, x + 1, y, anchor);
      g.drawString(str, x, y + 1, anchor);
      g.drawString(str, x + 1, y + 1, anchor);
    }
    g.setColor(textColor);
    g.drawString(str, x, y, anchor);
  }

  public static final void drawClippedFrame(
      Graphics g,
      Image img, int x, int y, int horFrames, int verFrames,
      int xIndex, int yIndex) {
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    int left;
    int top;
    int right;
    int bottom;
    int frameW;
    int frameH;

    if (img == null) {
      return;
    }

    clipX = g.getClipX();
    clipY = g.getClipY();
    clipW = g.getClipWidth();
    clipH = g.getClipHeight();

    if (img == null) {
      return;
    }

    // Frame size is the image size divided by the frame counts; a count of zero throws
    // ArithmeticException. Example: a 344-pixel strip of 8 frames gives 43-pixel frames, and frame
    // 2 is drawn with the image at x-86, so only its third column shows through the clip.
    frameW = img.getWidth() / horFrames;
    frameH = img.getHeight() / verFrames;

    // Intersects the frame rectangle with the current clip, so drawing never goes outside the
    // caller's clip.
    left = x;
    if (left < clipX) {
      left = clipX;
    }
    top = y;
    if (top < clipY) {
      top = clipY;
    }
    right = x + frameW;
    if (right > clipX + clipW) {
      right = clipX + clipW;
    }
    bottom = y + frameH;
    if (bottom > clipY + clipH) {
      bottom = clipY + clipH;
    }

    // An empty intersection draws nothing.
    if (right - left > 0 &&
        bottom - top > 0) {
      g.setClip(left, top, right - left, bottom - top);
      g.drawImage(img, x - xIndex * frameW, y - yIndex * frameH, Graphics.TOP | Graphics.LEFT);
    }

    // Restores the caller's clip whether or not anything was drawn.
    g.setClip(clipX, clipY, clipW, clipH);
  }

  public static final void drawImageFrame(
      Graphics g,
      Image img,
      int x, int y, int horFrames, int verFrames,
      int xIndex, int yIndex) {
    int frameW;
    int frameH;

    if (img == null) {
      return;
    }

    frameW = img.getWidth() / horFrames;
    frameH = img.getHeight() / verFrames;

    // Unlike drawClippedFrame, this replaces the clip with the frame rectangle and ignores the
    // caller's clip. Afterwards it resets the clip to the full screen, not to the previous clip.
    g.setClip(x, y, frameW, frameH);
    g.drawImage(img, x - xIndex * frameW, y - yIndex * frameH, Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
  }

  public static final void pause(long delay) {
    try {
      // Any exception, including interruption, is swallowed.
      Thread.sleep(delay);
    } catch (Exception e) {
    }
  }

  public static final boolean isInRect(int m_x, int m_y,
      int x, int y, int width, int height) {
    // Always false when the device has no pointer. The rectangle is half-open: with x=10 and
    // width=5, points 10 to 14 hit and 15 misses.
    if (BaseCanvas.pointerSupported &&
        m_x >= x && m_y >= y &&
        m_x < x + width && m_y < y + height) {
      return true;
    }
    return false;
  }

  public static final java.util.Vector splitString(String s, char sep) {
    Vector v = new Vector();
    int start = 0;
    int end;

    // Null, empty, or a lone separator all give an empty vector.
    if (s == null || s.equals("") || s.equals("" + sep)) {
      return v;
    }

    end = s.indexOf(sep);

    if (end == -1) {
      v.addElement(s);
    } else {
      int len = s.length();
      // Each separator ends a piece. A trailing separator adds no empty last piece, but a leading
      // or doubled one does. For example, "a,,b" gives "a", "", "b", and "a," gives only "a".
      while (start < len) {
        v.addElement(s.substring(start, end));
        start = end + 1;
        end = s.indexOf(sep, start);
        if (end == -1) {
          end = len;
        }
      }
    }

    return v;
  }

  // Breaks the text into lines that fit the width, never cutting inside a "/fNN/" face token
  public static final Vector wrapText(String str, int width) {
    Vector lines;
    Vector strings = new Vector();
    String line;
    int start, end;
    int len;
    int skip;
    int stringWidth;

    if (str == null) {
      return null;
    }

    // Breaks on newlines first, then wraps each paragraph separately.
    lines = splitString(str, '\n');
    // One reference character's width is held back as a margin. A segment breaks once the text
    // before the current index measures at least width minus that margin.
    stringWidth = BaseCanvas.smallFont.stringWidth("\u4E00");

    for (int line_i = 0; line_i < lines.size(); line_i++) {
      line = (String) lines.elementAt(line_i);
      skip = 5;
      start = 0;
      for (end = 0; end < line.length(); end++) {
        // Segments shorter than 5 characters are never measured or broken.
        if (end - start >= skip) {
          String branch = line.substring(start, end);
          if (BaseCanvas.smallFont.stringWidth(branch) >= width - stringWidth) {
            // The token "/f12/" is 5 characters long. Searching for "/f" from end-4 finds any
            // token that the break point could fall inside.
            String formatToken = "/f" + 12 + "/";
            int formatLen = formatToken.length();
            int startPos = end - formatLen + 1;
            if (startPos < 0) {
              startPos = 0;
            }
            int formatIndex = line.indexOf("/f", startPos);
            // If the break falls strictly inside a token, the line ends at the token's start, so
            // the token stays whole on the next line.
            if (end > formatIndex && end < formatIndex + formatLen) {
              branch = line.substring(start, formatIndex);
              end = formatIndex;
            }
            strings.addElement(branch);
            start = end;
          }
        }
      }
      // The remainder is always added, so an empty paragraph yields an empty line.
      strings.addElement(line.substring(start, line.length()));
    }

    lines.removeAllElements();
    lines = null;

    return strings;
  }

  /**
   * Note the argument order: y comes before x.
   */
  public static final void drawRichText(
      Graphics g, Image img,
      String str, int y, int x) {
    String branch;
    int start, end;
    int id;
    int textEnd;
    int cols;

    // Stops when the image is null. In that case the whole remaining string, tokens included, is
    // drawn as plain text by the final drawString.
    while (img != null && str != null && str.length() != 0 &&
        (start = str.indexOf("/f")) >= 0 &&
        (end = str.indexOf("/", start + 1)) >= 0) {
      id = GameView.parseIntOr(str.substring(start + "/f".length(), end), -1);
      textEnd = 0;
      // Ids 0 to 21 are faces, and only the text before the token is drawn. Any other token,
      // including one whose number does not parse, is drawn literally with its text.
      if (id >= 0 && id < 22) {
        if (start > 0) {
          textEnd = start;
        }
      } else {
        textEnd = end + 1;
      }
      branch = str.substring(0, textEnd);
      g.drawString(branch, x, y, Graphics.TOP | Graphics.LEFT);
      x += BaseCanvas.smallFont.stringWidth(branch);
      if (id >= 0 && id < 22) {
        cols = 11;
        // Faces sit in an 11 by 2 grid. Id 14 gives column 3, row 1. The pen then advances by one
        // face width plus one pixel.
        drawClippedFrame(g, img, x, y, cols, 2, id % cols, id / cols);
        x += img.getWidth() / cols + 1;
      }
      // Drops everything up to and including the token's closing slash.
      str = str.substring(end + 1);
    }

    g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // view is the view which calls this method
  public static final void drawTitleScreen(GameView view, Graphics g, String title) {
    int dx, dy;
    int horCount, verCount;

    // Each missing image is loaded. If the background or title image is still missing, the method
    // returns before drawing anything.
    if (backImage == null) // Still not loaded
    {
      backImage = GameView.loadImageOrFace("/u/images/back2.png", view);
    }

    if (titleBackImage == null) {
      titleBackImage = GameView.loadImageOrFace("/u/images/titleback2.png", view);
    }

    if (frameImage == null) {
      frameImage = GameView.loadImageOrFace("/u/images/kuang2.png", view);
    }

    if (backImage == null) {
      return;
    }

    if (titleBackImage == null) {
      return;
    }

    g.setColor(0x678FF1);
    g.fillRect(0,
        MahjongText.titleBarHeight,
        BaseCanvas.screenWidth,
        BaseCanvas.screenHeight - MahjongText.titleBarHeight);

    // Adding one tile covers the remainder. Example: 188 pixels below a 20-pixel title bar, with
    // 32-pixel tiles, gives 188/32 = 5, plus 1, so 6 rows.
    verCount = (BaseCanvas.screenHeight - MahjongText.titleBarHeight) / backImage.getHeight() + 1;
    horCount = BaseCanvas.screenWidth / backImage.getWidth() + 1;

    for (dy = 0; dy < verCount; dy++) {
      for (dx = 0; dx < horCount; dx++) {
        g.drawImage(backImage, dx * backImage.getWidth(), MahjongText.titleBarHeight + dy * backImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }

    g.setColor(0);

    g.drawImage(titleBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    g.setColor(0xFFFFFF);
    // Centres the title vertically in the title image using the small font's height. A 24-pixel
    // bar and a 14-pixel font give y = 5.
    g.drawString(title, BaseCanvas.screenWidth / 2,
        (titleBackImage.getHeight() - BaseCanvas.smallFontHeight) / 2,
        Graphics.TOP | Graphics.HCENTER);

    // The border strip holds four frames: 0 and 1 are the corners, 2 is the top edge and 3 is the
    // sides. Each tile is a quarter of the image width.
    horCount = BaseCanvas.screenWidth / (frameImage.getWidth() / 4) + 1;
    verCount = (BaseCanvas.screenHeight - MahjongText.softKeyHeight) / frameImage.getHeight() + 1;

    // Top
    for (dx = 0; dx < horCount; dx++) {
      drawClippedFrame(g, frameImage,
          dx * (frameImage.getWidth() / 4),
          titleBackImage.getHeight(),
          4, 1, 2, 0);
    }
    // Left
    for (dy = 0; dy < verCount; dy++) {
      drawClippedFrame(g, frameImage,
          0,
          titleBackImage.getHeight() + dy * frameImage.getHeight(),
          4, 1, 3, 0);
    }
    // Right
    for (dy = 0; dy < verCount; dy++) {
      drawClippedFrame(g, frameImage,
          BaseCanvas.screenWidth - frameImage.getWidth() / 4,
          titleBackImage.getHeight() + dy * frameImage.getHeight(),
          4, 1, 3, 0);
    }
    // TopLeft
    drawClippedFrame(g, frameImage, 0,
        titleBackImage.getHeight(), 4, 1, 0, 0);
    // TopRight
    drawClippedFrame(g, frameImage,
        BaseCanvas.screenWidth - frameImage.getWidth() / 4,
        titleBackImage.getHeight(), 4, 1, 1, 0);

    // The bottom strip is loaded last. If it is missing, the screen keeps its border but has no
    // bottom strip.
    if (bottomImage == null) {
      bottomImage = GameView.loadImageOrFace("/u/images/bottom2.png", view);
    }

    if (bottomImage == null) {
      return;
    }

    horCount = BaseCanvas.screenWidth / bottomImage.getWidth() + 1;

    for (dx = 0; dx < horCount; dx++) {
      g.drawImage(bottomImage, dx * bottomImage.getWidth(), BaseCanvas.screenHeight - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  // view is the view drawing this message box
  public static final void drawMessageScreen(GameView view, Graphics g,
      Image name) {
    int dx, dy;
    int horCount, verCount;

    if (msgBackImage == null) // Still not loaded
    {
      msgBackImage = GameView.loadImageOrFace("/u/images/msgback2.png", view);
    }

    if (titleBackImage == null) {
      titleBackImage = GameView.loadImageOrFace("/u/images/titleback2.png", view);
    }

    if (frameImage == null) {
      frameImage = GameView.loadImageOrFace("/u/images/kuang2.png", view);
    }

    if (msgBackImage == null) {
      return;
    }

    if (titleBackImage == null) {
      return;
    }

    g.setColor(0x380303);
    g.fillRect(0,
        MahjongText.titleBarHeight,
        BaseCanvas.screenWidth,
        BaseCanvas.screenHeight - MahjongText.titleBarHeight);

    verCount = (BaseCanvas.screenHeight - MahjongText.titleBarHeight) / msgBackImage.getHeight() + 1;
    horCount = BaseCanvas.screenWidth / msgBackImage.getWidth() + 1;

    for (dy = 0; dy < verCount; dy++) {
      for (dx = 0; dx < horCount; dx++) {
        g.drawImage(msgBackImage, dx * msgBackImage.getWidth(), MahjongText.titleBarHeight + dy * msgBackImage.getHeight(), Graphics.TOP | Graphics.LEFT);
      }
    }

    g.setColor(0);

    g.drawImage(titleBackImage, 0, 0, Graphics.TOP | Graphics.LEFT);

    g.drawImage(name,
        BaseCanvas.screenWidth / 2,
        (titleBackImage.getHeight() - name.getHeight()) / 2,
        Graphics.TOP | Graphics.HCENTER);

    horCount = BaseCanvas.screenWidth / (frameImage.getWidth() / 4) + 1;
    verCount = (BaseCanvas.screenHeight - MahjongText.softKeyHeight) / frameImage.getHeight() + 1;

    // Top
    for (dx = 0; dx < horCount; dx++) {
      drawClippedFrame(g, frameImage,
          dx * (frameImage.getWidth() / 4),
          titleBackImage.getHeight(),
          4, 1, 2, 0);
    }
    // Left
    for (dy = 0; dy < verCount; dy++) {
      drawClippedFrame(g, frameImage,
          0,
          titleBackImage.getHeight() + dy * frameImage.getHeight(),
          4, 1, 3, 0);
    }
    // Right
    for (dy = 0; dy < verCount; dy++) {
      drawClippedFrame(g, frameImage,
          BaseCanvas.screenWidth - frameImage.getWidth() / 4,
          titleBackImage.getHeight() + dy * frameImage.getHeight(),
          4, 1, 3, 0);
    }
    // TopLeft
    drawClippedFrame(g, frameImage, 0,
        titleBackImage.getHeight(), 4, 1, 0, 0);
    // TopRight
    drawClippedFrame(g, frameImage,
        BaseCanvas.screenWidth - frameImage.getWidth() / 4,
        titleBackImage.getHeight(), 4, 1, 1, 0);

    if (bottomImage == null) {
      bottomImage = GameView.loadImageOrFace("/u/images/bottom2.png", view);
    }

    if (bottomImage == null) {
      return;
    }

    horCount = BaseCanvas.screenWidth / bottomImage.getWidth() + 1;

    for (dx = 0; dx < horCount; dx++) {
      g.drawImage(bottomImage, dx * bottomImage.getWidth(), BaseCanvas.screenHeight - bottomImage.getHeight(), Graphics.TOP | Graphics.LEFT);
    }
  }

  /**
   * Returns the text unchanged if it fits. Otherwise it binary-searches for the longest prefix
   * that fits, returning early on an exact match. Example: a 10-character text where 6 characters
   * fit probes 5 (fits), 7 (too wide), then 6 twice, and returns 6 characters. Text and font must
   * be non-null.
   */
  public static final String truncateText(String text, Font font, int width) {
    int front = 0;
    int rear = text.length();

    if (font.stringWidth(text) <= width) {
      return text;
    }

    while (true) {
      String substr = text.substring(
          0, front + (rear - front) / 2);
      if (font.stringWidth(substr) > width) {
        rear = front + (rear - front) / 2;
      } else if (font.stringWidth(substr) == width) {
        return substr;
      } else {
        if (front == rear || front + 1 == rear) {
          return substr;
        } else {
          front = front + (rear - front) / 2;
        }
      }
    }
  }

  public static final String clipRichText(
      String str, Font font, int width) {
    StringBuffer target = new StringBuffer();
    int start = 0;
    int tokenStart, end, id;
    // Each face counts as 20 pixels. Plain text is measured with BaseCanvas.smallFont.
    int usedWidth = 0; // Width been used for drawing

    while (str.length() > 0) {
      tokenStart = str.indexOf("/f", start);
      if (tokenStart < 0) {
        target.append(str);
        break;
      }
      end = str.indexOf("/", tokenStart + 1);
      if (end < 0) {
        target.append(str);
        break;
      }
      id = GameView.parseIntOr(str.substring(
          tokenStart + "/f".length(), end), -1);
      // An invalid token is skipped by moving the search past it. It stays in str and is copied
      // later as ordinary text.
      if (id < 0 || id >= 22) {
        start = end + 1;
        continue;
      }
      target.append(str.substring(0, tokenStart));
      usedWidth += BaseCanvas.smallFont.stringWidth(
          str.substring(0, tokenStart));
      // Stops before a face that would overflow. The text before that face has already been
      // appended. Example: a width of 60 with 16 pixels of text before a face gives 36, so the
      // face is kept.
      if (usedWidth + 20 > width) {
        break;
      }
      target.append(str.substring(tokenStart, end + 1));
      usedWidth += 20;
      str = str.substring(end + 1);
      start = 0;
    }

    // The result is trimmed again, measured with the given font, as a final limit on width.
    return truncateText(target.toString(), font, width);
  }
}
