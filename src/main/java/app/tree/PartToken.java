package app.tree;

/**
 * One token of a rule's parts in postfix order: kind 0 is a value (the key of an item, in text), kind 1 joins the two
 * results before it with and, kind 2 with or.
 */
final class PartToken {
    final int kind;
    final String text;

    PartToken(int kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public String toString() {
        // And is shown as + and or as a comma, so the postfix parts read like "a b +".
        return kind == 0 ? text : kind == 1 ? "+" : ",";
    }
}
