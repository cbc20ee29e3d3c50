/*
 * Holds one entry's current text and its optional override text.
 */
package app.tree;

class EditState {
	String current;
	String override;
	EditState() {}
}
