/*
 * Reads delimited text that starts with a header row. The constructor reads the first record,
 * picks the delimiter from it and keeps its fields as headers. Each nextRecord call then reads the
 * next non-empty record into the current values. readRecord joins physical lines while the number
 * of double quotes is odd, so a quoted field can span lines, and parseFields splits a record on
 * the chosen delimiter outside quotes. Lookups by a bad index return an empty string, and I/O
 * failures are logged rather than thrown.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CsvReader {
    private BufferedReader reader;
    private char delimiter;
    private String currentLine;

    // Lecteur CSV simple, tolérant aux guillemets internes (échappés par "" ou non).
    // headers : liste des colonnes de l'entête.
    // values  : valeurs parsées sur la ligne courante.
    private List<String> headers;
    private List<String> values;

    private static final String quoteEscape = decode("");

    /**
     * The caller's separator is tried first, then comma, then semicolon. On a null first record,
     * both delimiter and headers stay unset. An I/O error is logged, and the fields keep whatever
     * values they had when it occurred.
     */
    public CsvReader(Reader reader, char separator) {
        try {
            this.reader = new BufferedReader(reader);
            String line = readRecord();
            if (line == null) {
                return; // Empty file
            }

            delimiter = detectDelimiter(
                    line,
                    separator,
                    ',',
                    ';');

            headers = parseFields(line);
        } catch (IOException e) {
            LogConsole.logValue(LogLevel.ERROR, e);
        }
    }

    // Deciphers a string literal
    private static String decode(String s) {
        // Each character is XORed with 39 combined with a key chosen by its position modulo 7, so
        // the keys repeat every seven characters; the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 72;
                    break;
                case 4:
                    key = 75;
                    break;
                case 5:
                    key = 39;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (39 ^ key));
        }
        return new String(chars).intern();
    }

    /**
     * A candidate that ends the header line wins at once. Otherwise the most frequent candidate
     * wins, and ties go to the earliest in the list. With a tab separator and header a;b;c,d the
     * counts are tab 0, comma 1 and semicolon 2, so ';' is chosen. If no candidate occurs, all
     * counts are 0 and the caller's separator is returned.
     */
    private static char detectDelimiter(String headerLine, char... candidates) {
        // If header ends with candidate, prefer it immediately
        char last = headerLine.charAt(headerLine.length() - 1);
        for (char candidate : candidates) {
            if (last == candidate) {
                return candidate;
            }
        }

        // Count occurrences of each candidate
        int[] counts = new int[candidates.length];
        for (char c : headerLine.toCharArray()) {
            for (int i = 0; i < candidates.length; i++) {
                if (c == candidates[i]) {
                    counts[i]++;
                }
            }
        }

        // Determine max count
        int max = maxOf(counts);
        // Return the first candidate that has the max count
        for (int i = 0; i < candidates.length; i++) {
            if (counts[i] == max) {
                return candidates[i];
            }
        }

        // Fallback: prefer the first candidate
        return candidates[0];
    }

    /**
     * Needs at least one value, since vals[0] seeds the maximum.
     */
    private static int maxOf(int... vals) {
        int m = vals[0];
        for (int i = 1; i < vals.length; i++) {
            m = Math.max(m, vals[i]);
        }
        return m;
    }

    /**
     * End of input (null) and an empty line are returned untouched, so nextRecord can tell them
     * apart.
     */
    private String readRecord() throws IOException {
        String line = reader.readLine();
        if (line == null || line.length() == 0) {
            return line;
        }

        // Lit physiquement une ligne brute; gère les champs entre guillemets
        // qui contiennent des retours à la ligne.
        while (hasOpenQuote(line)) {
            // Continuation lines are appended without a line break, so the newline inside a quoted
            // field is not kept. If input ends while a quote is still open, the partial record is
            // returned.
            String next = reader.readLine();
            if (next == null) {
                break;
            }
            line += next;
        }
        // Every match of quoteEscape, used as a regular expression, is replaced by one double
        // quote before the record is parsed.
        return line.replaceAll(quoteEscape, "\""); //$NON-NLS-1$

    }

    /**
     * An odd quote count means a quoted field is still open; a doubled quote adds two and leaves
     * the parity unchanged.
     */
    private boolean hasOpenQuote(String line) {
        int count = 0;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                count++;
            }
        }
        return (count % 2) == 1;
    }

    /**
     * Returns false at end of input or on a logged I/O error. On true, values holds the fields of
     * the record just read, and empty lines have been skipped.
     */
    public boolean nextRecord() {
        try {
            do {
                currentLine = readRecord();
                if (currentLine == null) {
                    return false; // End of file
                }
            } while (currentLine.length() == 0); // Skip empty lines

            values = parseFields(currentLine);
            return true;
        } catch (IOException e) {
            LogConsole.logThrowable(e);
            return false;
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    /**
     * Any failure, including an index out of range, gives an empty string.
     */
    public String getHeader(int idx) {
        try {
            return headers.get(idx);
        } catch (Exception e) {
            return ""; //$NON-NLS-1$
        }
    }

    public int getValueCount() {
        return values.size();
    }

    public String getValue(int idx) {
        try {
            return values.get(idx);
        } catch (Exception e) {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * A lone quote toggles quoted mode and is dropped, and a doubled quote puts one quote into the
     * field. For a,"b,c",""x"" with delimiter ',' the fields are a, then b,c, then "x". A final
     * empty field is not added, so a line ending in the delimiter yields one field fewer.
     */
    private List<String> parseFields(String line) {
        List<String> result = new ArrayList<>();
        String currentField = ""; //$NON-NLS-1$
        boolean inQuotes = false;
        for (int i = 0; i < line.toCharArray().length; i++) {
            char c = line.toCharArray()[i];
            if (!inQuotes && c == delimiter) {
                result.add(currentField);
                currentField = ""; //$NON-NLS-1$
                continue;
            }
            if (c == '"') {
                // At the last character the ternary yields true, so a quote that ends the line is
                // kept in the field rather than toggling quoted mode.
                boolean nextIsQuote = (i + 1 < line.length()) ? (line.toCharArray()[i + 1] == '"') : ('"' == '"');
                if (nextIsQuote) {
                    currentField += c;
                    i++; // skip next char
                } else {
                    inQuotes = !inQuotes;
                }
                continue; // A toggling quote is not added to the field
            }
            currentField += c;
        }
        if (!currentField.isEmpty()) {
            result.add(currentField);
        }
        return result;
    }
}
