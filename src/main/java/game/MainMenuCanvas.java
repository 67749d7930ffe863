package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.midlet.MainMidlet;
import ui.com.ActionListener;
import ui.com.DialogBox;
import ui.com.RadioButton;
import ui.com.Widget;

/**
 * Main menu and splash screens.
 *
 * Handles the logo intro animation, animated splash loading screen,
 * sound prompt, main menu (with cloud background scrolling), level selection,
 * exit confirmation, and "more games" page.
 *
 * Uses a state machine (screenState) to manage which screen is displayed.
 */
public final class MainMenuCanvas extends GameView implements ActionListener {

    // --- Cloud scroll positions for animated background ---
    int cloud1X = 0, cloud1Y = BaseCanvas.screenHeight - 75;  // start position (left, near bottom)
    int cloud2X = BaseCanvas.screenWidth - 70, cloud2Y = 102;  // start position (right, near top)

    // --- Logo intro animation state ---
    int logoFrame;

    // --- Level selection screen images ---
    Image cornerTopLeftImage;   // top-left corner piece
    Image cornerTopRightImage;  // top-right corner piece
    Image topTileImage;         // top edge repeating tile
    Image leftTileImage;        // left edge repeating tile
    Image rightTileImage;       // right edge repeating tile
    Image topBorderImage;       // top border strip
    Image fillTileImage;        // center fill tile
    Image itemFrameImage;       // slot frame (locked)
    Image itemFrameSelImage;    // slot frame (unlocked)
    Image itemIconImage;        // slot icon (unlocked levels)
    Image headIconImage;        // head portrait icon (for selected level)
    Image headFrameImage;       // slot icon (locked levels)
    Image infoBarImage;         // info panel bar
    Image lockedIconImage;      // icon for locked levels

    // --- Loading/splash screen images ---
    Image loadingBgImage;       // background of splash screen
    Image loadingTopImage;      // top sliding band of splash
    Image loadingBottomImage;   // bottom sliding band of splash

    // Currently selected level slot (0-3)
    static int selectedSlot = 0;
    int lastSelectedSlot;       // previous slot (for double-click detection)

    // Gap between slot items (pixels)
    int itemGap;

    // Sliding animation offset for splash screen
    int slideOffset;

    // Height of the sliding band in splash screen
    int bandHeight;

    // Whether the splash screen is sliding down (true) or up (false)
    boolean slidingDown;

    // Whether to dwell at maximum band position
    boolean pendingPause;

    // --- Main menu state ---
    int menuIndex;       // currently highlighted menu item

    // Current screen state
    public int screenState;

    // Panel ID used for the help/about panels
    int dialogId;

    // --- Settings dialog box ---
    DialogBox dialog;

    // --- Menu background images ---
    public Image logoMenuImage;     // menu items strip
    public Image logoMenuSelImage;  // selected item highlight
    public Image backgroundImage;   // main menu background
    public static Image logo14Image; // title logo in menu
    public static Image diceImage;  // dice cursor icon
    public static Image cloud1Image; // scrolling cloud 1
    public static Image cloud2Image; // scrolling cloud 2

    // --- Splash screen images ---
    Image logo7Image;           // logo base image
    Image logoFrameImageA;      // logo frame A
    Image logoFrameImageB;      // logo frame B
    Image logoFrameImageC;      // logo frame C

    Image splashLogoImage;      // sound prompt logo
    Image splashSubImage;       // sound prompt sub-logo

    // --- "Are you sure?" confirmation dialog images ---
    Image confirmIconImage;     // confirmation icon
    Image confirmBgImage;       // confirmation background

    public MainMenuCanvas() {
        // Start logo image names (unused)
        String[] frameNames = {
            "/startlogo1.png",
            "/startlogo1.png",
            "/startlogo2.png"
        };
        lastSelectedSlot = -1;     // no slot tapped yet
        itemGap = 6;           // 6px gap between slot items
        slideOffset = 0;
        bandHeight = 0;            // computed from image height
        slidingDown = true;        // start sliding down
        pendingPause = false;
        menuIndex = 0;             // first menu item selected
        // This id tags the help and about panels. onItemsChanged compares it to decide how to
        // respond.
        dialogId = 5;          // initial dialog ID
    }

    /**
     * Loads all menu background images.
     * Called once before showing the main menu.
     */
    final void loadMenuImages() {
        // Images are checked one by one, so partial clears from state 9, a language change or
        // destroy reload only what is missing.
        if (backgroundImage == null) {
            backgroundImage = loadImage("/u/images/back4.png");
        }
        if (logoMenuImage == null) {
            logoMenuImage = loadImage("/u/images/logomenu.png");
        }
        if (logoMenuSelImage == null) {
            logoMenuSelImage = loadImage("/u/images/logomenusel.png");
        }
        if (logo14Image == null) {
            logo14Image = loadImage("/u/images/logo14.png");
        }
        if (diceImage == null) {
            diceImage = loadImage("/u/images/dice.png");
        }
        if (cloud1Image == null) {
            cloud1Image = loadImage("/u/images/cloud1.png");
        }
        if (cloud2Image == null) {
            cloud2Image = loadImage("/u/images/cloud2.png");
        }
    }

