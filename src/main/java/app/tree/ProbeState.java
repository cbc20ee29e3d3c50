/*
 * Holds a source value, a tree item, a target record and the item's level, all fixed at
 * construction. Package-level static accessors read them back.
 */
package app.tree;

class ProbeState
{
    private final CellValue source;
    private final Record target;
    private final TreeItem2 cache;
    private final int depth;

    ProbeState(CellValue source, TreeItem2 cache, Record target)
    {
        this.source = source;
        this.cache = cache;
        this.target = target;
        // The level is copied once here, so later changes to the cache's level are not seen. The
        // cache must be non-null.
        this.depth = cache.getLevel();
    }

    static Record getTarget(ProbeState thiz)
    {
        return thiz.target;
    }

    static CellValue getSource(ProbeState thiz)
    {
        return thiz.source;
    }

    static TreeItem2 getCache(ProbeState thiz)
    {
        return thiz.cache;
    }

    static int getDepth(ProbeState thiz)
    {
        return thiz.depth;
    }
}
