/*
 * Represents a flag snapshot whose per-axis values are computed from a PlanNode rather than
 * stored. create takes the owner module and threat key from the node, and getValue scales the
 * node's score by 100 into a Scope2 index. Equality and hashing combine owner, key and source, and
 * the display text is built lazily and cached.
 */
package app.tree;

import java.util.Objects;

public class EvaluatedCell extends FlagSnapshot {

    /**
     * The node every value of this cell is computed from, and the third part of its identity next
     * to owner and key.
     */
    private final PlanNode source;

    private String text;

    /**
     * The node supplies all three parts, so a cell is fully determined by its node's choice, key
     * and the node itself.
     */
    public static EvaluatedCell create(PlanNode node) {
        ModuleNode owner = node.getChoice();
        ThreatEntry key = node.getKey();
        return new EvaluatedCell(owner, key, node);
    }

    @Override
    public String toString() {
        // Built on the first call and kept in text for later calls.
        if (text == null) {
            text = String.format(TO_STRING_FORMAT, owner.getName(), source, key.getName());
        }
        return text;
    }

    @Override
    public int hashCode() {
        // Unlike the superclass, nothing is cached and source is always mixed in; if a hashCode
        // call throws, the exception is logged and the value reached so far is returned, 0 when
        // owner or key fails.
        int result = 0;
        try {
            result = 31 * owner.hashCode() + key.hashCode();
            result = 31 * result + source.hashCode();
            return result;
        } catch (Exception e) {
            DebugLog.unwrap(e);
            return result;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            EvaluatedCell other = (EvaluatedCell)obj;
            return Objects.equals(owner, other.owner) && Objects.equals(key, other.key) && Objects.equals(source, other.source);
        }
    }

    private EvaluatedCell(ModuleNode owner, ThreatEntry key, PlanNode source) {
        super(owner, key);
        this.source = source;
    }

    @Override
    public Scope2 getValue(CatalogKey axis) {
        // The cast truncates: a score of 0.5 gives index 50, and 0.999 gives 99.9, which becomes
        // 99.
        return Scope2.ofIndex((int)(source.computeScore(axis, -1) * 100));
    }

    @Override
    public PlanNode getEvaluator() {
        return source;
    }

    private static final String TO_STRING_FORMAT;

    static {
        // The format string is stored XOR-masked
        char[] chars = "".toCharArray();
        int[] mask = {73, 110, 21, 101, 24, 103, 94};
        int j = 0;
        if (chars.length > 0) do {
            chars[j] = (char) (chars[j] ^ (102 ^ mask[j % 7]));
            j++;
        } while (j < chars.length);
        TO_STRING_FORMAT = new String(chars).intern();
    }
}