    /**
     * Loads persisted save data from RMS:
     * - Record 1: game progress (money, level, m1m-m4m)
     * - Record 2: settings (sound, language)
     */
    public final void loadProgress() {
        // --- Load game progress from record ID "1" ---
        SaveStore.openStore();                           // open the RecordStore helper
        String data;
        if ((data = SaveStore.load("1")) != null) {      //load data of id 1
            QueryString qs = new QueryString(data);      // parse as query string
            // A missing or unparsable money value is stored as the string "-1".
            int money = parseIntOr(qs.getValue("money"), -1);
            LoginScreen.selectedTimeout = (new StringBuffer()).append("").append(money).toString(); // convert to string
            int savedLevel;
            // A missing or negative level leaves the current unlockedLevel in place.
            if ((savedLevel = parseIntOr(qs.getValue("level"), -1)) > -1) {
                LoginScreen.unlockedLevel = savedLevel;     // restore highest unlocked level
            }
            int m1m = parseIntOr(qs.getValue("m1m"), -1);
            int m2m = parseIntOr(qs.getValue("m2m"), -1);
            int m3m = parseIntOr(qs.getValue("m3m"), -1);
            int m4m = parseIntOr(qs.getValue("m4m"), -1);
            // m1m alone decides whether all four values are copied, so missing m2m–m4m are copied
            // as -1.
            if (m1m > -1) {
                LoginScreen.opponentMoney[0] = m1m;
                LoginScreen.opponentMoney[1] = m2m;
                LoginScreen.opponentMoney[2] = m3m;
                LoginScreen.opponentMoney[3] = m4m;
            }
        }

        // --- Load settings from record ID "2" ---
        String settingsData;
        if ((settingsData = SaveStore.load("2")) != null) {
            QueryString qs = new QueryString(settingsData);
            BaseCanvas.soundEnabled = qs.getInt("sound") == 1;
            BaseCanvas.setSoundEnabled(BaseCanvas.soundEnabled, 0);
            LoginScreen.simplifiedChinese = qs.getInt("language") == 1;
            // The chosen language starts equal to the active one. The settings OK handler then
            // sees a change only when the user picks the other language.
            LoginScreen.simplifiedChosen = LoginScreen.simplifiedChinese;
        } else {
            // No saved settings — default to sound on
            BaseCanvas.setSoundEnabled(true, 0);
        }
        // Start with the "do you want sound?" splash screen
        screenState = 101;
        setDuration(100);
        setDelay(1000);
        setRepeat(true, 200, 1000);
        // screenState is set before the view is pushed, so its first paint shows the sound prompt.
        addToStack(this, 0);
    }

    /**
     * Renders the logo intro animation on a black screen.
     */
    public final void paintLogo(Graphics g) {
        // This blocks the painting thread for 100 ms per frame and so sets the intro's pace.
        UiPainter.pause(100L);                              // brief pause between frames

        // Black background
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

        // Draw base logo image in the center
        if (logo7Image == null) {
            logo7Image = loadImage("/logo7.png");
        }

        int logoX = (BaseCanvas.screenWidth - logo7Image.getWidth()) / 2;
        int logoY = (BaseCanvas.screenHeight - logo7Image.getHeight()) / 2;
        if (logo7Image != null) {
            g.drawImage(logo7Image, logoX, logoY, 20); // TOP|LEFT
        }

        // Animated frame overlay
        int animX = logoX + 33;
        int animY = logoY + 54;
        // Frames 0–9, 10–29 and 30–39 use three image sets, and 40 or more ends the intro. With
        // the 100 ms pause on every paint, the intro lasts at least 4 s.
        if (logoFrame < 10) {
            // Frame sequence A (logo2 / logo0 / logo1)
            if (logoFrameImageA == null) {
                logoFrameImageA = loadImage("/logo2.png");
                logoFrameImageB = loadImage("/logo0.png");
                logoFrameImageC = loadImage("/logo1.png");
            }
            if (logoFrameImageA != null) {
                g.drawImage(logoFrameImageA, animX + 11, animY + 80, 20);
            }
            if (logoFrameImageB != null) {
                g.drawImage(logoFrameImageB, animX + 63, animY + 87, 20);
            }
            if (logoFrameImageC != null) {
                g.drawImage(logoFrameImageC, animX + 115, animY + 87, 20);
            }
        } else if (logoFrame < 30) {
            // Frame sequence B (logo5 / logo8 / logo9 cycling)
            if (logoFrameImageA == null || logoFrame == 10) {
                logoFrameImageA = loadImage("/logo5.png");
                logoFrameImageB = loadImage("/logo8.png");
                logoFrameImageC = loadImage("/logo9.png");
            }
            // Cycle images — each image gets precedence based on modulo
            if (logoFrameImageA != null && logoFrame % 3 == 0) {
                g.drawImage(logoFrameImageA, animX + 10, animY + 72, 20);
            } else if (logoFrameImageB != null && logoFrame % 3 == 1) {
                g.drawImage(logoFrameImageB, animX + 10, animY + 72, 20);
            } else if (logoFrameImageC != null) {
                g.drawImage(logoFrameImageC, animX + 10, animY + 72, 20);
            }
            if (logoFrameImageB != null && logoFrame % 3 == 0) {
                g.drawImage(logoFrameImageB, animX + 62, animY + 72, 20);
            } else if (logoFrameImageC != null && logoFrame % 3 == 1) {
                g.drawImage(logoFrameImageC, animX + 62, animY + 72, 20);
            } else if (logoFrameImageA != null) {
                g.drawImage(logoFrameImageA, animX + 62, animY + 72, 20);
            }
            if (logoFrameImageA != null && logoFrame % 3 == 0) {
                g.drawImage(logoFrameImageA, animX + 114, animY + 72, 20);
            } else if (logoFrameImageB != null && logoFrame % 3 == 1) {
                g.drawImage(logoFrameImageB, animX + 114, animY + 72, 20);
            } else if (logoFrameImageC != null) {
                g.drawImage(logoFrameImageC, animX + 114, animY + 72, 20);
            }
        } else if (logoFrame < 40) {
            // Frame sequence C (logo4 / logo2 / logo4)
            if (logoFrameImageC == null || logoFrame == 30) {
                logoFrameImageB = loadImage("/logo2.png");
                logoFrameImageC = loadImage("/logo4.png");
            }
            if (logoFrameImageC != null) {
                g.drawImage(logoFrameImageC, animX + 11, animY + 80, 20);
            }
            if (logoFrameImageB != null) {
                g.drawImage(logoFrameImageB, animX + 63, animY + 80, 20);
            }
            if (logoFrameImageC != null) {
                g.drawImage(logoFrameImageC, animX + 115, animY + 80, 20);
            }
        } else {
            // Animation complete — transition to the loading splash, then the main menu
            logo7Image = null;
            logoFrameImageA = null;
            logoFrameImageB = null;
            logoFrameImageC = null;
            System.gc();
            // The logo references are cleared and gc runs before state 0. The splash then loads
            // its own images without the logo set still in memory.
            screenState = 0;
            repaintIfCurrent();
            return;
        }
        logoFrame++;
        repaintIfCurrent();
    }

