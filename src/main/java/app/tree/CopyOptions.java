package app.tree;

/**
 * Which parts of a module a copy of it takes over (ModuleNode's copy constructor asks the project's options). A copy
 * takes over all of them: its settings, links, tags, relations, states, metrics and values.
 */
public class CopyOptions {
    /**
     * Every flag is a constant true, so each include method returns true and a copy always takes
     * over every part.
     */
    private final boolean settings = true;
    private final boolean links = true;
    private final boolean tags = true;
    private final boolean relations = true;
    private final boolean states = true;
    private final boolean metrics = true;
    private final boolean values = true;

    public boolean includeSettings() {
        return settings;
    }

    public boolean includeLinks() {
        return links;
    }

    public boolean includeTags() {
        return tags;
    }

    public boolean includeRelations() {
        return relations;
    }

    public boolean includeStates() {
        return states;
    }

    public boolean includeMetrics() {
        return metrics;
    }

    public boolean includeValues() {
        return values;
    }
}
