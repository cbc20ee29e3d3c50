package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rule names in use, each with the one rule made for it, and the three standard threat rules that
 * Rule2.of knows by name.
 */
final class Registry {
    /**
     * Names keep the order they were registered in. A name registered again keeps its place and
     * takes the newer rule.
     */
    private static final Map<String, Rule2> rulesByName = new LinkedHashMap<>();
    /**
     * These rules are built when the class loads. defaultHost and defaultEntry are this same rule.
     */
    static final Rule2 DEFAULT = Rule2.of(Rule2.strings[0]);
    static final Rule2 PRIMARY = Rule2.of(Rule2.strings[1]);
    static final Rule2 SECONDARY = Rule2.of(Rule2.strings[3]);
    static final Rule2 defaultHost = DEFAULT;
    static final Rule2 defaultEntry = DEFAULT;

    private Registry() {
    }

    static Rule2 find(final String name) {
        return rulesByName.get(name);
    }

    static void register(final Rule2 rule) {
        // Rules are keyed by their text, so two rules with the same text cannot both be held.
        rulesByName.put(rule.toString(), rule);
    }

    static Collection<String> getKeys() {
        return rulesByName.keySet();
    }

    /** The names of the rules that the rule covers. */
    static List<String> namesOf(final Rule2 rule) {
        final List<String> names = new ArrayList<>();
        for (final Map.Entry<String, Rule2> entry : rulesByName.entrySet()) {
            if (rule.covers(entry.getValue())) {
                names.add(entry.getKey());
            }
        }
        return names;
    }
}
