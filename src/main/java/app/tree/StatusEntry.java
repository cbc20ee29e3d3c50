/*
 * Mutable pair of an expected status string and an optional override, which is null until set.
 */
package app.tree;

class StatusEntry {
    String expected;
    String override;
}
