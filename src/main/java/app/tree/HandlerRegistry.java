/*
 * Keeps one AssignmentIndex in a static field shared by all callers. Each setter replaces it with
 * a new index built from a catalog, node tree, tree node or item. dispatch applies the current
 * index to a record and refreshes the evaluator, and returns false without doing anything until a
 * setter has run.
 */
package app.tree;

public class HandlerRegistry {
	private static AssignmentIndex handler; 

	public static void setHandlerWithCatalog(ScoreEvaluator2 services, Record record, Catalog catalog) {
		handler= new AssignmentIndex(services, record, catalog);
	}
	
	public static void setHandlerWithNodeTree(NodeVisitor services, Record record, NodeTree tree) {
		handler= new AssignmentIndex(services, record, tree);
	}
	
	public static void setHandlerWithTreeNode(ScoreEvaluator2 services, Record record, TreeNode2 node) {
		handler= new AssignmentIndex(services, record, node);
	}
	
	public static void setHandlerWithItem(NodeVisitor services, Record record, TreeItem2 item) {
		handler= new AssignmentIndex(services, record, item);
	}

	public static boolean dispatch(Evaluator evaluator, Record record) {
		if (handler == null) return false;
			
		handler.applyAssignments(evaluator, record);
		evaluator.refresh();
		return true;
	}

}
