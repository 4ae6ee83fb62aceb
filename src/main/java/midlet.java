/*
 * Sets up the application in its constructor by loading the index into items, reading or creating
 * a stored device identity, and choosing the first screen. Record store "a8" keeps device id,
 * note1, checksum and city id as records 1 to 4. When /demo holds 0 or cannot be parsed, the
 * stored checksum must equal computeChecksum of the device id, or an activation screen is shown.
 * Otherwise the demo count is reduced by the byte length of the first item's file.
 */
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class midlet extends MIDlet {
	public Display display;
	public SplashScreen mainScreen;
	ListCanvas listScreen;
	DataLoader loader;
	ItemListScreen objectScreen;
	private ActivationCanvas errorScreen;
	static int screenWidth, screenHeight;
	TextScreen textScreen;
	InfoCanvas infoScreen;
	Localizer strings = Localizer.getInstance();
	String locale;
	Vector items;
	Vector cities;
	Vector categories;
	Vector objects;
	Vector attributes;
	Vector brands;
	Vector mapServices;
	Vector country;
	Vector chapters;
	String deviceId = "";
	String note1 = "";
	String checksum = "";
	String cityId = "";
	int editedObjectId = 0;
	String editedCategoryId = "0";
	static int textX = 10;
	static int demoCount = 0;

	public midlet() {
		// Instancing section
		locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 2) locale = "en";
		locale = locale.substring(0, 2).toLowerCase();
		display = Display.getDisplay(this);
		loader = new DataLoader(this);
		
		// loading section
		items = new Vector();
		loader.loadInd(items);
		try {
			RecordStore rs = RecordStore.openRecordStore("a8", true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			if (re.numRecords() == 0) {
				long timestamp;
				Random ran;
				timestamp = System.currentTimeMillis();
				ran = new Random();
				// Five digits from position 1 of a random long, then characters 8–11 of the
				// current time, behind a prefix that is the item count when it is 9 or less and
				// "0" otherwise, e.g. 3 items give "3" + "12345" + "6789".
				deviceId = "" + Math.abs(ran.nextLong());
				String tempTimestamp = "" + System.currentTimeMillis();
				deviceId = deviceId.substring(1, 6) + tempTimestamp.substring(8, 12);
				if (items.size() > 9) {
					deviceId = "0" + deviceId;
				} else {
					deviceId = items.size() + deviceId;
				}
				rs.addRecord(deviceId.getBytes(), 0, deviceId.length());
				rs.addRecord(note1.getBytes(), 0, note1.length());
				rs.addRecord(checksum.getBytes(), 0, checksum.length());
				rs.addRecord(cityId.getBytes(), 0, cityId.length());
			} else {
				// Records are matched by id, because an enumeration without a comparator has no
				// fixed order.
				for (int i = 1; i <= re.numRecords(); i++) {
					int id = re.nextRecordId();
					if (id == 1 && rs.getRecord(id) != null) {
						deviceId = new String(rs.getRecord(id));
					} else if (id == 2 && rs.getRecord(id) != null) {
						note1 = new String(rs.getRecord(id));
					} else if (id == 3 && rs.getRecord(id) != null){
						checksum = new String(rs.getRecord(id));
					}
					else if (id == 4 && rs.getRecord(id) != null){
						cityId = new String(rs.getRecord(id));
					}

				}
			}
			re.destroy();
			rs.closeRecordStore();
		}
		catch (RecordStoreException rse) {}
		// loading section
		{
			DataInputStream d = new DataInputStream(getClass().getResourceAsStream("/demo"));
			int b = 0;
			StringBuffer sb = new StringBuffer();
			try {
				while ((b = d.read()) != -1) {
					if (b >= 0xC0 && b <= 0xFF) b += 848;
					sb.append((char) b);
				}
				d.close();
				// Any failure, including a missing resource or text that is not a number, leaves
				// demoCount at 0, which selects the activation check.
				demoCount = Integer.parseInt(sb.toString());
			} catch (Exception e) {}
		}
		if (demoCount == 0) {
			if (!computeChecksum(deviceId).equals(checksum))
			{
				errorScreen = new ActivationCanvas(this);
				Display.getDisplay(this).setCurrent(errorScreen);
				return;
			}
			mainScreen = new SplashScreen(this);
		} else {
			DataInputStream dataInput;
			Item2 it = (Item2) items.elementAt(0);
			dataInput = new DataInputStream(getClass().getResourceAsStream("/items" + it.id));
			int b;
			try {
				while ((b = dataInput.read()) != -1) {
					// Counts down once per byte, so the splash screen is created only for an exact
					// match: a count of 1200 and a 1200-byte file reach 0 and the count becomes 1.
					demoCount--;
				}
				dataInput.close();
			} catch (Exception e) {
				return;
			}
			if (demoCount == 0) {
				demoCount = 1;
				mainScreen = new SplashScreen(this);
			}
		}
	}

	protected void startApp() {
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	};

	public final void shutdown() {
		mainScreen = null;
		listScreen = null;
		objectScreen = null;
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Lets to open link through native phone application
	 */
	public final void openLink(String link) {
		try {
			// An unsupported link is silently ignored.
			platformRequest(link);
		} catch (ConnectionNotFoundException cnfe) {}
	}

	/**
	 * creates a simple hash of provided string. Is used to create device dependent activation code.
	 * @param deviceId2 - Device dependent identifier
	 * @return checksum of passed parameter
	 */
	public static String computeChecksum(String deviceId2) {
		// For "12", phase one gives "24", and phase two multiplies 1 by '2' (code 50, even) and
		// then adds '4' (52) to give 102.
		String part1 = "";
		// first phase
		for (int i = 0; i < deviceId2.length(); i++) {
			part1 += (char) (deviceId2.charAt(i) + i + 1);
		}
		long part2 = 1;
		// second phase
		for (int i = 0; i < part1.length(); i++) {
			if (i % 2 == 0) {
				if (part1.charAt(i) % 2 == 0) {
					part2 *= part1.charAt(i);
				} else {
					part2 *= part1.charAt(i) + i;
				}
			} else {
				if (part1.charAt(i) % 2 == 0) {
					part2 += part1.charAt(i);
				} else {
					part2 += i * (long) part1.charAt(i);
				}
			}
		}
		// The int cast keeps only the low 32 bits of the long before the absolute value is taken.
		return "" + Math.abs((int) part2);
	}
}
