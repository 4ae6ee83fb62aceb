/*
 * Draws the items of the entry picked in a previous ListScreen and turns keys and taps into
 * scrolling, opening links, or opening detail screens. setContent must run before the screen is
 * shown, because paint, the key handlers, showMenu and openItem all read items and previous. The
 * list is a window: firstVisible is the absolute index of the top row and selected is the row
 * inside the window, so the current item is always firstVisible + selected. openItem dispatches on
 * getType: web and phone items go to app.openLink, while address, image and text-file items pass
 * three Item2 fields to the text or info screen.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lists the TypedLink items of the entry selected in the previous screen. The header shows the
 * matching category name, the entry text and an "n of total" counter. Each row shows a type label,
 * the text, and an icon for phone and link types.
 */
final class ItemListScreen extends Canvas {
    /**
     * Shared midlet that supplies strings, data vectors, the display and the other screens.
     */
    private midlet app;
    private Image phoneIcon;
    private Image linkIcon;
    /**
     * Height of the top bar, and also of the bottom Menu/Back bar drawn at screenHeight -
     * headerHeight.
     */
    private int headerHeight = 25;
    /**
     * Height of the band under the top bar that holds the category name, entry text and counter;
     * list rows start below it.
     */
    private int footerHeight = 35;
    /**
     * Column focus, changed only by LEFT, RIGHT and taps; keyReleased goes back on LEFT only while
     * it is 0.
     */
    private int focus;
    /**
     * Row of the highlight inside the visible window, from 0 to visibleRows; it is not an absolute
     * item index.
     */
    int selected;
    /**
     * One less than the number of rows the window holds; paint draws up to visibleRows + 1 rows.
     */
    private int visibleRows;
    int firstVisible;
    private int rowHeight;
    /**
     * Screen whose items at scrollOffset + selectedIndex give the entry this list belongs to;
     * paint and showMenu dereference it.
     */
    ListScreen previous;
    private ListScreen menuScreen;
    String title;
    private String statusText;
    public Vector items;
    /**
     * Top pixel of the first row, shared by the highlight frame and tap hit-testing.
     */
    private int listTop;

    public ItemListScreen(midlet app) {
        this.selected = this.focus = 0;
        // Space for rows is the height minus both bars and the band. With a height of 320: 320 -
        // 50 - 35 = 235, 235 / 35 = 6, minus 1 gives visibleRows 5, which is six rows.
        this.visibleRows = (midlet.screenHeight - (this.headerHeight << 1) - this.footerHeight) / 35 - 1;
        this.firstVisible = 0;
        // Rows share the list space evenly; continuing the example, 235 / 6 = 39 pixels per row by
        // integer division.
        this.rowHeight = (midlet.screenHeight - (this.headerHeight << 1) - this.footerHeight) / (this.visibleRows + 1);
        this.statusText = "";
        // Equals the y where paint starts drawing rows (25 + 35 = 60), so frame and hit areas line
        // up with the rows.
        this.listTop = this.headerHeight + this.footerHeight;
        this.app = app;

        // An IOException is swallowed; any icon whose load did not complete stays null while the
        // constructor still finishes.
        try {
            Image.createImage("/arrow2.JPG");
            this.phoneIcon = Image.createImage("/phone_icon.JPG");
            this.linkIcon = Image.createImage("/link_icon.JPG");
        } catch (IOException e) {
        }

        // Full-screen mode hides the system soft-key labels; the canvas draws its own Menu and
        // Back bar instead.
        this.setFullScreenMode(true);
    }

    /**
     * Resets the window to the top so that the first item is selected; focus is left as it was.
     * The vector is kept by reference.
     */
    public final void setContent(ListScreen previous, Vector items, String title) {
        this.firstVisible = 0;
        this.items = items;
        this.previous = previous;
        this.title = title;
        this.selected = 0;
    }

