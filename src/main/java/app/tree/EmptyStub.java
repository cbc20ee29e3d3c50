/*
 * Declares a package-private class whose only constructor just calls super.
 */
package app.tree;

class EmptyStub {
	EmptyStub() {
		super();
	}
}
