package app.tree;

/** A view that edits a part of the project: active once something in it has been changed. */
public interface ActivatableView
{
	/**
	 * True once something in the view has been changed.
	 */
	boolean isActive();

	void activate();
}
