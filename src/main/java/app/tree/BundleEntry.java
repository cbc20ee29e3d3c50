/*
 * Holds one bundle line split into a trimmed key and value, plus the BundleFile that read it; a
 * line with no usable separator keeps the whole line as both key and value.
 */
package app.tree;

public class BundleEntry {
    private final String line;
    private String key;
    private String value;
    final BundleFile owner;

    public BundleEntry(BundleFile parent, String line) {
        owner = parent;
        this.line = line;
        key = line;
        value = line;
        // The first '=' wins; a space or tab is tried only when there is no '=' or it is at index
        // 0. For example, "a b=c" gives key "a b" and value "c".
        int sep = line.indexOf('=');
        if (sep <= 0)
            sep = line.indexOf(' ');
        if (sep <= 0)
            sep = line.indexOf('\t');
        // With no separator, sep is -1 and substring throws, so the exception is dropped and key
        // and value both stay as the full line.
        try {
            key = line.substring(0, sep).trim();
            value = line.substring(sep + 1).trim();
        } catch (Exception e) {
        }
    }

    public String getLine() {
        return line;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
