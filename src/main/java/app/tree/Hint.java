package app.tree;

/** A hint that a module hands to its profile. */
public class Hint {
}
