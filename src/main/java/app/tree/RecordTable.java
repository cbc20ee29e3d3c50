package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The resource records of the impact tables, by the key of the threat entry that they belong to.
 * A table file holds one record a line: entry key, catalog name (empty for a node of the tag tree), node name,
 * weight and list symbol (C, P or M), separated by ';'. Empty lines and lines starting with '#' are skipped.
 */
public final class RecordTable {
    /**
     * This map is shared by every load. Each load adds to the lists already held, so loading a
     * file twice repeats its records.
     */
    private static final Map<String, List<Record2>> recordsByKey = new HashMap<>();

    private RecordTable() {
    }

    public static List<Record2> getRecords(final String key) {
        // A key that no table gave returns null, not an empty list.
        return recordsByKey.get(key);
    }

    public static void loadTable(final File file, final GraphicsConfiguration configuration) throws IOException, BaseKey {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new KeyFile(file).openInput(configuration), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit -1 keeps trailing empty fields. For example, "k;;n;1;" gives five fields
                // with an empty symbol, so that line is logged and skipped.
                final String[] fields = line.split(";", -1);
                // Only a '#' in the very first column marks a comment.
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Short lines and lines without a symbol are logged and skipped; they do not
                // throw.
                if (fields.length < 5 || fields[4].trim().isEmpty()) {
                    DebugLog.logPair(file.getName(), line);
                    continue;
                }
                // Only the symbol's first character is kept. A weight that is not a number throws
                // NumberFormatException, which ends the load.
                final Record2 record = new Record2(fields[1].trim(), fields[2].trim(), Double.parseDouble(fields[3].trim()), fields[4].trim().charAt(0));
                recordsByKey.computeIfAbsent(fields[0].trim(), key -> new ArrayList<>()).add(record);
            }
        }
    }
}
