/*
 * Drives the guide through Phone to check what an object's menu does on the object screen it was
 * opened from. Adding the first hotel to favourites writes its id into the fav1 store. Removing it
 * again from the favourites list empties both the list and the store. The map list hands the host
 * a URL for each map service, filled with the object's coordinates in that service's own order and
 * form.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * An object's menu and its map list, which work on the object screen they were opened from.
 */
public class FavouritesTest {

    @Test
    public void objectMenuAddsAndRemovesAFavourite() throws Exception {
        midlet app = Phone.guide();
        Phone.open(0);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.shows("Home\nAdd to favourites\n");
        Phone.open(1);
        assertSame(app.objectScreen, Phone.current());
        // The first record of fav1 holds the added object's id as text.
        assertEquals("101", StartTest.record("fav1", 1));

        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(0);
        ListScreen favourites = (ListScreen) Phone.current();
        // The hotel just added is now the list's only entry, with its second line under its name.
        Phone.shows("Favourites\n1 of 1\nGrand Hotel\nFour stars\n");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        Phone.shows("Home\nRemove from favourites\n");
        // Removing returns to the favourites list rather than the object screen, and that list is
        // rebuilt at once.
        Phone.open(1);
        assertSame(favourites, Phone.current());
        Phone.shows("Favourites\n0 of 0\nNo entries\n");
        // the emptied list opens and dials nothing
        Phone.key(Phone.FIRE);
        Phone.key(Phone.CALL);
        assertSame(favourites, Phone.current());
        RecordStore rs = RecordStore.openRecordStore("fav1", false);
        assertEquals(0, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void mapListFillsTheServiceUrlWithTheObjectsCoordinates() throws Exception {
        midlet app = Phone.guide();
        Phone.open(0);
        Phone.key(Phone.FIRE);
        Phone.open(5);
        Phone.shows("Map\nGrand Hotel\n1 of 2\nMap One\nMap Two\n");
        Phone.key(Phone.FIRE);
        // The first service takes longitude before latitude as two named parameters, and the
        // second takes them the other way round as one pair, so the same coordinates appear
        // swapped.
        assertEquals("http://maps.example.org/?lon=30.3141&lat=59.9386", Phone.url());
        Phone.open(1);
        assertEquals("http://geo.example.net/map?ll=59.9386,30.3141", Phone.url());
        Phone.key(Phone.RIGHT_SOFT);
        assertSame(app.objectScreen, Phone.current());
    }
}
