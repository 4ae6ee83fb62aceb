import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Choosing the second city, whose names are Cyrillic in the guide's files.
 */
public class CityTest {

    @Test
    public void choosingACityLoadsItsGuideAndKeepsIt() throws Exception {
        midlet app = Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(3);
        Phone.shows("Choose city\n1 of 2\nRiverton\nЛесногорск\n");
        Phone.open(1);
        assertSame(app.listScreen, Phone.current());
        Phone.shows("Лесногорск\n");
        assertEquals("2", StartTest.record("a8", 4));

        // the list opens with the chosen city on top, and the empty row below it chooses none
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(3);
        Phone.shows("Choose city\n2 of 2\nЛесногорск\n");
        Phone.tap(1);
        Phone.shows("Choose city\n2 of 2\n");
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.listScreen, Phone.current());

        Phone.open(1);
        Phone.shows("Restaurants\n1 of 2\nCafes\nЛесная изба\nFish menu\n");
        Phone.open(1);
        Phone.shows("Restaurants\nЛесная изба\n1 of 9\n");
        assertEquals("Fish House", ((Item2) app.objectScreen.items.elementAt(8)).text);
    }
}
