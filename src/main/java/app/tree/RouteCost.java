/*
 * Holds one scope/resource cost record: a cost, an Adjustment penalty, a slot array of
 * NameRegistry.count() entries where -1 marks an unset slot, and a dirty mark that stays set once
 * marked. merge overlays a child's record onto an inherited one during downward propagation.
 * mergeIfImproved and mergeCosts instead accumulate by taking maxima and combining penalties,
 * reusing base when it exists. set fills a record from raw values, and the hasPositiveSlot queries
 * test the slot array against a BitSet of indices.
 */
package app.tree;

import java.util.Arrays;
import java.util.BitSet;

public class RouteCost
{
    /**
     * Only ever set to true, so merges can pass the mark forward but never clear it.
     */
    private boolean			 dirty;
    private final TreeNode5  scope;
    private final ThreatEntry resource;
    private double             cost;
    private Adjustment               penalty;
    private int[]              slots;
    private float[]            weights;

    RouteCost(TreeNode5 scope, ThreatEntry resource)
    {
        this.scope = scope;
        this.resource = resource;
    }

    /**
     * A null input passes the other input through unchanged, and a zero incoming cost yields null,
     * which ScopeTree treats as dropping the entry. A negative incoming cost inherits base's cost:
     * base 5.0 with incoming -1 gives 5.0, while incoming 3.0 gives 3.0. Slots take incoming
     * values where set (>= 0) and, when getFlag() is true, fall back to base where incoming holds
     * -1. The result's dirty mark follows base only.
     */
    static RouteCost merge(RouteCost base, RouteCost incoming)
    {
        boolean flag = CatalogItemBase.getFlag();
        if (base == null)
        {
            return incoming;
        }
        if (incoming == null)
        {
            return base;
        }
        if (incoming.cost == 0)
        {
            return null;
        }
        RouteCost merged = new RouteCost(incoming.scope, incoming.resource);
        merged.cost = incoming.cost < 0 ? base.cost : incoming.cost;
        merged.penalty = incoming.penalty;
        // Both inputs need slot arrays at least NameRegistry.count() long, or the loop indexes
        // past their end.
        merged.slots = new int[NameRegistry.count()];
        java.util.Arrays.fill(merged.slots, -1);
        for (int i = 0; i < merged.slots.length; i++)
        {
            if (incoming.slots[i] < 0)
            {
                merged.slots[i] = base.slots[i];
                if (!flag)
                {
                    merged.slots[i] = incoming.slots[i];
                }
            }
            else
            {
                merged.slots[i] = incoming.slots[i];
            }
        }
        // Weights are copied only when getFlag() is true, with incoming overriding base element by
        // element; otherwise the new array stays zero-filled.
        if (base.weights != null || incoming.weights != null)
        {
            merged.weights = new float[NameRegistry.count()];
            for (int i = 0; i < merged.weights.length; i++)
            {
                if (!flag)
                {
                    break;
                }
                if (base.weights != null)
                {
                    merged.weights[i] = base.weights[i];
                }
                if (incoming.weights != null)
                {
                    merged.weights[i] = incoming.weights[i];
                }
            }
        }
        if (base.isDirty())
        {
            merged.markDirty();
        }
        return merged;
    }

    /**
     * Mutates and returns base when it is non-null. Cost and penalty are folded in before the slot
     * check, so they change base even when the method returns null. A slot is raised only if
     * active is true or its bit is set in countes, and only to a larger value: merged 2 with
     * incoming 4 gives 4 and counts as a change. Null means no slot rose; when getFlag() is false,
     * the result depends on active alone.
     */
    public static RouteCost mergeIfImproved(RouteCost base, RouteCost incoming, boolean active, BitSet countes)
    {
        boolean flag = CatalogItemBase.getFlag();
        ThreatEntry resource = incoming.resource;
        RouteCost merged = (base == null) ? new RouteCost(null, resource) : base;
        merged.cost = Math.max(merged.cost, incoming.cost);
        merged.penalty = Adjustment.combine(merged.penalty, incoming.penalty);
        if (merged.slots == null)
        {
            merged.slots = new int[NameRegistry.count()];
            java.util.Arrays.fill(merged.slots, -1);
        }
        boolean modified = false;
        for (int i = 0; i < merged.slots.length; i++)
        {
            if (!flag)
            {
                modified = active;
                break;
            }
            if ((active || countes.get(i)) && incoming.slots[i] > merged.slots[i])
            {
                merged.slots[i] = incoming.slots[i];
                modified = true;
            }
        }
        if (!modified)
        {
            return null;
        }
        if (incoming.isDirty())
        {
            merged.markDirty();
        }
        return merged;
    }

