/*
 * Provides an abstract full-screen canvas whose static fields hold state shared by every screen:
 * screen size, two system fonts, device capability flags and soft-key codes. The constructor fills
 * these in and the capability flags only ever turn on. One shared Player plays MIDI, AMR or raw
 * bytes; starting a different named sound stops and closes the previous one, and currentSound
 * records which resource is loaded. A separate recorder captures AMR audio into a byte array. Key
 * codes are translated to game actions, with 99, 98 and 97 for the soft keys, and helpers build
 * ARGB images and tile a background.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

import app.midlet.MainMidlet;

public abstract class BaseCanvas extends Canvas
{

  public static boolean hidden = false;
  public static boolean softKeysSwapped = false;
  public static boolean softKeysInverted = false;
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  public static Font smallFont;
  public static int smallFontHeight = 0;
  public static Font largeFont;
  public static int largeFontHeight = 0;

  public BaseCanvas()
  {
    setFullScreenMode(true);
    // True only while screenWidth is still unset, so the SMS probe below runs for the first canvas
    // only.
    boolean firstCanvas = (screenWidth == 0);
    if (screenWidth == 0)
      screenWidth = getWidth();
    if (screenHeight == 0)
      screenHeight = getHeight();

    // With inverted soft keys the height is raised to at least 116, so a reported 100 is stored as
    // 116.
    if(screenHeight < 116 && softKeysInverted)
        screenHeight = 116;

    if (firstCanvas)
    {
      // SMS is assumed when the SMSC property exists; otherwise loading the messaging API class
      // decides, and any Throwable from that lookup leaves the flag false.
      String s = System.getProperty("wireless.messaging.sms.smsc");
      smsSupported = (s != null);
      if (!smsSupported)
      {
        try
        {
          Class.forName("javax.wireless.messaging.Message");
          smsSupported = true;
        }
        catch (Throwable t)
        {
        }
      }
    }

    // Once any canvas reports pointer or repeat events, later canvases keep the flag set.
    if (!BaseCanvas.pointerSupported)
      BaseCanvas.pointerSupported = hasPointerEvents();

    if (!BaseCanvas.repeatSupported)
      BaseCanvas.repeatSupported = hasRepeatEvents();

    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    smallFontHeight = smallFont.getHeight();

    largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    largeFontHeight = largeFont.getHeight();

    
  }

  /**
   * Only ever enlarges the stored size: after 240x320, a change to 240x280 keeps 320.
   */
  public final void sizeChanged(int i, int j)
  {
    if (i > BaseCanvas.screenWidth)
      BaseCanvas.screenWidth = i;

    if (j > BaseCanvas.screenHeight)
      BaseCanvas.screenHeight = j;
  }
  public static boolean soundEnabled = true;

  /**
   * Turning sound off also stops whatever the shared player is playing.
   */
  public static final void setSoundEnabled(boolean flag, int i)
  {
    soundEnabled = flag;
    if (!flag)
      stopMusic();
  }
  private static Player player = null;
  private static String currentSound = null;

  /**
   * The player is stopped but not closed; clearing currentSound makes the next play call build a
   * new player, closing this one first.
   */
  public static final void stopMusic()
  {
    if (player != null)
    {
      try { player.stop(); } catch (Exception t) { }
      currentSound = null;
    }

  }

  /**
   * The extension test ignores case, so "/s/a.AMR" goes to playAmr; either way the sound plays
   * once.
   */
  public static final void playSound(String s)
  {
    if (s.toLowerCase().endsWith(".amr"))
      playAmr(s, 1);
    else
      playMidi(s, 1);
  }

  public static final void playMidi(String s, int i)
  {
    if (!soundEnabled)
      return;
    // A request for the sound that is already running is ignored rather than restarted.
    if (player != null && currentSound != null && currentSound.equals(s) && player.getState() == Player.STARTED)
      return;

    // Replacing null with "" keeps the equals call below safe and forces a new player for any
    // name.
    if (currentSound == null)
      currentSound = "";
    try
    {
      // The same name with a stopped player reuses the loaded player and only restarts it.
      if (!currentSound.equals(s))
      {
        if (player != null)
        {
          player.stop();
          player.close();
          player = null;
        }
        // The path is resolved from the jar root through the String class, so names look like
        // "/u/sound/fire.mid".
        player = Manager.createPlayer("s".getClass().getResourceAsStream(s), "audio/midi");
        currentSound = s;
      }
      // i is the loop count passed to the player; 1 plays once.
      player.setLoopCount(i);
      player.start();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      // On failure the player is closed and dropped, so the next call starts from scratch.
      currentSound = null;
      try
      {
        if (player != null)
        {
          player.stop();
          player.close();
          player = null;
        }
      }
      catch (Throwable throwable)
      {
      }
    }

  }

  /**
   * Also gated by amrEnabled; unlike playMidi the player is realized before its first start.
   */
  public static final void playAmr(String s, int i)
  {
    if (!amrEnabled)
      return;
    if (!soundEnabled)
      return;
    if (player != null && currentSound != null && currentSound.equals(s) && player.getState() == Player.STARTED)
      return;

    if (currentSound == null)
      currentSound = "";
    try
    {
      if (!currentSound.equals(s))
      {
        if (player != null)
        {
          player.stop();
          player.close();
          player = null;
        }
        player = Manager.createPlayer("s".getClass().getResourceAsStream(s), "audio/amr");
        player.realize();
        currentSound = s;
      }
      player.setLoopCount(i);
      player.start();
    }
    catch (Exception exception)
    {
      currentSound = null;
      try
      {
        if (player != null)
        {
          player.stop();
          player.close();
          player = null;
        }
      }
      catch (Throwable throwable)
      {
      }
    }

  }

  /**
   * Raw data with MIME type s is played only when nothing is running, so it never interrupts a
   * sound; currentSound is left unchanged.
   */
  public static final void playBytes(byte[] data, String s)
  {
    if (!soundEnabled)
      return;
    if (player != null && player.getState() == Player.STARTED)
      return;
    try
    {
      if (player != null)
      {
        player.stop();
        player.close();
        player = null;
      }
      player = Manager.createPlayer(new ByteArrayInputStream(data), s);
      player.realize();
      player.start();
    }
    catch (Exception exception)
    {
      currentSound = null;
      try
      {
        if (player != null)
        {
          player.stop();
          player.close();
          player = null;
        }
      }
      catch (Throwable throwable)
      {
      }
    }

  }
  /**
   * Default soft-key codes; translateKey overwrites them once a key's name identifies it as a soft
   * key.
   */
  public static int softKey1Code = -6;
  public static int softKey2Code = -7;
  public static boolean repeatSupported = false;
  public static boolean pointerSupported = false;
  public static boolean pointerActive = false;
  public static boolean smsSupported = true;
  public static boolean platformRequestEnabled = true;
  public static boolean amrEnabled = true;
  public static boolean captureEnabled = true;

  /**
   * Accepts translated actions: 99 (soft key 1) and 8 (Canvas.FIRE) play the fire sound, 98 (soft
   * key 2) the key-press sound.
   */
  public final void playKeySound(int i)
  {
    switch (i)
    {
      case 99:
      case 8:
        playMidi("/u/sound/fire.mid", 1);
        break;

      case 98:
        playMidi("/u/sound/keypress.mid", 1);
        break;
    }
  }

  /**
   * Returns the MIDP platformRequest result; a disabled flag or an exception both yield false.
   */
  public static final boolean openUrl(String s)
  {
    if (platformRequestEnabled)
    {
      try
      {
        return MainMidlet.instance.platformRequest(s);

      }
      catch (Exception exception)
      {
      }
      return false;
    }
    return false;
  }

  // Maps a key code to a game action; soft keys 1, 2 and 3 become 99, 98 and 97
  public final int translateKey(int i)
  {
    // Starts at 0 so keys without a game action fall through to the key-name lookup.
    int j = 0;
    try
    {
      // getGameAction may throw for codes the device does not recognise; j then stays 0.
      j = getGameAction(i);
    }
    catch (Exception exception)
    {
    }
    // Keypad digits override the device mapping: 5 is FIRE, 2/4/8/6 are directions and 7 becomes
    // 96.
    if (i == BaseCanvas.KEY_NUM5)
      j = BaseCanvas.FIRE;
    else if (i == BaseCanvas.KEY_NUM2)
      j = BaseCanvas.UP;
    else if (i == BaseCanvas.KEY_NUM4)
      j = BaseCanvas.LEFT;
    else if (i == BaseCanvas.KEY_NUM8)
      j = BaseCanvas.DOWN;
    else if (i == BaseCanvas.KEY_NUM6)
      j = BaseCanvas.RIGHT;
    else if (i == BaseCanvas.KEY_NUM7)
      j = 96;
    else
    {
      try
      {
        // Key names are only consulted for keys that have no game action.
        if (j <= 0)
        {
          String s = getKeyName(i);
          if (s != null)
          {
            s = s.toUpperCase();
            // Names are compared upper-cased, so "Soft1" matches; the raw code is remembered for
            // later lookups.
            if ("SOFT1".equals(s) || "SOFTKEY1".equals(s))
            {
              j = 99;
              softKey1Code = i;
            }
            else if ("SOFT2".equals(s) || "SOFTKEY2".equals(s))
            {
              j = 98;
              softKey2Code = i;
            }
            else if ("SOFT3".equals(s) || "SOFTKEY3".equals(s))
              j = 97;
          }
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    // Falls back to remembered soft-key codes when neither the game action nor the name matched.
    if (j <= 0)
    {
      if (i == softKey1Code)
        j = 99;
      if (i == softKey2Code)
        j = 98;
    }
    // In swapped mode the remembered codes win over any game action the device reports for those
    // keys.
    if (softKeysSwapped)
    {
      if (i == softKey1Code)
        j = 99;
      if (i == softKey2Code)
        j = 98;
    }
    else if (softKeysInverted)
    {
      // Inverted mode exchanges the two soft-key actions: 99 becomes 98 and 98 becomes 99.
      if (j == 99)
        j = 98;
      else if (j == 98)
        j = 99;
    }
    else
    {
      // Otherwise the GAME_A and GAME_B actions double as soft keys 1 and 2.
      if (j == BaseCanvas.GAME_A)
        j = 99;
      if (j == BaseCanvas.GAME_B)
        j = 98;
    }
    return j;
  }
  private static Player recorder = null;
  private static RecordControl recordControl = null;
  public static String recordContentType = "";

  /**
   * Records i milliseconds of AMR audio on the calling thread, which sleeps for that time, and
   * returns the bytes or null. Null comes back when capture is disabled, a recording is already
   * running, no RecordControl exists or anything fails.
   */
  public static final byte[] recordAudio(int i)
  {
    if (!captureEnabled)
      return null;
    try
    {
      if (recorder != null && recorder.getState() == Player.STARTED)
        return null;
      String s = "amr";
      ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
      // The capture player is created once and reused for later recordings.
      if (recorder == null)
      {
        recorder = Manager.createPlayer("capture://audio?encoding=" + s);
        if (recorder == null)
          return null;
      }
      recorder.realize();
      recordControl = (RecordControl)recorder.getControl("javax.microedition.media.control.RecordControl");
      if (recordControl == null)
        return null;
      // Stored so callers can pass the captured bytes to playBytes with the matching MIME type.
      recordContentType = recordControl.getContentType();
      recordControl.setRecordStream(bytearrayoutputstream);
      recordControl.startRecord();
      recorder.start();
      Thread.currentThread();
      Thread.sleep(i);
      // commit ends the recording and writes it to the stream before the player stops, so
      // toByteArray sees the full data.
      recordControl.commit();
      recorder.stop();
      return bytearrayoutputstream.toByteArray();
    }
    catch (Exception exception)
    {
      try
      {
        // A failing recorder is closed and cleared so the next call creates a new one.
        if (recorder != null)
        {
          recorder.stop();
          recorder.close();

          recorder = null;
        }
      }
      catch (Throwable t)
      {
      }
    }



    return null;
  }

  /**
   * Returns the MMAPI state constant of the recorder, or 0 when none exists.
   */
  public final int getRecordState()
  {
    if (recorder != null)
      return recorder.getState();
    return 0;
  }

  // Builds a filled panel with transparent rounded corners and a white border
  public static final Image makeFrame(int i, int j, int k)
  {
    int[] ai = new int[i * j];
    int l;
    for (l = 0; l < ai.length; l++)
      ai[l] = k;
    int cornerWidth = 3;
    // Clears 3, 2 and 1 pixels at the ends of the first and last three rows, giving each corner a
    // transparent stepped notch.
    for (l = 0; l < cornerWidth; l++)
    {
      ai[l] = 0;
      ai[(i - l) - 1] = 0;
      ai[(i * j) - 1 - l] = 0;
      ai[i * (j - 1) + l] = 0;
    }

    cornerWidth = 2;
    for (l = 0; l < cornerWidth; l++)
    {
      ai[i + l] = 0;
      ai[i * 2 - l - 1] = 0;
      ai[(i * (j - 1) - 1) - l] = 0;
      ai[i * (j - 2) + l] = 0;
    }

    cornerWidth = 1;
    for (l = 0; l < cornerWidth; l++)
    {
      ai[i * 2 + l] = 0;
      ai[i * 3 - l - 1] = 0;
      ai[(i * (j - 2) - 1) - l] = 0;
      ai[i * (j - 3) + l] = 0;
    }

    // White (-1 is 0xFFFFFFFF) top and bottom edges between the corners, from column 3 to i-4.
    for (l = 3; l < i - 3; l++)
    {
      ai[l] = -1;
      ai[i * (j - 1) + l] = -1;
    }

    // White left and right edges from row 3 to j-4.
    for (l = 3; l < j - 3; l++)
    {
      ai[i * l] = -1;
      ai[i * (l + 1) - 1] = -1;
    }

    // Joins the edges diagonally; the top-left corner gets (3,0), (2,1) and (1,2), and the edge
    // above supplies (0,3).
    for (l = 0; l < 3; l++)
    {
      ai[i * l + (3 - l)] = -1;
      ai[i * (l + 1) - (3 - l) - 1] = -1;
      ai[i * ((j - l) - 1) + (3 - l)] = -1;
      ai[i * (j - l) - (3 - l) - 1] = -1;
    }

    return Image.createRGBImage(ai, i, j, true);
  }

  /**
   * Returns null when image creation throws, for example for a negative size.
   */
  public static final Image createSolidImage(int i, int j, int k)
  {
    try
    {
      int[] ai = new int[i * j];
      for (int l = 0; l < ai.length; l++)
        ai[l] = k;

      return Image.createRGBImage(ai, i, j, true);
    }
    catch (Exception exception)
    {
    }
    return null;
  }

  /**
   * Draws at a fixed 100-pixel step whatever the image size, anchored top-left (20); a 240-wide
   * screen gets columns at 0, 100, 200 and 300. Returns false only for a null image.
   */
  public static final boolean tileBackground(Graphics g, Image img)
  {
     if(img != null)
     {
       int currentX = 0;
       int currentY = 0;
       int imageWidth = 100;
       int imageHeight = 100;

       //draw images
       for(int i = 0; i <= screenWidth/imageWidth + 1; i++)
       {
         for(int j = 0; j <= screenHeight/imageHeight + 1; j++)
         {
            g.drawImage(img, currentX,currentY,20);
            currentY += imageHeight;
         }

         currentY = 0;
         currentX += imageWidth;
       }

       return true;
     }
     else
     {
       return false;
     }
  }


  /**
   * Records in the shared flag that the canvas has been hidden.
   */
  public final void hideNotify()
  {
    hidden = true;
  }




}
