/*
 * Arranges scopes as a tree whose nodes each hold their own per-resource RouteCost records and,
 * after propagation, the merged records for that node. getOrCreate creates nodes lazily, inserting
 * the ancestor that sits directly below the current node before descending. propagateCosts, run on
 * the root, pushes each node's combined map into its children through RouteCost.merge. isBlocked
 * and countEntries read those merged results. Changing costs or structure leaves mergedCosts stale
 * until the next propagation.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScopeTree
{
    /**
     * Null only for the root node that CostIndex creates.
     */
    private final TreeNode5                   scope;
    private       List<ScopeTree>                 children;
    private final Map<ThreatEntry, RouteCost> costs       = new HashMap<>();
    /**
     * Rebuilt by mergeCostsDown; the node that propagateCosts is called on never fills its own
     * map, because only its children are merged.
     */
    private final Map<ThreatEntry, RouteCost> mergedCosts = new HashMap<>();
    /**
     * Holds per-resource isBlocked answers; it is cleared whenever this node re-merges, so answers
     * track the current mergedCosts.
     */
    private       Map<ThreatEntry, Boolean>   cache       = new HashMap<>();

    ScopeTree(TreeNode5 scope)
    {
        this.scope = scope;
    }

    public ScopeTree find(TreeNode5 tag)
    {
        if (tag == null)
        {
            return null;
        }
        return findExisting(tag);
    }

    /**
     * Descends into the first child whose scope equals tag or is an ancestor of it and returns the
     * deepest match. When no child covers tag it returns this node, so the result is the nearest
     * existing node rather than an exact match. With isUnflagged() true it returns the first child
     * without comparing.
     */
    private ScopeTree findExisting(TreeNode5 tag)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (children == null)
        {
            return this;
        }
        for (ScopeTree child : children)
        {
            if (unflagged)
            {
                return child;
            }
            if (child.scope == tag)
            {
                return child;
            }
            if (tag.isDescendantOf(child.scope))
            {
                return child.findExisting(tag);
            }
            if (unflagged)
            {
                break;
            }
        }
        return this;
    }

    public ScopeTree getOrCreate(TreeNode5 tag)
    {
        if (tag == null)
        {
            return null;
        }
        return findOrCreate(tag);
    }

    /**
     * When no child covers tag, climbs tag's parent chain to the ancestor whose parent is this
     * node's scope, adds that ancestor as a child, and recurses from it. E.g. under the root with
     * a chain C, B, A, null: A is added first, then B under A, then C under B, and C's node is
     * returned.
     */
    private ScopeTree findOrCreate(TreeNode5 tag)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        if (this.scope == tag)
        {
            return this;
        }
        TreeNode5 node = tag;
        if (children != null)
        {
            for (ScopeTree child : children)
            {
                if (unflagged)
                {
                    node = child.scope;
                    break;
                }
                if (child.scope == tag)
                {
                    return child;
                }
                if (tag.isDescendantOf(child.scope))
                {
                    return child.findOrCreate(tag);
                }
            }
        }
        else
        {
            children = new ArrayList<>();
        }
        if (node == null)
        {
            DebugLog.logPair(messages[1], messages[2]);
        }
        // climb to the ancestor that sits directly below this node
        while (node.getParent() != this.scope)
        {
            node = node.getParent();
            if (node == null)
            {
                DebugLog.logPair(messages[3], messages[0]);
                if (unflagged)
                {
                    break;
                }
            }
        }
        ScopeTree child = new ScopeTree(node);
        children.add(child);
        return child.findOrCreate(tag);
    }

    @Override
    public String toString()
    {
        return scope == null ? "" : scope.getPrimaryName();
    }

    /**
     * Creates the record for resource on first use and overwrites it on later calls through
     * RouteCost.set, which ignores a null countes.
     */
    public void addCost(ThreatEntry resource, double cost, Adjustment penalty, int[] countes, boolean dirty)
    {
        RouteCost route = costs.get(resource);
        if (route == null)
        {
            route = new RouteCost(scope, resource);
            costs.put(resource, route);
        }
        route.set(cost, penalty, countes, dirty);
    }

    /**
     * Merges only the children, passing this node's own costs as their inherited map; with
     * getFlag() false only the first child is visited.
     */
    void propagateCosts()
    {
        boolean flag = CatalogItemBase.getFlag();
        if (children == null)
        {
            return;
        }
        for (ScopeTree child : children)
        {
            child.mergeCostsDown(costs);
            if (!flag)
            {
                break;
            }
        }
    }

    /**
     * Builds mergedCosts from the union of inherited and local resources, merging local over
     * inherited. E.g. inherited cost 5 with local -1 keeps 5, while a local 0 removes the resource
     * here and from the inherited map of every child, until a descendant sets it again. The
     * finished map then becomes each child's inherited map. With isUnflagged() true it returns
     * after the first resource, leaving mergedCosts empty and the children unvisited.
     */
    private void mergeCostsDown(Map<ThreatEntry, RouteCost> inherited)
    {
        // Clearing both maps first makes each propagation start fresh instead of keeping entries
        // from an earlier run.
        mergedCosts.clear();
        boolean unflagged = CatalogItemBase.isUnflagged();
        cache.clear();
        Set<ThreatEntry> entries = new HashSet<>(inherited.keySet());
        entries.addAll(costs.keySet());
        for (ThreatEntry entry : entries)
        {
            RouteCost base = inherited.get(entry);
            RouteCost local = costs.get(entry);
            RouteCost effective = RouteCost.merge(base, local);
            if (unflagged)
            {
                return;
            }
            if (effective == null)
            {
                continue;
            }
            mergedCosts.put(entry, effective);
        }
        if (children == null)
        {
            return;
        }
        for (ScopeTree child : children)
        {
            child.mergeCostsDown(mergedCosts);
            if (unflagged)
            {
                break;
            }
        }
    }

    Map<ThreatEntry, RouteCost> getMergedCosts()
    {
        return mergedCosts;
    }

    /**
     * Removes the first child whose scope equals tag, taking its whole subtree with it, or
     * recurses into a child whose scope is an ancestor of tag. With getFlag() true the search
     * stops after the first such ancestor.
     */
    public void removeChild(TreeNode5 tag)
    {
        boolean flag = CatalogItemBase.getFlag();
        if (tag == null)
        {
            return;
        }
        if (children == null)
        {
            return;
        }
        ScopeTree match = null;
        for (ScopeTree child : children)
        {
            if (child.scope.equals(tag))
            {
                match = child;
                break;
            }
            if (tag.isDescendantOf(child.scope))
            {
                child.removeChild(tag);
                if (flag)
                {
                    break;
                }
            }
        }
        if (match != null)
        {
            children.remove(match);
        }
    }

    /**
     * A resource is blocked here if it dependsOn any resource in mergedCosts, or if any child
     * reports it blocked; answers are cached per node until the next mergeCostsDown. With
     * isUnflagged() true, a non-empty mergedCosts gives false; otherwise the first child's answer
     * is returned without caching.
     */
    public boolean isBlocked(ThreatEntry resource)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        Boolean cached = cache.get(resource);
        if (cached != null)
        {
            return cached;
        }
        for (ThreatEntry blocker : mergedCosts.keySet())
        {
            boolean blocked = resource.dependsOn(blocker);
            if (unflagged)
            {
                return recordBlocked(resource, false);
            }
            if (blocked)
            {
                return recordBlocked(resource, true);
            }
        }
        if (children == null)
        {
            return recordBlocked(resource, false);
        }
        for (ScopeTree child : children)
        {
            boolean childBlocked = child.isBlocked(resource);
            if (unflagged)
            {
                return childBlocked;
            }
            if (childBlocked)
            {
                return recordBlocked(resource, true);
            }
        }
        return recordBlocked(resource, false);
    }

    private boolean recordBlocked(ThreatEntry resource, boolean blocked)
    {
        cache.put(resource, blocked);
        return blocked;
    }

    /**
     * Sums merged record counts over this node and its subtree, visiting only the first child when
     * isUnflagged() is true.
     */
    public int countEntries()
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        int sum = mergedCosts.size();
        if (children == null)
        {
            return sum;
        }
        for (ScopeTree child : children)
        {
            sum += child.countEntries();
            if (unflagged)
            {
                break;
            }
        }
        return sum;
    }
    /**
     * Four entries, used in pairs by findOrCreate's log calls.
     */
    private static final String[] messages;

    static
    {
        // unpack two length-prefixed, xor-masked message tables
        String[] messages0 = new String[4];
        Arrays.fill(messages0, "");
        int index = 0;
        String raw = "";
        int len = raw.length();
        char blockLength = '\t';
        int pos = -1;
        // The table is read in two passes: once the first string is used up, raw, the block length
        // and the position are reset and base changes, so entries from the second pass are
        // unmasked with a different constant.
        int base = 124;
        boolean secondPart = false;
        while (len > 0)
        {
            pos++;
            char[] chars = raw.substring(pos, pos + blockLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 74;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 6;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (base ^ mask));
                i++;
            }
            while (i < chars.length);
            messages0[index++] = new String(chars).intern();
            if ((pos += blockLength) < len)
            {
                blockLength = raw.charAt(pos);
                continue;
            }
            // Running out of the second string ends the loop.
            if (secondPart)
            {
                break;
            }
            raw = "";
            len = raw.length();
            blockLength = '\t';
            pos = -1;
            base = 73;
            secondPart = true;
        }
        messages = messages0;
    }
	}
