package app.tree;

/** A request that a module hands to its profile. */
public class Request {
}
