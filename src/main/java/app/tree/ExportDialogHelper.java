/*
 * Declares an empty package-private class in app.tree, with no members.
 */
package app.tree;

class ExportDialogHelper {}
