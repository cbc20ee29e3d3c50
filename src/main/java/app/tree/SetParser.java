package app.tree;

import java.util.LinkedHashSet;
import java.util.Set;

/** Reads a comma-separated list of type names into the types of the main registry that bear them. */
final class SetParser {
    private SetParser() {
    }

    static Set<TreeNode5> parse(String list) {
        Set<TreeNode5> result = new LinkedHashSet<>();
        // Null or blank input gives an empty set, with no lookups.
        if (list == null || list.trim().isEmpty()) {
            return result;
        }
        for (String name : Splitter.split(list, ',')) {
            TreeNode5 node = ResourceHub.getMainService().find(name.trim());
            // Names not found are logged and skipped. A type named twice is kept once, in first
            // order.
            if (node == null) {
                LogConsole.logMissingValue(name.trim());
            } else {
                result.add(node);
            }
        }
        return result;
    }
}
