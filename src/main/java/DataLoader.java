/*
 * Reads bundled resources and record stores into Vectors of model objects for the midlet. Each
 * load method scans its resource byte by byte. Characters above 0x18 collect in a StringBuffer, a
 * '|' ends a field whose slot is tracked by a mark counter, and '\r' ends a record, which is
 * appended to the caller's Vector. Most resources are first XOR-ed against a key string that is
 * cycled through. loadCountry, loadChapter and loadCities iterate over midlet.items, so that
 * Vector must be filled before they run. Static helpers filter these Vectors, search RMS stores
 * and escape characters for storage.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class DataLoader {

	/**
	 * Owning midlet. The loaders read its items (cast to Item2 for their id) and its cityId, and
	 * loadOwnObjects appends to its objects and attributes Vectors.
	 */
	midlet midlet;

	public DataLoader(midlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * Each '\r'-ended line of /ind is parsed as a decimal id and added as an Item2 with an empty
	 * name. Bytes at or below 0x18, such as '\n', are skipped, so "12\r\n" yields id 12. A last
	 * line with no '\r' is not added.
	 */
	public void loadInd(Vector items) {
		String resource = "/ind";
		String name = "";
		// If the resource is absent, getResourceAsStream returns null and the first read throws
		// inside the try. The error is logged and items is left unchanged.
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			int c;
			while ((c = dis.read()) != -1) {
				if (c == '\r') {
					int id = Integer.parseInt(sb.toString());
					items.addElement(new Item2(id, name));
					sb.delete(0, 100);
				} else {
					if (c > 0x18) {
						// single-byte Cyrillic (0xC0..0xFF) mapped to Unicode
						if (c >= 0xc0 && c <= 0xff) {
							// Example: 0xC0 (192) + 0x350 (848) = 1040, and 0xFF maps to 1103.
							// Bytes below 0xC0 keep their own code point.
							c = c + 0x350;
						}
						sb.append((char) (c));
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			// Any exception, such as NumberFormatException on a non-numeric id, stops the scan.
			// Records already added stay in items.
			System.err.println("Ошибка загрузки getInd " + ex);
		}
	}

	/**
	 * Records in /supplmap are id|name|urlTemplate|type| followed by '\r'. The mark counter picks
	 * which field the text before each '|' fills, and fields past the fourth are ignored. Field
	 * variables persist between records, so a record that lacks a field reuses the previous
	 * record's value.
	 */
	public void loadSupplmap(Vector items) {
		String resource = "/supplmap";
		int id = 0;
		int type = 0;
		String name = "";
		String urlTemplate = "";

		int mark = 0;
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			int c;
			while ((c = dis.read()) != -1) {
				if (c == '|') {
					switch (mark) {
						case 0:
						    id = Integer.parseInt(sb.toString());
						    break;
						case 1:
						    name = sb.toString();
						    break;
						case 2:
						    urlTemplate = sb.toString();
						    break;
						case 3:
						    type = Integer.parseInt(sb.toString());
						    break;
					}
					// Clearing the buffer on each separator starts the next field empty.
					// StringBuffer.delete clamps the end index to the current length.
					sb.delete(0, 300);
					mark++;
				} else if (c == '\r') {
					items.addElement(new NamedValueItem(id, name, urlTemplate, type));
					// Resetting mark makes the next record start again at field 0.
					mark = 0;
					sb.delete(0, 300);
				} else {
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = c + 0x350;
						}
						sb.append((char) (c));
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getSupplmap " + ex);
		}
	}

	/**
	 * Runs once per element of midlet.items, so nothing is loaded while that Vector is empty. Each
	 * pass adds one Item2 with id 0 whose name is the buffered text.
	 */
	public void loadCountry(Vector items) {
		String key = "country";
		int kl = 0;
		String resource = "/country";
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < midlet.items.size(); i++) {
				InputStream is = this.getClass().getResourceAsStream(resource);
				DataInputStream dis = new DataInputStream(is);
				int c1;
				while ((c1 = dis.read()) != -1) {
					// resource bytes are XOR-ed with the repeating key
					int c = c1 ^ key.charAt(kl);
					// kl steps through the key and wraps. With "country" (7 chars) it goes 0..6
					// and then back to 0, so the eighth byte is XOR-ed with 'c' again.
					kl = (kl + 1 < key.length()) ? kl + 1 : 0;
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = c + 0x350;
						}
						sb.append((char) (c));
					}
				}
				items.addElement(new Item2(0, sb.toString()));
				dis.close();
			}
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getCountry " + ex);
		}
	}

	/**
	 * Decodes /chapter with the key "chapter" into ConfigItems built from
	 * chapter_id|name|textFile|, passing 0 and "" for the remaining arguments. Because of the
	 * break, the surrounding loop only checks that midlet.items is non-empty.
	 */
	public void loadChapter(Vector items) {
		String key = "chapter";
		int kl = 0;
		String resource = "/chapter";
		int mark = 0;
		int chapter_id = 0;
		String name = "";
		String textFile = "";
		StringBuffer sb = new StringBuffer();
		try {
			for (int i = 0; i < midlet.items.size(); i++) {
				InputStream is = this.getClass().getResourceAsStream(resource);
				DataInputStream dis = new DataInputStream(is);
				int c1;
				while ((c1 = dis.read()) != -1) {
					int c = c1 ^ key.charAt(kl);
					kl = (kl + 1 < key.length()) ? kl + 1 : 0;
					if (c == '|') {
						switch (mark) {
							case 0:
							    chapter_id = Integer.parseInt(sb.toString());
							    break;
							case 1:
							    name = sb.toString();
							    break;
							case 2:
							    textFile = sb.toString();
							    break;
						}
						sb.delete(0, 100);
						mark++;
					} else if (c == '\r') {
						items.addElement(new ConfigItem(chapter_id, name, 0, textFile, ""));
						mark = 0;
						sb.delete(0, 100);
					} else {
						if (c > 0x18) {
							if (c >= 0xc0 && c <= 0xff) {
								c = c + 0x350;
							}
							sb.append((char) (c));
						}
					}
				}
				dis.close();
				// every city shares the one chapter file, so it is read once
				break;
			}
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getChapter " + ex);
		}
	}

	/**
	 * For each city in midlet.items, reads /cities followed by that city's id (for example
	 * /cities7 for id 7) with the key "cities". It emits one ConfigItem that carries the city id
	 * rather than the file's own first field.
	 */
	public void loadCities(Vector items) {
		String key = "cities";
		int kl = 0;
		String resource = "/cities";
		StringBuffer sb = new StringBuffer();
		int mark = 0;
		int itemCount;
		String name = "";
		String textFile = "";
		String imageFile = "";
		try {
			for (int i = 0; i < midlet.items.size(); i++) {
				// kl restarts here because each file is XOR-ed from the key's first character.
				// itemCount restarts so that each file contributes its own first record.
				kl = 0;
				itemCount = 0;
				Item2 item = (Item2) midlet.items.elementAt(i);
				resource = "/cities" + item.id;
				InputStream is = this.getClass().getResourceAsStream(resource);
				DataInputStream dis = new DataInputStream(is);
				int c1;
				while ((c1 = dis.read()) != -1) {
					int c = c1 ^ key.charAt(kl);
					kl = (kl + 1 < key.length()) ? kl + 1 : 0;
					if (c == '|') {
						switch (mark) {
							case 0:
							    // The parsed value is discarded, but the field must still be
							    // numeric. A NumberFormatException aborts loading of this city and
							    // of all later cities.
							    Integer.parseInt(sb.toString());
							    break;
							case 1:
							    name = sb.toString();
							    break;
							case 2:
							    textFile = sb.toString();
							    break;
							case 3:
							    imageFile = sb.toString();
							    break;
						}
						sb.delete(0, 100);
						mark++;
					} else if (c == '\r') {
						// only the first record of each file is kept
						if (itemCount == 0) {
							Item2 item2 = (Item2) midlet.items.elementAt(i);
							items.addElement(new ConfigItem(item2.id, name, 0, textFile, imageFile));
						}
						itemCount++;
						mark = 0;
						sb.delete(0, 100);
					} else {
						if (c > 0x18) {
							if (c >= 0xc0 && c <= 0xff) {
								c = c + 0x350;
							}
							sb.append((char) (c));
						}
					}
				}
				dis.close();
			}
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getCities " + ex);
		}
	}

	/**
	 * Loads /index plus cityId with the key "index", turning categoryId|name|parentId| into
	 * IndexedEntry objects.
	 */
	public void loadIndex(Vector items, String cityId) {
		String key = "index";
		int kl = 0;
		String resource = "/index" + cityId;

		int mark = 0;
		int categoryId = 0;
		String name = "";
		int parentId = 0;
		int c1;
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			while ((c1 = dis.read()) != -1) {
				// Here c is a char, so the 0x350 shift below is cast back to char before it is
				// appended.
				char c = (char) (c1 ^ key.charAt(kl));
				kl = (kl + 1 < key.length()) ? kl + 1 : 0;
				if (c == '|') {
					switch (mark) {
						case 0:
						    categoryId = Integer.parseInt(sb.toString());
						    break;
						case 1:
						    name = sb.toString();
						    break;
						case 2:
						    parentId = Integer.parseInt(sb.toString());
						    break;
					}
					sb.delete(0, 100);
					mark++;
				} else if (c == '\r') {
					items.addElement(new IndexedEntry(categoryId, name, parentId));
					mark = 0;
					sb.delete(0, 100);
				} else {
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = (char) (c + 0x350);
						}
						sb.append(c);
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getIndex " + ex);
		}
	}

	/**
	 * Fields objectId|name|categoryId|brandId|label| become a Hyperlink with 0 in its fourth
	 * argument. loadOwnObjects fills that slot with the city id.
	 */
	public void loadItems(Vector items, String cityId) {
		String key = "items";
		int kl = 0;
		String resource = "/items" + cityId;
		int mark = 0;
		int categoryId = 0;
		String name = "";
		int brandId = 0;
		int objectId = 0;
		String label = "";
		int c1;
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			while ((c1 = dis.read()) != -1) {
				char c = (char) (c1 ^ key.charAt(kl));
				kl = (kl + 1 < key.length()) ? kl + 1 : 0;
				if (c == '|') {
					switch (mark) {
						case 0:
						    objectId = Integer.parseInt(sb.toString());
						    break;
						case 1:
						    name = sb.toString();
						    break;
						case 2:
						    categoryId = Integer.parseInt(sb.toString());
						    break;
						case 3:
						    brandId = Integer.parseInt(sb.toString());
						    break;
						case 4:
						    label = sb.toString();
						    break;
					}
					sb.delete(0, 100);
					mark++;
				} else if (c == '\r') {
					items.addElement(new Hyperlink(objectId, name, categoryId, 0, brandId, label));
					mark = 0;
					sb.delete(0, 100);
				} else {
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = (char) (c + 0x350);
						}
						sb.append(c);
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getItem " + ex);
		}

	}

	/**
	 * Fields attributeId|objectId|type|value| become TypedLink(attributeId, value, objectId,
	 * type). Note that the argument order differs from the field order.
	 */
	public void loadAttribs(Vector items, String cityId) {
		String key = "attrib";
		int kl = 0;
		String resource = "/attrib" + cityId;
		int mark = 0;
		int objectId = 0;
		String value = "";
		int type = 0;
		int attributeId = 0;
		int c1;
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			while ((c1 = dis.read()) != -1) {
				char c = (char) (c1 ^ key.charAt(kl));
				kl = (kl + 1 < key.length()) ? kl + 1 : 0;
				if (c == '|') {
					switch (mark) {
						case 0:
						    attributeId = Integer.parseInt(sb.toString());
						    break;
						case 1:
						    objectId = Integer.parseInt(sb.toString());
						    break;
						case 2:
						    type = Integer.parseInt(sb.toString());
						    break;
						case 3:
						    value = sb.toString();
						    break;
					}
					sb.delete(0, 100);
					mark++;
				} else if (c == '\r') {
					items.addElement(new TypedLink(attributeId, value, objectId, type));
					mark = 0;
					sb.delete(0, 100);
				} else {
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = (char) (c + 0x350);
						}
						sb.append(c);
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getAttrib " + ex);
		}

	}

	/**
	 * Fields id|name| from /brands plus cityId, decoded with the key "brands", become TextItem
	 * objects.
	 */
	public void loadBrands(Vector items, String cityId) {
		String key = "brands";
		int kl = 0;
		String resource = "/brands" + cityId;
		int mark = 0;
		int id = 0;
		String name = "";
		int c1;
		InputStream is = this.getClass().getResourceAsStream(resource);
		DataInputStream dis = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();
		try {
			while ((c1 = dis.read()) != -1) {
				char c = (char) (c1 ^ key.charAt(kl));
				kl = (kl + 1 < key.length()) ? kl + 1 : 0;
				if (c == '|') {
					switch (mark) {
						case 0:
						    id = Integer.parseInt(sb.toString());
						    break;
						case 1:
						    name = sb.toString();
						    break;
					}
					sb.delete(0, 100);
					mark++;
				} else if (c == '\r') {
					items.addElement(new TextItem(id, name));
					mark = 0;
					sb.delete(0, 100);
				} else {
					if (c > 0x18) {
						if (c >= 0xc0 && c <= 0xff) {
							c = (char) (c + 0x350);
						}
						sb.append(c);
					}
				}
			}
			dis.close();
		} catch (Exception ex) {
			System.err.println("Ошибка загрузки getBrands " + ex);
		}

	}

	// Indexes
	static void copyMatchingIndex(Vector dest, Vector src, int minIndex) {
		// Appends, in src order, every entry whose index equals minIndex. dest is not cleared
		// first, and any element of src that is not an IndexedEntry throws ClassCastException.
		for (int i = 0; i < src.size(); i++) {
			IndexedEntry entry = (IndexedEntry) src.elementAt(i);
			if (entry.index == minIndex) {
				dest.addElement(entry);
			}
		}
	}

	// Items
	static void copyMatchingItems(Vector dest, Vector src, Vector items) {
		// The outer loop runs over items, so dest follows the order of items rather than src. An
		// id that repeats in either Vector adds the same Hyperlink more than once.
		for (int j = 0; j < items.size(); j++) {
			for (int i = 0; i < src.size(); i++) {
				Hyperlink item = (Hyperlink) src.elementAt(i);
				Item2 item2 = (Item2) items.elementAt(j);
				if (item.id == item2.id) {
					dest.addElement(item);
				}
			}
		}
	}

	static int indexOfId(Vector vector, int id) {
		for (int i = 0; i < vector.size(); i++) {
			Item2 item = (Item2) vector.elementAt(i);
			if (item.id == id) {
				return i;
			}
		}
		// A miss also returns 0, so a caller cannot tell it apart from a match at position 0.
		return 0;
	}

	/**
	 * Opens the named RMS store, creating it if absent, and reports whether any record, read as a
	 * decimal string, equals num.
	 */
	static boolean hasRecordWithValue(int num, String recordName) {
		boolean numInStore = false;
		try {
			RecordStore _recordStore = RecordStore.openRecordStore(recordName, true);
			RecordEnumeration recordEnum = _recordStore.enumerateRecords(null, null, false);

			// The loop runs getNumRecords times and takes the next id from the enumeration on each
			// pass, so each record is visited once.
			for (int i = 0; i < _recordStore.getNumRecords(); i++) {
				int j = recordEnum.nextRecordId();
				String record = new String(_recordStore.getRecord(j));
				// A non-numeric record throws NumberFormatException. It is not caught here, so it
				// propagates to the caller.
				int numFromRecord = Integer.parseInt(record);
				if (numFromRecord == num) {
					numInStore = true;
					break;
				}
			}

			recordEnum.destroy();
			_recordStore.closeRecordStore();
		} catch (RecordStoreException err) {
			// On a store error, returns whatever was found before the failure.
			return numInStore;
		}
		return numInStore;
	}

	/**
	 * Rebuilds saved places from the store "myfav" + cityId. Each record becomes a Hyperlink in
	 * midlet.objects plus up to three TypedLinks in midlet.attributes: type 1 for phone, 3 for
	 * site and 5 for address.
	 */
	public void loadOwnObjects() {
		int rc;
		try {
			// The same cityId value names the store and must parse as an int for the Hyperlink
			// below.
			RecordStore rs = RecordStore.openRecordStore("myfav" + midlet.cityId, true);
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			rc = re.numRecords();
			for (int j = 1; j <= rc; j++) {
				int id = re.nextRecordId();
				if (rs.getRecord(id) != null) {
					// record layout: five '|'-terminated fields
					String rec = new String(rs.getRecord(id));
					// If a '|' is missing, indexOf returns -1 and substring throws
					// StringIndexOutOfBoundsException, which the catch below does not handle.
					// Example: "Cafe|Main St|123||7|" gives a phone of "123", an empty site and a
					// categoryId of 7.
					int k = rec.indexOf("|");
					String name = decodeEscapes(rec.substring(0, k));
					rec = rec.substring(k + 1, rec.length());
					k = rec.indexOf("|");
					String address = decodeEscapes(rec.substring(0, k));
					rec = rec.substring(k + 1, rec.length());
					k = rec.indexOf("|");
					// Phone and categoryId are used as stored. Only name, address and site pass
					// through decodeEscapes.
					String phone = rec.substring(0, k);
					rec = rec.substring(k + 1, rec.length());
					k = rec.indexOf("|");
					String site = decodeEscapes(rec.substring(0, k));
					rec = rec.substring(k + 1, rec.length());
					k = rec.indexOf("|");
					String categoryId = rec.substring(0, k);
					// Record id plus 100000 is both this entry's id and the id the attributes below
					// link to.
					midlet.objects.addElement(new Hyperlink(id + 100000, name, Integer.parseInt(categoryId), Integer.parseInt(midlet.cityId), 0, address));
					if (phone.length() != 0) {
						midlet.attributes.addElement(new TypedLink(0, phone, id + 100000, 1));
					}
					if (address.length() != 0) {
						midlet.attributes.addElement(new TypedLink(0, address, id + 100000, 5));
					}
					if (site.length() != 0) {
						midlet.attributes.addElement(new TypedLink(0, site, id + 100000, 3));
					}
				}
			}
			re.destroy();
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
			return;
		}
	}

	// characters from 1040 up are written as "{code}"
	static String encodeChar(int num) {
		// Example: 65 returns "A", while 1041 returns "{1041}".
		return (num < 1040) ? (char) num + "" : "{" + num + "}";
	}

	// reverses encodeChar: replaces each "{code}" with its character
	static String decodeEscapes(String str) {
		String num = "";
		String result = "";
		boolean mark = false;
		// A '{' opens an escape and resets num. Characters are collected as digits until '}'
		// appends (char) of that number, and all other characters are copied as they are. Example:
		// "a{1041}b" yields 'a', (char) 1041, 'b'. A '{' that is never closed drops the rest of
		// the string.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '{') {
				mark = true;
				num = "";
			}
			if (str.charAt(i) == '}') {
				mark = false;
				// A '}' outside an escape parses whatever num last held, and throws
				// NumberFormatException if that is empty.
				result += (char) Integer.parseInt(num);
			}
			if (mark == true && str.charAt(i) != '{') {
				num += str.charAt(i);
			} else if (mark == false && str.charAt(i) != '}') {
				result += str.charAt(i);
			}
		}
		return result;
	}
}
