/*
 * Gathers the workspace with a view's actions, window, selection state, menu and per-plane filters
 * as open fields that other code fills in and reads; only app is set by the constructor and is
 * final.
 */
package app.tree;

import java.awt.Window;
import java.util.Map;

import javax.swing.Action;

public class ViewContext {

	public final Workspace app;
	public SelectionState settings;
	public Action openAction;
	public Action saveAction;
	public Action exportAction;
	public Window window;
	public Map<NodeGroup,NodeVisitor> filtersByPlane;
	ItemList profile;
	Action closeAction;
	MenuController tableMenu;

	public ViewContext(Workspace application) {
		super();
		this.app = application;
	}

}