    /**
     * Layers are painted back to front: background, top bar, band, rows, bottom bar, then the
     * highlight frame and status text. The bottom bar is filled after the rows, so it hides any
     * part of a row that reaches into it.
     */
    protected final void paint(Graphics g) {
        g.setColor(9921379);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setColor(6954784);
        g.fillRect(0, 0, midlet.screenWidth, this.headerHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(16777215);
        g.drawString(this.app.strings.get("logo"), 5, 5, Graphics.TOP | Graphics.LEFT);
        g.setColor(1443077);
        g.fillRect(0, this.headerHeight, midlet.screenWidth, this.footerHeight);
        g.setColor(9921379);
        g.drawLine(0, this.headerHeight, midlet.screenWidth, this.headerHeight);
        g.setColor(15255753);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        Vector categories = this.app.categories;
        // The entry chosen in the previous screen sits at the absolute index scrollOffset +
        // selectedIndex.
        int index = ((IndexedEntry) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).index;
        int i = 0;
        String label;

        // look up the name of the entry whose id matches the selected item's index
        while (true) {
            // An empty label is drawn when no category id matches.
            if (i >= categories.size()) {
                label = "";
                break;
            }

            if (((IndexedEntry) categories.elementAt(i)).id == index) {
                label = ((IndexedEntry) categories.elementAt(i)).text;
                break;
            }

            ++i;
        }

        // First band line is the category name in an accent colour; the second is the entry's own
        // text.
        g.setColor(14330720);
        g.drawString(label, midlet.textX, this.headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        label = ((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).text;
        g.setColor(15255753);
        g.drawString(label, midlet.textX, this.headerHeight + 16, Graphics.TOP | Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));

        // Counter is the 1-based absolute position: firstVisible 3 and selected 2 show 6 of the
        // total. An empty list shows 0.
        int number = 0;
        if (this.items.size() > 0) {
            number = this.firstVisible + this.selected + 1;
        }

        g.drawString(number + this.app.strings.get("off") + this.items.size(), midlet.screenWidth - 5, this.headerHeight + 5, Graphics.TOP | Graphics.RIGHT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // Clamps the window's end to the list size: firstVisible 3, visibleRows 5 and 7 items give
        // min(9, 7) = 7, so rows 3 to 6 are drawn.
        int last = this.firstVisible + this.visibleRows + 1 > this.items.size() ? this.items.size() : this.firstVisible + this.visibleRows + 1;
        int y = this.headerHeight + this.footerHeight;

        for (int row = this.firstVisible; row < last; ++row) {
            // Compares the window-relative row with selected, so the highlight follows the window
            // as it scrolls.
            if (row - this.firstVisible != this.selected) {
                g.setColor(6954784);
            } else {
                g.setColor(2491653);
            }

            g.fillRect(0, y, midlet.screenWidth, this.rowHeight);
            g.setColor(9921379);
            g.drawLine(0, y, midlet.screenWidth, y);
            // Each element must be castable to both TypedLink and Item2, because type and text are
            // read from the same object.
            int type = ((TypedLink) this.items.elementAt(row)).getType();
            String text = ((Item2) this.items.elementAt(row)).text;
            g.setColor(14330720);
            // Type codes 1 to 9 pick a localised label key; type 0 and any unknown code get an
            // empty label.
            switch (type) {
                case 0:
                    label = "";
                    break;
                case 1:
                    label = this.app.strings.get("tel");
                    break;
                case 2:
                    label = this.app.strings.get("email");
                    break;
                case 3:
                    label = this.app.strings.get("www");
                    break;
                case 4:
                    label = this.app.strings.get("text");
                    break;
                case 5:
                    label = this.app.strings.get("addr");
                    break;
                case 6:
                    label = this.app.strings.get("brand");
                    break;
                case 7:
                    label = this.app.strings.get("showmap");
                    break;
                case 8:
                    label = this.app.strings.get("showimg");
                    break;
                case 9:
                    label = this.app.strings.get("showtxt");
                    break;
                default:
                    label = "";
            }

            g.drawString(label, 30, y + 3, Graphics.TOP | Graphics.LEFT);
            // Types 7, 8 and 9 show only their label, since their text is not meant for display.
            if (type != 7 && type != 8 && type != 9) {
                g.setColor(16777215);
                g.drawString(text, 30, y + 17, Graphics.TOP | Graphics.LEFT);
            }

            // Types 3 and 7 get the link icon and type 1 the phone icon; other types get no icon.
            if (type != 3 && type != 7) {
                if (type == 1) {
                    g.drawImage(this.phoneIcon, 0, y + 2, 0);
                }
            } else {
                g.drawImage(this.linkIcon, 0, y + 2, 0);
            }

            y += this.rowHeight;
        }

        g.setColor(9921379);
        g.drawLine(0, midlet.screenHeight - this.headerHeight, midlet.screenWidth, midlet.screenHeight - this.headerHeight);
        g.setColor(6954784);
        g.fillRect(0, midlet.screenHeight - this.headerHeight, midlet.screenWidth, this.headerHeight);
        g.setColor(15255753);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(this.app.strings.get("menu"), 5, midlet.screenHeight - this.headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(this.app.strings.get("back"), midlet.screenWidth - 5, midlet.screenHeight - this.headerHeight + 3, Graphics.TOP | Graphics.RIGHT);
        g.setColor(128);
        // The double frame is placed from listTop and the window-relative selected, so it needs no
        // firstVisible term.
        g.drawRect(0, this.listTop + this.rowHeight * this.selected + 1, midlet.screenWidth - 1, this.rowHeight - 3);
        g.drawRect(1, this.listTop + this.rowHeight * this.selected + 2, midlet.screenWidth - 3, this.rowHeight - 5);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(this.statusText, 40, midlet.screenHeight - 23, 0);
    }

    /**
     * Presses on select, # and 0 only repaint. UP and DOWN move the highlight and scroll the
     * window at its edges. Other game actions return without a repaint.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
                if (this.focus == 0 && this.selected == 0) {
                    // select is handled on key release
                }
            case Canvas.KEY_POUND:
            case Canvas.KEY_NUM0:
                this.repaint();
                return;
            default:
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                        if (this.selected > 0) {
                            --this.selected;
                        } else if (this.selected == 0 && this.firstVisible > 0) {
                            --this.firstVisible;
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
                        // DOWN moves the highlight only while a lower row exists both in the
                        // window and in the list, so a short list stops at its last item.
                        if (this.selected < this.visibleRows && this.selected < this.items.size() - 1) {
                            ++this.selected;
                        } else if (this.selected == this.visibleRows && this.firstVisible < this.items.size() - this.visibleRows - 1) {
                            ++this.firstVisible;
                        }
                        break;
                    default:
                        return;
                }
        }

        this.repaint();
    }

    /**
     * Actions fire on release: -10 and -5 open the current item, -7 goes back, -6 opens the menu.
     * LEFT at column 0 returns to previous.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -10:
                this.openItem();
                this.repaint();
                return;
            case -7:
                // Back goes to the screen that opened this list, or to the main list screen when
                // none was set.
                if (this.previous != null) {
                    this.app.display.setCurrent(this.previous);
                } else {
                    this.app.display.setCurrent(this.app.listScreen);
                }

                this.repaint();
                return;
            case -6:
                this.showMenu();
                this.repaint();
                return;
            case -5:
                this.openItem();
                this.repaint();
                return;
            default:
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        this.repaint();
                        return;
                    case Canvas.LEFT:
                        if (this.focus == 0) {
                            this.app.display.setCurrent(this.previous);
                        }

                        this.repaint();
                        return;
                    default:
                }
        }
    }

    /**
     * Hit-tests tapped y against row bands, from the row just below the list upward. Each band
     * spans from row top + 1 to row top + rowHeight - 2, with both ends excluded, so taps on the
     * row borders do nothing. Column 1 is tried first and any match returns, so a handled tap
     * leaves focus at 1.
     */
    protected final void pointerReleased(int x, int y) {
        for (int column = 1; column >= 0; --column) {
            for (int row = this.visibleRows + 1; row >= 0; --row) {
                if (this.listTop + this.rowHeight * row + 1 < y && this.listTop + this.rowHeight * row + 1 + this.rowHeight - 3 > y) {
                    // A tap on a row that holds an item selects it and opens it at once; empty
                    // window rows are ignored.
                    if (row <= this.visibleRows && row < this.items.size()) {
                        this.selected = row;
                        this.focus = column;
                        this.repaint();
                        if (column == 1 || column == 0) {
                            this.openItem();
                        }

                        return;
                    }

                    // The band after the last row overlaps the bottom bar. With rowHeight 39 and
                    // listTop 60, it starts at y 294. Its right 60 pixels act as Back and its left
                    // 60 pixels as Menu.
                    if (row == this.visibleRows + 1 && x > midlet.screenWidth - 60) {
                        if (this.previous != null) {
                            this.app.display.setCurrent(this.previous);
                        } else {
                            this.app.display.setCurrent(this.app.listScreen);
                        }
                        return;
                    }

                    if (row == this.visibleRows + 1 && x < 60) {
                        this.showMenu();
                        return;
                    }
                }
            }
        }

    }

    /**
     * Held keys repeat the press handling, so holding UP or DOWN keeps moving the highlight or
     * scrolling.
     */
    protected final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * Builds a menu that returns to this screen. The home entry is always present. Ids below
     * 100000 add a favourite toggle checked against the "fav" record of the current city.
     * Ids above 100000 add edit and delete entries, so an id of exactly 100000 gets only home.
     */
    private void showMenu() {
        // Menu codes and labels follow the rules in the comment above. Each call builds a new
        // ListScreen that gets this screen as its return target.
        Vector entries = new Vector();
        entries.addElement(new ConfigItem(5, this.app.strings.get("home"), 1));
        ConfigItem item;
        if (((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).id < 100000) {
            // The favourite record name is "fav" followed by the city id, for example "fav12" for
            // city 12; a matching record offers removal and otherwise adding.
            if (DataLoader.hasRecordWithValue(((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).id, "fav" + this.app.listScreen.cityId)) {
                item = new ConfigItem(7, this.app.strings.get("udizbr"), 1);
            } else {
                item = new ConfigItem(8, this.app.strings.get("dobizbr"), 1);
            }

            entries.addElement(item);
        }

        if (((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).id > 100000) {
            entries.addElement(new ConfigItem(15, this.app.strings.get("objedit"), 1));
            entries.addElement(new ConfigItem(16, this.app.strings.get("objdel"), 1));
        }

        this.menuScreen = new ListScreen(this.app);
        this.menuScreen.setItemsFromObjectScreen(this, entries, "menu");
        this.app.display.setCurrent(this.menuScreen);
    }

    /**
     * Works on the item at the absolute index firstVisible + selected; an empty list opens nothing.
     */
    private void openItem() {
        // An empty list returns here, before elementAt is reached.
        if (this.items.size() == 0) {
            return;
        }
        String value = ((Item2) this.items.elementAt(this.firstVisible + this.selected)).text;
        if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 3) {
            // The text must have at least four characters, since substring(0, 4) throws otherwise;
            // text without the http prefix gets one prepended.
            if (!value.substring(0, 4).equals("http")) {
                value = "http://" + value;
            }

            this.app.openLink(value);
        } else if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 1) {
            this.app.openLink("tel:" + value);
        } else {
            String text;
            Vector fields;
            // Fields go in the order TextScreen reads them: element 0 is the body, element 1 the
            // entry name on the second line, element 2 the label on the first line.
            if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 5) {
                fields = new Vector();
                fields.addElement(new Item2(1, value));
                text = ((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).text;
                fields.addElement(new Item2(2, text));
                fields.addElement(new Item2(3, this.app.strings.get("addr")));
                this.app.textScreen.setContent(this, fields, "text");
                this.app.display.setCurrent(this.app.textScreen);
            } else if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 7) {
                // Map items open a menu of app.mapServices that returns here.
                this.menuScreen = new ListScreen(this.app);
                this.menuScreen.setItemsFromObjectScreen(this, this.app.mapServices, "supplmap");
                this.app.display.setCurrent(this.menuScreen);
            } else if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 8) {
                fields = new Vector();
                // Image items pass a resource path made by prefixing the item text with /DAT/.
                text = "/DAT/" + ((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).text;
                fields.addElement(new Item2(1, text));
                text = ((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).text;
                fields.addElement(new Item2(2, text));
                fields.addElement(new Item2(3, this.app.strings.get("showimg")));
                this.app.infoScreen.show(this, fields, "image");
                this.app.display.setCurrent(this.app.infoScreen);
            } else if (((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).getType() == 9) {
                int keyIndex = 0;
                String key = ((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).text;
                fields = new Vector();
                // Text items read a resource named by the item text under /DAT/, and the same text
                // serves as the key.
                DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/DAT/" + ((TypedLink) this.items.elementAt(this.firstVisible + this.selected)).text));
                StringBuffer buffer = new StringBuffer();

                // the file is XOR-encoded with its own name; bytes 192..255 are mapped to Cyrillic letters
                try {
                    while (true) {
                        int ch;
                        if ((ch = stream.read()) == -1) {
                            stream.close();
                            break;
                        }

                        // The key index cycles through the characters of text. With a
                        // three-character name, bytes use key characters 0, 1, 2, 0, 1 and so on.
                        ch ^= key.charAt(keyIndex);
                        if (keyIndex + 1 < key.length()) {
                            ++keyIndex;
                        } else {
                            keyIndex = 0;
                        }

                        // Keeps bytes above 24 plus CR and LF; other control bytes are dropped.
                        // The 848 shift turns 192 into 1040 and 255 into 1103.
                        if (ch > 24 || ch == 13 || ch == 10) {
                            if (ch >= 192 && ch <= 255) {
                                ch += 848;
                            }

                            buffer.append((char) ch);
                        }
                    }
                } catch (Exception e) {
                    // A read error is logged, and the text gathered up to that point is still
                    // shown.
                    System.err.println("Ошибка загрузки файла " + e);
                }

                fields.addElement(new Item2(1, buffer.toString()));
                text = ((Item2) this.previous.items.elementAt(this.previous.scrollOffset + this.previous.selectedIndex)).text;
                fields.addElement(new Item2(2, text));
                fields.addElement(new Item2(3, this.app.strings.get("showtxt")));
                this.app.textScreen.setContent(this, fields, "text");
                this.app.display.setCurrent(this.app.textScreen);
            }
        }
    }
}