    /**
     * Main paint dispatcher — routes rendering to the appropriate
     * paint method based on the current screen state.
     */
    public final void drawOverlay(Graphics g) {
        if (screenState == 0) {
            // Animated splash loading screen
            paintSplash(g);
            return;
        }
        if (screenState == 9) {
            // Loading state — release images and show wait text
            cloud1Image = null;
            cloud2Image = null;
            logoMenuSelImage = null;
            logoMenuImage = null;
            logo14Image = null;
            backgroundImage = null;
            g.setColor(0);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
            g.setColor(0xffffff);
            g.drawString("\u8bf7\u7b49\u5f85",
                (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2), 17);
            return;
        }
        if (screenState == 101) {
            // "Do you want sound?" splash screen
            g.setColor(0);
            g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

            if (splashLogoImage == null) {
                splashLogoImage = loadImage("/u/images/logo14.png");
                splashSubImage = loadImage("/logo2.png");
            }
            // Draw logo parts
            g.drawImage(splashLogoImage, BaseCanvas.screenWidth / 2,
                BaseCanvas.screenHeight / 2 - 45, 17);
            g.drawImage(splashSubImage, BaseCanvas.screenWidth / 2,
                BaseCanvas.screenHeight / 2 - 45 + splashLogoImage.getHeight(), 17);

            g.setColor(0xffffff);
            g.drawString("打开声音?",
                (BaseCanvas.screenWidth / 2),
                (BaseCanvas.screenHeight - g.getFont().getHeight() * 2),
                17);

            // The box is sized from the wider of the two labels plus 10, so both soft keys get the
            // same size.
            int w = g.getFont().stringWidth("是") >= g.getFont().stringWidth("否")
                ? g.getFont().stringWidth("是") + 10
                : g.getFont().stringWidth("否") + 10;
            int h = g.getFont().getHeight() + 10;
            // Soft key button size
            MahjongText.setSoftKeySize(w, h);
            drawSoftKey(g, "是", 99);
            drawSoftKey(g, "否", 98);
            // Keeps requesting repaints while the prompt is up.
            repaintIfCurrent();
            return;
        }
        if (screenState == 100) {
            paintLogo(g);
            return;
        }
        if (screenState == 1) {
            // Main menu screen
            paintMenu(g);
            return;
        }
        if (screenState == 6) {
            return;   // empty state — nothing rendered
        }
        if (screenState == 7) {
            // Level selection screen
            if (cornerTopLeftImage == null) {
                // Load all selection screen images on first use
                cornerTopLeftImage = loadImage("/u/images/k1.png");
                cornerTopRightImage = loadImage("/u/images/k2.png");
                topTileImage = loadImage("/u/images/k3.png");
                leftTileImage = loadImage("/u/images/k4.png");
                rightTileImage = loadImage("/u/images/k5.png");
                topBorderImage = loadImage("/u/images/k6.png");
                fillTileImage = loadImage("/u/images/k7.png");
                itemFrameImage = loadImage("/u/images/mmkuang1.png");
                itemFrameSelImage = loadImage("/u/images/mmkuang2.png");
                itemIconImage = loadImage("/u/images/mm.png");
                headIconImage = loadImage("/u/images/mmhead.png");
                headFrameImage = loadImage("/u/images/mmh.png");
                infoBarImage = loadImage("/u/images/mmd.png");
                lockedIconImage = loadImage("/u/images/wh.png");
            }
            // Draw tiled background
            int tileW, tileH;
            tileW = 0;
            // The extra tile covers the remainder. A 240 px screen with 50 px tiles draws 4 + 1 =
            // 5 tiles, covering 250 px.
            while (tileW < BaseCanvas.screenWidth / topBorderImage.getWidth() + 1) {
                // Top border tiles
                g.drawImage(topBorderImage,
                    tileW * topBorderImage.getWidth(), 0, 20);
                tileW++;
            }
            for (tileW = 0; tileW < BaseCanvas.screenWidth / fillTileImage.getWidth() + 1; tileW++) {
                for (tileH = 0; tileH < BaseCanvas.screenHeight / fillTileImage.getHeight() + 1; tileH++) {
                    // Center fill tiles
                    g.drawImage(fillTileImage, tileW * fillTileImage.getWidth(),
                        tileH * fillTileImage.getHeight(), 20);
                }
            }
            for (tileW = 0; tileW < BaseCanvas.screenWidth / topTileImage.getWidth() + 1; tileW++) {
                // Top edge tiles
                g.drawImage(topTileImage, tileW * topTileImage.getWidth(), 0, 20);
            }
            for (tileW = 0; tileW < BaseCanvas.screenHeight / leftTileImage.getHeight() + 1; tileW++) {
                // Left edge tiles
                g.drawImage(leftTileImage, 0, tileW * leftTileImage.getHeight(), 20);
            }
            for (tileW = 0; tileW < BaseCanvas.screenHeight / rightTileImage.getHeight() + 1; tileW++) {
                // Right edge tiles
                g.drawImage(rightTileImage, BaseCanvas.screenWidth - rightTileImage.getWidth(),
                    tileW * rightTileImage.getHeight(), 20);
            }
            // Draw the two top corner pieces
            g.drawImage(cornerTopLeftImage, 0, 0, 20);
            g.drawImage(cornerTopRightImage, BaseCanvas.screenWidth
                - cornerTopRightImage.getWidth(), 0, 20);

            // Calculate horizontal spacing between 2x2 grid
            int gridWidth = (BaseCanvas.screenWidth - itemFrameImage.getWidth() * 2) / 3;
            for (int slotIdx = 0; slotIdx < 4; slotIdx++) {
                int slotX = 0, slotY = 0;
                // Compute each slot position (2x2 grid)
                if (slotIdx == 0) {
                    slotX = gridWidth;
                    slotY = cornerTopLeftImage.getHeight();
                } else if (slotIdx == 1) {
                    slotX = gridWidth * 2 + itemFrameImage.getWidth();
                    slotY = cornerTopLeftImage.getHeight();
                } else if (slotIdx == 2) {
                    slotX = gridWidth;
                    slotY = cornerTopLeftImage.getHeight()
                        + itemFrameImage.getHeight() + itemGap;
                } else if (slotIdx == 3) {
                    slotX = gridWidth * 2 + itemFrameImage.getWidth();
                    slotY = cornerTopLeftImage.getHeight()
                        + itemFrameImage.getHeight() + itemGap;
                }
                // Draw frame: selected (level unlocked) or normal (level locked)
                if (slotIdx <= LoginScreen.unlockedLevel) {
                    g.drawImage(itemFrameSelImage, slotX, slotY, 20);
                    UiPainter.drawClippedFrame(g, itemIconImage, slotX, slotY, 4, 1, slotIdx, 0);
                } else {
                    g.drawImage(itemFrameImage, slotX, slotY, 20);
                    UiPainter.drawClippedFrame(g, headFrameImage, slotX, slotY, 4, 1, slotIdx, 0);
                }
                // Draw focus border for currently selected slot
                if (slotIdx == selectedSlot) {
                    g.setColor(0xffffff);
                    g.drawRect(slotX - 1, slotY - 1,
                        itemFrameImage.getWidth() + 1, itemFrameImage.getHeight() + 1);
                }
            }
            // Info bar below the grid
            int infoY = itemGap * 2
                + cornerTopLeftImage.getHeight() + itemFrameImage.getHeight() * 2;
            int infoW = BaseCanvas.screenWidth - 12;
            int infoH = infoBarImage.getHeight() + 12;
            g.setColor(3, 21, 57);
            g.fillRect(5, infoY - 1, infoW + 1, infoH + 1);
            g.setColor(0xffffff);
            g.drawRect(5, infoY - 1, infoW + 1, infoH + 1);
            // Unlocked slots show their head frame and locked ones show the locked icon. The info
            // bar frame always follows selectedSlot.
            if (selectedSlot <= LoginScreen.unlockedLevel) {
                UiPainter.drawClippedFrame(g, headIconImage, 8,
                    infoY + (infoH - headIconImage.getHeight()) / 2, 4, 1, selectedSlot, 0);
            } else {
                g.drawImage(lockedIconImage, 8,
                    infoY + (infoH - lockedIconImage.getHeight()) / 2, 20);
            }
            // The bar starts 2 px right of a quarter of headIconImage's width, matching the four
            // frames across used to draw the head. The same offset applies when the locked icon is
            // shown.
            UiPainter.drawClippedFrame(g, infoBarImage,
                8 + headIconImage.getWidth() / 4 + 2,
                infoY + (infoH - infoBarImage.getHeight()) / 2, 4, 1, selectedSlot, 0);
            UiPainter.drawButtonPair(this, g, 7, 4);
            return;
        }
        if (screenState == 202) {
            paintExitConfirm(g);
            return;
        }
        if (screenState == 203) {
            paintMoreGames(g);
        }
    }

