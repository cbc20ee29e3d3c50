/*
 * Turns colon-separated text into key/value entries kept in two parallel lists, wrapping each
 * value in a Debug, or wraps one Selector under an empty key. The static factories return null for
 * null or empty text and for a null selector, so callers must handle a missing result. Parse
 * errors are reported through DialogReporter rather than thrown, and whatever entries were added
 * before the failure are kept.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class ParsedPairs {

    /**
     * keys.get(i) belongs with values.get(i); both addEntry overloads append to both lists
     * together so the indexes stay aligned.
     */
    private final List<String> keys;
    private final List<Debug> values;

    public static ParsedPairs parse(String raw) {
        return raw == null || raw.isEmpty() ? null : new ParsedPairs(raw);
    }

    public static ParsedPairs of(Selector selector) {
        return selector == null ? null : new ParsedPairs(selector);
    }

    private ParsedPairs(String raw) {
        int token = Ranker.getFlag();
        keys = new ArrayList<>();
        values = new ArrayList<>();
        try {
            List<String> parts = Splitter.split(raw, ':');
            // A single part becomes one entry with an empty key; otherwise the parts are read as
            // key, value, key, value.
            boolean odd = parts.size() == 1;
            if (odd) {
                addEntry("", parts.get(0));
            } else {
                // If Splitter yields [a, 1, b, 2], the entries are a→1 and b→2. With an odd count
                // above one, the last get(i + 1) throws, and the catch reports it.
                for (int i = 0; i < parts.size(); i += 2) {
                    String k = parts.get(i);
                    String v = parts.get(i + 1);
                    addEntry(k, v);
                    // A nonzero Ranker flag stops the loop after the first pair.
                    if (token != 0) break;
                }
            }
        } catch (Exception ex) {
            DialogReporter.reportError(raw, ex);
        }
    }

    private ParsedPairs(Selector selector) {
        this.keys = new ArrayList<>();
        this.values = new ArrayList<>();
        addEntry("", selector);
    }

    private void addEntry(String k, String v) {
        Debug value = new Debug(v);
        this.keys.add(k);
        this.values.add(value);
    }

    private void addEntry(String k, Selector v) {
        Debug value = new Debug(v);
        this.keys.add(k);
        this.values.add(value);
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Returns the internal list itself, so changes the caller makes alter this object.
     */
    public List<String> getKeys() {
        return this.keys;
    }

}
