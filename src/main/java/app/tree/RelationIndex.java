/*
 * Records directed links between string ids, keeping forward and backward sets, and answers which
 * ids a given id links to. load fills the index from a document: it takes the first element with
 * one tag, then each nested element with a second tag, and links the values of two of its
 * attributes. Tag and attribute names come from a string table decoded at class load.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RelationIndex
{
    private final Map<String, Set<String>> forward = new HashMap<>();
    private final Map<String, Set<String>> backward = new HashMap<>();

    public void link(String fromId, String toId)
    {
        // Each map entry is a set, so linking the same pair twice adds nothing new.
        forward.computeIfAbsent(fromId, k -> new HashSet<>()).add(toId);
        backward.computeIfAbsent(toId, k -> new HashSet<>()).add(fromId);
    }

    /**
     * Returns the index's own set, not a copy, so callers that change it change the index. Unknown
     * ids get the immutable empty set.
     */
    public Set<String> related(String taskId)
    {
        Set<String> s = forward.get(taskId);
        if (s == null) {
            return Collections.emptySet();
        }
        return s;
    }

    public void load(Node2 doc)
    {
        Node2 root = doc.findFirstByTag(strings[2]);
        // With no root element, the document adds no links at all.
        if (root == null) {
            return;
        }

        for (Node2 node: root.getElementsByTag(strings[3])) {
            String taskId = node.getAttr(strings[1]);
            // A node missing either attribute, or with an empty value, is skipped rather than
            // linked to an empty id.
            if (taskId == null || taskId.isEmpty()) {
                continue;
            }
            String relativeId = node.getAttr(strings[0]);
            if (relativeId == null || relativeId.isEmpty()) {
                continue;
            }
            link(taskId, relativeId);
        }
    }

    /**
     * Decoded at class load, after the methods above in source order but before any of them can
     * run.
     */
    private static final String[] strings;

    static {
        // decode the packed string table: two blocks, each with its own key
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 4;
        int index = -1;
        int key = 77;
        boolean lastBlock = false;
        while (packedLength > 0) {
            // index starts at -1, so the first chunk begins at 0; each later ++index steps over
            // the length character that ended the previous chunk.
            String chunk = packed.substring(++index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 79;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 68;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character after each chunk gives the next chunk's length; at the end of the
            // first block, decoding switches to the second block's key and first length.
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 18;
            index = -1;
            key = 50;
            lastBlock = true;
        }
        strings = decoded;
    }
}
