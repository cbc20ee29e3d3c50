package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups (modifiers and factors) that the archive defines, read from its section of them: each element is a
 * group, the elements inside it the groups below it; each is found by its qualified name.
 */
final class ItemRegistry2 {
    private static final List<TypeInfo> roots = new ArrayList<>();
    private static final List<TypeInfo> entries = new ArrayList<>();
    private static final Map<String, TypeInfo> byName = new HashMap<>();

    /** The label of the groups' tree: the text of the section that they are read from. */
    static String root;

    private ItemRegistry2() {
    }

    static void load(Node2 section, Entry texts) {
        // Cleared first so that a reload replaces the groups; a null section leaves the registry
        // empty but root as it was.
        roots.clear();
        entries.clear();
        byName.clear();
        if (section == null) {
            return;
        }
        root = section.getText();
        for (Node2 element : section.getElements()) {
            // Only the top elements become roots; read records every group depth-first, each
            // parent before its children.
            roots.add(read(null, element, texts));
        }
    }

    private static TypeInfo read(TypeInfo parent, Node2 element, Entry texts) {
        TypeInfo group = new TypeInfo(parent, element, texts);
        entries.add(group);
        // Two groups with the same qualified name: the later one wins in byName, and both stay in
        // entries.
        byName.put(group.getQualifiedName(), group);
        for (Node2 child : element.getElements()) {
            read(group, child, texts);
        }
        return group;
    }

    static TypeInfo find(String name) {
        // The name is trimmed before the lookup; null gives null.
        return name == null ? null : byName.get(name.trim());
    }

    /** The groups that stand below no other. */
    static List<TypeInfo> all() {
        // The live list, not a copy; the next load changes it.
        return roots;
    }

    /** Every group, each before the groups below it. */
    static List<TypeInfo> getAll() {
        return entries;
    }
}
