/*
 * Pop-up option menu with one level of submenus, driven by arrow keys, digit shortcuts and taps.
 * paint works out all geometry (row height, rows per page, menu and submenu rectangles) from the
 * current font and screen size, and onKey and onPointer use the values from the last paint.
 * Navigation state lives in selected, scrollOffset, open and subIndex. Confirming a leaf, or
 * action 98 while no submenu is open, calls the SelectionListener with the entry and a one-element
 * Vector holding the action number as a string. Digit keys and taps reuse onKey by calling it with
 * code 999 and FIRE or 98.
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

public final class OptionMenu extends Widget {
    /**
     * Row pitch in pixels, font height plus 2, set on each paint.
     */
    private int itemHeight;
    private Vector items;
    /**
     * Index into items of the highlighted top-level entry.
     */
    private int selected = 0;
    /**
     * Bottom edge the menu hangs from; zero or less places the menu just above the soft-key bar.
     */
    private int anchorY = 0;
    /**
     * Left edge of the menu; paint overwrites it with a right-aligned position when soft keys are
     * inverted.
     */
    private int menuX = 1;
    private int menuHeight = 0;
    private int menuWidth = 0;
    /**
     * Top of the item area, recomputed in paint; the title bar image is drawn directly above it.
     */
    int menuTop = 0;
    /**
     * True while the selected entry's submenu is shown; key and tap handling act on the submenu
     * while it is set.
     */
    private boolean open = false;
    private int subIndex = 0;
    /**
     * Submenu rectangle from the last paint, read by onPointer for hit tests.
     */
    private int subY = 0;
    private int subX = 0;
    private int subHeight = 0;
    private int subWidth = 0;
    /**
     * Rows per page; paint replaces the initial 10 with what fits the screen, capped by the item
     * count and by the items left after scrollOffset.
     */
    private int visibleRows = 10;
    /**
     * Index of the first item shown; navigation keeps it at the start of the page that holds
     * selected.
     */
    private int scrollOffset = 0;
    SelectionListener selectionListener;
    public Image barImage;


    /**
     * The bar image is loaded at once because paint reads its width and height.
     */
    public OptionMenu(GameView screen, int bottom, int left) {
        super(screen, 1, 1);

        setState(60);
        anchorY = bottom;
        menuX = left;
        loadImage();
    }

    final void loadImage() {
        if (barImage == null) {
            barImage = screen.loadImage("/u/com/menubar.png");
        }
    }

    public final void setListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Returns null for an index past the end or before any item is added; a negative index reaches
     * Vector.elementAt, which throws.
     */
    public final MenuEntry getItem(int index) {
        if (items == null || index >= items.size()) {
            return null;
        }
        return (MenuEntry) items.elementAt(index);
    }

    /**
     * Null entries are ignored. The list is created on the first add, so paint and onKey need at
     * least one item before they run.
     */
    public final void addItem(MenuEntry menuEntry) {
        if (null == menuEntry) {
            return;
        }
        if (items == null) {
            items = new Vector();
        }
        items.addElement(menuEntry);
    }

    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Always returns true, so every key is consumed. Digit keys are handled first, then action 98,
     * then submenu navigation or top-level navigation.
     */
    public final boolean onKey(int code, int action) {
        // Digit n picks row n of the current page, or child n of an open submenu, with 0 meaning
        // the tenth; the pick is confirmed at once through a FIRE call.
        if (code >= Canvas.KEY_NUM0 && code <= Canvas.KEY_NUM9) {
            int num = code - Canvas.KEY_NUM0;
            if (open) {
                // A digit above the child count is not handled here and falls through to the
                // action checks below.
                if (num <= ((MenuEntry) items.elementAt(selected)).getChildren().size()) {
                    if (num == 0) {
                        // Key 0 is ignored when the submenu has fewer than ten children.
                        if (((MenuEntry) items.elementAt(selected)).getChildren().size() - 1 < 9) {
                            return true;
                        }
                        subIndex = 9;
                    } else {
                        subIndex = num - 1;
                    }
                    // Code 999 lies outside KEY_NUM0 to KEY_NUM9, so the recursive call skips
                    // digit handling and confirms the child at subIndex through the open-submenu
                    // FIRE branch.
                    onKey(999, Canvas.FIRE);
                    screen.keyReleased(code);
                    return true;
                }
            } else if (num <= visibleRows) {
                // visibleRows is the page size from the last paint, and a larger digit falls
                // through to the action checks. Key 0 is ignored with fewer than ten items.
                if (num == 0) {
                    if (items.size() - 1 < 9) {
                        return true;
                    }
                    // With ten or more items, key 0 works only when every item fits on one page.
                    if (visibleRows < items.size()) {
                        return true;
                    }
                    selected = 9;      //数字0选中第十项
                } else {
                    // Relative to the page: with scrollOffset 10, key 3 selects item 12.
                    selected = scrollOffset + num - 1;
                }
                // This and the next two statements snap scrollOffset to the start of the page that
                // holds selected. With visibleRows 5, selected 7 gives 5 and selected 10 gives 10;
                // selected 0 gives 0.
                if (selected % visibleRows != 0) {
                    scrollOffset = selected - selected % visibleRows;
                }
                scrollOffset = selected % visibleRows == 0 ? selected : scrollOffset;
                if (selected <= 0 || scrollOffset < 0) {
                    scrollOffset = 0;
                }
                // Confirms the new selection: a leaf goes to the listener, and an entry with
                // children opens its submenu.
                onKey(999, Canvas.FIRE);
                screen.keyReleased(code);
                return true;
            }
        }
        // Action 98 reports the selected top-level entry when no submenu is open, and otherwise
        // only closes the submenu. Either way the menu ends up closed, and no later branch matches
        // 98.
        if (action == 98) {
            if (!open) {
                Vector path = new Vector();
                // The single path element is the action number as a string, here "98".
                path.addElement(Integer.toString(action));
                MenuEntry entry = (MenuEntry) items.elementAt(selected);
                if (open) {
                    entry = (MenuEntry) entry.getChildren().elementAt(subIndex);
                }
                selectionListener.onSelected(entry, path);
            }
            open = false;
        }
        // While a submenu is open, every key is consumed here and the top-level selection never
        // moves.
        if (open) {
            // The closing key is LEFT normally and RIGHT with inverted soft keys, the opposite of
            // the key that opens the submenu.
            if (action == Canvas.LEFT) {
                if (!BaseCanvas.softKeysInverted) {
                    open = false;
                }
            } else if (action == Canvas.RIGHT) {
                if (BaseCanvas.softKeysInverted) {
                    open = false;
                }
            } else if (action == Canvas.UP && subIndex > 0) {
                subIndex--;
            } else if (action == Canvas.UP && subIndex == 0) {
                // UP from the first child wraps to the last child, and DOWN from the last child
                // wraps to the first.
                subIndex = ((MenuEntry) items.elementAt(selected)).getChildren().size() - 1;
            } else if (action == Canvas.DOWN && subIndex < ((MenuEntry) items.elementAt(selected)).getChildren().size() - 1) {
                subIndex++;
            } else if (action == Canvas.DOWN && subIndex == ((MenuEntry) items.elementAt(selected)).getChildren().size() - 1) {
                subIndex = 0;
            } else if (action == Canvas.FIRE || action == 99) {
                Vector path = new Vector();
                path.addElement(Integer.toString(action));
                MenuEntry entry = (MenuEntry) items.elementAt(selected);
                if (open) {
                    entry = (MenuEntry) entry.getChildren().elementAt(subIndex);
                }

                selectionListener.onSelected(entry, path);
            }
            return true;
        }
        // RIGHT, or LEFT with inverted soft keys, opens the submenu of an entry with children at
        // its first child; a leaf ignores it.
        if (action == Canvas.RIGHT && ((MenuEntry) items.elementAt(selected)).getChildren() != null && ((MenuEntry) items.elementAt(selected)).getChildren().size() > 0) {
            if (!BaseCanvas.softKeysInverted) {
                subIndex = 0;
                open = true;
            }
        } else if (action == Canvas.LEFT && ((MenuEntry) items.elementAt(selected)).getChildren() != null && ((MenuEntry) items.elementAt(selected)).getChildren().size() > 0) {
            if (BaseCanvas.softKeysInverted) {
                subIndex = 0;
                open = true;
            }
        } else if (action == Canvas.UP && selected > 0) {
            // UP and DOWN move one item, wrap at both ends and re-snap scrollOffset to the page
            // that holds the new selection.
            selected--;
            if (selected % visibleRows != 0) {
                scrollOffset = selected - selected % visibleRows;
            }
            scrollOffset = selected % visibleRows == 0 ? selected : scrollOffset;
            if (selected <= 0 || scrollOffset < 0) {

                scrollOffset = 0;
            }
        } else if (action == Canvas.UP && selected == 0) {
            // Wrapping up from 0: with 12 items and visibleRows 5, selected becomes 11 and
            // scrollOffset 10.
            selected = items.size() - 1;
            if (selected % visibleRows != 0) {
                scrollOffset = selected - selected % visibleRows;
            }
            scrollOffset = selected % visibleRows == 0 ? selected : scrollOffset;
            if (selected <= 0 || scrollOffset < 0) {
                scrollOffset = 0;
            }
        } else if (action == Canvas.DOWN && selected < items.size() - 1) {
            // After the increment selected is at least 1, so no reset to zero is needed.
            selected++;
            if (selected % visibleRows != 0) {
                scrollOffset = selected - selected % visibleRows;
            }
            scrollOffset = selected % visibleRows == 0 ? selected : scrollOffset;
        } else if (action == Canvas.DOWN && selected == items.size() - 1) {
            // Wrapping to 0 sets scrollOffset to 0 through the modulo check.
            selected = 0;
            if (selected % visibleRows != 0) {
                scrollOffset = selected - selected % visibleRows;
            }
            scrollOffset = selected % visibleRows == 0 ? selected : scrollOffset;
        } else if ((action == Canvas.FIRE || action == 99) && ((MenuEntry) items.elementAt(selected)).getChildren().isEmpty()) {
            // FIRE or 99 on a leaf notifies the listener.
            Vector path = new Vector();
            path.addElement(Integer.toString(action));
            MenuEntry entry = (MenuEntry) items.elementAt(selected);
            if (open) {
                entry = (MenuEntry) entry.getChildren().elementAt(subIndex);
            }
            selectionListener.onSelected(entry, path);
        } else if ((action == Canvas.FIRE || action == 99) && !((MenuEntry) items.elementAt(selected)).getChildren().isEmpty()) {
            // FIRE or 99 on an entry with children opens its submenu at the first child instead of
            // notifying.
            open = true;
            subIndex = 0;
        }

        return true;
    }

    /**
     * Layout is recomputed on each call before drawing, so a font or screen change takes effect on
     * the next paint.
     */
    public final void paint(Graphics g) {
        int max = 0;
        itemHeight = g.getFont().getHeight() + 2;
        // Example: screen height 320 and a 16-pixel font give itemHeight 18 and 320 / 18 - 4 = 13
        // rows. That is then capped by the item count and by the items after scrollOffset, so 20
        // items at offset 13 leave 7.
        visibleRows = BaseCanvas.screenHeight / itemHeight - 4;
        visibleRows = items.size() < visibleRows ? items.size() : visibleRows;
        if (items.size() - scrollOffset < visibleRows) {
            visibleRows = items.size() - scrollOffset;
        }
        // 10 pixels of padding; rows start 5 pixels below menuTop.
        menuHeight = visibleRows * itemHeight + 10;
        for (int i = 0; i < items.size(); i++) {
            if (g.getFont().stringWidth(((MenuEntry) items.elementAt(i)).getTitle()) > max) {
                max = g.getFont().stringWidth(((MenuEntry) items.elementAt(i)).getTitle());
            }
        }
        // The menu is never taller than every item plus padding.
        int maxHeight = items.size() * itemHeight + 10;
        if (menuHeight == 0 || menuHeight > maxHeight) {
            menuHeight = maxHeight;
        }
        // Width is the widest title plus the width of a fixed two-character string as padding, and
        // at least the bar image width.
        menuWidth = max + g.getFont().stringWidth("\u4E24\u5B57");
        if (menuWidth < barImage.getWidth()) {
            menuWidth = barImage.getWidth();
        }
        // Zero or less anchors the menu at the screen bottom above the soft-key bar; otherwise the
        // menu bottom sits at anchorY.
        if (anchorY <= 0) {
            menuTop = BaseCanvas.screenHeight - menuHeight - MahjongText.softKeyHeight;
        } else {
            menuTop = anchorY - menuHeight;
        }
        // With inverted soft keys the menu is pushed to the right screen edge, and menuX keeps
        // that value afterwards.
        if (BaseCanvas.softKeysInverted) {
            menuX = BaseCanvas.screenWidth - menuWidth;
        }

        // The rounded rectangle backs the title bar image drawn above menuTop and reaches 8 pixels
        // left of and below it.
        g.setColor(6, 24, 62);
        g.fillRoundRect(menuX - 8, menuTop - barImage.getHeight(), menuWidth + 8,
                barImage.getHeight() + 8, 10, 10);
        g.fillRect(menuX, menuTop, menuWidth, menuHeight);
        g.setColor(0x00000000);
        g.drawRect(menuX, menuTop, menuWidth, menuHeight);
        UiPainter.drawClippedFrame(g, barImage, menuX, menuTop - barImage.getHeight(),
                1, 1, 0, 0);
        // Draws at most visibleRows rows from scrollOffset, never past the last item; row j shows
        // item j + scrollOffset.
        for (int j = 0; j < visibleRows &&
                j + scrollOffset <=
                        items.size() - 1; j++) {
            if (j + scrollOffset == selected) {
                g.setColor(103, 143, 241);
                g.fillRoundRect(menuX + 1, menuTop + 5 + j * itemHeight, menuWidth - 2,
                        g.getFont().getHeight(), 8, 8);
                // Entries with children get an arrow on the side where the submenu opens: the
                // right edge normally, the left edge when soft keys are inverted.
                if (((MenuEntry) items.elementAt(selected)).getChildren() != null && ((MenuEntry) items.elementAt(selected)).getChildren().size() > 0) {
                    if (!BaseCanvas.softKeysInverted) {
                        UiPainter.drawLeftArrow(g,
                                menuX + menuWidth - 8, menuTop + 5 + j * itemHeight + 3,
                                0x00FFFFFF);
                    } else {
                        UiPainter.drawRightArrow(g,
                                menuX + 8, menuTop + 5 + j * itemHeight + 3,
                                0x00FFFFFF);
                    }
                }
                g.setColor(254, 226, 7);
                if (!BaseCanvas.softKeysInverted) {
                    // The number prefix is the row's place on the page, 1 to 9 with the tenth
                    // shown as 0, matching the digit keys in onKey. With inverted soft keys the
                    // text starts 10 pixels further right to clear the arrow.
                    g.drawString((j + 1 == 10 ? 0 : j + 1) +
                            "  " + ((MenuEntry) items.elementAt(selected)).getTitle(), menuX + 5,
                            menuTop + 5 + j * itemHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString((j + 1 == 10 ? 0 : j + 1) +
                            "  " + ((MenuEntry) items.elementAt(selected)).getTitle(), menuX + 15,
                            menuTop + 5 + j * itemHeight, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                if (((MenuEntry) items.elementAt(j + scrollOffset)).getChildren() != null && ((MenuEntry) items.elementAt(j + scrollOffset)).getChildren().size() > 0) {
                    if (!BaseCanvas.softKeysInverted) {
                        UiPainter.drawLeftArrow(g,
                                menuX + menuWidth - 8, menuTop + 5 + j * itemHeight + 3,
                                0x00FFFFFF);
                    } else {
                        UiPainter.drawRightArrow(g,
                                menuX + 8, menuTop + 5 + j * itemHeight + 3, 0x00FFFFFF);
                    }
                }
                g.setColor(0x00FFFFFF);
                if (!BaseCanvas.softKeysInverted) {
                    g.drawString((j + 1 == 10 ? 0 : j + 1) +
                            "  " + ((MenuEntry) items.elementAt(j + scrollOffset)).getTitle(), menuX + 5,
                            menuTop + 5 + j * itemHeight, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawString((j + 1 == 10 ? 0 : j + 1) +
                            "  " + ((MenuEntry) items.elementAt(j + scrollOffset)).getTitle(), menuX + 15,
                            menuTop + 5 + j * itemHeight, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Scroll hints: an up arrow when rows are hidden above the page, and a down arrow at the
        // soft-key bar when more items follow it.
        if (scrollOffset > 0) {
            UiPainter.drawUpArrow(g, menuX + menuWidth / 2,
                    menuTop, 0x00FFFFFF);
        }
        if (items.size() - scrollOffset > visibleRows) {
            UiPainter.drawDownArrow(g,
                    menuX + menuWidth / 2, BaseCanvas.screenHeight - MahjongText.softKeyHeight,
                    0x00FFFFFF);
        }
        // The clip is widened to the whole screen before the submenu is drawn, because the submenu
        // lies outside the menu rectangle.
        g.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        if (open && ((MenuEntry) items.elementAt(selected)).getChildren() != null && ((MenuEntry) items.elementAt(selected)).getChildren().size() > 0) {
            subWidth = 0;
            for (int j = 0; j < ((MenuEntry) items.elementAt(selected)).getChildren().size(); j++) {
                if (g.getFont().stringWidth(((MenuEntry) ((MenuEntry) items.elementAt(selected)).getChildren().elementAt(j)).getTitle()) > subWidth) {
                    subWidth = g.getFont().stringWidth(((MenuEntry) ((MenuEntry) items.elementAt(selected)).getChildren().elementAt(j)).getTitle());
                }
            }
            // Submenu height is one row per child plus 5; its width is the widest child title plus
            // the width of a fixed three-character string.
            subHeight = ((MenuEntry) items.elementAt(selected)).getChildren().size() * itemHeight + 5;
            subWidth += g.getFont().stringWidth("\u4E09\u5B57\u4F53");
            // The top aligns with the selected row, then moves up if the submenu would end less
            // than 16 pixels above the screen bottom.
            subY = menuTop + 5 + (selected - scrollOffset) * itemHeight;
            if (subHeight + subY > BaseCanvas.screenHeight - 16) {
                subY = BaseCanvas.screenHeight - 16 - subHeight;
            }
            // Placed just right of the menu and clamped to the right screen edge, or just left of
            // it with inverted soft keys and clamped to x 1; then shifted 3 pixels right.
            subX = !BaseCanvas.softKeysInverted ? menuX + menuWidth + 1 : menuX - 1 - subWidth;
            if (!BaseCanvas.softKeysInverted) {
                if (subX + subWidth > BaseCanvas.screenWidth) {
                    subX = BaseCanvas.screenWidth - subWidth;
                }
            } else if (subX < 1) {
                subX = 1;
            }
            subX += 3;
            g.setColor(6, 24, 62);
            g.fillRect(subX, subY, subWidth, subHeight);
            g.setColor(0x00000000);

            g.drawRect(subX, subY, subWidth, subHeight);
            for (int j = 0; j < ((MenuEntry) items.elementAt(selected)).getChildren().size(); j++) {
                if (j == subIndex) {
                    g.setColor(103, 143, 241);
                    g.fillRoundRect(subX + 1, subY + 5 + j * itemHeight, subWidth - 2,
                            g.getFont().getHeight(), 8, 8);
                }
                if (j == subIndex) {
                    g.setColor(254, 226, 7);
                } else {
                    g.setColor(0x00FFFFFF);
                }
                // Child labels use the same 1-to-9-then-0 numbering as the digit keys.
                g.drawString((j + 1 == 10 ? 0 : j + 1) + "  " +
                        ((MenuEntry) ((MenuEntry) items.elementAt(selected)).getChildren().elementAt(j)).getTitle(), subX + 5, subY + 5 + j * itemHeight,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Uses the rectangles from the last paint. A first tap on a row moves the highlight and a
     * second tap on the same row acts on it; taps outside both menu rectangles go to onKey as
     * action 98. Always returns true.
     */
    public final boolean onPointer(int x0, int y0) {
        int i = 0;
        if (open && UiPainter.isInRect(x0, y0, subX, subY, subWidth, subHeight)) {
            // Example: subY 100, itemHeight 18 and a tap at y 130 give (130 - 100 - 5) / 18 = 1,
            // the second child.
            i = (y0 - subY - 5) / itemHeight;
            if (i != subIndex) {
                subIndex = i;
            } else {
                onKey(999, Canvas.FIRE);
            }
        } else if (UiPainter.isInRect(x0, y0, menuX, menuTop,
                menuWidth, menuHeight)) {
            // The row is clamped to the last visible row, so a tap in the bottom padding hits that
            // row.
            if ((i = Math.min((y0 - menuTop - 5)
                    / itemHeight, visibleRows - 1)) + scrollOffset != selected) {
                selected = i + scrollOffset;
            } else if (!((MenuEntry) items.elementAt(i + scrollOffset)).getChildren().isEmpty()) {
                subIndex = 0;
                open = true;
            } else {
                open = false;
                onKey(999, Canvas.FIRE);
            }
        } else {
            // Outside both rectangles: this closes an open submenu, or reports the selected entry
            // with action 98 when none is open.
            onKey(999, 98);
        }

        return true;
    }

}