    /**
     * Paints the "are you sure you want to exit?" confirmation screen.
     */
    public final void paintExitConfirm(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

        if (confirmIconImage == null) {
            confirmIconImage = loadImage("/logo13.png");
            confirmBgImage = loadImage("/logo12.png");
        }
        g.drawImage(confirmBgImage, BaseCanvas.screenWidth / 2,
            BaseCanvas.screenHeight / 2, 3);

        g.setColor(0xffffff);
        g.drawString("确认退出?",
            (BaseCanvas.screenWidth / 2),
            (BaseCanvas.screenHeight / 2), 17);

        g.drawImage(confirmIconImage, BaseCanvas.screenWidth / 2,
            BaseCanvas.screenHeight - 35, 17);

        int w = g.getFont().stringWidth("是") >= g.getFont().stringWidth("否")
            ? g.getFont().stringWidth("是") + 10
            : g.getFont().stringWidth("否") + 10;
        int h = g.getFont().getHeight() + 10;
        // Soft key button size
        MahjongText.setSoftKeySize(w, h);
        drawSoftKey(g, "是", 99);
        drawSoftKey(g, "否", 98);
    }

    /**
     * Paints the "more games" page.
     */
    public final void paintMoreGames(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);

        if (confirmIconImage == null) {
            confirmIconImage = loadImage("/logo13.png");
            confirmBgImage = loadImage("/logo12.png");
        }
        g.drawImage(confirmBgImage, BaseCanvas.screenWidth / 2,
            BaseCanvas.screenHeight / 2, 3);

        g.setColor(0xffffff);
        g.drawString("更多精彩游戏",
            (BaseCanvas.screenWidth / 2),
            (BaseCanvas.screenHeight / 2 - BaseCanvas.smallFontHeight * 2 - 4), 17);
        g.drawString("尽在游戏频道",
            (BaseCanvas.screenWidth / 2),
            (BaseCanvas.screenHeight / 2 - BaseCanvas.smallFontHeight * 1 - 2), 17);
        g.drawString("wap.games.example",
            (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2), 17);

        g.drawImage(confirmIconImage, BaseCanvas.screenWidth / 2,
            BaseCanvas.screenHeight - 35, 17);

