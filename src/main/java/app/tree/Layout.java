package app.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How a catalogue item is laid out: the clause kind its values count for, read from the
 * catalogue (RISK when none is given), and the flags set on it.
 */
public class Layout {
    private final ClauseKind clause;
    private final Set<ItemAttribute> flags = new LinkedHashSet<>();

    public Layout() {
        this(null);
    }

    /** Reads the clause kind from its name, in any case. */
    public Layout(String spec) {
        ClauseKind kind = ClauseKind.RISK;
        if (spec != null) {
            for (ClauseKind each : ClauseKind.values()) {
                // Trimmed and matched in any case: " risk " gives RISK. A null or unknown name
                // keeps RISK.
                if (each.name().equalsIgnoreCase(spec.trim())) {
                    kind = each;
                }
            }
        }
        this.clause = kind;
    }

    public ClauseKind getClause() {
        return clause;
    }

    public void setFlag(ItemAttribute flag) {
        if (flag != null) {
            // A null flag is ignored, and a flag set twice is kept once, in the order first set.
            flags.add(flag);
        }
    }

    public Collection<ItemAttribute> getFlags() {
        // A read-only view that still shows flags set later.
        return Collections.unmodifiableSet(flags);
    }

    public boolean isEmpty() {
        return flags.isEmpty();
    }

    public boolean containsAny(ItemAttribute[] wanted) {
        // An empty array never matches.
        for (ItemAttribute flag : wanted) {
            if (flags.contains(flag)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The clause name, then each flag after a comma, in the order the flags were set.
        StringBuilder text = new StringBuilder(clause.name());
        for (ItemAttribute flag : flags) {
            text.append(',').append(flag);
        }
        return text.toString();
    }
}
