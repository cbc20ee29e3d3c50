/*
 * Reads a loaded document tree into static tables that last for the whole process. It fills
 * registry entries with forward and reverse name pairs, pushes handler attributes onto tree nodes,
 * collects triples and key/value pairs, and keeps the first settings node. parse runs the section
 * parsers in a fixed order, and loadFile gives it a document read from disk. Tag and attribute
 * names come by index from the strings table, which the static initializer builds once. All
 * collected state is static and only appended to, so each parse call adds to what earlier calls
 * gathered.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigLoader3 {
    /**
     * Indexed lookup of the tag and attribute names used by the parsers below; it is assigned once
     * at class initialization.
     */
    private static final String[] strings;

    static {
        String[] strings_tmp = new String[14];
        // Every slot is filled up front, so a lookup never returns null, even for slots the
        // decoding loop does not reach.
        Arrays.fill(strings_tmp, "");
        int ci = 0;
        String cs = "";
        int l = "".length();
        char clen = 6;
        int i = -1;
        int key = 3;
        boolean secondTable = false;
        // Two packed tables; each segment is prefixed by its length and
        // every character is xor-ed with the table key and a 7-step mask.
        while (l > 0) {
            // Moves past the length character read at the end of the previous segment, or from -1
            // to 0 at the start, so the substring is exactly the segment body.
            i++;
            char[] cSeg = cs.substring(i, i + clen).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 2;
                        break;
                    case 3:
                        mask = 1;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 47;
                        break;
                }
                // The value applied depends on both the table key and the position modulo 7, so
                // the same character is transformed differently at different offsets.
                cSeg[j] = (char) (cSeg[j] ^ (key ^ mask));
                j++;
            } while (j < cSeg.length);
            strings_tmp[ci++] = new String(cSeg).intern();
            // If input remains, the character right after the segment gives the next segment's
            // length; otherwise the current table is finished.
            if ((i += clen) < l) {
                clen = cs.charAt(i);
                continue;
            }
            // After the second table the loop stops; after the first, it restarts with the second
            // table's data, key and starting length.
            if (secondTable) {
                break;
            }
            cs = "";
            l = "".length();
            clen = 6;
            i = -1;
            key = 95;
            secondTable = true;
        }
        strings = strings_tmp;
    }

    public static Node2 getSettings() {
        return settings;
    }

    public static SettingsBlock getRegistry() {
        return registry;
    }

    /**
     * Stays null until a parse reaches the settings lookup; if a parse fails before that step, the
     * earlier value remains.
     */
    private static Node2 settings = null;
    private static final SettingsBlock registry = new SettingsBlock();
    private static final List<NamePair> forwardPairs = new ArrayList<>();
    private static final List<NamePair> reversePairs = new ArrayList<>();
    private static final List<String[]> triples = new ArrayList<>();

    /**
     * Read errors from DocumentLoader reach the caller, while errors inside parse are swallowed
     * there.
     */
    static void loadFile(File file) throws IOException, LocalizedException {
        parse(DocumentLoader.loadFile(file));
    }

    /**
     * Parses all sections in the document.
     */
    public static void parse(Node2 root) {
        // The three parsers and the settings lookup share one try. An exception in one skips every
        // later step, while entries already added stay in the tables.
        try {
            parseGroups(root);
            parseTriples(root);
            parsePairs(root);

            settings = root.findFirstByTag(strings[5]);
        } catch (Exception ex) {
            // Missing or malformed sections are ignored.
        }
    }

    // ── Header registry ──

    private static void parseGroups(Node2 root) {
        // Each matching section contributes its first entries container and all of its handler
        // groups.
        for (Node2 section : root.getElementsByTag(strings[3])) {
            parseEntries(section.findFirstByTag(strings[6]));
            for (Node2 dialog : section.getElementsByTag(strings[9])) {
                parseHandlers(dialog);
            }
        }
    }

    /**
     * Parses the entries of a config section node into the registry.
     */
    private static void parseEntries(Node2 parent) {
        // A section without an entries container passes null here and adds nothing.
        if (parent == null) return;
        // For this kind the text is the value and the putAttr result is the key, recorded as a
        // forward pair. The loop below takes its key from putAttr with strings[11] and records a
        // reverse pair.
        for (Node2 entry : parent.getElementsByTag(strings[4])) {
            String value = entry.getText();
            String key = entry.putAttr("", value);
            registry.addEntry(key, value, "");
            forwardPairs.add(NamePair.create(key, value));
        }
        for (Node2 entry : parent.getElementsByTag(strings[10])) {
            String key = entry.putAttr("", strings[11]);
            String value = entry.getText();
            registry.addEntry(key, value, "");
            reversePairs.add(NamePair.create(key, value));
        }
    }

    /**
     * Parses handler entries with optional category filtering.
     */
    private static void parseHandlers(Node2 group) {
        List<TreeNode5> matches = new ArrayList<>();
        // Optional comma-separated category list; names that ErrorReporter.findTag cannot resolve
        // are dropped.
        String cat = group.putAttr(strings[12], (String) null);
        if (cat != null) {
            for (String c : Splitter.split(cat, ',')) {
                TreeNode5 node = ErrorReporter.findTag(c);
                if (node != null) {
                    matches.add(node);
                }
            }
        }
        for (Node2 rule : group.getElementsByTag(strings[1])) {
            String key = rule.getText();
            String value = rule.putAttr("", key);
            // With no resolved categories, the rule goes to every ordered node of the main
            // service. This covers both a missing attribute and one whose names all fail to
            // resolve.
            if (matches.isEmpty()) {
                for (TreeNode5 node : ResourceHub.getMainService().getOrderedNodes()) {
                    node.addAttribute(value, key, "");
                }
            } else {
                for (TreeNode5 node : matches) {
                    node.addAttribute(value, key, "");
                }
            }
        }
    }

    // ── Triple section parsing ──

    private static void parseTriples(Node2 root) {
        for (Node2 block : root.getElementsByTag(strings[13])) {
            for (Node2 entry : block.getElementsByTag(strings[0])) {
                String value = entry.getText();
                String type = entry.putAttr("", value);
                Node2 paramType = entry.findFirstByTag(strings[2]);
                // The third element is null when the entry has no child with the strings[2] tag,
                // so users of getTriples must accept null there.
                String paramDefault = (paramType != null)
                        ? entry.getText() : null;
                // Triples are stored as {type, value, paramDefault} in document order.
                triples.add(new String[]{type, value, paramDefault});
            }
        }
    }

    /**
     * Returns the list field itself, so callers see entries added by later parses.
     */
    public static List<String[]> getTriples() { return triples; }

    private static final List<String[]> pairs = new ArrayList<>();

    private static void parsePairs(Node2 root) {
        for (Node2 section : root.getElementsByTag(strings[8])) {
            for (Node2 entry : section.getElementsByTag(strings[7])) {
                String value = entry.getText();
                String key = entry.putAttr("", value);
                // Each pair is stored as {key, value}, with the key taken from putAttr and the
                // text as its fallback argument.
                pairs.add(new String[]{key, value});
            }
        }
    }
}
