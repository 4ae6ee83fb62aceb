/*
 * Loads one table of UI strings for the device language when getInstance is first called and
 * answers lookups from it. The language is the first two letters of microedition.locale in lower
 * case, or "en" when the property is missing or shorter than two characters. The file /en is used
 * when the language resource cannot be opened. A missing key is answered with the key itself, so
 * it shows on screen as, e.g., "back1".
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Localizer {
    private Hashtable strings = null;
    private static Localizer instance = null;

    private Localizer() { load(); }

    public static Localizer getInstance() {
        if (instance == null) instance = new Localizer();
        return instance;
    }

    public final String get(String resourceName) {
        Object value = strings.get(resourceName);
        if (value == null) return resourceName;
        return (String) value;
    }

    private void load() {
        String languageTag = System.getProperty("microedition.locale");
        if (languageTag == null || languageTag.length() < 2) languageTag = "en";
        languageTag = (languageTag.substring(0, 2).toLowerCase());
        String language = languageTag;
        languageTag = "/" + languageTag;
        String resourceKey = "", resourceValue = "";
        InputStream locale = null;
        DataInputStream dataInput;
        int parseCode = 0, value = 0;
        StringBuffer sb;
        strings = new Hashtable();
        locale = this.getClass().getResourceAsStream(language);
        if (locale == null) {
            languageTag = "/en";
        }
        dataInput = new DataInputStream(getClass().getResourceAsStream(languageTag));
        sb = new StringBuffer();
        try {
            while ((value = dataInput.read()) != -1) {
                // The first '=' closes the key and the second closes the value, text after a third
                // '=' is dropped, and so '=' cannot appear inside either.
                if (value == '=') {
                    switch (parseCode) {
                    case 0:
                        resourceKey = sb.toString();
                        break;
                    case 1:
                        resourceValue = sb.toString();
                        break;
                    }
                    sb.delete(0, sb.length());
                    parseCode++;
                } else if (value != 13 && value != 10) {
                    if (value > 24) {
                        if (value >= 0xC0 && value <= 0xFF) value += 848;
                        sb.append((char) value);
                    }
                } else {
                    // A line break stores the pair, so "a=b=" maps a to b, while "a=b" maps a to
                    // the previous line's value, and a CRLF or a blank line stores the last pair
                    // again.
                    strings.put(resourceKey, resourceValue);
                    parseCode = 0;
                    sb.delete(0, sb.length());
                }
            }
            // Keeps the last pair when the file has no final line break.
            if (parseCode > 0) strings.put(resourceKey, resourceValue);
            dataInput.close();
        } catch (Exception e) {
            System.err.println("Ошибка загрузки localization " + e);
        }
        if (locale != null) {
            try {
                locale.close();
            } catch (IOException ioe) {}
        }
    }
}
