import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the MIDlet in MicroEmulator once per JVM and works its screens as the phone's keys do.
 */
class Phone {
    static final int DOWN = -2, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CALL = -10;
    static midlet app;
    // URLs the MIDlet handed to the host through platformRequest
    static final Vector urls = new Vector();

    static midlet start() {
        if (app == null) {
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    int at = text.indexOf("URL: ");
                    if (at >= 0) urls.addElement(text.substring(at + 5).trim());
                }
            });
            Headless.main(new String[] {"--appclassloader", "system", "midlet"});
            app = (midlet) MIDletBridge.getCurrentMIDlet();
        }
        return app;
    }

    /** Does what a successful activation does, then waits until the guide is loaded. */
    static midlet guide() throws InterruptedException {
        start();
        app.infoScreen = null;
        app.mainScreen = new SplashScreen(app);
        for (int i = 0; i < 200 && app.infoScreen == null; i++) Thread.sleep(25);
        return app;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    /** Waits until the host has handled every event queued so far. */
    static void settle() throws InterruptedException {
        final boolean[] done = new boolean[1];
        Display.getDisplay(app).callSerially(new Runnable() {
            public void run() { done[0] = true; }
        });
        for (int i = 0; i < 200 && !done[0]; i++) Thread.sleep(10);
        if (!done[0]) throw new AssertionError("the host stopped handling events");
    }

    static Displayable current() throws InterruptedException {
        settle();
        return display().getCurrent();
    }

    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** The row the current list has selected, counted from the list's start. */
    static int position() throws InterruptedException {
        Displayable d = current();
        if (d instanceof ListScreen) return ((ListScreen) d).scrollOffset + ((ListScreen) d).selectedIndex;
        if (d instanceof ListCanvas) return ((ListCanvas) d).firstVisible + ((ListCanvas) d).selected;
        return ((ItemListScreen) d).firstVisible + ((ItemListScreen) d).selected;
    }

    /** Taps a row of the current page, counted from its top, as the lists lay their rows out. */
    static void tap(int row) throws InterruptedException {
        int area = midlet.screenHeight - 85, rowHeight = area / (area / 35);
        int y = 60 + rowHeight * row + rowHeight / 2;
        display().pointerPressed(100, y);
        display().pointerReleased(100, y);
        settle();
    }

    /** Moves down the current list to a row. */
    static void select(int row) throws InterruptedException {
        for (int i = 0; i < 40 && position() != row; i++) key(DOWN);
    }

    /** Moves down the current list to a row and fires on it. */
    static void open(int row) throws InterruptedException {
        select(row);
        key(FIRE);
    }

    /** The strings the current screen draws, one a line, painted on a real image. */
    static String shown() throws InterruptedException {
        settle();
        final Graphics real = Image.createImage(midlet.screenWidth, midlet.screenHeight).getGraphics();
        final StringBuffer text = new StringBuffer();
        display().paint(new Graphics() {
            public void setColor(int rgb) { real.setColor(rgb); }
            public void setFont(Font font) { real.setFont(font); }
            public Font getFont() { return real.getFont(); }
            public void fillRect(int x, int y, int w, int h) { real.fillRect(x, y, w, h); }
            public void drawRect(int x, int y, int w, int h) { real.drawRect(x, y, w, h); }
            public void drawLine(int x1, int y1, int x2, int y2) { real.drawLine(x1, y1, x2, y2); }
            public void drawImage(Image image, int x, int y, int anchor) { real.drawImage(image, x, y, anchor); }
            public void drawString(String s, int x, int y, int anchor) {
                real.drawString(s, x, y, anchor);
                text.append(s).append('\n');
            }
        });
        return text.toString();
    }

    /** Fails unless the current screen draws these lines, one after another. */
    static void shows(String lines) throws InterruptedException {
        String shown = shown();
        org.junit.Assert.assertTrue(shown, shown.contains(lines));
    }

    static void command(Command c) throws InterruptedException {
        display().commandAction(c, current());
        settle();
    }

    /** Presses a form item's command, which the host hands on as one bound to that item. */
    static void command(Item item, Command c) throws Exception {
        Method bound = Command.class.getDeclaredMethod("getItemCommand", Item.class);
        bound.setAccessible(true);
        command((Command) bound.invoke(c, item));
    }

    /** The next URL handed to the host, waiting for the message that carries it. */
    static String url() throws InterruptedException {
        for (int i = 0; i < 200 && urls.isEmpty(); i++) Thread.sleep(25);
        String url = (String) urls.firstElement();
        urls.removeElementAt(0);
        return url;
    }
}
