package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ColorsTest {
	/**
	 * Two rows, so the renderer can be asked for row 0 and row 1; a box without a verdict takes
	 * its row's stripe from TextUtil.rowColors.
	 */
	private final JTable table = new JTable(2, 1);
	private final ColorTableCellRenderer renderer = new ColorTableCellRenderer();

	// Comparing the level of a node with its target gives the verdict that the comparison table paints in its box.
	@Test
	void aLevelComparedWithItsTargetIsPaintedInTheColourOfItsVerdict() {
		BoxColor verdict = Colors.compareLevels(CellValue.L2, CellValue.L3);
		assertEquals(BoxColor.BELOW, verdict);
		// L1 against L4 lies further below than L2 against L3, so it grades FAR_BELOW rather than
		// BELOW.
		assertEquals(BoxColor.FAR_BELOW, Colors.compareLevels(CellValue.L1, CellValue.L4));
		assertEquals(BoxColor.EQUALS, Colors.compareLevels(CellValue.L3, CellValue.L3));
		assertEquals(BoxColor.ABOVE, Colors.compareLevels(CellValue.L5, CellValue.L3));
		// The verdict itself is the cell value, and its color becomes the box's background.
		renderer.getTableCellRendererComponent(table, verdict, false, false, 0, 0);
		assertEquals(verdict.color, renderer.getBackground());
	}

	// A level that is not supplied gets no verdict, and a box without one keeps the stripe of its row.
	@Test
	void aLevelNotSuppliedIsNotGraded() {
		BoxColor verdict = Colors.compareLevels(CellValue.NS, CellValue.L3);
		assertEquals(BoxColor.NONE, verdict);
		renderer.getTableCellRendererComponent(table, verdict, false, false, 1, 0);
		assertEquals(TextUtil.rowColors[1], renderer.getBackground());
	}

	// The verdicts of the children combine to the best (min) or the worst (max); ungraded boxes are skipped, ignored ones win.
	@Test
	void combiningVerdictsSkipsUngradedBoxesAndKeepsIgnoredOnes() {
		assertEquals(BoxColor.ABOVE, Colors.minStatus(BoxColor.ABOVE, BoxColor.BELOW));
		assertEquals(BoxColor.BELOW, Colors.maxStatus(BoxColor.ABOVE, BoxColor.BELOW));
		assertEquals(BoxColor.BELOW, Colors.maxStatus(BoxColor.NA, BoxColor.BELOW));
		// A null side is skipped as NA is, so the other verdict decides.
		assertEquals(BoxColor.EQUALS, Colors.minStatus(null, BoxColor.EQUALS));
		assertEquals(BoxColor.IGNORED, Colors.maxStatus(BoxColor.FAR_BELOW, BoxColor.IGNORED));
	}
}
