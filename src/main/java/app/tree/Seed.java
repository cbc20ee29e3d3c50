package app.tree;

/** Where a threat starts in a plan: a module, seen in one category (logical, physical or tempest). */
public class Seed {
    private final Category category;
    private final ModuleNode module;

    /**
     * Nothing is checked; the pair is kept as given.
     */
    public Seed(Category category, ModuleNode module) {
        this.category = category;
        this.module = module;
    }

    public Category getCategory() {
        return category;
    }

    public ModuleNode getModule() {
        return module;
    }
}
