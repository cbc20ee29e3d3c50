package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue entries that a command names (its entries attribute), as a chart's or an index's list: all of them,
 * those below the top level (sub-notes), or those that no other of them lies under (end notes).
 */
class NoteListBuilder extends ReferenceTag {
    /**
     * Kind codes are only compared with each other.
     */
    private static final int ALL = 10;
    private static final int SUB = 11;
    private static final int END = 12;
    private final int kind;

    private NoteListBuilder(ActionContext context, int kind) {
        super(context);
        this.kind = kind;
    }

    public static NoteListBuilder create(ActionContext context) {
        return new NoteListBuilder(context, ALL);
    }

    static NoteListBuilder createSubNote(ActionContext context) {
        return new NoteListBuilder(context, SUB);
    }

    static NoteListBuilder createEndNote(ActionContext context) {
        return new NoteListBuilder(context, END);
    }

    int getKind() {
        return kind;
    }

    String describe() {
        return getTitle();
    }

    List getChildren() {
        // Keeps the order in which the command lists the entries.
        List<Node> entries = context.listNamed("entries", Node.class);
        List<Node> chosen = new ArrayList<>();
        for (Node entry : entries) {
            // SUB drops top-level entries. END drops entries that are the direct parent of another
            // listed entry.
            if (kind == SUB && entry.getParentNode() == null || kind == END && isParent(entry, entries)) {
                continue;
            }
            chosen.add(entry);
        }
        return chosen;
    }

    private static boolean isParent(Node entry, List<Node> entries) {
        for (Node other : entries) {
            // Only direct parents count. An entry whose grandchild is listed, but not its child,
            // is kept.
            if (other.getParentNode() == entry) {
                return true;
            }
        }
        return false;
    }

    String formatItem(Object value) {
        // Values must be Node, as getChildren returns.
        return ValueFormatter.formatNode(context.getKindTemplate(), (Node) value);
    }
}
