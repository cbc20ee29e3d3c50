/*
 * Empty class with no fields or methods.
 */
package app.tree;

public class Placeholder7 {
}
