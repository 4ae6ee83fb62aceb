/*
 * Checks the first city's guide once the activation check has been passed through Phone.guide().
 * It covers the category canvas, the lists of subcategories and objects, and an object's rows with
 * their typed links. It also covers the search form, the city and country pages, the help screen
 * and the exit menu. Each test starts a fresh load, but the MIDlet and its screens are shared
 * across tests, so some assertions compare screens by identity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/**
 * The first city's guide behind the activation check: its lists, an object's rows, search, the
 * city and country pages, help and exit.
 */
public class GuideTest {

    @Test
    public void loadsFirstCityCategories() throws Exception {
        Phone.guide();
        assertTrue(Phone.current() instanceof ListCanvas);
        String shown = Phone.shown();
        assertTrue(shown.contains("Riverton\n"));
        assertTrue(shown.contains("1 of 3\n"));
        assertTrue(shown.contains("Hotels\nRestaurants\nMuseums\n"));
        // Cafes is a subcategory of Restaurants, so it must not appear among the top-level
        // categories.
        assertFalse(shown.contains("Cafes"));
    }

    @Test
    public void browsesSubcategoriesAndObjects() throws Exception {
        Phone.guide();
        Phone.open(1);
        Displayable restaurants = Phone.current();
        // The Restaurants list puts its subcategory before its own objects.
        Phone.shows("1 of 2\nCafes\nOld Tavern\n");
        Phone.open(0);
        Phone.shows("Cafes\n1 of 1\nRiver Cafe\n");
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(restaurants, Phone.current());

        // From the Restaurants list, the left soft key leads back to the category canvas rather
        // than to a menu.
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.current() instanceof ListCanvas);
        // The digit key opens the category with that number, here the third, without moving the
        // selection first.
        Phone.key('3');
        Phone.shows("Museums\n1 of 1\nCity Museum\n");
    }

    @Test
    public void objectRowsOpenTheirPagesAndLinks() throws Exception {
        midlet app = Phone.guide();
        Phone.open(0);
        ListScreen hotels = (ListScreen) Phone.current();
        // the call key dials the first row of a phone's object
        Phone.key(Phone.CALL);
        assertEquals("tel:+15550100101", Phone.url());

        Phone.key(Phone.FIRE);
        ItemListScreen rows = (ItemListScreen) Phone.current();
        Phone.shows("Hotels\nGrand Hotel\n1 of 9\n");
        int[] types = new int[rows.items.size()];
        // Each row is a TypedLink. The expected array pins the order the rows are shown in, which
        // is not sorted by type: type 6 comes last.
        for (int i = 0; i < types.length; i++) types[i] = ((TypedLink) rows.items.elementAt(i)).getType();
        assertEquals("[1, 2, 3, 4, 5, 7, 8, 9, 6]", java.util.Arrays.toString(types));
        assertEquals("Star Hotels", ((Item2) rows.items.elementAt(8)).text);

        Phone.key(Phone.FIRE);
        assertEquals("tel:+15550100101", Phone.url());
        // Row 2 hands the object's web address to the host, just as row 0 hands it the phone
        // number.
        Phone.open(2);
        assertEquals("http://grand.example.org", Phone.url());

        Phone.open(4);
        assertSame(app.textScreen, Phone.current());
        Phone.shows("Address\nGrand Hotel\n1 Main Street\n");
        Phone.key(Phone.RIGHT_SOFT);

        Phone.open(6);
        assertSame(app.infoScreen, Phone.current());
        // The picture row passes the image's resource path to the info screen as the text of its
        // first item.
        assertEquals("/DAT/hotel.jpg", ((Item2) app.infoScreen.items.elementAt(0)).text);
        Phone.shows("Picture\nGrand Hotel\n");
        Phone.key(Phone.RIGHT_SOFT);

        Phone.open(7);
        assertSame(app.textScreen, Phone.current());
        Phone.shows("Text\nGrand Hotel\nThe Grand Hotel");
        // the long text scrolls down to its last line
        for (int i = 0; i < 10; i++) Phone.key(Phone.DOWN);
        Phone.shows("Pets are welcome.\n");
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(rows, Phone.current());
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(hotels, Phone.current());
    }

    @Test
    public void keysAndTapsPastTheLastRowOpenNothing() throws Exception {
        midlet app = Phone.guide();
        // a guide of two categories leaves the page's third row empty
        app.listScreen.items.removeElementAt(2);
        Phone.key('3');
        Phone.tap(2);
        assertSame(app.listScreen, Phone.current());
        // and one of none
        app.listScreen.items.removeAllElements();
        Phone.key(Phone.FIRE);
        Phone.key(Phone.RIGHT);
        assertSame(app.listScreen, Phone.current());

        // an object with no rows
        Phone.guide();
        // Dropping every attribute indexed 103 leaves Old Tavern, the second Restaurants row, with
        // no rows of its own. Iterating from the end keeps the indexes of the elements not yet
        // checked valid while removing.
        for (int i = app.attributes.size() - 1; i >= 0; i--)
            if (((IndexedEntry) app.attributes.elementAt(i)).index == 103) app.attributes.removeElementAt(i);
        Phone.open(1);
        Phone.open(1);
        Phone.shows("Old Tavern\n0 of 0\n");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.CALL);
        assertSame(app.objectScreen, Phone.current());
    }

    @Test
    public void searchListsMatchesInAnyCase() throws Exception {
        Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        ListScreen menu = (ListScreen) Phone.current();
        Phone.open(2);
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString("e");
        Phone.command(ListScreen.getSaveCommand(menu));
        assertSame(form, Phone.current());

        ((TextField) form.get(0)).setString("eR");
        Phone.command(ListScreen.getSaveCommand(menu));
        Phone.shows("Search\n1 of 2\nRiver Cafe\nOld Tavern\n");
        // Backing out of the results returns to the same search form, not to the menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(form, Phone.current());
    }

    @Test
    public void cityPageShowsImageThenText() throws Exception {
        midlet app = Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(4);
        assertSame(app.infoScreen, Phone.current());
        assertEquals("/DAT/city1.jpg", ((Item2) app.infoScreen.items.elementAt(0)).text);
        Phone.shows("Picture\nRiverton\n");
        // On the city page, the left soft key switches from the picture to the city's text.
        Phone.key(Phone.LEFT_SOFT);
        Phone.shows("Riverton is a small river town.\n");
    }

    @Test
    public void countryPageOffersTextAndChapters() throws Exception {
        midlet app = Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(5);
        assertEquals("/DAT/country.jpg", ((Item2) app.infoScreen.items.elementAt(0)).text);
        Phone.shows("Picture\nSampleland\n");
        Phone.key(Phone.LEFT_SOFT);
        ListScreen menu = (ListScreen) Phone.current();
        // The left soft key on the country picture opens a menu of the country's text and its
        // chapters.
        Phone.shows("Home\nText\nDetails\n");

        Phone.open(1);
        Phone.shows("Sampleland is a quiet country");
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(menu, Phone.current());

        Phone.open(2);
        Phone.shows("Details\n1 of 2\nHistory\nClimate\n");
        // The selection starts on the first chapter, so FIRE opens History.
        Phone.key(Phone.FIRE);
        Phone.shows("Details\nHistory\nThe first settlers");

        // a text whose every line ends with a break is laid out once, not again on each paint
        Phone.key(Phone.RIGHT_SOFT);
        Phone.open(1);
        String climate = "Details\nClimate\nSummers are mild,\nwinters are snowy.\nBest months: June, July.\nHome\n";
        // Every line of the climate text fits on one page, so moving down changes nothing drawn.
        Phone.shows(climate);
        Phone.key(Phone.DOWN);
        Phone.shows(climate);
    }

    @Test
    public void helpAndExitMenuReturn() throws Exception {
        midlet app = Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        ListScreen menu = (ListScreen) Phone.current();
        Phone.open(6);
        // Help shows the main screen, and any key such as DOWN goes back to the menu it came from.
        assertSame(app.mainScreen, Phone.current());
        Phone.shows("City guide\nPocket travel guide\n");
        Phone.key(Phone.DOWN);
        assertSame(menu, Phone.current());

        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.listScreen, Phone.current());
        Phone.key(Phone.RIGHT_SOFT);
        // The right soft key on the category list opens the exit menu. Its second row, Continue,
        // returns to the list.
        Phone.shows("Exit\nContinue\n");
        Phone.open(1);
        assertSame(app.listScreen, Phone.current());
    }
}
