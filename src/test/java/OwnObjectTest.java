/*
 * Checks the user's own objects, which are saved in the myfav1 store and linked from fav1 under
 * their id plus 100000. The helpers add through the main menu's form and find an object among the
 * favourites by name. Because stores persist between tests, ids are read from the store just
 * before saving rather than assumed. The tests trace the full lifecycle: the saved text record,
 * reading it back on the next load, search, category choice, editing and deletion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The user's own objects: added from the main menu, edited and deleted from their menu. Each test
 * adds its own object, so the stores hold those of the tests run before it.
 */
public class OwnObjectTest {

    /**
     * Opens the store, creating it if it is missing, and reads the id the next added record will
     * get. The finally block closes the store even when reading fails.
     */
    static int nextRecordId(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        try {
            return rs.getNextRecordID();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Opens the main menu's add form and fills it; returns the menu that owns the form. */
    static ListScreen addForm(String name, String phone, String address) throws Exception {
        Phone.key(Phone.LEFT_SOFT);
        ListScreen menu = (ListScreen) Phone.current();
        Phone.open(1);
        Form form = (Form) Phone.current();
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(phone);
        ((TextField) form.get(2)).setString(address);
        return menu;
    }

    /** Opens the main menu's favourites and selects the object of that name. */
    static void selectFavourite(String name) throws Exception {
        Phone.key(Phone.LEFT_SOFT);
        Phone.open(0);
        Vector items = ((ListScreen) Phone.current()).items;
        int row = 0;
        while (!((Item2) items.elementAt(row)).text.equals(name)) row++;
        Phone.select(row);
    }

    @Test
    public void savedObjectIsStoredAndFoundWithItsCyrillicName() throws Exception {
        midlet app = Phone.guide();
        // With an empty name, the save is refused and the form stays up.
        ListScreen menu = addForm("", "+15550100999", "9 Tea Lane");
        Form form = (Form) Phone.current();
        Phone.command(ListScreen.getSaveCommand(menu));
        assertSame(form, Phone.current());
        ((TextField) form.get(0)).setString("Чайная");
        ((TextField) form.get(1)).setString("");
        Phone.command(ListScreen.getSaveCommand(menu));
        assertSame(form, Phone.current());

        // The id is read before saving, so it is the id the save will give the new record.
        int id = nextRecordId("myfav1");
        ((TextField) form.get(1)).setString("+15550100999");
        Phone.command(ListScreen.getSaveCommand(menu));
        assertSame(app.listScreen, Phone.current());
        // The record is name|address|phone||category|, with category 0 when none was chosen. The
        // six Cyrillic letters are stored as six braced numbers, so the record's bytes hold no
        // Cyrillic text.
        assertEquals("{1063}{1072}{1081}{1085}{1072}{1103}|9 Tea Lane|+15550100999||0|",
                StartTest.record("myfav1", id));
        // The newest fav1 record links the favourite to the object by adding 100000 to the myfav1
        // id.
        assertEquals("" + (id + 100000), StartTest.record("fav1", nextRecordId("fav1") - 1));

        // read back from the store on the next load
        Phone.guide();
        selectFavourite("Чайная");
        Phone.shows("Чайная\n9 Tea Lane\n");
        Phone.key(Phone.FIRE);
        Phone.shows("Phone\n+15550100999\nAddress\n9 Tea Lane\n");

        Phone.guide();
        Phone.key(Phone.LEFT_SOFT);
        menu = (ListScreen) Phone.current();
        Phone.open(2);
        form = (Form) Phone.current();
        ((TextField) form.get(0)).setString("ЧАЙ");
        Phone.command(ListScreen.getSaveCommand(menu));
        Phone.shows("Search\n1 of 1\nЧайная\n");
    }

    @Test
    public void categoryButtonStoresTheObjectInTheChosenCategory() throws Exception {
        midlet app = Phone.guide();
        ListScreen menu = addForm("Museum Shop", "+15550100998", "");
        Form form = (Form) Phone.current();
        int id = nextRecordId("myfav1");
        // The form's fifth item carries the category command, which is pressed as a command bound
        // to that item.
        Phone.command(form.get(4), ListScreen.getKatCommand(menu));
        Phone.shows("Add object\n1 of 3\nHotels\nRestaurants\nMuseums\n");
        // Row 2 is Museums, the third category, and the record stores it as 3, so categories count
        // from 1.
        Phone.select(2);
        Phone.key(Phone.LEFT_SOFT);
        assertSame(app.listScreen, Phone.current());
        assertEquals("Museum Shop||+15550100998||3|", StartTest.record("myfav1", id));
        Phone.open(2);
        // The own object is listed after the guide's own museum.
        Phone.shows("Museums\n1 of 2\nCity Museum\nMuseum Shop\n");
    }

    @Test
    public void editFormIsFilledFromTheStoreAndSavesTheNewName() throws Exception {
        midlet app = Phone.guide();
        ListScreen menu = addForm("Old Name", "+15550100997", "7 Edit Street");
        Phone.command(ListScreen.getSaveCommand(menu));
        selectFavourite("Old Name");
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT_SOFT);
        ListScreen objectMenu = (ListScreen) Phone.current();
        Phone.shows("Home\nEdit object\nDelete object\n");
        Phone.open(1);
        Form form = (Form) Phone.current();
        // The edit form is filled with the fields from the stored record.
        assertEquals("Old Name", ((TextField) form.get(0)).getString());
        assertEquals("+15550100997", ((TextField) form.get(1)).getString());
        assertEquals("7 Edit Street", ((TextField) form.get(2)).getString());

        ((TextField) form.get(0)).setString("New Name");
        Phone.command(ListScreen.getSaveCommand(objectMenu));
        assertSame(app.listScreen, Phone.current());
        selectFavourite("New Name");
        Phone.shows("New Name\n7 Edit Street\n");
    }

    @Test
    public void deletedObjectLeavesTheListStoreAndData() throws Exception {
        midlet app = Phone.guide();
        ListScreen menu = addForm("Short Lived", "+15550100996", "");
        int id = nextRecordId("myfav1");
        Phone.command(ListScreen.getSaveCommand(menu));
        selectFavourite("Short Lived");
        Phone.key(Phone.FIRE);
        // The object screen's previous list is the favourites list it was opened from.
        ListScreen favourites = ((ItemListScreen) Phone.current()).previous;
        int count = favourites.items.size();
        Phone.key(Phone.LEFT_SOFT);
        // Row 2 of the object's menu is Delete object. Deleting returns to the favourites with one
        // row fewer.
        Phone.open(2);
        assertSame(favourites, Phone.current());
        assertEquals(count - 1, favourites.items.size());
        RecordStore rs = RecordStore.openRecordStore("myfav1", false);
        try {
            // Reading a deleted id throws InvalidRecordIDException. Getting past this call means
            // the record is still there.
            rs.getRecord(id);
            throw new AssertionError("record " + id + " is still stored");
        } catch (javax.microedition.rms.InvalidRecordIDException gone) {
        } finally {
            rs.closeRecordStore();
        }
        // No loaded object may still carry the deleted object's id plus 100000.
        for (int i = 0; i < app.objects.size(); i++)
            assertTrue(((Item2) app.objects.elementAt(i)).id != id + 100000);
    }
}
