package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * The sources that readings name, read from the archive's section of them: each element is a source, and the
 * elements inside it are the sources below it. Its text is its label, translated by the archive's texts if given.
 */
final class ItemSource2 {
    /**
     * Both lists are shared by the whole program, and each load replaces them.
     */
    private static final List<Choice> roots = new ArrayList<>();
    private static final List<Choice> ordered = new ArrayList<>();

    private ItemSource2() {
    }

    static void load(Node2 section, Entry texts) {
        // Emptied first, so a load with no section leaves no sources at all.
        roots.clear();
        ordered.clear();
        if (section == null) {
            return;
        }
        for (Node2 element : section.getElements()) {
            roots.add(read(null, element, texts));
        }
    }

    private static Choice read(Choice parent, Node2 element, Entry texts) {
        String label = element.getText();
        if (texts != null) {
            label = texts.translate(label, label);
        }
        Choice choice = new Choice(parent, label);
        // A choice is added before its children are read, so the list has each source before those
        // below it.
        ordered.add(choice);
        for (Node2 child : element.getElements()) {
            read(choice, child, texts);
        }
        return choice;
    }

    /** The sources that stand below no other. */
    static List<Choice> roots() {
        return roots;
    }

    /** Every source, each before the sources below it. */
    static List<Choice> ordered() {
        return ordered;
    }
}
