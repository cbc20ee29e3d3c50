/*
 * Keeps a deduplicated set of Rule2 entries, added directly or by name through Rule2.of, and
 * answers whether one set covers another. Coverage goes through Rule2.covers, which succeeds only
 * when both rules are THREAT and the child's name equals the parent's or lies under it. The name
 * checks instead compare normalized names exactly.
 */
package app.tree;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rules collection supporting LEVEL/THREAT/USER rule families.
 */
public class Rules {
    private final Set<Rule2> hosts = new HashSet<>();
    private static final String separator;

    // Decodes the separator string
    static {
        // Builds the separator once at class load by XORing each character with a mask that cycles
        // every seven positions.
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do {
            int mask;
            switch( index % 7 ) {
                case 0: mask = 12; break;
                case 1: mask = 37; break;
                case 2: mask = 36; break;
                case 3: mask = 65; break;
                case 4: mask = 73; break;
                case 5: mask = 95; break;
                default: mask = 93; break;
            }
            chars[index] = (char) (chars[index] ^ (53 ^ mask));
            index++;
        } while( index < chars.length );
        separator = new String( chars ).intern();
    }

    public void addName( String name ) {
        if( name == null || name.isEmpty() )
            return;
        // Empty names are filtered out above because Rule2.of returns null for them.
        hosts.add(Rule2.of( name ));
    }

    public void add( Rule2 rule ) {
        if( rule == null )
            return;

        hosts.add( rule );
    }

    /**
     * Returns a shallow copy, so callers may change the returned set without touching this one.
     */
    public Collection<Rule2> copyHosts() {
        return new HashSet<>(hosts);
    }

    public void addAll( Rules other ) {
        if( other == null || other.isEmpty() )
            return;

        hosts.addAll( other.hosts );
    }

    public boolean isEmpty() {
        return hosts.isEmpty();
    }

    /**
     * An empty or null child is always covered, even by a null parent. A nonempty child needs a
     * nonempty parent that covers at least one of its rules.
     */
    public static boolean covers(Rules parent, Rules child) {
        if( child == null || child.isEmpty() )
            return true;
        if( parent == null || parent.isEmpty() )
            return false;
        return parent.containsAny(child);
    }

    /**
     * Returns true on the first argument rule that this set covers, and a null or empty argument
     * counts as covered. When Node.getCurrentPath() is non-null, only the first rule is checked
     * and its result is returned.
     */
    public boolean containsAny( Rules rules ) {
        String currentPath = Node.getCurrentPath();
        if( rules == null || rules.isEmpty() )
            return true;
        for( Rule2 rule : rules.hosts ) {
            boolean contains = contains( rule );
            if( currentPath != null )
                return contains;
            if( contains )
                return true;
            if( currentPath != null )
                break;
        }

        return false;
    }

    public boolean contains( Rule2 rule ) {
        String currentPath = Node.getCurrentPath();
        if( rule == null )
            return true;
        if( isEmpty() )
            return false;

        for( Rule2 h : hosts ) {
            boolean contains = h.covers( rule );
            if( currentPath != null )
                return contains;
            if( contains )
                return true;
            if( currentPath != null )
                break;
        }

        return false;
    }

    public void removeAll(List<Rule2> hosts1 ) {
        if (hosts1 != null)
            hosts.removeAll(hosts1);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        String currentPath = Node.getCurrentPath();
        // Each name is followed by the separator, the last one included, in the set's unspecified
        // iteration order.
        for( Rule2 rule : hosts ) {
            sb.append(rule.getName()).append(separator);
            if( currentPath != null )
                break;
        }

        return sb.toString();
    }

    /**
     * Matches the stored normalized name exactly, so a name that has not been normalized the same
     * way does not match.
     */
    public boolean containsName( String name ) {
        String currentPath = Node.getCurrentPath();
        if( name == null || name.isEmpty() )
            return false;

        for( Rule2 rule : hosts ) {
            boolean equals = rule.getName().equals(name);
            if( currentPath != null )
                return equals;
            if( equals )
                return true;
            if( currentPath != null )
                break;
        }

        return false;
    }

    /**
     * Unlike containsAny, a null or empty argument gives false here.
     */
    public boolean containsAnyName( Rules other ) {
        String currentPath = Node.getCurrentPath();
        if( other == null || other.isEmpty() )
            return false;

        boolean match = false;
        for( Rule2 rule : other.hosts ) {
            boolean contains = containsName( rule.getName() );
            if( currentPath != null )
                return contains;
            match = contains;
            if( match )
                break;
            if( currentPath != null )
                break;
        }

        return match;
    }

    public void clear() {
        hosts.clear();
    }
}
