package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A modifier or factor group that the archive defines (see {@link ItemRegistry2}): it changes the values of the
 * threats it names by a percentage, for the levels it names; the groups below it are its alternatives.
 * A group without threats or levels of its own follows its parent.
 */
public class TypeInfo {
    /** The attributes a group is read from; its label is the element's text, or the archive's description. */
    static final String NAME = "name";
    static final String PERCENT = "percent";
    static final String THREATS = "threats";
    static final String LEVELS = "levels";
    static final String EXCLUSIVE = "exclusive";
    static final String HIDDEN = "hidden";

    private final TypeInfo parent;
    private final List<TypeInfo> children = new ArrayList<>();
    private final String name;
    private final String qualifiedName;
    private final String label;
    private final int percent;
    private final boolean exclusive;
    private final boolean hidden;
    private final Set<ThreatEntry> threats;
    private final Set<Integer> levels;

    TypeInfo(TypeInfo parent, Node2 element, Entry texts) {
        this.parent = parent;
        // The name is trimmed before the qualified name is built from it.
        this.name = element.putAttr(NAME, "").trim();
        // For example, "b" under "a" under a top group gives "a.b". The parent's qualified name
        // must already be set, which holds because a parent is always built before its children.
        this.qualifiedName = parent == null ? name : parent.getQualifiedName() + "." + name;
        // With texts given, the label comes from the qualified name and defaults to "". toString
        // then falls back to the qualified name.
        this.label = texts == null ? element.getText() : texts.getDescription(qualifiedName, "");
        this.percent = element.getIntAttr(PERCENT, 0);
        this.exclusive = element.getBooleanAttr(EXCLUSIVE, false);
        this.hidden = element.getBooleanAttr(HIDDEN, false);
        this.threats = readThreats(element.putAttr(THREATS, null));
        this.levels = readLevels(element.putAttr(LEVELS, null));
        // Each group adds itself to its parent as it is built, so children keep the order of
        // construction.
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * Null, not an empty set, means "no threats of its own", so matches defers to the parent. A
     * list whose keys are all unknown gives an empty set, which matches no threat.
     */
    private static Set<ThreatEntry> readThreats(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        Set<ThreatEntry> found = new HashSet<>();
        for (String key : Splitter.split(text)) {
            ThreatEntry entry = ThreatCatalog.find(key.trim());
            if (entry != null) {
                found.add(entry);
            } else {
                LogConsole.logMissingValue(key);
            }
        }
        return found;
    }

    /**
     * The same rule holds as for threats: null defers to the parent, and an empty set applies to
     * no level. Pieces are trimmed, and those that are no integer are logged and skipped.
     */
    private static Set<Integer> readLevels(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        Set<Integer> found = new HashSet<>();
        for (String level : Splitter.split(text)) {
            try {
                found.add(Integer.valueOf(level.trim()));
            } catch (NumberFormatException e) {
                LogConsole.logMissingValue(level);
            }
        }
        return found;
    }

    public String getName() {
        return name;
    }

    /** The names of the groups above it and its own, joined by dots: the name it is found and saved by. */
    public String getQualifiedName() {
        return qualifiedName;
    }

    public String getLabel() {
        return label;
    }

    public TypeInfo getParent() {
        return parent;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public List<TypeInfo> getChildren() {
        // This is the live list, not a copy. Changing it changes the group's alternatives and its
        // exclusions.
        return children;
    }

    /** The change, in percent, that it makes to a value it applies to; -100 or less wipes the value out. */
    public int getPercent() {
        return percent;
    }

    /** Whether it changes the values of the threat. */
    public boolean matches(ThreatEntry threat) {
        if (threats == null) {
            // A top group with no threats of its own matches every threat.
            return parent == null || parent.matches(threat);
        }
        return threats.contains(threat);
    }

    /** Whether it changes the values at the level. */
    public boolean appliesToLevel(int level) {
        if (levels == null) {
            // A top group with no levels of its own applies at every level.
            return parent == null || parent.appliesToLevel(level);
        }
        return levels.contains(level);
    }

    /** The group whose rules it follows: the group above it, or itself at the top. */
    public TypeInfo getSpec() {
        return parent != null ? parent : this;
    }

    /** Whether at most one of the groups below it may be chosen at a time. */
    public boolean isExclusive() {
        return exclusive;
    }

    /** Whether the windows that assign groups show it: a group is hidden by its attribute. */
    public boolean isVisible() {
        return !hidden;
    }

    /** The groups that a choice among this group's alternatives replaces. */
    public List<TypeInfo> getExclusions() {
        // This is the same list that getChildren returns.
        return children;
    }

    @Override
    public String toString() {
        return label == null || label.isEmpty() ? qualifiedName : label;
    }
}
