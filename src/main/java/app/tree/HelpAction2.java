/*
 * Abstract type whose subclasses implement perform(), which takes no arguments and returns
 * nothing.
 */
package app.tree;

public abstract class HelpAction2 {
	public abstract void perform();
}
