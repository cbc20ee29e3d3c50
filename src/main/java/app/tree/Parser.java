package app.tree;

/** A parser of the program's documents; TreeParser reads the tree of nodes from a token stream. */
interface Parser {
}
