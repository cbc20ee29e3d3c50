package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class AlignedCellRendererTest {
	/**
	 * Rows 0 and 1 hold text and row 2 holds null, for the empty-cell case.
	 */
	private final JTable table = new JTable(new Object[][] { { "a" }, { "b" }, { null } }, new Object[] { "text" });
	private final AlignedCellRenderer renderer = new AlignedCellRenderer(JLabel.RIGHT);

	// The log console shows its lines through this renderer: striped rows, text aligned as asked.
	@Test
	void drawsTheTextOnTheStripeOfItsRow() {
		renderer.getTableCellRendererComponent(table, "b", false, false, 1, 0);
		assertEquals("b", renderer.getText());
		// Row 1 takes the stripe of its index.
		assertEquals(TextUtil.stripeColors[1], renderer.getBackground());
		assertEquals(JLabel.RIGHT, renderer.getHorizontalAlignment());
		renderer.getTableCellRendererComponent(table, "a", true, false, 0, 0);
		// A selected cell takes the table's selection colour over its row's stripe.
		assertEquals(table.getSelectionBackground(), renderer.getBackground());
	}

	// An empty cell is grey and shows no text; it must not fail on the missing value.
	@Test
	void anEmptyCellIsGreyWithoutText() {
		// Row 2 holds null in the table too.
		renderer.getTableCellRendererComponent(table, null, false, false, 2, 0);
		assertNull(renderer.getText());
		assertEquals(Color.LIGHT_GRAY, renderer.getBackground());
	}
}
