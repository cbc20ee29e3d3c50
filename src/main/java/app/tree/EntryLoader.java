/*
 * Builds TreeNode5 entries from a parsed document and attaches them under a parent node in the
 * main DefinitionRegistry. loadFromFile parses a file through DocumentLoader, hands the result to
 * loadEntries and reports any failure in a dialog. loadEntries rebuilds the shared static entries
 * list, which getEntries fills lazily from the registry when it is empty.
 */
package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EntryLoader {
    /**
     * Shared by every call: loadEntries clears and refills it, and getEntries returns this same
     * list object, so callers see later reloads.
     */
    private static final List<TreeNode5> entries;
    private static final String[] strings;
    
    static {
        // decode the string table (two data blocks)
        String[] decoded = new String[7];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001a';
        int pos = -1;
        int key = 88;
        boolean secondPart = false;
        while (dataLength > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 122;
                        break;
                    case 1:
                        mask = 123;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                // Each char is XORed with key^mask, the mask repeating every 7 chars; the char
                // after a chunk gives the next chunk's length, and when the first block ends a
                // second block is read with key 64.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0019';
            pos = -1;
            key = 64;
            secondPart = true;
        }
        strings = decoded;
        entries = new ArrayList<>();
    }
    
    public static void loadEntries(final Node2 element) {
        final String defaultTag = ResourceHub.getDefaultTag();
        if (element == null) {
            return;
        }
        final Node2 firstByTag = element.findFirstByTag(EntryLoader.strings[2]);
        if (firstByTag == null) {
            return;
        }
        // Cleared only after the wrapper tag is found, so a null element or a missing tag keeps
        // the previous list.
        EntryLoader.entries.clear();
        final DefinitionRegistry mainService = ResourceHub.getMainService();
        final Iterator<Node2> iterator = firstByTag.getElementsByTag(EntryLoader.strings[1]).iterator();
        TreeNode5 parent;
        while (true) {
            if (!iterator.hasNext()) {
                parent = mainService.find(EntryLoader.strings[5]);
                break;
            }
            final Node2 element2 = iterator.next();
            // The fallback is strings[6] plus the current list size, so the first element falls
            // back to index 0 and the second to 1.
            final String putAttr = element2.putAttr("", new StringBuilder().append(EntryLoader.strings[6]).append(EntryLoader.entries.size()).toString());
            final String text = element2.getText();
            final TreeNode5 node = new TreeNode5(EntryLoader.strings[0] + putAttr, text, mainService);
            // With a default tag set, the first node becomes the parent itself and is never added
            // to the list.
            if (defaultTag != null) {
                parent = node;
                break;
            }
            EntryLoader.entries.add(node);
        }
        // Nothing is attached when the registry has no such parent.
        if (parent != null) {
            mainService.resetNode(parent);
            for (final TreeNode5 entry : EntryLoader.entries) {
                mainService.addNode(parent, entry);
                if (defaultTag != null) {
                    break;
                }
            }
        }
    }
    
    public static void loadFromFile(final File file) {
        try {
            loadEntries(DocumentLoader.loadFile(file));
        }
        catch (Exception ex) {
            // Used as the name when file.getName() throws, for example a NullPointerException on a
            // null file.
            String name = EntryLoader.strings[3];
            try {
                name = file.getName();
            }
            catch (Exception ignored) {
            }
            DialogReporter.reportError(name, ex);
        }
    }
    
    public static List<TreeNode5> getEntries() {
        // Filled from the registry node's visible children only while the list is empty.
        if (EntryLoader.entries.size() == 0) {
            final TreeNode5 find = ResourceHub.getMainService().find(EntryLoader.strings[4]);
            if (find != null) {
                EntryLoader.entries.addAll(find.getVisibleChildren());
            }
        }
        return EntryLoader.entries;
    }
}
