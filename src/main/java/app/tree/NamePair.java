/*
 * Holds a pair of non-empty strings and tests a category and name against them, ignoring case.
 */
package app.tree;

public class NamePair
{
    private final String first;
    private final String second;

    private NamePair(String first, String second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * Returns null instead of an instance when either part is null or empty, so callers must check
     * the result.
     */
    static NamePair create(String first, String second)
    {
        if (first == null || first.isEmpty()) {
            return null;
        }
        if (second == null || second.isEmpty()) {
            return null;
        }
        return new NamePair(first, second);
    }

    public boolean matches(String category, String name)
    {
        // A null argument simply fails the match, because equalsIgnoreCase returns false for null.
        return this.first.equalsIgnoreCase(category) && this.second.equalsIgnoreCase(name);
    }
}