        int w = g.getFont().stringWidth("更多") >= g.getFont().stringWidth("退出")
            ? g.getFont().stringWidth("更多") + 10
            : g.getFont().stringWidth("退出") + 10;
        int h = g.getFont().getHeight() + 10;
        // Soft key button size
        MahjongText.setSoftKeySize(w, h);
        drawSoftKey(g, "更多", 99);
        drawSoftKey(g, "退出", 98);
    }

    /**
     * Draws a soft key label at the bottom-left or bottom-right of the screen.
     * Takes into account whether softkeys are swapped (left/right).
     */
    public static final void drawSoftKey(Graphics g, String label, int action) {
        // By default the label is right-aligned inside a left box softKeyWidth wide. Moving it to
        // screenWidth − softKeyWidth left-aligns it inside the right box. The inverted flag swaps
        // which action sits on which side.
        int x = MahjongText.softKeyWidth - g.getFont().stringWidth(label);
        int y = BaseCanvas.screenHeight - MahjongText.softKeyHeight;
        // Action 98 goes right normally. Action 99 goes right only when soft keys are inverted.
        if (action == 98 && !BaseCanvas.softKeysInverted) {
            x = BaseCanvas.screenWidth - MahjongText.softKeyWidth;
        } else if (action == 99 && BaseCanvas.softKeysInverted) {
            x = BaseCanvas.screenWidth - MahjongText.softKeyWidth;
        }
        g.setColor(0xffffff);
        g.drawString(label, x, y, 20);
    }

    /**
     * Pointer (touch/click) handler using coordinate-based hit testing.
     */
    public final void onPointer(int x, int y) {
        if (screenState == 1) {
            // Menu item touch — move cursor to clicked item
            handleMenuClick(x, y);
            return;
        }
        if (screenState == 101 || screenState == 202 || screenState == 203) {
            // Check if touched on soft key buttons at bottom
            if (UiPainter.isWithinButtonArea(x, y, true)) {
                // In these three states a tap on either soft-key area becomes that action. Taps
                // anywhere else are ignored.
                onKey(-100, 99); // softkey 99 (OK)
                return;
            }
            if (UiPainter.isWithinButtonArea(x, y, false)) {
                onKey(-100, 98); // softkey 98 (Cancel)
                return;
            }
        } else {
            if (screenState == 7) {
                if (UiPainter.isWithinButtonArea(x, y, true)) {
                    moveSelection(-100, 99);  // softkey 99
                    return;
                }
                if (UiPainter.isWithinButtonArea(x, y, false)) {
                    moveSelection(-100, 98);  // softkey 98
                    return;
                }
                // Check which slot was touched; double-click starts game
                int gridWidth = (BaseCanvas.screenWidth - itemFrameImage.getWidth() * 2) / 3;
                if (UiPainter.isInRect(x, y, gridWidth, cornerTopLeftImage.getHeight(),
                        itemFrameImage.getWidth(), itemFrameImage.getHeight())) {
                    selectedSlot = 0;
                } else if (UiPainter.isInRect(x, y, gridWidth * 2 + itemFrameImage.getWidth(),
                        cornerTopLeftImage.getHeight(),
                        itemFrameImage.getWidth(), itemFrameImage.getHeight())) {
                    selectedSlot = 1;
                } else if (UiPainter.isInRect(x, y, gridWidth,
                        cornerTopLeftImage.getHeight() + itemFrameImage.getHeight() + itemGap,
                        itemFrameImage.getWidth(), itemFrameImage.getHeight())) {
                    selectedSlot = 2;
                } else if (UiPainter.isInRect(x, y, gridWidth * 2 + itemFrameImage.getWidth(),
                        cornerTopLeftImage.getHeight() + itemFrameImage.getHeight() + itemGap,
                        itemFrameImage.getWidth(), itemFrameImage.getHeight())) {
                    selectedSlot = 3;
                } else {
                    return;   // tapped outside the slots
                }
                // If clicking the already-selected slot again → start game
                if (selectedSlot == lastSelectedSlot) {
                    moveSelection(-100, 99);
                    return;
                }
                lastSelectedSlot = selectedSlot;
            }
        }
    }

    /**
     * Key-code-based action handler.
     * Routes to appropriate handler based on current screen state.
     */
    public final void onKey(int keyCode, int action) {
        // Keys 49, 51 and 55 are the digit keys 1, 3 and 7. They are dropped in every state before
        // any routing.
        if (keyCode == 49) {
            return;   // ignore '1' key
        }
        if (keyCode == 51 || keyCode == 55) {
            return;   // ignore '3' and '7' keys
        }
        if (screenState == 1) {
            handleMenuKey(keyCode, action);
            return;
        }
        if (screenState == 7) {
            moveSelection(keyCode, action);
            return;
        }
        if (screenState == 101) {
            // "Do you want sound?" handler
            switch (action) {
                case 98: // softkey 98 = No sound
                    splashLogoImage = null;
                    screenState = 100;        // go to logo screen
                    // Only the flag changes here. Unlike loadProgress, setSoundEnabled is not
                    // called.
                    BaseCanvas.soundEnabled = false;
                    break;
                case 8:  // select
                case 99: // softkey 99 = Yes, sound on
                    splashLogoImage = null;
                    screenState = 100;        // go to logo screen
                    BaseCanvas.soundEnabled = true;
                    break;
            }
            return;
        }
        if (screenState == 202) {
            // Exit confirmation handler
            switch (action) {
                case 98: // softkey 98 = Cancel
                    screenState = 1;          // back to menu
                    break;
                case 8:
                case 99: // softkey 99 = Confirm
                    // The same flag that selects the five-entry menu also decides whether exiting
                    // skips the "more games" page and quits at once.
                    if (BaseCanvas.softKeysSwapped) {
                        saveAllData();        // save and quit
                    } else {
                        // Outside swapped mode, exit goes through the "more games" page. Both keys
                        // there end in saveAllData.
                        screenState = 203; // show "more games"
                    }
                    break;
            }
            return;
        }
        if (screenState == 203) {
            // "More games" page
            switch (action) {
                case 98: // Exit
                    saveAllData();
                    break;
                case 8:
                case 99: // More games (open URL)
                    // saveAllData ends by quitting, so the URL request is made first.
                    BaseCanvas.openUrl("http://games.example");
                    saveAllData();
                    break;
            }
        }
    }

    /**
     * Starts the game connection (loading screen).
     */
    public final void startGame(boolean param) {
        LoginScreen.startConnect(this, "2", MahjongText.serverHost, "");
        // In state 9 the next paint drops the menu images and shows the wait text. loadMenuImages
        // brings them back later.
        screenState = 9;
    }

    /**
     * Handles level slot navigation and selection.
     * @param param key code
     * @param action key action
     */
    public final void moveSelection(int param, int action) {
        switch (action) {
            case 1: // UP from grid
                // Slots run 0 1 on the top row and 2 3 on the bottom. Stepping up or down by 2
                // wraps between rows, so 0 goes to 2 and 3 goes to 1. Left and right run in row
                // order, so left from 2 reaches 1.
                selectedSlot -= 2;
                if (selectedSlot < 0) {
                    selectedSlot += 4;  // wrap to bottom row
                }
                return;
            case 2: // LEFT
                selectedSlot--;
                if (selectedSlot < 0) {
                    selectedSlot = 3;             // wrap to last
                }
                return;
            case 5: // RIGHT
                selectedSlot++;
                if (selectedSlot > 3) {
                    selectedSlot = 0;             // wrap to first
                }
                return;
            case 6: // DOWN from grid
                selectedSlot += 2;
                if (selectedSlot > 3) {
                    selectedSlot -= 4; // wrap
                }
                return;
            case 8: // SELECT
            case 99:
                // Locked slots show a message and leave the state unchanged.
                if (selectedSlot > LoginScreen.unlockedLevel) {
                    // Level is locked — show message
                    LoginScreen.showMessage(this, "\u63d0\u793a", MahjongText.getLevelLockedText());
                    return;
                }
                // The chosen slot is stored before startGame reads the shared LoginScreen state.
                LoginScreen.timeoutIndex = selectedSlot;
                startGame(true);
                return;
            case 98: // BACK — go to main menu
                screenState = 1;
                return;
        }
    }

    /**
     * Key repeat handler — repeats held UP and DOWN keys through onKey.
     */
    public final void onKeyAction(int keyCode, int type) {
        // Only actions 1 and 6 are forwarded, and the type is passed on as the action.
        if (type == 1 || type == 6) {
            onKey(keyCode, type);
        }
    }

    /**
     * Paints the animated splash loading screen with sliding band effect.
     */
    public final void paintSplash(Graphics g) {
        if (loadingBgImage == null) {
            // Load all loading screen images
            loadingBgImage = loadImage("/u/images/logob.png");
            loadingTopImage = loadImage("/u/images/logob1.png");
            loadingBottomImage = loadImage("/u/images/logob2.png");
            bandHeight = loadingTopImage.getHeight();           // height of sliding band
            BaseCanvas.playMidi("/u/sound/loading.mid", 1);       // play loading BGM
        }
        // Animate the slide offset
        if (slidingDown) {
            slideOffset++;
        } else {
            slideOffset--;
        }
        // The 2 s dwell runs on the paint after the turnaround, inside paint. It blocks drawing
        // for that whole time.
        if (pendingPause) {
            UiPainter.pause(2000L);    // dwell at max position for 2 seconds
            pendingPause = false;
        }
        // The band's y is one band height per step plus one extra band at the top. With a 20 px
        // band, step 3 puts it at 20 + 3 × 20 = 80. The offset is raised before this line on every
        // paint, so going down it starts at 1, never 0.
        int bandY = bandHeight + slideOffset * bandHeight;
        if (slidingDown) {
            // Band is sliding down — show background above, black below
            g.drawImage(loadingBgImage, 0, 0, 20);
            g.setColor(0);
            g.fillRect(0, bandY, BaseCanvas.screenWidth, BaseCanvas.screenHeight - bandY);
        } else {
            // Band is sliding up — menu below, clipped background above
            paintMenu(g);
            // On the way up the menu is painted first. The splash background is then limited to
            // the area above the band's middle, so the menu shows through below the rising band.
            g.setClip(0, 0, BaseCanvas.screenWidth, bandY + bandHeight / 2);
            g.drawImage(loadingBgImage, 0,
                bandY - BaseCanvas.screenHeight + bandHeight, 20);
            // The full-screen clip is restored before the bands are drawn. Without it, the bottom
            // band would be cut by the clip set above.
            g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        }
        // Draw the decorative top and bottom bands
        g.drawImage(loadingTopImage, 0, 0, 20);
        g.drawImage(loadingBottomImage, 0, bandY, 20);
        // The band turns around once its bottom edge reaches the screen bottom. With a 320 px
        // screen and a 20 px band, that happens at step 14: 20 + 14 × 20 + 20 = 320.
        if (bandY + bandHeight >= BaseCanvas.screenHeight) {
            // Band is fully down — reverse direction (sliding up)
            slidingDown = false;
            pendingPause = true;
        }
        // The offset can only get back to 0 while sliding up, since the downward run starts at 1.
        // Reaching 0 therefore means a full down-and-up cycle has finished.
        if (slideOffset == 0) {
            // Animation complete — show main menu and release images
            showMenu();
            loadingBgImage = null;
            loadingTopImage = null;
            loadingBottomImage = null;
            // Switches from the 100 set in loadProgress to 25 once the splash hands over to the
            // menu.
            setDuration(25);
        }
    }

    /**
     * Transitions to the main menu screen.
     */
    public final void showMenu() {
        screenState = 1;
    }

    /**
     * Paints the main menu with scrolling clouds, title logo,
     * dice cursor, and menu items.
     */
    final void paintMenu(Graphics g) {
        // Called on every menu paint. It costs little once loaded and restores whatever was
        // cleared since the last paint.
        loadMenuImages();
        // Draw background
        g.drawImage(backgroundImage, 0, 0, 20);
        // Draw scrolling clouds
        g.drawImage(cloud1Image, cloud1X, cloud1Y, 20);
        g.drawImage(cloud2Image, cloud2X, cloud2Y, 20);
        // Draw dice icon next to selected menu item
        g.drawImage(diceImage, 80,
            107 + menuIndex * logoMenuSelImage.getHeight() / 6, 24);
        // Draw title logo at top center
        g.drawImage(logo14Image, BaseCanvas.screenWidth / 2, 106, 33);
        if (!BaseCanvas.softKeysSwapped) {
            // Draw all menu items, highlight selected one
            g.drawImage(logoMenuImage, 83, 107, 20);
            UiPainter.drawClippedFrame(g, logoMenuSelImage, 83,
                107 + menuIndex * logoMenuSelImage.getHeight() / 6, 1, 6, 0, menuIndex);
            return;
        }
        // Swapped mode: the second menu row is skipped
        int savX = g.getClipX();
        int savY = g.getClipY();
        int savW = g.getClipWidth();
        int savH = g.getClipHeight();
        int itemH = logoMenuSelImage.getHeight() / 6;
        UiPainter.drawClippedFrame(g, logoMenuImage, 83, 107, 1, 6, 0, 0);
        // The clip covers visual rows 1–4. Drawing the whole strip one row higher then places
        // source rows 2–5 in those rows, so source row 1 is never shown. Both strips must hold six
        // rows of the same height.
        g.setClip(83, 107 + itemH, BaseCanvas.screenWidth, 4 * itemH);
        g.drawImage(logoMenuImage, 83, 107 - itemH, 0);
        // Row 0 lies above the clip. The clip is therefore restored before drawing the highlight
        // there.
        if (menuIndex == 0) {
            g.setClip(savX, savY, savW, savH);
            UiPainter.drawClippedFrame(g, logoMenuSelImage, 83, 107, 1, 6, 0, menuIndex);
        } else {
            // Visual row n shows source row n + 1 in this mode, so the highlight frame is
            // menuIndex + 1.
            UiPainter.drawClippedFrame(g, logoMenuSelImage, 83,
                107 + menuIndex * itemH, 1, 6, 0, menuIndex + 1);
        }
        g.setClip(savX, savY, savW, savH);
    }

    /**
     * Handles a tap on the menu area.
     * Double-tapping the selected item activates it.
     */
    final void handleMenuClick(int param, int tapY) {
        if (!UiPainter.isInRect(param, tapY, 83, 107,
                logoMenuSelImage.getWidth(), logoMenuSelImage.getHeight())) {
            return; // tap was outside menu area
        }
        // Calculate which menu item was tapped
        int itemIndex = (tapY - 107) / (logoMenuSelImage.getHeight() / 6);
        // Swapped mode draws only five rows, so a tap on the sixth is ignored.
        if (BaseCanvas.softKeysSwapped && itemIndex == 5) {
            return; // no sixth item in swapped mode
        }
        if (menuIndex != itemIndex) {
            menuIndex = itemIndex; // first tap just selects
        } else {
            // The -100 key code marks a pointer-made action. It bypasses none of onKey's digit
            // filters, which only match 49, 51 and 55.
            handleMenuKey(-100, 8); // second tap activates
        }
    }

    /**
     * Handles keyboard input on the main menu.
     */
    final void handleMenuKey(int param, int action) {
        if (action == 98) {
            screenState = 202;       // BACK → exit confirmation
            return;
        }
        // Swapped mode has five entries: start, settings, help, about and exit. Normal mode has
        // six, with the browser-opening entry at index 1. That matches the source row that
        // paintMenu skips in swapped mode.
        if (BaseCanvas.softKeysSwapped) {
            // Swapped layout: single menu list with 5 items
            switch (action) {
                case 1: // UP
                case 2:
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 4;      // wrap to bottom
                    }
                    return;
                case 5: // DOWN
                case 6:
                    if (menuIndex < 4) {
                        menuIndex++;
                    } else {
                        menuIndex = 0;      // wrap to top
                    }
                    return;
                case 8:  // SELECT
                case 99:
                    switch (menuIndex) {
                        case 0:
                            screenState = 7;
                            return;
                        case 1:
                            showSettingsForm();
                            return;
                        case 2:
                            FaceListPanel helpPanel = new FaceListPanel(dialogId, this,
                                MahjongText.getRulesText(), "\u5e2e\u52a9", -1, 4);
                            helpPanel.setBackground("/u/images/help.png");
                            show(helpPanel);
                            return;
                        case 3:
                            FaceListPanel aboutPanel = new FaceListPanel(dialogId, this,
                                MahjongText.getAboutText(), "\u5173\u4e8e", -1, 4);
                            aboutPanel.setBackground("/u/images/gywm.png");
                            show(aboutPanel);
                            return;
                        case 4:
                            screenState = 202;   // exit
                            return;
                        default:
                            return;
                    }
            }
            return;
        }
        // Normal layout: menu with 6 items
        switch (action) {
            case 1: // UP
            case 2:
                if (menuIndex > 0) {
                    menuIndex--;
                } else {
                    menuIndex = 5;
                }
                return;
            case 5: // DOWN
            case 6:
                if (menuIndex < 5) {
                    menuIndex++;
                } else {
                    menuIndex = 0;
                }
                return;
            case 8: // SELECT
            case 99:
                switch (menuIndex) {
                    case 0:
                        screenState = 7;                            // 游戏开始
                        return;
                    case 1:
                        // Devices that cannot open a web page get a message instead of a platform
                        // request.
                        if (!BaseCanvas.platformRequestEnabled) {   // 断定手机不支持 web 轉向功能
                            LoginScreen.addMessageRow(this, "\u63d0\u793a", "\u60a8\u7684\u624b\u673a\u4e0d\u652f\u6301\u81ea\u52a8\u6253\u5f00\u7f51\u9875\uff0c\u8bf7\u624b\u52a8\u767b\u5f55wap.studio.example");
                            return;
                        }
                        BaseCanvas.openUrl("http://games.example");
                        return;
                    case 2:
                        showSettingsForm();
                        return;
                    case 3:
                        FaceListPanel helpPanel = new FaceListPanel(dialogId, this,
                            MahjongText.getRulesText(), "\u5e2e\u52a9", -1, 4);
                        helpPanel.setBackground("/u/images/help.png");
                        show(helpPanel);
                        return;
                    case 4:
                        FaceListPanel aboutPanel = new FaceListPanel(dialogId, this,
                            MahjongText.getAboutText(), "\u5173\u4e8e", -1, 4);
                        aboutPanel.setBackground("/u/images/gywm.png");
                        show(aboutPanel);
                        return;
                    case 5:
                        screenState = 202; // BACK
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * Persists game progress and exits the MIDlet.
     */
    public static final void saveAllData() {
        // --- Save game progress to record ID "1" ---
        String progress = (new StringBuffer()).append("&money=")
            .append(LoginScreen.selectedTimeout)
            .append("&level=").append(LoginScreen.unlockedLevel)
            .append("&m1m=").append(LoginScreen.opponentMoney[0])
            .append("&m2m=").append(LoginScreen.opponentMoney[1])
            .append("&m3m=").append(LoginScreen.opponentMoney[2])
            .append("&m4m=").append(LoginScreen.opponentMoney[3])
            .toString();
        SaveStore.save("1", progress);

        // --- Settings string is built but not stored here ---
        String settings = (new StringBuffer()).append("&sound=")
            .append(BaseCanvas.soundEnabled ? "1" : "0")
            .append("&language=")
            .append(LoginScreen.simplifiedChinese ? "1" : "0")
            .toString();
        // The sound and language settings reach record 2 only through the settings dialog's OK.
        // This method writes record 1 only.
        MainMidlet.instance.quit(true);
    }

    /**
     * Shows the settings dialog using DialogBox (programmatic creation).
     */
    public final void showSettingsForm() {
        int dialogW = MahjongText.dialogWidth;
        int dialogH = MahjongText.dialogHeight;
        // The dialog starts fully off the left edge and then slides to the centre. Vertically it
        // sits at two fifths of the free height: a 320 px screen with a 120 px dialog gives y 80.
        dialog = new DialogBox(this, -dialogW, (BaseCanvas.screenHeight - dialogH) * 2 / 5,
            dialogW, dialogH);
        dialog.autoSize = true;
        dialog.listener = this;
        dialog.setTitle(MahjongText.getSettingLabel(0));
        dialog.setButtons(2, 4);
        dialog.addItem(new StringBuffer().append(MahjongText.getSettingLabel(1))
                .append("\uff1a").toString());
        RadioButton soundOn = new RadioButton(MahjongText.getSettingLabel(2));
        // Both options share group 2.
        soundOn.group = 2;
        if (BaseCanvas.soundEnabled) {
            soundOn.checked = true;   // sound currently on
        }
        dialog.addItem(soundOn);
        RadioButton soundOff = new RadioButton(MahjongText.getSettingLabel(3));
        soundOff.group = 2;
        if (!BaseCanvas.soundEnabled) {
            soundOff.checked = true;
        }
        soundOff.y = soundOn.y - dialog.padding[1];
        // Places the "off" option beside the "on" option instead of below it.
        soundOff.x = soundOn.x + soundOn.width;
        dialog.addItem(soundOff);
        addChild(dialog);
        dialog.animateTo((BaseCanvas.screenWidth - dialog.getWidth()) / 2,
            dialog.getY(),5, 0);
    }

    /**
     * Callback when a panel returns its result.
     */
    public final void onItemsChanged(int tag, Vector list) {
        int code = parseIntAt(list, 0, -1);
        if (tag == FaceListPanel.pageIndex) {
            // Panel closed — return to menu
            show(this);
            return;
        }
        if (tag == dialogId) {
            if (code == 99) {
                // Softkey 99 opens the games portal
                BaseCanvas.openUrl("http://games.example");
            }
            show(this);
        }
    }

    /**
     * Cleans up menu images.
     */
    public final void destroy() {
        super.destroy();
        logoMenuImage = null;
        logoMenuSelImage = null;
    }

    /**
     * Animates the scrolling cloud backgrounds.
     */
    public final void onPulse() {
        // Scroll cloud 1 to the right, wrapping around
        if (++cloud1X > BaseCanvas.screenWidth + 20) {
            cloud1X = -120;
        }
        // Scroll cloud 2 to the right, wrapping around
        if (++cloud2X > BaseCanvas.screenWidth + 20) {
            cloud2X = -120;
        }
    }

    /**
     * Item action callback; nothing to do here.
     */
    public final void onAction(int id) {
    }

    /**
     * Dialog button action callback (OK / Cancel).
     */
    public final void performAction(Widget widget, int id) {
        if (widget.equals(dialog)) {
            if (id == 99) {
                // OK — save sound setting
                BaseCanvas.soundEnabled = ((RadioButton)
                    dialog.getItem(1)).checked;
                // The dialog is only animated off-screen here. It is removed later, on the
                // callback with id 1.
                dialog.animateTo(BaseCanvas.screenWidth + 3,
                    dialog.getY(), 5, 1);
                String data = (new StringBuffer()).append("&sound=")
                    .append(BaseCanvas.soundEnabled ? "1" : "0")
                    .append("&language=")
                    .append(LoginScreen.simplifiedChosen ? "1" : "0")
                    .toString();      //记录语言选择
                SaveStore.save("2", data);
                // The images nulled below are cached per language. Comparing before the assignment
                // is what detects the change. Clearing cornerTopLeftImage reloads the whole
                // level-selection set.
                if (LoginScreen.simplifiedChosen != LoginScreen.simplifiedChinese) {
                    // Language changed — invalidate cached images
                    UiPainter.buttonImage = null;
                    UiPainter.wideButtonImage = null;
                    backgroundImage = null;
                    logoMenuImage = null;
                    logoMenuSelImage = null;
                    cornerTopLeftImage = null;
                    LoginScreen.simplifiedChinese = LoginScreen.simplifiedChosen;
                }
            } else if (id == 98) {
                // Cancel — close dialog
                dialog.animateTo(BaseCanvas.screenWidth + 3,
                    dialog.getY(), 5, 1);
            } else if (id == 1) {
                // Remove the dialog
                removeChild(dialog);
            }
        } else {
            widget.toString().equals("QuestionFormPanel");
            Object qfp = null;
        }
    }
}
