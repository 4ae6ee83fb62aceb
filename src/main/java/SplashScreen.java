/*
 * Start screen that records the display size in midlet's static screenWidth and screenHeight, then
 * loads all data on its own thread before building the main screens. The size is stored before the
 * thread starts, and the other screens are created at the end of run, so their size-based layouts
 * see real values. run fills the app vectors through app.loader in a fixed order, then shows the
 * main list. Keys and taps either move on to nextScreen or open the "web" string as a link.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class SplashScreen extends Canvas implements Runnable {
    private midlet app;
    Displayable nextScreen;

    /**
     * Starting the thread here means run begins as soon as the splash exists; run itself makes the
     * splash current.
     */
    public SplashScreen(midlet app) {
        this.app = app;
        this.setFullScreenMode(true);
        // These statics must be set before the ItemListScreen and TextScreen constructors run,
        // since those size their layouts from them.
        midlet.screenWidth = this.getWidth();
        midlet.screenHeight = this.getHeight();
        Thread thread = new Thread(this);
        thread.start();
    }

    protected final void paint(Graphics g) {
        // Logo line at 37.5% of the height: 120 on a 320-pixel screen; the next lines sit 20, 40
        // and 54 pixels below it.
        int logoY = (int) (midlet.screenHeight * 0.375D);
        g.setColor(6954784);
        g.fillRect(0, 0, midlet.screenWidth, midlet.screenHeight);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(16777147);
        g.drawString(this.app.strings.get("splahead1"), midlet.screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        g.drawString(this.app.strings.get("splahead2"), midlet.screenWidth / 2, 14, Graphics.TOP | Graphics.HCENTER);
        g.drawString(this.app.strings.get("splahead3"), midlet.screenWidth / 2, 28, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(16777215);
        // A non-zero demoCount adds " DEMO" after the logo.
        if (midlet.demoCount == 0) {
            g.drawString(this.app.strings.get("logo"), midlet.screenWidth / 2, logoY, Graphics.TOP | Graphics.HCENTER);
        } else {
            g.drawString(this.app.strings.get("logo") + " DEMO", midlet.screenWidth / 2, logoY, Graphics.TOP | Graphics.HCENTER);
        }

        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(16777215);
        g.drawString(this.app.strings.get("putev"), midlet.screenWidth / 2, logoY + 20, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(16777147);
        g.drawString(this.app.strings.get("splafoot1"), midlet.screenWidth / 2, logoY + 40, Graphics.TOP | Graphics.HCENTER);
        g.drawString(this.app.strings.get("splafoot2"), midlet.screenWidth / 2, logoY + 54, Graphics.TOP | Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        g.setColor(16777215);
        // The web line sits 12% of the height above the bottom: 320 - 38 = 282, since 38.4
        // truncates to 38.
        g.drawString(this.app.strings.get("web"), midlet.screenWidth / 2, midlet.screenHeight - (int) ((double) midlet.screenHeight * 0.12D), Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * -7 and any arrow move on to nextScreen, -5 opens the website, and # and all other keys do
     * nothing beyond a repaint.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -7:
                this.app.display.setCurrent(this.nextScreen);
                break;
            case -5:
                this.openWebsite();
                break;
            case Canvas.KEY_POUND:
                break;
            default:
                switch (this.getGameAction(keyCode)) {
                    case Canvas.UP:
                    case Canvas.LEFT:
                    case Canvas.RIGHT:
                    case Canvas.DOWN:
                        this.app.display.setCurrent(this.nextScreen);
                        this.repaint();
                        return;
                    default:
                        return;
                }
        }

        this.repaint();
    }

    protected final void pointerPressed(int x, int y) {
        // A tap between 80 and 20 pixels above the bottom, around the web line, opens the site;
        // with a height of 320 that is y from 241 to 299. Any other tap moves on.
        if (y > midlet.screenHeight - 80 && y < midlet.screenHeight - 20) {
            this.openWebsite();
        } else {
            this.app.display.setCurrent(this.nextScreen);
        }
    }

    /**
     * Any exception is logged and skips all later steps, so screens created after the failing step
     * stay unset.
     */
    public final void run() {
        this.app.display.setCurrent(this);

        try {
            this.app.mapServices = new Vector();
            this.app.loader.loadSupplmap(this.app.mapServices);
            // cityId must be set before the loaders that take it. The fallback is the numeric id of
            // the first item, so the parseInt below gets digits.
            if (this.app.cityId.length() == 0) {
                this.app.cityId = "" + ((Item2) this.app.items.elementAt(0)).id;
            }

            this.app.cities = new Vector();
            this.app.loader.loadCities(this.app.cities);
            this.app.country = new Vector();
            this.app.loader.loadCountry(this.app.country);
            this.app.chapters = new Vector();
            this.app.loader.loadChapter(this.app.chapters);
            this.app.categories = new Vector();
            this.app.loader.loadIndex(this.app.categories, this.app.cityId);
            this.app.objects = new Vector();
            this.app.loader.loadItems(this.app.objects, this.app.cityId);
            this.app.attributes = new Vector();
            this.app.loader.loadAttribs(this.app.attributes, this.app.cityId);
            this.app.brands = new Vector();
            this.app.loader.loadBrands(this.app.brands, this.app.cityId);
            this.app.loader.loadOwnObjects();
            // In demo mode the splash stays up 10 more seconds before the main list appears.
            if (midlet.demoCount != 0) {
                Thread.currentThread();
                Thread.sleep(10000L);
            }

            this.app.listScreen = new ListCanvas(this.app);
            this.app.display.setCurrent(this.app.listScreen);
            this.app.listScreen.repaint();
            this.app.listScreen.cityId = Integer.parseInt(this.app.cityId);
            this.app.categories.elementAt(0);
            DataLoader.copyMatchingIndex(this.app.listScreen.items, this.app.categories, 0);
            // These screens are built last, after the data vectors and screen size they read are
            // in place.
            this.app.objectScreen = new ItemListScreen(this.app);
            this.app.textScreen = new TextScreen(this.app);
            this.app.infoScreen = new InfoCanvas(this.app);
        } catch (Exception e) {
            System.err.println("Ошибка загрузки splash " + e);
        }
    }

    private void openWebsite() {
        String url;
        if (!(url = this.app.strings.get("web")).substring(0, 4).equals("http")) {
            url = "http://" + url;
        }

        this.app.openLink(url);
    }
}
