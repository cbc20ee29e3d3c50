/*
 * Groups string values under a pair of keys. The groups are kept in a list in the order they were
 * created. put2 finds the group for a key pair, creating it if needed, and writes the named value
 * into that group's map. getGroups returns the same list so callers can read every group and its
 * values.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class GroupedStore {
    /**
     * This is the live list that getGroups returns, and its order matches the order in which
     * groups were added.
     */
    private final List<StoreGroup> groups;

    GroupedStore() {
        super();
        this.groups = new ArrayList();
    }

    /**
     * A second write under the same value name in the same group replaces the earlier value.
     */
    void put2(String firstKey, String secondKey, String valueName, String value) {
        StoreGroup group = this.findOrCreateGroup(firstKey, secondKey);
        Map values = StoreGroup.getValues(group);
        values.put(valueName, value);
    }

    /**
     * In mode 0, scans the groups linearly and returns the first whose two keys both equal the
     * arguments. If none matches, a new group is created and appended at the end.
     */
    private StoreGroup findOrCreateGroup(String firstKey, String secondKey) {
        int mode = SqlWriter.sqlMode();
        Iterator iterator = this.groups.iterator();

        StoreGroup store;
        while (true) {
            if (iterator.hasNext()) {
                store = (StoreGroup)iterator.next();
                if (mode != 0) {
                    break;
                }
                if (store.matches(firstKey, secondKey)) {
                    return store;
                }
                if (mode == 0) {
                    continue;
                }
            }
            // Reached when the iterator runs out, meaning no existing group matched.
            store = new StoreGroup(firstKey, secondKey);
            break;
        }

        this.groups.add(store);
        return store;
    }

    List<StoreGroup> getGroups() {
        return this.groups;
    }
}
