package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * A link from one module to another, with the share (0 to 100 percent) of each category that passes along it
 * and a note.
 */
public class VariantWeights {
    /** The share of a category whose weight was never set: all of it passes. */
    private static final int FULL = 100;

    private final ModuleNode origin;
    private final ModuleNode destination;
    /**
     * A category that is missing here counts as FULL (100).
     */
    private final Map<CatalogKey, Integer> weights = new HashMap<>();
    private String note = "";
    private BucketSet ranges;

    /** A link between the two modules, with the weights and note of the given link, if any. */
    public VariantWeights(ModuleNode origin, ModuleNode destination, VariantWeights copy) {
        this.origin = origin;
        this.destination = destination;
        if (copy != null) {
            // The weights and the note are copied, but not the worked-out ranges. The new link
            // builds its own when first asked.
            weights.putAll(copy.weights);
            note = copy.note;
        }
    }

    /** A new link between the two modules, or null when they can't be linked (a module missing, or the same one). */
    public static VariantWeights createIfCompatible(ModuleNode origin, ModuleNode destination) {
        // This compares identity, so two distinct but equal module objects can still be linked.
        if (origin == null || destination == null || origin == destination) {
            return null;
        }
        return new VariantWeights(origin, destination, null);
    }

    public ModuleNode getOrigin() {
        return origin;
    }

    public ModuleNode getDestination() {
        return destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        // A null note is stored as "".
        this.note = note == null ? "" : note;
    }

    public int getWeight(CatalogKey category) {
        Integer weight = weights.get(category);
        return weight == null ? FULL : weight;
    }

    public void setAllWeights(int weight) {
        // Only the categories that the registry lists now get the weight; entries for any others
        // stay. The ranges are dropped afterwards so getRanges sees the new weights.
        for (CatalogKey category : NameRegistry.getEntries()) {
            weights.put(category, weight);
        }
        invalidate();
    }

    /** The weights of the categories, comma-separated in their order; empty while every category passes fully. */
    public String formatWeights() {
        StringBuilder text = new StringBuilder();
        // Weights 100, 50 and 100 give "100,50,100". All at 100, or no categories at all, give "".
        boolean full = true;
        for (CatalogKey category : NameRegistry.getEntries()) {
            int weight = getWeight(category);
            full &= weight == FULL;
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(weight);
        }
        return full ? "" : text.toString();
    }

    /** How much of each category passes along the link: each category to itself, by its weight. */
    public BucketSet getRanges() {
        if (ranges == null) {
            // The ranges are cached until invalidate. A change to the registry's categories, or to
            // the weights by any other route, isn't seen before then.
            BucketSet table = BucketSet.ONE;
            for (CatalogKey category : NameRegistry.getEntries()) {
                table = table.withEntry(category, category, getWeight(category));
            }
            ranges = table;
        }
        return ranges;
    }

    /** Forgets the ranges worked out from the weights. */
    public void invalidate() {
        ranges = null;
    }
}
