/*
 * Builds rate candidates either from a flag snapshot in a catalog dimension or from a requirement
 * in a dimension. Both factories return null when the source has nothing to offer in that
 * dimension, and a name-based match test is provided for subclasses.
 */
package app.tree;

import java.util.List;

public abstract class Candidate implements Item {
    private static final String logTag;

    static {
        // Builds the tag by XOR-ing each character with the key combined with a seven-entry mask,
        // cycling by position, and interns the result.
        int key = 12;
        int[] mask = {107, 6, 73, 98, 124, 69, 72};
        char[] data = "".toCharArray();
        for (int i = 0; i < data.length; i++)
            data[i] = (char) (data[i] ^ (key ^ mask[i % 7]));
        logTag = new String(data).intern();
    }

    /**
     * Each null argument disables its own check: a null pair skips both name tests and a null dim
     * skips the alias test, so a call with both null returns true.
     */
    boolean matches(FlagSnapshot pair, CatalogKey dim, String holder, String holder2, String dimName) {
        if (pair != null && !pair.getOwner().getName().equals(holder))
            return false;

        if (pair != null && !pair.getKey().getName().equals(holder2))
            return false;

        if (dim != null && !dim.getFirstAlias().equals(dimName))
            return false;

        return true;
    }

    /**
     * Returns null when the pair has no value in the dimension, so callers must null-check; a pair
     * that has an evaluator is logged before the candidate is built.
     */
    public static Candidate forPair(FlagSnapshot pair, CatalogKey dim) {
        if (pair.getValue(dim) == null)
            return null;
        if (!(pair.getEvaluator() == null)) {
            DebugLog.logPair(logTag, pair);
        }
        return new ProductRateCalc(pair, dim);
    }

    public static Candidate forCandidate(Requirement r, CatalogKey d,
                                                  List<Record> allItems) {
        // A non-positive level for the dimension yields null, so only requirements that actually
        // reach a level get a tiered candidate.
        if (r.levelFor(d) <= 0)
            return null;
        return new TieredRateCalc(r, d, allItems);
    }

}
