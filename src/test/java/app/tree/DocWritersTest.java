package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

// The report writers of this package need planes (NodeGroup), which cannot be built yet (ResourceHub's table),
// so these tests hold the rules beneath their jobs.
class DocWritersTest {
	// A tree report command for which no catalogue was picked makes no report.
	@Test
	void aTreeReportWithoutCatalogueIsNotMade() {
		ActionContext run = new ActionContext((Workspace) null, (ReportPrinter) null, new HashMap<>());
		assertNull(TreeReportBuilder.create(new ActionContext(run, new Attributes("tree"))));
	}

	// "Collapse parent" of a document's row menu folds the parent of each selected row of the table and
	// clears the selection; "collapse" folds the selected rows themselves.
	@Test
	void collapseActionsFoldTheSelectedRowsOfTheTable() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode branch = new DefaultMutableTreeNode("branch");
		branch.add(new DefaultMutableTreeNode("leaf"));
		root.add(branch);
		JTree tree = new JTree(root);
		tree.expandRow(1);
		JTable table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				return tree.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int column) {
				return tree.getPathForRow(row).getLastPathComponent();
			}
		});
		TreePath branchPath = tree.getPathForRow(1);
		table.setRowSelectionInterval(2, 2);
		new CollapseParentAction(tree, table).actionPerformed(null);
		assertFalse(tree.isExpanded(branchPath));
		assertTrue(table.getSelectionModel().isSelectionEmpty());

		tree.expandPath(branchPath);
		table.setRowSelectionInterval(1, 1);
		new CollapseSelectedAction(tree, table).actionPerformed(null);
		assertFalse(tree.isExpanded(branchPath));
	}

	// With several rows selected, each selected row's own node is folded, though folding an earlier one hides rows.
	@Test
	void collapseFoldsEachSelectedRowsNodeWhereEarlierFoldsMoveTheRows() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode a = new DefaultMutableTreeNode("A"), b = new DefaultMutableTreeNode("B");
		DefaultMutableTreeNode b1 = new DefaultMutableTreeNode("b1");
		a.add(new DefaultMutableTreeNode("a1"));
		b1.add(new DefaultMutableTreeNode("x"));
		b.add(b1);
		root.add(a);
		root.add(b);
		JTree tree = new JTree(root);
		TreePath aPath = new TreePath(a.getPath()), bPath = new TreePath(b.getPath()), b1Path = new TreePath(b1.getPath());
		tree.expandPath(aPath);
		tree.expandPath(b1Path);
		JTable table = new JTable(tree.getRowCount(), 1); // root, A, a1, B, b1, x
		table.setRowSelectionInterval(1, 1);
		table.addRowSelectionInterval(4, 4);
		new CollapseSelectedAction(tree, table).actionPerformed(null);
		tree.expandPath(bPath);
		assertFalse(tree.isExpanded(aPath));
		assertFalse(tree.isExpanded(b1Path));
	}
}
