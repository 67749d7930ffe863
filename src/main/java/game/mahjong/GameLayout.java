/*
 * Fixed screen geometry and text tables for the mahjong table, kept as static arrays that the
 * class initializer fills once, so every value is set before any other class can read it. Most
 * entries are pixel coordinates stored as {x, y} pairs. Some arrays are parallel with equal
 * lengths: scoreOffsets, the sortRank tables and infoPositions have 14 entries, while offsetTable,
 * turnFlags, markerPositions and markerIndexes have 19. Hint and label texts come in simplified
 * and traditional sets, and the two getters pick a set from the language flag on LoginScreen each
 * time they are called.
 */
package game.mahjong;

import game.LoginScreen;

public final class GameLayout {

     public static int margin = 20;
     public static int slotWidth = 32;
     public static int tileWidth = 49;
     public static int tileHeight = 49;
     /**
      * Static field initializers and the static block run in textual order, so tileWidth is
      * already 49 here and the second anchor's x is 240 - 49 = 191.
      */
     static int[][] menuPositions = { { 12, 260 }, { 240 - GameLayout.tileWidth, 3 } };
     static int iconWidth;
     static int iconHeight;
     static int panelWidth;
     static int panelHeight;
     static int[] panelXPositions;
     static final int[] sideIconPositions;
     static final int[][] labelPositions;
     static final int[] defX;
     static final int[] alignments;
     static final int[][] handPositions;
     static final int[][] discardPositions;
     static int gapX;
     static int gapY;
     static int textOffsetX;
     static int textOffsetY;
     static int[][] buttonPositions;
     static int[][] scorePositions;
     static int[] scoreOffsets;
     static int[][] seatPositions;
     public static final int[] centerPosition;
     public static final int[] centerOffset;
     static final int[][] namePositions;
     static final int[] nameOffset;
     static final int[] currentTilePosition;
     static final int[] menuPosition;
     static final int[][] menuItemPositions;
     static final int[] chiMenuPosition;
     static final int[][] chiItemPositions;
     static final int[] sortRankA;
     static final int[] sortRankB;
     static final int[] sortRankC;
     static final int[][] infoPositions;
     static final String[] hintsSimplified;
     static final String[] hintsTraditional;
     static final int[] delays;
     static final String[] waitTexts;
     static final int[] promptPositions2;
     static final int[] dialogBounds;
     static final int[][] offsetTable;
     static final int[] turnFlags;
     static final int[][] markerPositions;
     static final int[] markerIndexes;
     static final String[] namesSimplified;
     static final String[] namesTraditional;
     static final int[] sizeConstants;

    private GameLayout() {
    }

