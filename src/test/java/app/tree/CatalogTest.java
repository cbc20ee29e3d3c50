package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class CatalogTest {
	private static ConfigNode attach(Catalog catalog, ConfigNode parent, String key, NodeKind kind) {
		ConfigNode node = new ConfigNode(catalog, key, kind);
		catalog.attachItem(parent, node);
		return node;
	}

	// Loading a catalogue attaches each entry under its parent; Workspace.addSource gives a project its own
	// deep copy (new Catalog(owner, catalog)); ConfigLoader4's filters remove entries by name.
	@Test
	void aProjectCopiesTheEntryTreeAndRemovingAnEntryDropsItsSubtree() {
		Catalog catalog = Catalog.getOrCreate("catalog-test-tree");
		ConfigNode control = attach(catalog, null, "A", NodeKind.Control);
		ConfigNode question = attach(catalog, control, "A.1", NodeKind.Question);
		ConfigNode detail = attach(catalog, question, "A.1.a", NodeKind.Question);
		ConfigNode see = attach(catalog, control, "A.2", NodeKind.See);
		ConfigNode seen = attach(catalog, see, "A.2.a", NodeKind.Question);
		ConfigNode other = attach(catalog, null, "B", NodeKind.Question);
		// Flat items follow the tree depth first, each entry before its children.
		assertEquals(List.of(control, question, detail, see, seen, other), catalog.getFlatItems());
		assertEquals(List.of(question, detail, other), catalog.collectLeaves()); // none below a See entry

		// A copy with no owning project.
		Catalog copy = new Catalog((Workspace) null, catalog);
		Node copied = copy.getItem("A.1.a");
		// The copy holds new nodes.
		assertNotSame(detail, copied);
		// Its parent links point into the copy, not the original.
		assertSame(copy.getItem("A.1"), copied.getParentNode());
		assertEquals(6, copy.getFlatItems().size());

		// Removing an entry drops its whole subtree.
		catalog.removeByName("A.1");
		assertNull(catalog.getItem("A.1"));
		assertNull(catalog.getItem("A.1.a"));
		assertEquals(List.of(see), control.getChildren());
		// Only B is left as a leaf; A.2.a stays excluded under its See entry.
		assertEquals(List.of(other), catalog.collectLeaves());
		catalog.removeByName("B");
		assertEquals(List.of(control), catalog.getItems());
		// An unknown name is ignored.
		catalog.removeByName("missing");
		// Removals from the original leave the copy as it was.
		assertSame(copied, copy.getItem("A.1.a"));
	}

	// Links, aliases and definitions find catalogues and entries by name: one catalogue per name in any case,
	// one entry per key, added as a Control until its kind is known.
	@Test
	void lookupsGiveOneCatalogueAndOneEntryPerName() {
		Catalog catalog = Catalog.getOrCreate("Catalog-Test-Lookup");
		// Catalogue names match in any case.
		assertSame(catalog, Catalog.getOrCreate("catalog-test-lookup"));
		assertSame(catalog, Catalog.findByAlias("catalog-test-lookup"));
		// An empty name gives no catalogue; a null alias finds none.
		assertNull(Catalog.getOrCreate(""));
		assertNull(Catalog.findByAlias(null));

		Node entry = catalog.getOrAddItem("X");
		// An unknown key is added as a Control, which can be expanded.
		assertEquals(NodeKind.Control, entry.getSpec());
		assertTrue(entry.isExpandable());
		// The entry already there is returned, not a second one.
		assertSame(entry, catalog.getOrAddItemWithMode("X", NodeKind.Question));
		assertTrue(entry.isLoaded());
		assertSame(entry, ConfigNode.lookup(catalog, "X"));
	}
}
