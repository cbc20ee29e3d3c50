/*
 * Holds a line and column pair, both starting at zero.
 */
package app.tree;

class Position4 {

	int line;
	int column;
	
	Position4() {
	}
	
}
