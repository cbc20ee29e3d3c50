/*
 * Predicate over Node2 values; a map of these, keyed by name, can be passed through DocumentLoader
 * to the parser.
 */
package app.tree;

public interface NodeMatcher {
  boolean matches(Node2 node);
}
