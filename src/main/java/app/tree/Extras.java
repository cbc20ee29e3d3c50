package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named source of settings that requirements draw on, kept in a project's index. It holds a
 * primary and a secondary set of settings.
 */
public class Extras extends CatalogItemBase implements Comparable<Extras> {

    private final String name;
    private String note;
    private final Settings primary = new Settings();
    private final Settings secondary = new Settings();

    public Extras(String name) {
        this.name = name;
    }

    /** The source of the given name in the project's index; one is added when the index holds none. */
    public static Extras resolve(Workspace context, String name) {
        // When the index has no source of the name, an empty one is made and added to it.
        // Resolving never returns null.
        Extras extras = context.getIndexerHolder().find(name);
        if (extras == null) {
            extras = new Extras(name);
            context.getIndexerHolder().add(extras);
        }
        return extras;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getFullName() {
        // Unlike the key, display name and title, which are the bare name, this carries the note.
        return getSummary();
    }

    /** The name, and the note after it when there is one. */
    public String getSummary() {
        // A null or empty note gives the name alone. For example, name "Base" with note "old"
        // gives "Base - old".
        return note == null || note.isEmpty() ? name : name + " - " + note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /** The threat entry that the source's settings apply under: the whole catalog. */
    public ThreatEntry getRoot() {
        return ThreatEntry.ROOT;
    }

    public Settings getPrimary() {
        return primary;
    }

    public Settings getSecondary() {
        return secondary;
    }

    /** The scale of the secondary settings, which the requirements apply first. */
    public Scale getScale() {
        return secondary.getScale();
    }

    @Override
    public int compareTo(Extras other) {
        // The order ignores case, so "abc" and "ABC" compare equal and a sorted set would keep
        // only one of them.
        return name.compareToIgnoreCase(other.name);
    }

    @Override
    public String toString() {
        return name;
    }

    /** A scale factor applied to the amounts of a source. */
    public static class Scale {
        private final float factor;

        /**
         * The constructor is package-private, and Settings only makes scales of 1.
         */
        Scale(float factor) {
            this.factor = factor;
        }

        public float getFactor() {
            return factor;
        }
    }

    /** One set of settings: the policies that were set, by their type, and three lists of patterns. */
    public static class Settings {
        private final Map<Class<?>, Object> policies = new HashMap<>();
        /**
         * The outer list is fixed at three, and each inner list grows. Index 0 is primary, 1
         * secondary and 2 tertiary. Patterns and path rules share each list in the order they were
         * added.
         */
        private final List<List<Object>> patterns = List.of(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        private final Scale scale = new Scale(1);

        private void set(Object policy) {
            // Policies are keyed by runtime class, so a second policy of the same class replaces
            // the first. A null policy throws here.
            policies.put(policy.getClass(), policy);
        }

        void setRetry(RetryPolicy value) { set(value); }
        void setRate(RateLimit value) { set(value); }
        void setCacheRule(CacheRule value) { set(value); }
        void setSchedule(Schedule value) { set(value); }
        void setHeaders(HeaderSet value) { set(value); }
        void setAuthRule(AuthRule value) { set(value); }
        void setFilter(Filter value) { set(value); }
        void setCompression(Compression value) { set(value); }
        void setRedirect(Redirect value) { set(value); }
        void setTimeout(Timeout value) { set(value); }
        void setErrorPage(ErrorPage value) { set(value); }
        void setExpiry(Expiry value) { set(value); }
        void setRetention(Retention value) { set(value); }
        void setLimit(Limit value) { set(value); }
        void addPattern(PathPattern value) { patterns.get(0).add(value); }
        void addSecondaryPattern(PathPattern value) { patterns.get(1).add(value); }
        void addTertiaryPattern(PathPattern value) { patterns.get(2).add(value); }
        void addPathRule(PathRule value) { patterns.get(0).add(value); }
        void addSecondaryPathRule(PathRule value) { patterns.get(1).add(value); }
        void addTertiaryPathRule(PathRule value) { patterns.get(2).add(value); }

        /** The rate of the settings: they count in full. */
        public double getLevel() {
            return 1;
        }

        /** The share of the axis in percent: each axis takes all of it. */
        public int levelFor(CatalogKey axis) {
            return 100;
        }

        public Scale getScale() {
            return scale;
        }
    }
}
