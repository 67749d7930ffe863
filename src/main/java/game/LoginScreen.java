/*
 * Static state and helpers for logging in and entering a game. startConnect stores host and port
 * and starts a RepeatingTask with code 6 on the shared instance; onAction(6) then opens the
 * MessageQueue and sends "2". handleLoginResponse reacts to command 20 with ok=1: it clears old
 * screens and the screen stack, builds the game screen through loadLevel, and hands it to
 * ConnPanel's dismiss or shows it directly. Dialog callbacks switch between the main menu and
 * resultCode states, and the remaining helpers parse server key/value replies into the static
 * arrays.
 */
package game;

import java.util.Vector;

import ui.com.ActionListener;
import ui.com.QuestionFormPanel;
import ui.com.Widget;

public class LoginScreen extends GameView implements ActionListener {
	public static final void initInstance() {
		instance = new LoginScreen();
	}
	public static final void startConnect(GameView parent, String user, String ip, String port) {
		serverHost = ip;
		serverPort = port;
		// 6 is the code onAction acts on; this uses instance, set by initInstance.
		RepeatingTask task = new RepeatingTask(6, instance);
		task.start();
	}
	/**
	 * true only when both are non-null, the widget is visible and it is among the container's
	 * children.
	 */
	public static final boolean isSelectable(Widget w, GameView container) {
		if (w == null || container == null) {
			return false;
		}
		if (!w.isVisible()) {
			return false;
		}
		if (container.children != null && container.children.indexOf(w) >= 0) {
			return true;
		}
		return false;
	}
	public static final void showDisconnectedDialog(GameView parent) {
		QuestionFormPanel dlgQuestion = new QuestionFormPanel(parent, "GPRS中断,需要重新登录！", dialogId, 1);
		// routes the dialog's callbacks back to the shared LoginScreen.
		dlgQuestion.listener = instance;
		parent.addChild(dlgQuestion);
	}
	public final void handleAction(GameView dlgLogin, int idx) {
		if (idx == 4) {
			sendCancelRequest();
			return;
		}
		if (idx == 3) {
			// 503 leads to a fresh main menu; any other code is kept in savedCode and replaced by
			// 505, which handleCancel(3) restores.
			if (resultCode == 503) {
				menuScreen = new MainMenuCanvas();
				menuScreen.setDuration(25);
				menuScreen.setDelay(1000);
				menuScreen.setRepeat(true, 200, 1000);
				GameView.addToStack(this, 0);
				menuScreen.screenState = 1;
				GameView.show(menuScreen);
				// clearing nextScreen makes the next login response take the full rebuild path
				// instead of just pushing an old screen.
				nextScreen = null;
				return;
			}
			savedCode = resultCode;
			resultCode = 505;
			repaintIfCurrent();
		}
	}
	public final void handleCancel(GameView sender, int actionId) {
		if (actionId == 4) {
			menuScreen = new MainMenuCanvas();
			menuScreen.setDuration(25);
			menuScreen.setDelay(1000);
			menuScreen.setRepeat(true, 200, 1000);
			GameView.addToStack(this, 0);
			menuScreen.screenState = 1;
			GameView.show(menuScreen);
			nextScreen = null;
			return;
		}
		if (actionId == 3) {
			resultCode = savedCode;
			repaintIfCurrent();
		}
	}
	/**
	 * wraps around, e.g. with itemCount 4 index 3 goes to 0.
	 */
	public static final int nextIndex(int idx) {
		if (idx == itemCount - 1) {
			return 0;
		}
		return idx + 1;
	}
	private final void sendCancelRequest() {
		GameView.getPanel().send(String.valueOf(2));
	}
	public static final void clearResult() {
		resultCode = -2;
	}
	/**
	 * always false on devices without pointer support; the rectangle is half-open, e.g. rx 10, rw
	 * 20 holds 29 but not 30.
	 */
	public static final boolean isInRect(int px, int py, int rx, int ry, int rw, int rh) {
		if (!BaseCanvas.pointerSupported) {
			return false;
		}
		if (px >= rx && py >= ry) {
			return px < rx + rw && py < ry + rh;
		}
		return false;
	}
	public LoginScreen() {
		String prompts[] = { "小奥号：", "昵   称：", "性   别：", "城   市：" };
		savedCode = -1;
	}
	public static final void loadLevel(int levelId) {
		// playerCount is taken from gameId, not from levelId.
		MahjongText.playerCount = gameId;
		itemCount = MahjongText.getPlayerCount(levelId);
		nextScreen = MahjongText.createGameScreen(levelId);
	}
	public static final Vector split(String s, char separator) {
		return UiPainter.splitString(s, separator);
	}
	public static final int parseInt(String s) {
		return GameView.parseIntOr(s, 0);
	}
	public final void onAction(int actionCode) {
		if (actionCode == 6) {
			// the queue is created once and then reused for later connects.
			if (GameView.panel == null) {
				GameView.panel = new MessageQueue();
			}
			GameView.panel.connect(serverHost, serverPort,
					GameView.connectTimeout, GameView.keepAlive, MahjongText.servletPath,
					BaseCanvas.softKeysInverted);
			GameView.panel.send("2");
		}
	}
	public static final void loadAddSubs(QueryString qs) {
		// the loop is driven by addSubNames.length, so cardTypes must be at least as long.
		for (int i = 0; i < addSubNames.length; i++) {
			addSubNames[i] = qs.getValue("addsub" + String.valueOf(i));
			cardTypes[i] = qs.getValue("cardtype" + String.valueOf(i));
		}
		loadTimeSlots(qs);
	}
	private static final void loadTimeSlots(QueryString qs) {
		for (int i = 0; i < timeSlots.length; i++) {
			timeSlots[i] = qs.getValue("ts" + String.valueOf(i));
			if (selectedIndex == i) {
				selectedTimeout = timeSlots[i];
			} else {
				// non-numeric values fall back to 0, and negative ones are stored as 0 and as the
				// string "0".
				int money = GameView.parseIntOr(timeSlots[i], 0);
				if (money < 0) {
					opponentMoney[timeoutIndex] = 0;
					timeSlots[i] = "0";
				} else {
					opponentMoney[timeoutIndex] = money;
				}
			}
		}
	}
	public static final void handleResponse(GameView parent, QueryString qs) {
		String msg = qs.getValue("msg");
		// a missing msg is treated as empty, so no dialog appears.
		resultCode = -4;
		if (msg == null) {
			msg = "";
		}
		loadAddSubs(qs);
		if (!msg.equals("")) {
			showMessage(parent, "", msg);
		}
	}
	public static final void addMessageRow(GameView parent, String title, String content) {
		int len = BaseCanvas.smallFont.stringWidth(content);
		int width;
		// width grows with text length, e.g. on a 176 px screen: 60 gives 60, 150 gives 88, 300
		// gives 132, 400 gives 136.
		if (len < BaseCanvas.screenWidth / 2) {
			width = len;
		} else if (len <= BaseCanvas.screenWidth) {
			width = BaseCanvas.screenWidth / 2;
		} else if (len < BaseCanvas.screenWidth * 2) {
			width = (BaseCanvas.screenWidth * 3) / 4;
		} else {
			width = BaseCanvas.screenWidth - 40;
		}
		Vector vec = UiPainter.wrapText(content, width);
		int height = (BaseCanvas.smallFontHeight + 2) * vec.size();
		// queued row: fixed first field, the text, then wrap width and height in pixels.
		String row[] = { "2500", content, String.valueOf(width) + "",
				String.valueOf(height) + "" };
		parent.messageQueue.addElement(row);
	}
	public static final void showMessage(GameView parent, String title, String content) {
		showMessage(parent, title, content, true);
	}
	public static final void showMessage(GameView parent, String title, String content, boolean autoClose) {
		parent.addChild(new QuestionFormPanel(parent, content, 0, 1));
	}
	public void performAction(Widget w, int arg) {
	}
	public static final String substringSafe(String s, int begin, int len) {
		String ret = "";
		// clamps to the string, e.g. ("abcde", 3, 5) gives "de" and a begin past the end gives "".
		if (begin + len < s.length()) {
			ret = s.substring(begin, begin + len);
		} else {
			if (begin < s.length()) {
				ret = s.substring(begin);
			}
		}
		return ret;
	}
	public final void destroy() {
		super.destroy();
		// also empties the static history shared by every instance.
		history.removeAllElements();
	}
	public static final void releaseScreens() {
		if (nextScreen != null) {
			nextScreen.destroy();
			nextScreen = null;
		}
		if (menuScreen != null) {
			menuScreen.destroy();
			menuScreen = null;
		}
	}
	public static final void handleLoginResponse(QueryString qs) {
		int serverCmd = qs.getLeadingInt();
		switch (serverCmd) {
		case 20:
			if ("1".equals(qs.getValue("ok"))) {
				// a game screen that already exists is only pushed, with no rebuild.
				if (nextScreen != null) {
					GameView.addToStack(nextScreen, 0);
					return;
				}
				releaseScreens();
				GameView.screenStack.removeAllElements();
				if (ConnPanel.instance != null) {
					// drops ConnPanel's hold on the old screen before gc; it is set again once the
					// new screen exists.
					ConnPanel.instance.returnScreen = null;
				}
				System.gc();
				loadLevel(gameId);
				GameView.addToStack(nextScreen, 0);
				clearResult();
				// with a ConnPanel present, its dismiss shows the new screen; otherwise it is
				// shown directly.
				if (ConnPanel.instance != null) {
					ConnPanel.instance.returnScreen = nextScreen;
					ConnPanel.instance.dismiss();
					return;
				}
				GameView.show(nextScreen);
			}
			break;
		default:
			break;
		}
	}
	public static int vipLevel;
	public static int unlockedLevel;
	public static int timeoutIndex;
	public static int sequence = 0;
	public static boolean simplifiedChosen = true;
	public static int[] opponentMoney = { 1000, 5000, 8000, 20000 };
	public static String selectedTimeout = "1000";
	public static LoginScreen instance;
	public static LoginScreen nextScreen;
	public static MainMenuCanvas menuScreen;
	public static String message = "";
	public static int pageSize;
	public static boolean simplifiedChinese = true;
	public static int gameId = MahjongText.gameId;
	public static int selectedIndex = -1;
	public static int lastIndex = -1;
	public static int count = 0;
	public static int itemCount;
	public static int[] levels;
	public static String[] addSubNames;
	public static String[] timeSlots;
	public static String[] cardTypes;
	public static String[] fieldNames;
	public static String[] styleNames;
	/**
	 * -2 after clearResult, -4 after handleResponse; 503 and 505 drive the dialog handling.
	 */
	public static int resultCode;
	public static int mode = 0;
	public static String[][] nameTable;
	public static String[] rowNames;
	public static int dialogId = 1003;
	public static String serverHost;
	public static String serverPort;
	public static Vector history = new Vector();
	int savedCode;

	static {
		int[] colors = { 0xff, 0x7a, 0x00 };
		int[][] select = { { 0xffffff, 0x6633, 0x33cc33, 0xaebbcb, 0xe7ebf4,
				0xb9fd08 }, { 0xffffff, 0x6cef, 0x66ccff, 0xaebbcb, 0xe7ebf4,
				0x3366ee }, { 0xffffff, 0xcc0000, 0xff6666, 0xaebbcb, 0xe7ebf4,
				0xff0000 } };
		new Vector();
		new Vector();
	}
}
