package app.tree;

import java.util.EnumSet;
import java.util.List;

/** Reads the settings that the element of an action gives in its attributes and text. */
final class SettingsReader {

    private SettingsReader() {
    }

    /** The value of the first of the attributes that the element has, or null. */
    static String findFirstValue(Attributes attributes, String... names) {
        // The order of the names sets the priority: the first attribute present wins, whatever its
        // value.
        for (String name : names) {
            String value = attributes.getAttr(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The modules of the selection that the element names (see {@link ActionContext#ITEMS}), or null when it names none. */
    static List<ModuleNode> readNameList(ActionContext context, Attributes attributes) {
        String name = attributes.getAttr(ActionContext.ITEMS);
        // The items are resolved by the context.
        return name == null ? null : context.resolveItems(name);
    }

    /** Adds to the target the elements of the source that it doesn't hold yet. */
    static <T> void addAllMissing(List<T> target, List<T> source) {
        for (T element : source) {
            // Elements are compared with equals. Repeats in the source are added once, and repeats
            // already in the target stay.
            if (!target.contains(element)) {
                target.add(element);
            }
        }
    }

    /** The flags whose names the element sets to true in its attributes. */
    static EnumSet<Tristate> readFlagSet(Attributes attributes) {
        EnumSet<Tristate> flags = EnumSet.noneOf(Tristate.class);
        for (Tristate flag : Tristate.values()) {
            // The attribute name is the flag's name in lower case.
            if (attributes.getBooleanAttr(flag.name().toLowerCase())) {
                flags.add(flag);
            }
        }
        return flags;
    }
}
