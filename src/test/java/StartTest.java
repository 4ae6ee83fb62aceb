/*
 * Checks the MIDlet as the host starts it. It opens on the activation canvas and stores four
 * records, led by the device data, in the a8 store. Its form turns down an empty code and a wrong
 * one, keeping the last try. The exit menu's Continue goes back to activation. The record helper
 * is shared with the other tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The host-started MIDlet and its activation screen, which refuses every code tried here.
 */
public class StartTest {

    @BeforeClass
    public static void phoneReportsNoLocale() {
        // the strings then fall back to English
        System.clearProperty("microedition.locale");
    }

    /**
     * Opens an existing store, which throws if it is missing, and returns the record's bytes as a
     * string in the platform's default charset. The finally block closes the store.
     */
    static String record(String store, int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        try {
            return new String(rs.getRecord(id));
        } finally {
            rs.closeRecordStore();
        }
    }

    @Test
    public void opensOnActivationWithDeviceIdStored() throws Exception {
        Phone.start();
        assertTrue(Phone.current() instanceof ActivationCanvas);
        assertTrue(Phone.shown().contains("Enter activation code"));
        RecordStore rs = RecordStore.openRecordStore("a8", false);
        // Starting the MIDlet fills a8 with four records.
        assertEquals(4, rs.getNumRecords());
        rs.closeRecordStore();
        // led by the number of cities in /ind
        assertTrue(record("a8", 1).matches("2[0-9]+"));
    }

    @Test
    public void refusesEmptyAndWrongCodes() throws Exception {
        midlet app = Phone.start();
        ActivationCanvas canvas = (ActivationCanvas) Phone.current();
        // FIRE on the canvas opens the code form, whose first item shows the device id.
        Phone.key(Phone.FIRE);
        Form form = (Form) Phone.current();
        assertEquals("Device code: " + app.deviceId, ((StringItem) form.get(0)).getText());

        // Activating with the field empty leaves the form up and sets a prompt as the third item's
        // label.
        Phone.command(canvas.activateCommand);
        assertSame(form, Phone.current());
        assertEquals("Enter the activation code", form.get(2).getLabel());

        ((TextField) form.get(1)).setString("1");
        Phone.command(canvas.activateCommand);
        assertSame(form, Phone.current());
        assertEquals("Wrong activation code", form.get(2).getLabel());
        // The code that was tried is kept as record 3 of a8.
        assertEquals("1", record("a8", 3));

        // The form's back command returns to the same canvas it was opened from.
        Phone.command(canvas.backCommand);
        assertSame(canvas, Phone.current());
    }

    @Test
    public void exitMenuContinueReturnsToActivation() throws Exception {
        Phone.start();
        ActivationCanvas canvas = (ActivationCanvas) Phone.current();
        // The right soft key opens the exit menu, and its second row, Continue, brings back the
        // same canvas.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.current() instanceof ListScreen);
        assertTrue(Phone.shown().contains("Exit\nContinue\n"));
        Phone.open(1);
        assertSame(canvas, Phone.current());
    }
}
