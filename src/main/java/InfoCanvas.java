/*
 * Full-screen canvas that shows one entry as a picture with a header, two text lines and a footer
 * with two actions. show() stores the item vector and a mode string, and every paint reads items 0
 * to 2, so the vector needs at least three Item2 elements before the canvas is painted. The left
 * footer action depends on the mode: "cityimg" decodes a text resource for the text screen,
 * "countryimg" opens a small menu, and any other mode goes to the list screen. Keys and taps on
 * the two footer areas lead to the same actions, and the right action returns to the screen given
 * to show().
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class InfoCanvas extends Canvas {
    private midlet app;
    private int cursor = 0;
    private int selected = 0;
    private int scrollIndex = 0;
    private int headerHeight = 25, bodyHeight = 35;
    /**
     * Height left between the body strip and the footer, which is the screen height minus 25 for
     * the header, 25 for the footer and 35 for the body, e.g. 235 on a 320-pixel screen. It is
     * read when the canvas is built, so midlet.screenHeight must already hold the screen size.
     */
    private int bodyContentHeight = midlet.screenHeight - (headerHeight << 1) - bodyHeight;
    private Displayable returnScreen;
    private String mode;
    private String caption = "";
    private Image image;
    public Vector items;
    /**
     * Field initialisers run in textual order, so this must stay above hitAreas, whose initialiser
     * reads it.
     */
    private int bodyTop = headerHeight + bodyHeight;
    /**
     * Tap targets indexed [row][column], each {x, y, width, height}. Row 0 holds two equal body
     * areas starting at y 61. Row 1 holds 60-pixel left and right footer areas at y = 60 +
     * bodyContentHeight + 1, which is screenHeight − 24, e.g. 296 on a 320-pixel screen.
     */
    private int[][][] hitAreas = {
        {
            { 0, bodyTop + 1, midlet.screenWidth - 1, midlet.screenHeight - 97 },
            { 0, bodyTop + 1, midlet.screenWidth - 1, midlet.screenHeight - 97 }
        },
        {
            { 0, bodyTop + bodyContentHeight + 1, 60, headerHeight },
            { midlet.screenWidth - 60, bodyTop + bodyContentHeight + 1, 60, headerHeight }
        }
    };

    public InfoCanvas(midlet app) {
        this.app = app;
        setFullScreenMode(true);
    }

    /**
     * Only resets scrolling and selection and stores what paint and the actions read; it neither
     * switches the display nor repaints.
     */
    public final void show(Displayable returnScreen, Vector items, String mode) {
        this.scrollIndex = 0;
        this.items = items;
        this.returnScreen = returnScreen;
        this.mode = mode;
        this.selected = 0;
    }

    protected final void paint(Graphics g) {
        g.setColor(0x976363);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        // The image is rebuilt from the resource path in item 0 on every paint, and if loading
        // throws, the image from the previous paint stays.
        try {
            Item2 it = (Item2) items.elementAt(0);
            this.image = Image.createImage(it.text);
        } catch (IOException e) {
            // ignore
        }
        g.drawImage(image, midlet.screenWidth / 2, midlet.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        g.setColor(0x6A1F20);
        g.fillRect(0, 0, midlet.screenWidth, headerHeight);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        g.drawString(app.strings.get("logo"), 5, 5, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x160505);
        g.fillRect(0, headerHeight, midlet.screenWidth, bodyHeight);
        g.setColor(0x976363);
        g.drawLine(0, headerHeight, midlet.screenWidth, headerHeight);

        g.setColor(0xE8C8C9);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // Item 2 is drawn in gold at the top of the body strip, and item 1 is drawn 13 pixels
        // lower in the lighter colour.
        Item2 it = (Item2) items.elementAt(2);
        String country = it.text;
        g.setColor(0xDAAB60);
        g.drawString(country, midlet.textX, headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        it = (Item2) items.elementAt(1);
        String name = it.text;
        g.setColor(0xE8C8C9);
        g.drawString(name, midlet.textX, headerHeight + 16, Graphics.TOP | Graphics.LEFT);

        g.setColor(0x976363);
        g.drawLine(0, midlet.screenHeight - headerHeight, midlet.screenWidth, midlet.screenHeight - headerHeight);
        g.setColor(0x6A1F20);
        g.fillRect(0, midlet.screenHeight - headerHeight, midlet.screenWidth, headerHeight);
        g.setColor(0xE8C8C9);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // This label follows the mode and matches the action run by key code -6 and by a tap on
        // the left footer area.
        if (mode == "cityimg") {
            g.drawString(app.strings.get("showtxt"), 5, midlet.screenHeight - headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        } else if (mode == "countryimg") {
            g.drawString(app.strings.get("menu"), 5, midlet.screenHeight - headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString(app.strings.get("home1"), 5, midlet.screenHeight - headerHeight + 3, Graphics.TOP | Graphics.LEFT);
        }
        // Names the action run by key code -7 and by a tap on the right footer area.
        g.drawString(app.strings.get("back1"), midlet.screenWidth - 5, midlet.screenHeight - headerHeight + 3, Graphics.TOP | Graphics.RIGHT);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        g.drawString(caption, 40, midlet.screenHeight - 23, 0);
    }

    /**
     * Only moves the counters and repaints, because screens change on release. Code -5 and the
     * pound and zero keys just repaint, and any game action other than the four arrows returns
     * without repainting.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
        case -5:
            if (this.cursor == 0 && this.selected == 0) { }
            break;
        case KEY_POUND:
        case KEY_NUM0:
            break;
        default:
            int gameKey = getGameAction(keyCode);
            switch (gameKey) {
            case UP:
                if (this.selected > 0) selected--;
                else if (this.selected == 0 && this.scrollIndex > 0) this.scrollIndex--;
                break;
            case DOWN:
                if (this.selected < 0 && this.selected < this.items.size() - 1) this.selected++;
                else if (this.selected == 0 && this.scrollIndex < this.items.size() - 1) this.scrollIndex++;
                break;
            case LEFT:
                if (this.cursor > 0) this.cursor--;
                break;
            case RIGHT:
                if (this.cursor < 0) this.cursor++;
                break;
            default:
                return;
            }
        }
        repaint();
    }

    public final void keyReleased(int keyCode) {
        switch (keyCode) {
        case -10:
        case -5:
            break;
        // Goes back to the screen given to show(), or to the list screen when none was given.
        case -7:
            if (returnScreen != null) app.display.setCurrent(returnScreen);
            else app.display.setCurrent(app.listScreen);
            break;
        case -6:
            // Decodes /DAT/<item 3 text> by XOR-ing each byte with the characters of that same
            // text in turn, wrapping after the last one, so a text "ab" XORs the bytes with 'a',
            // 'b', 'a', 'b' and so on.
            if (this.mode == "cityimg") {
                Item2 it = (Item2) items.elementAt(3);
                String keyValue = it.text;
                int keyIndex = 0;
                Vector v = new Vector();
                DataInputStream dataInput;
                dataInput = new DataInputStream(getClass().getResourceAsStream("/DAT/" + it.text));
                StringBuffer sb = new StringBuffer();
                int t;
                try {
                    while ((t = dataInput.read()) != -1) {
                        t ^= keyValue.charAt(keyIndex);
                        keyIndex = (keyIndex + 1 < keyValue.length()) ? keyIndex + 1 : 0;
                        // Bytes at or below 24 other than CR and LF are dropped, and bytes
                        // 0xC0–0xFF are raised by 848 to U+0410–U+044F, so 192 becomes 1040.
                        if (t > 24 || t == 13 || t == 10) {
                            if (t >= 0xC0 && t <= 0xFF) t += 848;
                            sb.append((char) t);
                        }
                    }
                    dataInput.close();
                } catch (Exception e) {
                    System.err.println("Ошибка загрузки файла " + e);
                }
                // The text screen gets the decoded text, the name from item 1 and the "showtxt"
                // label with ids 1 to 3, and it returns to this canvas.
                v.addElement(new Item2(1, sb.toString()));
                it = (Item2) items.elementAt(1);
                v.addElement(new Item2(2, it.text));
                v.addElement(new Item2(3, app.strings.get("showtxt")));
                if (this.mode == "cityimg") app.textScreen.setContent(this, v, "citytext");
                else app.textScreen.setContent(this, v, "countrytext");
                app.display.setCurrent(app.textScreen);
            } else if (this.mode == "countryimg") {
                showMenu();
            } else {
                app.display.setCurrent(app.listScreen);
            }
            break;
        default:
            int gameKey = getGameAction(keyCode);
            switch (gameKey) {
            case UP:
            case RIGHT:
            case DOWN:
                repaint();
                return;
            case LEFT:
                // The LEFT release leaves this screen only while cursor is 0, and the other arrows
                // just repaint.
                if (this.cursor == 0) app.display.setCurrent(returnScreen);
                repaint();
                return;
            default:
                return;
            }
        }
        repaint();
    }

    /**
     * Checks columns 1 then 0 and, within each, rows 1 then 0, with strict comparisons so edge
     * pixels miss. Both body areas are equal, so a body tap matches column 1 first and sets cursor
     * to 1. A footer tap runs the action of key code -6 on the left or -7 on the right.
     */
    protected final void pointerReleased(int ex, int ey) {
        for (int i = 1; i >= 0; i--) {
            for (int j = 1; j >= 0; j--) {
                if (this.hitAreas[j][i][0] < ex && this.hitAreas[j][i][1] < ey &&
                    this.hitAreas[j][i][0] + hitAreas[j][i][2] > ex && this.hitAreas[j][i][1] + hitAreas[j][i][3] > ey) {
                    if (j <= 0 && j < this.items.size()) {
                        selected = j;
                        cursor = i;
                        repaint();
                        return;
                    }
                    if (j == 1 && i == 1) {
                        if (returnScreen != null) app.display.setCurrent(returnScreen);
                        else app.display.setCurrent(app.listScreen);
                        return;
                    }
                    if (j == 1 && i == 0) {
                        // This repeats the key-code -6 path in keyReleased, so a change to one
                        // needs the same change in the other.
                        if (this.mode == "cityimg") {
                            Item2 it = (Item2) items.elementAt(3);
                            String keyValue = it.text;
                            int keyIndex = 0;
                            Vector v = new Vector();
                            DataInputStream dataInput;
                            dataInput = new DataInputStream(getClass().getResourceAsStream("/DAT/" + it.text));
                            StringBuffer sb = new StringBuffer();
                            int t;
                            try {
                                while ((t = dataInput.read()) != -1) {
                                    t ^= keyValue.charAt(keyIndex);
                                    keyIndex = (keyIndex + 1 < keyValue.length()) ? keyIndex + 1 : 0;
                                    if (t > 24 || t == 13 || t == 10) {
                                        if (t >= 0xC0 && t <= 0xFF) t += 848;
                                        sb.append((char) t);
                                    }
                                }
                                dataInput.close();
                            } catch (Exception e) {
                                System.err.println("Ошибка загрузки файла " + e);
                            }
                            v.addElement(new Item2(1, sb.toString()));
                            it = (Item2) items.elementAt(1);
                            v.addElement(new Item2(2, it.text));
                            v.addElement(new Item2(3, app.strings.get("showtxt")));
                            if (this.mode == "cityimg") app.textScreen.setContent(this, v, "citytext");
                            else app.textScreen.setContent(this, v, "countrytext");
                            app.display.setCurrent(app.textScreen);
                        } else if (this.mode == "countryimg") {
                            showMenu();
                        } else {
                            app.display.setCurrent(app.listScreen);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * A held key repeats the press handling.
     */
    protected final void keyRepeated(int keyCode) { this.keyPressed(keyCode); }

    /**
     * Builds a three-entry menu with ids 5, 19 and 20 and the "home", "showtxt" and "podrob"
     * labels on a new ListScreen that returns to this canvas, and shows it.
     */
    private void showMenu() {
        Vector v = new Vector();
        ConfigItem ci = new ConfigItem(5, app.strings.get("home"), 1);
        v.addElement(ci);
        ci = new ConfigItem(19, app.strings.get("showtxt"), 1);
        v.addElement(ci);
        ci = new ConfigItem(20, app.strings.get("podrob"), 1);
        v.addElement(ci);
        ListScreen listScreen = new ListScreen(app);
        listScreen.setItemsFromDisplayable(this, v, "menu");
        app.display.setCurrent(listScreen);
    }
}
