/*
 * Single-method action whose run may throw any checked exception.
 */
package app.tree;

public interface ThrowingAction {
	void run() throws Exception;
}
