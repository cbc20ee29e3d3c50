/*
 * Empty class with no members; ExtensionFilter's package constructor takes one as an argument and
 * ignores it.
 */
package app.tree;

class SyntheticTag {
    
}
