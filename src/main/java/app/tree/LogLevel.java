package app.tree;

/**
 * The level of a message of the log console, from the most to the least severe.
 */
public enum LogLevel {
    /**
     * Declaration order is severity order: a higher ordinal means a less severe level.
     */
    ERROR, WARNING, INFO;
}
