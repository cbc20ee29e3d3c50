package app.tree;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An element of a route command that names tags (its text, the names separated by commas): the route's items are
 * kept to those whose module carries one of the tags (see RouteBuilder).
 */
class PathCollector {
    private final RouteBuilder builder;
    private final ActionContext report;
    private final Node2 element;

    PathCollector(RouteBuilder builder, ActionContext report, Node2 element) {
        this.builder = builder;
        this.report = report;
        this.element = element;
    }

    void collect(ItemList options) {
        // A linked set keeps the order of the names and holds a tag only once, even when it is
        // named twice.
        Set<Tag> selection = new LinkedHashSet<>();
        for (String name : Splitter.split(element.getText(), ',')) {
            for (Tag tag : report.getWorkspace().getReader().getItems()) {
                // Names match after trimming, in any case. Every tag of that name is taken, and a
                // name that matches no tag adds nothing.
                if (tag.getName().equalsIgnoreCase(name.trim())) {
                    selection.add(tag);
                }
            }
        }
        RouteBuilder.addMatchingItems(builder, options, selection);
    }
}
