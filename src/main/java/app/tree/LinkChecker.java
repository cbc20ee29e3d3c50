package app.tree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks a link that is about to be made between two modules: a link from a module to one that already leads back
 * to it (through the links going out of each module) would close a cycle. The report names the modules of that
 * cycle, one after the other; it is empty where the link closes none.
 */
class LinkChecker {

    /**
     * A breadth-first search from the new link's end along outgoing links. Reaching the link's
     * start means the link would close a cycle.
     */
    String checkLink(ModuleNode from, ModuleNode to) {
        Map<ModuleNode, ModuleNode> reachedFrom = new HashMap<>();
        Deque<ModuleNode> open = new ArrayDeque<>();
        // The end has no predecessor, and that null ends the walk in describe.
        reachedFrom.put(to, null);
        open.add(to);
        while (!open.isEmpty()) {
            ModuleNode current = open.poll();
            if (current == from) {
                return describe(from, reachedFrom);
            }
            for (ModuleNode next : current.getOutgoingLinks().keySet()) {
                // Each module is queued at most once, so the search ends even where cycles already
                // exist.
                if (!reachedFrom.containsKey(next)) {
                    reachedFrom.put(next, current);
                    open.add(next);
                }
            }
        }
        return "";
    }

    /** The cycle: the new link's start, then the modules from its end back to its start. */
    private static String describe(ModuleNode from, Map<ModuleNode, ModuleNode> reachedFrom) {
        List<String> names = new ArrayList<>();
        // Walks back from the start to the end, adding each name at the front, so the names run
        // from the end to the start.
        for (ModuleNode node = from; node != null; node = reachedFrom.get(node)) {
            names.add(0, node.getName());
        }
        // For a link A to B where B leads to C and C to A, this gives "A -> B -> C -> A". A link
        // from a module to itself gives "A -> A".
        names.add(0, from.getName());
        return String.join(" -> ", names);
    }
}
