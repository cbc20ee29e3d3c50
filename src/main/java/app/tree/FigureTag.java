/*
 * Empty type marking Figure's subclass constructor; the figures shown pass null for it.
 */
package app.tree;

class FigureTag {
}
