package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of threat entries that a rule applies to. A complete set stands for every entry
 * (a rule with no restriction); a new set holds none until entries are added.
 */
public class RuleSet {

    /**
     * Insertion order is kept, and toString writes keys in it; adding an entry twice keeps one
     * copy.
     */
    private final Set<ThreatEntry> entries = new LinkedHashSet<>();
    private boolean complete;

    public RuleSet() {
    }

    /** A copy of the given set; no set (null) gives the complete set. */
    public RuleSet(RuleSet source) {
        // No source gives the complete set, not an empty one.
        if (source == null) {
            complete = true;
        } else {
            entries.addAll(source.entries);
            complete = source.complete;
        }
    }

    /**
     * Never complete, even when the collection is empty: an empty collection gives the empty set.
     */
    public RuleSet(Collection<ThreatEntry> entries) {
        this.entries.addAll(entries);
    }

    public void add(ThreatEntry entry) {
        entries.add(entry);
    }

    public boolean contains(ThreatEntry entry) {
        // The complete set holds every entry, including ones never added.
        return complete || entries.contains(entry);
    }

    /** The entries that were added; empty for the complete set, which stands for all of them. */
    public List<ThreatEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public boolean isEmpty() {
        return !complete && entries.isEmpty();
    }

    public boolean isComplete() {
        return complete;
    }

    /** Keeps only the entries that the other set holds too. */
    public void intersectWith(RuleSet other) {
        // A complete other set restricts nothing, so this set stays as it is.
        if (other.complete) {
            return;
        }
        // A complete set intersected with a restricted one loses its completeness and takes the
        // other's entries.
        if (complete) {
            complete = false;
            entries.addAll(other.entries);
        } else {
            entries.retainAll(other.entries);
        }
    }

    /** Adds the entries of the other set. */
    public void unionWith(RuleSet other) {
        // Complete on either side makes the union complete; entries are merged either way.
        complete |= other.complete;
        entries.addAll(other.entries);
    }

    /** The keys of the entries, as a rule writes them: one key, or several within braces. */
    @Override
    public String toString() {
        // The complete set writes no keys, as a rule with no restriction names none.
        if (complete) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (ThreatEntry entry : entries) {
            text.append(text.length() == 0 ? "" : ",").append(entry.getKey());
        }
        // Example: entries a and b give "{a,b}"; a lone entry a gives "a" without braces.
        return entries.size() > 1 ? "{" + text + "}" : text.toString();
    }
}
