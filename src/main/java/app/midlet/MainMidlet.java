/*
 * Runs the MIDlet lifecycle. The first startApp builds the game view, gets the display, creates
 * and loads the main menu, shows it and then sets up login. A non-null static display marks that
 * setup is done, so pauseApp and later resumes depend on it. Pausing before setup quits the app.
 */
package app.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import game.BaseCanvas;
import game.GameView;
import game.LoginScreen;
import game.MahjongText;
import game.MainMenuCanvas;

public class MainMidlet extends MIDlet {
	/**
	 * Set in the constructor and cleared after notifyDestroyed, so quit always acts on the last
	 * constructed MIDlet.
	 */
	public static MainMidlet instance = null;
	
	public static Display display;
	public static boolean paused = false;

	public static GameView mainScreen;

	public MainMidlet() {
		instance = this;
	}

	public final void pauseApp() {
		// A null display means startApp never finished setup, so pausing at this point exits
		// instead of pausing.
		if (display == null) {
			quit(false);
			return;
		}
		
		paused = true;
		if (GameView.current != null) {
			BaseCanvas.hidden = true;
		}
	}

	public final void destroyApp(boolean unconditional) {
	}
	
	public final void quit(boolean ask) {
		try {
			instance.notifyDestroyed();
			instance = null;
		} catch (Exception e) {
		}
	}

	public final void startApp() {
		// Setup runs once; later startApp calls only clear paused.
		if (display == null) {
			mainScreen = new GameView();

			display = Display.getDisplay(this);
			
			String userID = getAppProperty("MJS-User-ID");

			String paymentData = getAppProperty("Media-Price");
			
			if(paymentData != null) {
				paymentData.equals("");
			}
			
			LoginScreen.menuScreen = new MainMenuCanvas();
			
			// The text line height is taken from the canvas screen height before the menu loads
			// and is shown.
			MahjongText.setLineHeight(BaseCanvas.screenHeight);
	        LoginScreen.menuScreen.loadProgress();
	        
			GameView.show(LoginScreen.menuScreen);
			
			LoginScreen.initInstance();
		}
		
		paused = false;
	}
}
