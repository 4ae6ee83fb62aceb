/*
 * Shows one entry as three stacked texts and lets the user scroll the body line by line.
 * setContent stores the entries and return screen, resets scroll and marks the layout stale. The
 * next paint wraps the body into lines once, using the current font. Later paints only draw lines
 * from scroll downward. Keys and footer taps go back to returnScreen, or home to app.listScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextScreen extends Canvas {
    private midlet app;
    private int focus = 0;
    private int scroll = 0;
    private int headerHeight = 25;
    /**
     * Height of the band under the top bar that holds the label and subtitle.
     */
    private int subtitleHeight = 35;
    /**
     * Height of the body area between the band and the bottom bar.
     */
    private int bodyHeight;
    private Displayable returnScreen;
    private Vector lines;
    /**
     * Seeded from width / 9 (width / 10 for "ru"), but paint overwrites it with a measured
     * character count before each use.
     */
    private int charsPerLine;
    /**
     * True after setContent until paint has rebuilt lines; layout needs a Graphics font, so it
     * cannot run earlier.
     */
    private boolean needsLayout;
    private String hint;
    private Vector entries;
    private int bodyTop;

    // [row][column][x, y, width, height]; row 0 is the text body, row 1 the footer buttons
    private int[][][] buttonRects;

    public TextScreen(midlet app) {
        this.charsPerLine = midlet.screenWidth / 9;
        this.needsLayout = true;
        this.hint = "";
        this.bodyTop = this.headerHeight + this.subtitleHeight;
        this.bodyHeight = midlet.screenHeight - (this.headerHeight << 1) - this.subtitleHeight;
        // With a 240 x 320 screen, bodyTop is 60 and bodyHeight 235. Both body rectangles are (0,
        // 61, 239, 223), the left footer button is (0, 296, 60, 25) and the right one is (180,
        // 296, 60, 25).
        this.buttonRects = new int[][][]{{
                {0, this.bodyTop + 1,
                        midlet.screenWidth - 1, midlet.screenHeight - 97},
                {0, this.bodyTop + 1,
                        midlet.screenWidth - 1, midlet.screenHeight - 97}},
                {{0, this.bodyTop + this.bodyHeight + 1,
                        60, this.headerHeight},
                        {midlet.screenWidth - 60, this.bodyTop + this.bodyHeight + 1,
                                60, this.headerHeight}}};
        this.app = app;
        this.setFullScreenMode(true);
        if (app.locale.equals("ru")) {
            this.charsPerLine = midlet.screenWidth / 10;
        }
    }

    /**
     * A fresh lines vector drops the previous layout, so stale lines from the last entry are never
     * drawn.
     */
    public final void setContent(Displayable returnScreen, Vector entries, String title) {
        this.entries = entries;
        this.returnScreen = returnScreen;
        this.scroll = 0;
        this.lines = new Vector(1);
        this.needsLayout = true;
    }

    protected final void paint(Graphics g) {
        g.setColor(9921379);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setColor(6954784);
        g.fillRect(0, 0, midlet.screenWidth, this.headerHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(16777215);
        g.drawString(this.app.strings.get("logo"), 5, 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(1443077);
        g.fillRect(0, this.headerHeight, midlet.screenWidth, this.subtitleHeight);
        g.setColor(9921379);
        g.drawLine(0, this.headerHeight, midlet.screenWidth, this.headerHeight);
        g.setColor(15255753);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Entries needs at least three elements: element 2 goes on the first band line and element
        // 1 on the second.
        String label = ((Item2) this.entries.elementAt(2)).text;
        g.setColor(14330720);
        g.drawString(label, midlet.textX, this.headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        label = ((Item2) this.entries.elementAt(1)).text;
        g.setColor(15255753);
        g.drawString(label, midlet.textX, this.headerHeight + 16, Graphics.TOP | Graphics.LEFT);
        int row = this.headerHeight + this.subtitleHeight;
        g.setColor(2491653);
        g.fillRect(0, row, midlet.screenWidth, this.bodyHeight);
        g.setColor(9921379);
        g.drawLine(0, row, midlet.screenWidth, row);
        String body = ((Item2) this.entries.elementAt(0)).text;
        g.setColor(16777215);
        int cursor = 0;
        row = 0;
        // Each step measures how many characters of the remaining text fit. A CRLF that falls
        // within that count ends the line there, and the cursor skips the two break characters.
        // For "ab\r\ncd", the first line is "ab" and the cursor advances 4. Otherwise a full
        // measured chunk is taken. When this runs right after setContent, scroll is 0, so every
        // line is stored.
        if (this.needsLayout) {
            // wrap the body text into lines that fit the screen width, honouring "\r\n" breaks
            while (cursor < body.length()) {
                String rest = body.substring(cursor, body.length());
                int end = 0;
                // Grows end one character at a time while the prefix is narrower than the width
                // minus a textX margin on each side, or until the text runs out.
                while (g.getFont().substringWidth(rest, 0, end) < midlet.screenWidth - (midlet.textX << 1) && end < rest.length()) {
                    ++end;
                }
                this.charsPerLine = end;
                if ((end = rest.indexOf("\r\n")) >= 0 && end <= this.charsPerLine) {
                    this.lines.addElement(rest.substring(0, end));
                    cursor = cursor + end + 2;
                    ++row;
                } else {
                    end = this.charsPerLine > rest.length() ? rest.length() : this.charsPerLine;
                    if (row >= this.scroll && rest.length() != 0) {
                        this.lines.addElement(rest.substring(0, end));
                    }
                    cursor += this.charsPerLine;
                    ++row;
                }
            }
            this.needsLayout = false;
        }

        // The cursor is reused as the y pixel of the next line, starting 4 pixels below the band.
        cursor = this.headerHeight + this.subtitleHeight + 4;

        // Lines before scroll are skipped, and drawing stops once y passes the screen bottom.
        for (row = 0; row < this.lines.size(); ++row) {
            if (row >= this.scroll) {
                g.drawString(this.lines.elementAt(row).toString(), midlet.textX, cursor, Graphics.TOP | Graphics.LEFT);
                cursor += g.getFont().getHeight();
            }

            if (cursor > midlet.screenHeight) {
                break;
            }
        }

        g.setColor(9921379);
        g.drawLine(0, midlet.screenHeight - this.headerHeight, midlet.screenWidth, midlet.screenHeight - this.headerHeight);
        g.setColor(6954784);
        g.fillRect(0, midlet.screenHeight - this.headerHeight, midlet.screenWidth, this.headerHeight);
        g.setColor(15255753);
        // The second label ends 5 pixels from the right edge.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(this.app.strings.get("home1"), 5, midlet.screenHeight - this.headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.app.strings.get("back1"), midlet.screenWidth - 5, midlet.screenHeight - this.headerHeight + 3, Graphics.TOP | Graphics.RIGHT);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(this.hint, 40, midlet.screenHeight - 23, 0);
    }

    /**
     * Select, # and 0 only repaint. UP and DOWN scroll by one line, and other game actions return
     * without a repaint.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
                if (this.focus == 0 && this.scroll == 0) {
                    // select has no action on this screen
                }
            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM0:
                this.repaint();
                return;
            default:
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        if (this.scroll > 0) {
                            --this.scroll;
                        }
                        break;
                    case Canvas.LEFT:
                        if (this.focus > 0) {
                            --this.focus;
                        }
                        break;
                    case Canvas.RIGHT:
                        if (this.focus < 0) {
                            ++this.focus;
                        }
                        break;
                    case Canvas.DOWN:
                        if (this.lines.size() > this.scroll + 5) {
                            ++this.scroll;
                        }
                        break;
                    default:
                        return;
                }
                repaint();
        }
    }

    /**
     * -10 and -5 only repaint. -7 goes back to returnScreen, or to the main list when none is set.
     * -6 goes home to the main list, and LEFT at column 0 returns to returnScreen.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -10:
            case -5:
                repaint();
                return;
            case -7:
                if (this.returnScreen != null) {
                    this.app.display.setCurrent(this.returnScreen);
                } else {
                    this.app.display.setCurrent(this.app.listScreen);
                }
                repaint();
                return;
            case -6:
                this.app.display.setCurrent(this.app.listScreen);
                repaint();
                return;
            default:
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        repaint();
                        return;
                    case Canvas.LEFT:
                        if (this.focus == 0) {
                            this.app.display.setCurrent(this.returnScreen);
                        }
                        repaint();
                        return;
                    default:
                }
        }
    }

    /**
     * Hit-tests the tap against buttonRects with all edges excluded. Column 1 is tried first and
     * any match returns, so a tap in the body sets focus to 1 and scroll to 0, jumping to the top.
     * The right footer button goes back and the left one goes home.
     */
    protected final void pointerReleased(int x, int y) {
        for (int column = 1; column >= 0; --column) {
            for (int row = 1; row >= 0; --row) {
                if (this.buttonRects[row][column][0] < x && this.buttonRects[row][column][1] < y && this.buttonRects[row][column][0] + this.buttonRects[row][column][2] > x && this.buttonRects[row][column][1] + this.buttonRects[row][column][3] > y) {
                    if (row <= 0 && row < this.entries.size()) {
                        this.scroll = row;
                        this.focus = column;
                        this.repaint();
                        return;
                    }

                    if (row == 1 && column == 1) {
                        if (this.returnScreen != null) {
                            this.app.display.setCurrent(this.returnScreen);
                        } else {
                            this.app.display.setCurrent(this.app.listScreen);
                        }
                        return;
                    }

                    if (row == 1 && column == 0) {
                        this.app.display.setCurrent(this.app.listScreen);
                        return;
                    }
                }
            }
        }

    }

    /**
     * Held keys repeat the press handling, so holding UP or DOWN keeps scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }
}
