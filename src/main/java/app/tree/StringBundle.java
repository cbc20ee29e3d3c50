/*
 * Collects translations per language and key, tracks every key and language seen, and writes the
 * collection to a file. put is the only method that adds data; the getters expose the live sets.
 * export writes a header and a line from formats[3], then one formatted line per key and language.
 * On failure it shows the error in a dialog and returns false.
 */
package app.tree;

import java.awt.Component;
import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class StringBundle {
    /**
     * A TreeSet keeps keys sorted, so export walks them in natural string order.
     */
    private final Set<String> keys = new TreeSet<>();
    private final Set<String> languages = new TreeSet<>();
    /**
     * Language maps to (key maps to value); put creates an inner map the first time a language
     * appears.
     */
    private final Map<String, Map<String, String>> translations = new HashMap<>();
    private static final String formats[];

    static {
        // strings are stored XOR-scrambled in two blocks of length-prefixed chunks
        String[] strings = new String[4];
        Arrays.fill(strings, "");
        int i = 0;
        String[] encodedParts = { "", "" };
        int[] firstLengths = { 5, 11 };
        int[] decodeKeys = { 122, 35 };
        int[] decodingChars = { 59, 121, 100, 48, 9, 8, 52 };
        for (int part = 0; part < encodedParts.length; part++) {
            String encodedPart = encodedParts[part];
            int encodedLength = encodedPart.length();
            int c = firstLengths[part];
            int decodeOffset = 0;
            while (encodedLength > 0) {
                char[] charArr = encodedPart.substring(decodeOffset, decodeOffset + c).toCharArray();
                int j = 0;
                do {
                    charArr[j] = (char) (charArr[j] ^ (decodeKeys[part] ^ decodingChars[j % 7]));
                    j++;
                } while (j < charArr.length);
                strings[i++] = new String(charArr).intern();
                decodeOffset += c;
                if (decodeOffset >= encodedLength) {
                    break;
                }
                c = encodedPart.charAt(decodeOffset);
                decodeOffset++;
            }
        }
        formats = strings;
    }

    public Set<String> getKeys() {
        return keys;
    }

    public Set<String> getLanguages() {
        return languages;
    }

    /**
     * Null both when the language is unknown and when the key has no value in that language.
     */
    public String getTranslation(String key, String language) {
        Map<String, String> langMap = translations.get(language);
        return langMap == null ? null : langMap.get(key);
    }

    /**
     * A repeated key and language pair overwrites the earlier value; the key and language sets
     * ignore the duplicate.
     */
    public void put(String key, String value, String language) {
        keys.add(key);
        languages.add(language);
        Map<String, String> langMap = translations.get(language);
        if (langMap == null) {
            langMap = new HashMap<>();
            translations.put(language, langMap);
        }
        langMap.put(key, value);
    }

    public boolean export(File target, Component parent) {
        boolean result = false;
        final int modeCode = DialogReporter.getModeCode();

        // The second PrintWriter argument is a charset name; an unsupported name throws and
        // reaches the catch. Try-with-resources closes the writer on every path.
        try (PrintWriter writer = new PrintWriter(target, formats[0])) {
            HeaderWriter.writeHeader(writer, formats[1]);
            writer.println(formats[3]);
            outer:
            for (String key : keys) {
                // Languages come from the HashMap, so their order per key is unspecified, unlike
                // the sorted languages set. Every key is written once per language, so 2 keys and
                // 3 languages give 6 lines.
                for (String lang : translations.keySet()) {
                    String trans = translations.get(lang).get(key);
                    // A non-zero modeCode stops output after the header lines, yet export still
                    // reports success.
                    if (modeCode != 0)
                        break outer;
                    // A key missing in one language is still written, with an empty translation.
                    if (trans == null)
                        trans = "";
                    writer.printf(formats[2], key, lang, trans);
                }
            }
            result = true;
        } catch (Exception ex) {
            // Some exceptions carry no message, so toString is used and the dialog is never blank.
            String message = ex.getMessage();
            if (message == null || message.length() == 0)
                message = ex.toString();
            JOptionPane.showMessageDialog(parent, message, target.getName(), JOptionPane.ERROR_MESSAGE);
        }
        return result;
    }

}
