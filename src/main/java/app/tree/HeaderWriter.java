package app.tree;

import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The head of a text file: the byte order mark that tells its encoding, or the encoding that an XML declaration or
 * an HTML meta tag at its start names.
 */
public final class HeaderWriter {
    /**
     * U+FEFF written in the file's own encoding gives that encoding's mark.
     */
    private static final char BYTE_ORDER_MARK = '\uFEFF';
    private static final Pattern XML_ENCODING = Pattern.compile("^<\\?xml[^>]*?encoding\\s*=\\s*[\"']([^\"']+)[\"']");
    /**
     * The charset may stand without quotes, as in <meta charset=utf-8>.
     */
    private static final Pattern META_CHARSET = Pattern.compile("<meta[^>]*?charset\\s*=\\s*[\"']?([\\w.:-]+)");

    private HeaderWriter() {
    }

    /**
     * The encoding that the name names. A name that names none, as each name of the string tables does while they are
     * empty, gives the platform's encoding, which a reader that finds no mark or declaration takes too.
     */
    public static String encodingOf(String name) {
        // An empty name gives the platform default; a null name throws NullPointerException.
        return name.isEmpty() ? Charset.defaultCharset().name() : name;
    }

    /**
     * Writes the byte order mark that a file in the encoding begins with: UTF-16BE/LE and UTF-32 get one; UTF-8, the
     * one-byte encodings and UTF-16 (whose encoder writes its own) get none.
     */
    public static void writeHeader(PrintWriter writer, String encoding) {
        if (encoding == null) {
            return;
        }
        String name = encoding.trim().toUpperCase(Locale.ROOT);
        // The UTF-32 prefix takes in UTF-32BE and UTF-32LE too.
        if (name.startsWith("UTF-32") || name.equals("UTF-16BE") || name.equals("UTF-16LE")) {
            writer.print(BYTE_ORDER_MARK);
        }
    }

    /** The encoding that the byte order mark at the start of the bytes tells, or null where they begin with none. */
    public static String detectBom(byte[] bytes) {
        // The four-byte marks are tried first: FF FE 00 00 also begins with FF FE, the UTF-16LE
        // mark, so UTF-32LE would otherwise read as UTF-16LE.
        if (startsWith(bytes, 0x00, 0x00, 0xFE, 0xFF)) {
            return "UTF-32BE";
        }
        if (startsWith(bytes, 0xFF, 0xFE, 0x00, 0x00)) {
            return "UTF-32LE";
        }
        if (startsWith(bytes, 0xEF, 0xBB, 0xBF)) {
            return "UTF-8";
        }
        if (startsWith(bytes, 0xFE, 0xFF)) {
            return "UTF-16BE";
        }
        if (startsWith(bytes, 0xFF, 0xFE)) {
            return "UTF-16LE";
        }
        return null;
    }

    /** The bytes of the byte order mark in the encoding. */
    public static byte[] encode(String encoding) {
        // UTF-16BE gives FE FF and UTF-8 gives EF BB BF; an unknown encoding name throws.
        return String.valueOf(BYTE_ORDER_MARK).getBytes(Charset.forName(encoding));
    }

    /** The encoding that the XML declaration at the start of the bytes names, or null. */
    public static String detectXmlDecl(byte[] bytes) {
        return find(XML_ENCODING, bytes);
    }

    /** The charset that an HTML meta tag in the bytes names, or null. */
    public static String detectMeta(byte[] bytes) {
        return find(META_CHARSET, bytes);
    }

    private static String find(Pattern pattern, byte[] bytes) {
        // ISO-8859-1 maps each byte to one char, so any bytes decode and the ASCII of the tag
        // stays readable whatever the real encoding; lower case lets the patterns match in any
        // case.
        Matcher matcher = pattern.matcher(new String(bytes, StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT));
        // The name comes back upper case: "utf-8" gives "UTF-8".
        return matcher.find() ? matcher.group(1).toUpperCase(Locale.ROOT) : null;
    }

    private static boolean startsWith(byte[] bytes, int... mark) {
        // An array shorter than the mark never matches.
        if (bytes.length < mark.length) {
            return false;
        }
        for (int i = 0; i < mark.length; i++) {
            // Bytes are signed: 0xFE is stored as -2, and the mask brings it back to 254.
            if ((bytes[i] & 0xFF) != mark[i]) {
                return false;
            }
        }
        return true;
    }
}