    static {
        int[][] originOffsets = new int[][] { { 0, 0 }, { 1, 115 } };
        GameLayout.iconWidth = 56;
        GameLayout.iconHeight = 28;
        int[][] seatIconPositions = new int[][] { { GameLayout.menuPositions[0][0] + GameLayout.tileWidth / 2 - GameLayout.iconWidth / 2, GameLayout.menuPositions[0][1] + GameLayout.tileHeight / 2 - GameLayout.iconHeight / 2 }, { GameLayout.menuPositions[1][0] + GameLayout.tileWidth / 2 - GameLayout.iconWidth / 2, GameLayout.menuPositions[1][1] + GameLayout.tileHeight / 2 - GameLayout.iconHeight / 2 } };
        GameLayout.panelWidth = 85;
        GameLayout.panelHeight = 41;
        GameLayout.panelXPositions = new int[] { 97, 197, 295 };
        sideIconPositions = new int[] { 140, 193 };
        labelPositions = new int[][] { { 159, 247 }, { 159, 184 } };
        defX = new int[] { 2, 4 };
        alignments = new int[] { 2, 0 };
        handPositions = new int[][] { { 4, 224 }, { 200, 50 } };
        int[] handOffset = new int[] { 29, 224 };
        discardPositions = new int[][] { { 25, 75 }, { 25, 182 } };
        GameLayout.gapX = 22;
        GameLayout.gapY = 32;
        textOffsetX = 20;
        textOffsetY = 35;
        buttonPositions = new int[][] { { 52, 266 }, { 182, 6 } };
        scorePositions = new int[][] { { 72, 231 }, { 162, 40 } };
        // Fourteen offsets that fall by 20 from 142 to 42, then fall again from 162 to 42, and end
        // with 15.
        scoreOffsets = new int[] { 142, 122, 102, 82, 62, 42, 162, 142, 122, 102, 82, 62, 42, 15 };
        seatPositions = new int[][] { { 28, 187 }, { 28, 80 } };
        centerPosition = new int[] { 211, 266 };
        centerOffset = new int[] { 1, -23 };
        namePositions = new int[][] { { 31, 225 }, { 215, 50 } };
        nameOffset = new int[] { 13, 0 };
        currentTilePosition = new int[] { 4, 133 };
        menuPosition = new int[] { 72, 160 };
        // Five items sit 33 px apart on one row, relative to menuPosition. GameMenu adds its own
        // x/y and menuPosition to these, so item 0 lands at x + 78, y + 167.
        menuItemPositions = new int[][] { { 6, 7 }, { 39, 7 }, { 72, 7 }, { 105, 7 }, { 138, 7 } };
        chiMenuPosition = new int[] { 72, 200 };
        // Four entries about 22 px apart. GameMenu treats index 3 as the cancel entry and always
        // draws it there.
        chiItemPositions = new int[][] { { 4, 6 }, { 26, 6 }, { 48, 6 }, { 69, 6 } };
        // The three sortRank tables share their first eight entries and differ only in the last
        // six (6, 5 or 4).
        sortRankA = new int[] { 3, 3, 2, 2, 1, 1, 0, 0, 6, 6, 6, 6, 6, 6 };
        sortRankB = new int[] { 3, 3, 2, 2, 1, 1, 0, 0, 5, 5, 5, 5, 5, 5 };
        sortRankC = new int[] { 3, 3, 2, 2, 1, 1, 0, 0, 4, 4, 4, 4, 4, 4 };
        infoPositions = new int[][] { { 100, 152 }, { 100, 152 }, { 100, 137 }, { 100, 120 }, { 100, 120 }, { 100, 167 }, { 100, 167 }, { 100, 157 }, { 100, 157 }, { 100, 157 }, { 100, 157 }, { 100, 157 }, { 100, 157 }, { 100, 157 } };
        hintsSimplified = new String[] { "2,4,6,8键选择想换的牌,5键确定", "选择一张想要换掉的牌", "选择三张想要换成刻字的牌" };
        hintsTraditional = new String[] { "2,4,6,8鍵選擇想換的牌,5鍵確定", "選擇一張想要換掉的牌", "選擇三張想要換成刻字的牌" };
        delays = new int[] { 30, 150, 105, 60 };
        waitTexts = new String[] { "2,4键选牌,5键捞牌", "对家捞牌，请稍等..." };
        int[] promptPositions = new int[] { 30, 263, 260, 60 };
        promptPositions2 = new int[] { 106, 202, 122, 36 };
        dialogBounds = new int[] { 108, 137, 122, 36 };
        // Entry 0 of offsetTable, turnFlags, markerPositions and markerIndexes is -1 or {-1, -1}.
        offsetTable = new int[][] { { -1, -1 }, { 82, 11 }, { 82, 95 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 }, { 82, 170 } };
        turnFlags = new int[] { -1, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0 };
        // Where markerPositions holds {-1, -1}, markerIndexes holds -1. Elsewhere index 0, 1 or 2
        // pairs with y = 30, 80 or 134 at x = 106.
        markerPositions = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { 106, 30 }, { 106, 80 }, { 106, 134 }, { -1, -1 }, { 106, 30 }, { 106, 80 }, { 106, 134 }, { -1, -1 }, { 106, 30 }, { 106, 80 }, { 106, 134 }, { -1, -1 }, { 106, 30 } };
        markerIndexes = new int[] { -1, -1, -1, -1, -1, -1, 0, 1, 2, -1, 0, 1, 2, -1, 0, 1, 2, -1, 0 };
        namesSimplified = new String[] { "玩家", "输赢", "合计" };
        namesTraditional = new String[] { "玩家", "輸贏", "合計" };
        sizeConstants = new int[] { 5, 3 };
    }

    /**
     * Only 0 to 2 are valid for n; any other value throws ArrayIndexOutOfBoundsException. The flag
     * is read on every call, so changing it changes the very next result.
     */
    public static final String getHint(final int n) {
        if (LoginScreen.simplifiedChinese) {
            return GameLayout.hintsSimplified[n];
        }
        return GameLayout.hintsTraditional[n];
    }

    /**
     * Uses the same language choice as getHint over the two three-entry label tables, so n must be
     * 0 to 2.
     */
    public static final String getPlayerName(final int n) {
        if (LoginScreen.simplifiedChinese) {
            return GameLayout.namesSimplified[n];
        }
        return GameLayout.namesTraditional[n];
    }
}
