/*
 * Full-screen waiting panel that draws a tiled top strip, background and border, an optional
 * connect image with a periodic blink, an optional subtitle, the title, a looping progress bar,
 * extra text lines and a bottom soft-key button. Every drawOverlay call also drives the timing: it
 * advances scrollOffset by 5 every 80 ms and dismisses once now - startTime exceeds timeoutMillis.
 * The cancel key (action 98), a tap on the button area and the timeout all end in dismiss, which
 * shows returnScreen and drops the image references. Apart from conn, all images are dereferenced
 * without null checks, so they must be loaded before the first draw.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ConnPanel extends GameView {

	/**
	 * shared handle; LoginScreen's login response sets returnScreen on it and then calls dismiss.
	 */
	public static ConnPanel instance;
	public GameView returnScreen;
	/**
	 * pixel offset of the progress fill, wrapped into the bar width with a modulo when drawn.
	 */
	public int scrollOffset;
	/**
	 * compared with now - startTime in drawOverlay; 50000 means the panel gives up after 50
	 * seconds.
	 */
	public static int timeoutMillis = 50000;
	public long now;
	public long lastFrameTime;
	public long startTime;
	public long lastBlinkTime;

	public Image conn;
	public Image connectBlinkIcon;
	public Image bottomTile;
	public Image bottomBarImage;
	public Image topTile;
	public Image backgroundTile;
	public Image cornerTile;
	public Image progressBar;
	public Image barLeftTile;
	public Image barFillTile;
	public Image borderTile;
	Vector lines;
	String title;
	private String subtitle;
	private boolean showSubtitle;

	static {
		String[] messages = { "正在登录游戏...", "正在获取分组数据...", "正在获取服务器信息...",
				"正在获取房间信息...", "正在获取游戏信息...", "正在获取大厅信息...", "正在请求坐下...",
				"正在等待服务器响应..." };
	}

	@Override
	public final void drawOverlay(Graphics g) {
		// the +1 covers a partial last tile, e.g. width 176 with 20 px tiles gives 9 tiles
		// spanning 180 px.
		int count = BaseCanvas.screenWidth / topTile.getWidth() + 1;
		for (int i = 0; i < count; i++) {
			g.drawImage(topTile, i * topTile.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		}
		int tileWid = BaseCanvas.screenWidth / backgroundTile.getWidth() + 1;
		int tileHgt = BaseCanvas.screenHeight / backgroundTile.getHeight() + 1;
		for (int row = 0; row < tileHgt; row++) {
			for (int col = 0; col < tileWid; col++) {
				g.drawImage(backgroundTile, col * backgroundTile.getWidth(),
						row * backgroundTile.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		// the corner piece sits at the bottom right, just above the soft-key bar.
		UiPainter.drawClippedFrame(g, cornerTile, BaseCanvas.screenWidth
				- cornerTile.getWidth(), BaseCanvas.screenHeight
				- cornerTile.getHeight() - MahjongText.softKeyHeight, 1, 1, 0, 0);
		int len = BaseCanvas.screenWidth / (borderTile.getWidth() / 4) + 1;
		int borderRows = BaseCanvas.screenHeight / borderTile.getHeight() + 1;
		// the border image holds four frames side by side
		for (int i = 0; i < len; i++) {
			// the top run steps by a quarter of the image width; the last-but-one argument is 2
			// here, 3 for the side runs and 0 or 1 for the corners.
			UiPainter.drawClippedFrame(g, borderTile, i * (borderTile.getWidth() / 4), 0, 4, 1, 2, 0);
		}
		for (int i = 0; i < borderRows; i++) {
			UiPainter.drawClippedFrame(g, borderTile, 0, i * borderTile.getHeight(), 4, 1, 3, 0);
			UiPainter.drawClippedFrame(g, borderTile, BaseCanvas.screenWidth - 3,
					i * borderTile.getHeight(), 4, 1, 3, 0);
		}
		// the corners are drawn after the edge runs so they cover the edge tiles where they meet.
		UiPainter.drawClippedFrame(g, borderTile, 0, 0, 4, 1, 0, 0);
		UiPainter.drawClippedFrame(g, borderTile,
				BaseCanvas.screenWidth - borderTile.getWidth() / 4, 0, 4, 1, 1, 0);
		// x is the left edge of the centred progress bar; y starts at one sixth of the height and
		// moves down past each element.
		int x = BaseCanvas.screenWidth / 2 - progressBar.getWidth() / 2;
		int y = BaseCanvas.screenHeight / 6;
		if (conn != null) {
			g.drawImage(conn, (BaseCanvas.screenWidth - conn.getWidth()) / 2,
					BaseCanvas.screenHeight / 6, Graphics.TOP | Graphics.LEFT);
			// the blink icon is drawn for a single frame once a second
			if (System.currentTimeMillis() - lastBlinkTime > 1000L) {
				g.drawImage(connectBlinkIcon, (BaseCanvas.screenWidth - connectBlinkIcon.getWidth()) / 2,
						BaseCanvas.screenHeight / 6, Graphics.TOP | Graphics.LEFT);
				// resetting the timestamp makes the icon skip frames for another second.
				lastBlinkTime = System.currentTimeMillis();
			}
			y += conn.getHeight() + 4;
		}
		if (showSubtitle && subtitle != null && subtitle.length() > 0) {
			g.setColor(0xfe, 0xe2, 0x07);
			g.drawString(subtitle, BaseCanvas.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			y += BaseCanvas.smallFontHeight + 4;
		}
		g.setColor(0xfe, 0xe2, 0x07);
		g.drawString(title, BaseCanvas.screenWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
		y += BaseCanvas.smallFontHeight + 4;

		// inner bar width, leaving bufferSize on both sides.
		int barWidth = progressBar.getWidth() - MahjongText.bufferSize * 2;
		count = barWidth / barLeftTile.getWidth() + 1;
		for (int i = 0; i < count; i++) {
			// the last tile is right-anchored at the inner edge so it never overruns, e.g.
			// barWidth 100 with 12 px tiles gives 9 tiles and the ninth (108 > 100) ends at 100.
			if ((i + 1) * barLeftTile.getWidth() > barWidth) {
				g.drawImage(barLeftTile, x + MahjongText.bufferSize + barWidth, y,
						Graphics.TOP | Graphics.RIGHT);
			} else {
				UiPainter.drawClippedFrame(g, barLeftTile, x
						+ MahjongText.bufferSize + i * barLeftTile.getWidth(), y, 1, 1, 0, 0);
			}
		}
		g.setColor(0xfe, 0xc7, 0x31);
		int startX = x + MahjongText.bufferSize;
		int fillW = barWidth - 3;
		// fillOffset works out to scrollOffset % fillW, e.g. fillW 97 and scrollOffset 105 give a
		// fill 8 px long.
		int fillEnd = startX + scrollOffset % fillW;
		int fillOffset = fillEnd - startX;
		if (fillOffset > fillW) {
			scrollOffset = 0;
		}
		count = fillOffset / barFillTile.getWidth() + 1;
		for (int i = 0; i < count; i++) {
			if ((i + 1) * barFillTile.getWidth() > fillW) {
				g.drawImage(barFillTile, startX + fillW, y, Graphics.TOP | Graphics.RIGHT);
			} else {
				UiPainter.drawClippedFrame(g, barFillTile, startX + i
						* barFillTile.getWidth(), y, 1, 1, 0, 0);
			}
		}
		// the bar frame is drawn after the fill, one pixel higher, so it sits on top of the tiles.
		g.drawImage(progressBar,
				BaseCanvas.screenWidth / 2 - progressBar.getWidth() / 2,
				y - 1, Graphics.TOP | Graphics.LEFT);
		y += 30;

		g.setColor(0xfe, 0xe2, 0x07);
		// lines may be null; each line is centred by its own small-font width.
		for (int i = 0; lines != null && i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i),
					(BaseCanvas.screenWidth - BaseCanvas.smallFont.stringWidth((String) lines.elementAt(i))) / 2,
					y, Graphics.TOP | Graphics.LEFT);
			y += BaseCanvas.smallFontHeight + 2;
		}

		count = BaseCanvas.screenWidth / bottomTile.getWidth() + 1;
		for (int lx = 0; lx < count; lx++) {
			g.drawImage(bottomTile, lx * bottomTile.getWidth(),
					BaseCanvas.screenHeight - bottomTile.getHeight(),
					Graphics.TOP | Graphics.LEFT);
		}
		// shows the first of buttonFrames frames, flush with the right and bottom edges.
		UiPainter.drawClippedFrame(g, bottomBarImage,
				BaseCanvas.screenWidth - bottomBarImage.getWidth() / UiPainter.buttonFrames,
				BaseCanvas.screenHeight - bottomBarImage.getHeight(),
				UiPainter.buttonFrames, 1, 0, 0);

		now = System.currentTimeMillis();
		// checked after drawing; returning skips the animation step for this frame.
		if (now - startTime > timeoutMillis) {
			dismiss();
			return;
		}
		// advance the progress animation every 80 ms
		if (now - lastFrameTime >= 80L) {
			// 5 px per 80 ms is about 62 px per second.
			scrollOffset += 5;
			lastFrameTime = now;
		}
	}

	@Override
	public final void onKey(int keyCode, int action) {
		// 98 is the same code FaceListPanel passes to its listener as cancel.
		if (action == 98) {
			dismiss();
		}
	}

	@Override
	public final void onPointer(int x, int y) {
		// false picks the button area FaceListPanel treats as cancel.
		if (UiPainter.isWithinButtonArea(x, y, false)) {
			dismiss();
		}
	}

	/**
	 * does nothing while returnScreen is null; the next screen is shown before this one is
	 * destroyed.
	 */
	public final void dismiss() {
		if (this.returnScreen != null) {
			GameView.show(this.returnScreen);
			super.destroy();
			// clearing returnScreen makes later calls, such as a repeated timeout check, no-ops.
			this.returnScreen = null;
			conn = null;
			bottomTile = null;
			bottomBarImage = null;
			connectBlinkIcon = null;
			progressBar = null;
			barLeftTile = null;
			barFillTile = null;
			borderTile = null;
			topTile = null;
			backgroundTile = null;
			cornerTile = null;
		}
	}

	@Override
	public final String toString() {
		return "ConnPanel";
	}

}
