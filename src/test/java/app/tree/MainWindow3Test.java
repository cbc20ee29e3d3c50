package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

// MainWindow3 needs a Workspace, which cannot be built yet (ResourceHub's table), so these tests hold the rules
// beneath its jobs: the record chooser of its path field (SelectionMouseListener -> SingleItemTreePanel), the
// level chooser (refreshPanel -> BrowserPanel.setFilter with ContainerFilter) and the top items of MainWindow2's
// filter (ItemFilter2 -> TopKeeper).
class MainWindow3Test {

	// Clicking a record in the chooser takes it, and clears the tree's selection so that the next click counts;
	// the renderer ticks the record taken; clicking the root, which is no record, keeps it.
	@Test
	void theChooserTakesTheRecordClicked() {
		Record first = new Record(null);
		Record second = new Record(null);
		SingleItemTreePanel panel = new SingleItemTreePanel(List.of(first, second), first);
		JTree tree = SingleItemTreePanel.treeOf(panel);
		// Row 2 is the second record: row 0 is the root and row 1 the first record.
		tree.setSelectionRow(2);
		assertSame(second, panel.getSelected());
		// The selection is cleared at once, so a click on the same record again still counts.
		assertEquals(0, tree.getSelectionCount());
		// The renderer draws each record as a radio menu item, ticked for the record taken.
		JRadioButtonMenuItem radio = (JRadioButtonMenuItem) tree.getCellRenderer().getTreeCellRendererComponent(tree,
				tree.getPathForRow(2).getLastPathComponent(), false, false, true, 2, false);
		assertTrue(radio.isSelected());
		// The root is no record: selecting it leaves the record taken as it was.
		tree.setSelectionRow(0);
		assertSame(second, panel.getSelected());
	}

	// The level chooser opens the catalogue down to the level, but only the entries that hold entries (not only
	// references); without the filter it opens every entry.
	@Test
	void theLevelOpensOnlyTheEntriesThatHoldEntries() {
		Catalog catalog = Catalog.getOrCreate("main-window-3-levels");
		ConfigNode group = new ConfigNode(catalog, "G", NodeKind.Control);
		ConfigNode sub = new ConfigNode(catalog, "G.1", NodeKind.Control);
		ConfigNode leaf = new ConfigNode(catalog, "G.1.a", NodeKind.Question);
		ConfigNode single = new ConfigNode(catalog, "S", NodeKind.Control);
		FieldNode reference = new FieldNode(catalog, "S.f", new TreeItem2("field"));
		catalog.attachItem(null, group);
		catalog.attachItem(group, sub);
		catalog.attachItem(sub, leaf);
		catalog.attachItem(null, single);
		catalog.attachItem(single, reference);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(catalog);
		// The Swing tree copies the catalogue's own nesting, built by node below.
		for (Node entry : catalog.getItems()) {
			root.add(node(entry));
		}
		RowSelectionRenderer tree = new RowSelectionRenderer(null, new DefaultMutableTreeNode());
		// A plain label per row is enough, as only the rows are counted.
		tree.setCellRenderer((t, value, selected, expanded, isLeaf, row, focus) -> new JLabel()); // no texts yet
		tree.setModel(new DefaultTreeModel(root));
		// Opens down to depth 3, but with the filter only the entries that hold entries.
		tree.expandRows(3, null, new ContainerFilter(null));
		assertEquals(5, tree.getRowCount()); // catalogue, G, G.1, G.1.a, S: S holds a reference, no entry
		tree.expandRows(3, null, null);
		// Without the filter S opens too and shows its reference: six rows.
		assertEquals(6, tree.getRowCount());
	}

	private static DefaultMutableTreeNode node(Node entry) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(entry);
		for (Node child : entry.getChildren()) {
			node.add(node(child));
		}
		return node;
	}

	// The top items are those with the largest shares; a share equal to the last one kept stays too.
	@Test
	void theTopKeepsTheLargestShares() {
		// Keeps two items, plus any that tie with the last one kept.
		TopKeeper top = new TopKeeper(2, null);
		for (int share : new int[] { 5, 1, 9, 3, 5 }) {
			top.offer(item(share));
		}
		// The two largest are 9 and 5; the second 5 ties with the last kept and stays, while 1 and
		// 3 are dropped.
		assertEquals(List.of(9, 5, 5), top.top.stream().map(item -> item.getBrushFor(null).getAmount()).toList());
	}

	private static Item item(int share) {
		CashFlow brush = new CashFlow(share, false);
		// The proxy answers equals by identity, so the two items of share 5 stay distinct; every
		// other call, getBrushFor included, returns the brush.
		return (Item) Proxy.newProxyInstance(Item.class.getClassLoader(), new Class<?>[] { Item.class },
				(proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : brush);
	}
}
