/*
 * A key built from a node group, a record and a tree item, where two keys are equal when all three
 * parts are equal. The key can be changed in place with set, which also clears the cached hash so
 * that hashCode works it out again from the new parts on its next call.
 */
package app.tree;

import java.util.Objects;

/**
 * Key made of a node group, a record and a tree item, with a cached hash.
 */
public class MemberKey {
    private NodeGroup owner;
    private Record names;
    private TreeItem2 descriptor;
    private int hash;

    public MemberKey() {
    }

    /**
     * Copies the three parts of the other key. The cached hash is not copied, so it is worked out
     * again on first use.
     */
    MemberKey(MemberKey other) {
        set(other.owner, other.names, other.descriptor);
    }

    public MemberKey(NodeGroup owner, Record names, TreeItem2 descriptor) {
        set(owner, names, descriptor);
    }

    public MemberKey set(NodeGroup owner, Record names, TreeItem2 descriptor) {
        this.owner = owner;
        this.names = names;
        this.descriptor = descriptor;
        // Zero marks the hash as not yet worked out. Call set only on a key that is not held in a
        // hash-based collection, because changing a key moves it away from its old hash.
        this.hash = 0;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared exactly, an instance of a subclass never equals a
        // MemberKey.
        if (o == null || getClass() != o.getClass()) return false;
        MemberKey that = (MemberKey) o;
        return Objects.equals(descriptor, that.descriptor) && Objects.equals(names, that.names)
                && Objects.equals(owner, that.owner);
    }

    @Override
    public int hashCode() {
        // If the parts combine to 0, as when all three are null, the hash is worked out again on
        // every call.
        if (hash == 0) {
            hash = 31 * hash + (owner != null ? owner.hashCode() : 0);
            hash = 31 * hash + (names != null ? names.hashCode() : 0);
            hash = 31 * hash + (descriptor != null ? descriptor.hashCode() : 0);
        }
        return hash;
    }

    public NodeGroup getOwner() {
        return owner;
    }

    public Record getNames() {
        return names;
    }

    public TreeItem2 getDescriptor() {
        return descriptor;
    }
}
