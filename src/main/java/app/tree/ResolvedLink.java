package app.tree;

/** A dependency of one module on another, with the ranges that pass along it. */
public class ResolvedLink {
    private final ModuleNode from;
    private final ModuleNode to;
    /**
     * Null for a link that carries no ranges.
     */
    private final BucketSet range;

    public ResolvedLink(ModuleNode from, ModuleNode to, BucketSet range) {
        this.from = from;
        this.to = to;
        this.range = range;
    }

    /** A link that carries no ranges. */
    public ResolvedLink(ModuleNode from, ModuleNode to) {
        // Any code that reads the range has to allow for null here.
        this(from, to, null);
    }

    public ModuleNode getSource() {
        return from;
    }

    public ModuleNode getTarget() {
        return to;
    }
}
