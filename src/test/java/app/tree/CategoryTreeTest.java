package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;
import java.util.HashSet;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class CategoryTreeTest {
	// With nothing picked, the tree picks every attribute; a click on a group takes all of its attributes out or
	// puts them back, a click on an attribute toggles it, and the row is deselected each time.
	@Test
	void clicksPickGroupsAndAttributes() {
		// An empty set means every attribute is picked.
		CategoryTree tree = new CategoryTree(new HashSet<ItemAttribute>());
		assertEquals(EnumSet.allOf(ItemAttribute.class), tree.getSelected());
		// Row 1 holds a group, as the next line checks.
		int group = 1;
		assertTrue(((DefaultMutableTreeNode) tree.getPathForRow(group).getLastPathComponent()).getUserObject() instanceof Group);
		tree.setSelectionRow(group);
		assertFalse(tree.getSelected().containsAll(ItemAttribute.group1()));
		// The row is deselected after each click, so the same row can be clicked again.
		assertTrue(tree.isSelectionEmpty());
		tree.setSelectionRow(group);
		assertTrue(tree.getSelected().containsAll(ItemAttribute.group1()));
		// Expanded so the next row is the group's first attribute, CERT.
		tree.expandRow(group);
		tree.setSelectionRow(group + 1);
		assertFalse(tree.getSelected().contains(ItemAttribute.CERT));
	}

	// The certified flag is one of the attributes: an item is certified once its layout carries it.
	@Test
	void theCertAttributeMakesAnItemCertified() {
		TreeItem2 item = new TreeItem2("m");
		assertFalse(item.isCertified());
		item.setFlag(ItemAttribute.CERT);
		assertTrue(item.isCertified());
	}
}
