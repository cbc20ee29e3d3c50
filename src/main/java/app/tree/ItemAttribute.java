package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of a catalogue item, kept as a flag of its layout (CERT: the item is certified). A category tree
 * shows the attributes in three groups, for the user to pick those that count. The first commit names no other
 * attribute and does not tell the groups apart, so CERT is the one attribute, in the first group.
 */
public enum ItemAttribute {
    /**
     * The number is the group, 1 to 3, the category tree shows the attribute in.
     */
    CERT(1);

    private final int group;

    ItemAttribute(int group) {
        this.group = group;
    }

    static List<ItemAttribute> group1() {
        return inGroup(1);
    }

    static List<ItemAttribute> group2() {
        // Empty while no attribute is in group 2.
        return inGroup(2);
    }

    static List<ItemAttribute> group3() {
        return inGroup(3);
    }

    /** The attribute of the name, or null where no attribute has it. */
    static ItemAttribute validate(String name) {
        // Exact, case-sensitive match on the constant's name; unlike valueOf, an unknown or null
        // name gives null instead of an exception.
        for (ItemAttribute attribute : values()) {
            if (attribute.name().equals(name)) {
                return attribute;
            }
        }
        return null;
    }

    private static List<ItemAttribute> inGroup(int group) {
        // A new list on each call, so callers may change it.
        List<ItemAttribute> members = new ArrayList<ItemAttribute>();
        for (ItemAttribute attribute : values()) {
            if (attribute.group == group) {
                members.add(attribute);
            }
        }
        return members;
    }
}
