/*
 * Wraps a root ScopeTree, applies cost changes and node creation or removal to it, and defers cost
 * propagation until build is called. Each mutator clears built, so the next build re-runs
 * propagateCosts from the root and replaces the node cache. While nothing has changed since the
 * last run, build returns at once.
 */
package app.tree;

import java.util.HashMap;
import java.util.Map;

public class CostIndex
{
    private final ScopeTree root;
    /**
     * Cleared by every mutator; it stops build from repeating propagation when no change has
     * occurred.
     */
    private       boolean                  built     = false;
    private       Map<TreeNode5, ScopeTree> nodeCache;

    CostIndex()
    {
        root = new ScopeTree(null);
    }

    /**
     * The log message is written only when propagation actually runs.
     */
    void build()
    {
        if (built)
        {
            return;
        }
        DebugLog.info(message);
        built = true;
        root.propagateCosts();
        // The cache is replaced after each propagation so that lookups are not answered from
        // before the rebuild.
        nodeCache = new HashMap<>();
    }

    /**
     * Memoises root.find per tag; the stored node can be the nearest existing ancestor's node
     * rather than one for tag itself.
     */
    public ScopeTree getNode(TreeNode5 tag)
    {
        ScopeTree cached = nodeCache.get(tag);
        if (cached != null)
        {
            return cached;
        }
        ScopeTree found = root.find(tag);
        nodeCache.put(tag, found);
        return found;
    }

    /**
     * The cost lands on the nearest existing node for tag, so createNode must run first if the
     * cost has to sit on tag's own node.
     */
    public void addCost(TreeNode5 tag, ThreatEntry resource, double cost, Adjustment penalty, int[] countes, boolean dirty)
    {
        ScopeTree node = root.find(tag);
        node.addCost(resource, cost, penalty, countes, dirty);
        built = false;
    }

    void removeNode(TreeNode5 tag)
    {
        root.removeChild(tag);
        built = false;
    }

    public void createNode(TreeNode5 tag)
    {
        root.getOrCreate(tag);
        built = false;
    }

    public int countEntries()
    {
        return root.countEntries();
    }
    private static final String message;

    static
    {
        // unpack the xor-masked message
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do
        {
            int mask;
            switch (i % 7)
            {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = 39;
                    break;
                case 4:
                    mask = 43;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (20 ^ mask));
            i++;
        }
        while (i < chars.length);
        message = new String(chars).intern();
    }
	}