    /**
     * Folds cost and penalty as mergeIfImproved does but ignores slots, so it always returns a
     * record, and it mutates base when one is given.
     */
    public static RouteCost mergeCosts(RouteCost base, RouteCost incoming)
    {
        ThreatEntry resource = incoming.resource;
        RouteCost merged = (base == null) ? new RouteCost(null, resource) : base;
        merged.cost = Math.max(merged.cost, incoming.cost);
        merged.penalty = Adjustment.combine(merged.penalty, incoming.penalty);
        if (incoming.isDirty())
        {
            merged.markDirty();
        }
        return merged;
    }

    @Override
    public String toString()
    {
        // messages[1] serves as the format string, filled with the cost and the slot array.
        return String.format(messages[1], cost, java.util.Arrays.toString(slots));
    }

    public boolean isDirty()
    {
        return dirty;
    }

    private void markDirty()
    {
        dirty = true;
    }

    /**
     * A null countes is logged and ignored, leaving every field untouched. Otherwise the slot
     * array is created once, filled with -1, and overwritten from countes up to the shorter
     * length. Extra countes entries are dropped, and slots past countes' length keep their earlier
     * values.
     */
    public void set(double cost, Adjustment penalty, int[] countes, boolean dirty)
    {
        if (countes == null)
        {
            DebugLog.info(messages[0]);
        }
        if (countes == null)
        {
            return;
        }
        if (dirty)
        {
            markDirty();
        }
        this.cost = cost;
        this.penalty = penalty;
        if (slots == null)
        {
            slots = new int[NameRegistry.count()];
            java.util.Arrays.fill(slots, -1);
        }
        System.arraycopy(countes,
                0,
                slots,
                0,
                Math.min(slots.length, countes.length));
    }

    public double getCost()
    {
        return cost;
    }

    int[] getSlots()
    {
        return slots;
    }

    /**
     * Requires that set has created the slot array and that key.getIndex() falls inside it; an
     * unset slot reads as -1.
     */
    public int getSlot(CatalogKey key)
    {
        return slots[key.getIndex()];
    }

    public Adjustment getPenalty()
    {
        return penalty;
    }

    /**
     * Returns true at the first index below NameRegistry.count() that is set in countes and whose
     * slot is positive. When isUnflagged() is true, the answer is just whether index 0 is set. Any
     * exception, including from a null countes or a short slot array, is rethrown to the outer
     * handler and reported as false.
     */
    public boolean hasPositiveSlotIn(BitSet countes)
    {
        boolean unflagged = CatalogItemBase.isUnflagged();
        try
        {
            for (int i = 0; i < NameRegistry.count(); i++)
            {
                boolean selected;
                try
                {
                    selected = countes.get(i);
                    if (unflagged)
                    {
                        return selected;
                    }
                }
                catch (Exception e)
                {
                    throw passThrough(e);
                }
                try
                {
                    if (selected)
                    {
                        if (slots[i] > 0) return true;
                    }
                }
                catch (Exception e)
                {
                    throw passThrough(e);
                }
                if (unflagged)
                {
                    break;
                }
            }
        }
        catch (Exception ignored)
        {
            // any failure while scanning counts as no match
        }
        return false;
    }
    /**
     * Same test, bounded by the slot array's length and without exception handling; when getFlag()
     * is false, only index 0's bit in countes decides.
     */
    public boolean hasPositiveSlotInSet(BitSet countes)
    {
        boolean flag = CatalogItemBase.getFlag();
        for (int i = 0; i < slots.length; i++)
        {
            boolean selected = countes.get(i);
            if (!flag)
            {
                return selected;
            }
            if (selected)
            {
                if (slots[i] > 0)
                {
                    return true;
                }
            }
            if (!flag)
            {
                break;
            }
        }
        return false;
    }
    /**
     * Index 0 is logged by set when countes is null; index 1 is the toString format.
     */
    private static final String[] messages;

    static
    {
        // unpack the length-prefixed, xor-masked message table
        String[] messages0 = new String[2];
        Arrays.fill(messages0, "");
        int index = 0;
        String raw = "";
        int len = raw.length();
        // The first block length is fixed here; each later one is read from the character that
        // follows the block before it.
        char blockLength = (char) 29;
        int pos = -1;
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
                        mask = 14;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 127;
                        break;
                    case 4:
                        mask = 75;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                // Each character is XORed with 50 combined with a key that cycles every seven
                // positions.
                chars[i] = (char) (chars[i] ^ (50 ^ mask));
                i++;
            }
            while (i < chars.length);
            messages0[index++] = new String(chars).intern();
            if ((pos += blockLength) < len)
            {
                blockLength = raw.charAt(pos);
                continue;
            }
            break;
        }
        messages = messages0;
    }

    private static Exception passThrough(Exception t)
    {
        return t;
    }
	}
