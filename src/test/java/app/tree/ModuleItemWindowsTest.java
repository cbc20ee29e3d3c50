package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JCheckBox;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class ModuleItemWindowsTest {
	// MainFrame4 and ExportDialog2 show their module trees to the level chosen; a module whose children are all
	// items (the tree's node filter) opens only while the items box beside the level chooser is ticked.
	@Test
	void aModulesItemsOpenOnlyWhileTheItemsBoxIsTicked() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("modules");
		DefaultMutableTreeNode module = new DefaultMutableTreeNode(1);
		module.add(new DefaultMutableTreeNode("item"));
		root.add(module);
		FilterableTree tree = new FilterableTree(root);
		// The filter picks String nodes, and the module's only child is a String, so the module
		// counts as one whose children are all items.
		tree.setNodeFilter(new ClassNodeFilter(String.class));
		CollapsibleArea levels = new CollapsibleArea(1, 1);
		JCheckBox items = new JCheckBox();
		TreeActionListener listener = new TreeActionListener(levels, tree, null, items);
		levels.addListener(listener);
		items.addItemListener(listener);
		// Level 3 reaches past the module, yet only the root (row 0) opens. The module (row 1)
		// stays shut while the items box is clear.
		levels.setLevel(3);
		assertTrue(tree.isExpanded(0));
		assertFalse(tree.isExpanded(1));
		// Ticking the box reaches the listener through its item listener and opens the module.
		items.setSelected(true);
		assertTrue(tree.isExpanded(1));
	}

	// ExportDialog2 (TreeSplitLaunchAction) gives the threats of module items groups in the workspace's
	// ModifierRegistry: it counts as changed once the registry's time passes the snapshot taken when it opened,
	// and its cancel (commit) takes the registry back to that snapshot. (ThreatEntry's class fails to load with its
	// empty string table, so the item and threat are left out of the key.)
	@Test
	void theGroupsGivenToAnItemAreTakenBackToTheSnapshot() throws InterruptedException {
		ModifierRegistry registry = new ModifierRegistry(null);
		ThreatEntry threat = null;
		registry.snapshot();
		long opened = registry.getTimestamp();
		// The sleep gives the clock time to move, so the registry's time after the addition is
		// later than the snapshot's.
		Thread.sleep(5);
		registry.addItemModifier(null, threat, null);
		assertTrue(registry.hasItemEntry(null, threat));
		assertTrue(registry.getTimestamp() > opened);
		// Commit takes the registry back to the snapshot, dropping both the entry and the later
		// time.
		registry.commit();
		assertFalse(registry.hasItemEntry(null, threat));
		assertFalse(registry.getTimestamp() > opened);
	}
}
