/*
 * Tracks an active flag on a tree node as bit 1 of two BitSets: a committed set that the accessors
 * read and a pending set that holds a working copy. restoreBase and discardChanges both refill
 * pending from committed, and commitChanges does the reverse and also clears the pending Decision.
 * activate, deactivate and toggle write the committed bit directly and do nothing unless the owner
 * is editable. Subclasses supply the node through getSource and decide how setActive is guarded.
 */
package app.tree;

import java.util.BitSet;

public abstract class AbstractFlagged {

    protected final NodeGroup owner;
    protected final Workspace context;
    protected final ItemSet cursor;

    protected final BitSet committedFlags = new BitSet();

    private final BitSet pendingFlags = new BitSet();

    Decision pending = null;


    AbstractFlagged(NodeGroup owner) {
        this.owner = owner;
        context = owner.getOwner();
        cursor = new ItemSet(context);
        // Nodes start active, and pending copies this so both sets agree from construction.
        committedFlags.set(1);

        pendingFlags.or(committedFlags);
    }

    public NodeGroup getOwner() {
        return owner;
    }

    void restoreBase() {
        // Clearing first makes the copy exact: bits set only in pending do not survive the OR.
        pendingFlags.clear();
        pendingFlags.or(committedFlags);
    }

    void discardChanges() {
        pendingFlags.clear();
        pendingFlags.or(committedFlags);
    }

    void commitChanges() {
        committedFlags.clear();
        committedFlags.or(pendingFlags);
        pending = null;
    }

    public abstract TreeNode2 getSource();


    public boolean isActive() {
        return committedFlags.get(1);
    }


    public boolean isInactive() {
        return !committedFlags.get(1);
    }


    public abstract void setActive(boolean active);


    public void activate() {
        if (!owner.isEditable()) return;
        committedFlags.set(1, true);
    }


    public void deactivate() {
        if (!owner.isEditable()) return;
        committedFlags.set(1, false);
    }


    public void toggle() {
        if (!owner.isEditable()) return;
        committedFlags.set(1, !committedFlags.get(1));
    }


    public boolean isAllowed() {
        return owner.getDefaultFunction().accepts(getSource());
    }


    /**
     * The set is refilled in place, since the field is final, so anyone holding the object from
     * getCursor sees the new contents; null, equal or non-editable input leaves it unchanged.
     */
    public void setCursor(ItemSet newCursor) {
        if (newCursor == null) return;

        if (cursor.equals(newCursor)) return;

        if (!owner.isEditable()) return;

        cursor.clear();
        cursor.addAllFrom(newCursor);
    }

    public ItemSet<Tag> getCursor() {
        return cursor;
    }

}
