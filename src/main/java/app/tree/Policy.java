package app.tree;

/** The policy a tree item is under; items hand it on to the item they forward to. */
public class Policy {
}
