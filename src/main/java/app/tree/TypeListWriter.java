/*
 * Lists each record from the context's phases under a level-1 heading, writing its full label and,
 * when present, its source text as indented lines; null records get a placeholder. The writer
 * calls must stay in order: heading, visitEnd, open a level-1 list, items, endItem, visitStart. A
 * static block decodes a two-entry string table at class load and derives both static texts from
 * it.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

public class TypeListWriter {

    /**
     * Both are set in the static block, and both hold the text translated from strings[0].
     */
    final static String headingText, nullEntryText;

    private final SignatureVisitor writer;
    private final Workspace model;
    private final ModelQuery context;

    private static final String[] strings;

    public TypeListWriter(SignatureVisitor writer, Workspace model, ModelQuery context) {
        this.writer = writer;
        this.model = model;
        this.context = context;
    }

    void writeTypes() {
        List<Record> kinds = context.getPhases();
        // An absent or empty list writes nothing, not even the heading.
        if (kinds == null || kinds.size() == 0) {
            return;
        }
        writer.visitTypeArg(1, TextUtil.formatText(TypeListWriter.strings[1], TextCase.Sentence));
        writer.visitEnd();
        writer.visitIndex(1);
        for (Record kind : kinds) {
            if (kind == null) {
                writer.visitText(TypeListWriter.nullEntryText);
                continue;
            }
            writer.visitText(kind.getFullLabel());
            String comment = kind.getSource();
            // A non-empty source closes the current list item, emits the source as lines at indent
            // 1.0, then reopens a level-1 list for the next record.
            if (comment != null && comment.length() > 0) {
                writer.endItem();
                SignatureEmitters.emitLines(writer, 1.0, comment);
                writer.visitIndex(1);
            }
        }
        // Closes the list left open by the last visitIndex call.
        writer.endItem();
        writer.visitStart();
    }

    // The string table is stored encoded and decoded once at class load.
    static {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\t';
        int offset = -1;
        // Each part after the first is preceded by a char giving its length; the first part's
        // length is the initial value.
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 125;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 103;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                // The XOR key repeats every seven positions; at position 0 it is 37 ^ 40 = 13.
                chars[pos] = (char) (chars[pos] ^ (37 ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
        // Needs the decoded table, so it must follow the assignment above.
        headingText = TextUtil.getText(TypeListWriter.strings[0]);
        nullEntryText = TypeListWriter.headingText;
    }
}
