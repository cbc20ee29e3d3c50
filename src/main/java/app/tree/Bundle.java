package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The elements of one category (logical, physical or tempest) of a workspace.
 */
public class Bundle {
    private static final String KIND = "kind";
    private final Category category;
    private final Workspace workspace;
    private final List<Element> elements = new ArrayList<>();
    private final ScopeRegistry registry = new ScopeRegistry();

    public Bundle(Category category, Workspace workspace) {
        this.category = category;
        this.workspace = workspace;
    }

    public static String categoryLabel(Category category) {
        return Element.kindLabel(category);
    }

    public Category getCategory() {
        return category;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public List<Element> getElements() {
        return elements;
    }

    public void add(Element element) {
        elements.add(element);
        // Each added element drops the category's worked-out pairs, which depend on the elements.
        workspace.getChannelState(category).reset();
    }

    public Element find(String name) {
        for (Element element : elements) {
            // Exact, case-sensitive match; the first of several equal names wins, and null is
            // returned when none matches.
            if (element.getName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    /** The pairs of elements that modules use together. */
    public Collection<JoinPair> getGroups() {
        return workspace.getChannelState(category).getGroups();
    }

    public void writeTo(CompactXmlWriter writer, boolean anonymous) {
        // Only the kind is written here; loadFrom compares it to skip groups of other categories.
        writer.objectProperty(KIND, category);
    }

    /** Reads the elements of a group written by {@link #writeTo} for this category. */
    public void loadFrom(Node2 group) {
        // Groups of another category are ignored, so every bundle can be offered every group.
        if (!category.name().equals(group.getAttr(KIND))) {
            return;
        }
        for (Node2 child : group.getElements()) {
            Element.load(this, child);
        }
    }

    @Override
    public String toString() {
        return categoryLabel(category);
    }

    /** Drops what was worked out from the modules' elements of the category (its pairs), after the modules changed. */
    public void flush() {
        workspace.getChannelState(category).reset();
    }

    /** The bounds of the category's plan nodes. */
    public ScopeRegistry getRegistry() {
        return registry;
    }

    /** The element that modules without elements of this category take: the first one, made when there is none. */
    public Element getDefaultElement() {
        if (elements.isEmpty()) {
            // The new element is named after the category; adding it also resets the category's
            // pairs.
            add(new Element(category, workspace, category.name(), ""));
        }
        return elements.get(0);
    }
}
