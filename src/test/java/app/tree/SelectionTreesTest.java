package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class SelectionTreesTest {
	// CommandDispatcher and the report panel's phases button let the user pick records in an ItemTreePanel4:
	// a click picks a record, the next drops it, and the tree keeps no selection of its own.
	@Test
	void anItemTreePanelPicksAndDropsRecordsOnClick() {
		Record first = new Record(null);
		Record second = new Record(null);
		// Row 2 of the tree is the row of first.
		ItemTreePanel4 panel = new ItemTreePanel4(Arrays.asList(Record.SENTINEL, first, second), null);
		ItemTreePanel4.getTree(panel).setSelectionRow(2);
		assertEquals(Set.of(first), panel.getSelected());
		// The panel clears the tree's selection at once, so a second click on the same row changes
		// the selection again and reaches the panel.
		assertEquals(0, ItemTreePanel4.getTree(panel).getSelectionCount());
		ItemTreePanel4.getTree(panel).setSelectionRow(2);
		assertTrue(panel.getSelected().isEmpty());
	}

	// SelectionDialog's page list: a click on a branch picks all the leaves below it, or drops them when all are
	// picked; a click on a leaf picks or drops that leaf alone; the level chooser shows the list to its level.
	@Test
	void aSelectableTreeBranchPicksOrDropsAllItsLeaves() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("pages");
		DefaultMutableTreeNode group = new DefaultMutableTreeNode("group");
		root.add(group);
		for (String page : new String[] { "a", "b" }) {
			group.add(new DefaultMutableTreeNode(page));
		}
		SelectableTree tree = new SelectableTree(root);
		// Once expanded, the rows are pages, group, a, b.
		tree.expandRow(1);
		tree.setSelectionRow(2);
		// A click on the leaf a picks a alone.
		assertEquals(Set.of("a"), tree.getNodes());
		tree.setSelectionRow(1);
		// Not all of group's leaves are picked yet, so a click on group picks both.
		assertEquals(Set.of("a", "b"), tree.getNodes());
		tree.setSelectionRow(1);
		// With both picked, a click on group drops both.
		assertTrue(tree.getNodes().isEmpty());
		// Level 1 shows pages and group only, two rows.
		tree.applyToSelection(1);
		assertEquals(2, tree.getRowCount());
	}

	/**
	 * One category per page, a scale of levels 1 to 3, and one series whose values alternate 2.0,
	 * 3.0, 2.0, 3.0 over the pages.
	 */
	private static ChartSpec spec(String... pages) {
		Categories categories = new Categories("");
		for (String page : pages) {
			categories.add(page, page);
		}
		OptionMap scale = new OptionMap("level");
		for (int level = 1; level <= 3; level++) {
			scale.add(String.valueOf(level), level);
		}
		SeriesList series = new SeriesList();
		ScoreRow row = new ScoreRow("record", categories.getAll());
		for (int i = 0; i < pages.length; i++) {
			row.add(2.0 + i % 2);
		}
		series.add(row);
		return new ChartSpec("chart", categories, scale, series);
	}

	// SelectionDialog's chart: the pages are the spokes of a radar chart and each record a line in its colour;
	// with fewer than three pages the chart tells so and is refused.
	@Test
	void aRadarChartDrawsEachRecordAndNeedsThreePages() {
		ChartSpec spec = spec("T1", "T2", "T3", "T4");
		Color color = spec.getSeriesList().get(0).getColor();
		// The whole image is scanned for a pixel in exactly the series colour, stopping at the
		// first one.
		BufferedImage image = new RadarChart(spec).toImage(600, 400.0);
		boolean drawn = false;
		for (int x = 0; x < image.getWidth() && !drawn; x++) {
			for (int y = 0; y < image.getHeight() && !drawn; y++) {
				drawn = image.getRGB(x, y) == color.getRGB();
			}
		}
		assertTrue(drawn);
		LogConsole.mute();
		// Two pages are below the three that the radar chart needs.
		assertThrows(IllegalArgumentException.class, () -> new RadarChart(spec("T1", "T2")));
	}
}
