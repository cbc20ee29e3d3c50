package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

// The tree tables (TreeTablePanel, DataTablePanel2) draw their ratings with ValueCellRenderer. A Workspace cannot be
// built yet (ResourceHub's table) and TreeTableCellRenderer's icon keys are table entries, so the node finders,
// GridModel2 and the tree column cannot run here: this test holds the rating cells' rule.
class ValueCellRendererTest {
	// A rating's maturity gives its colours: 0 black, 3 red, 1 on yellow; 2 on pink where flags are shown, else
	// no text.
	@Test
	void aRatingsMaturityGivesItsColours() {
		RowHeightTable table = new RowHeightTable(new DefaultTableModel(1, 1));
		// assertSame holds each colour to the very Color constant.
		assertSame(Color.BLACK, render(new ValueCellRenderer(), table, 0).getForeground());
		assertSame(Color.RED, render(new ValueCellRenderer(), table, 3).getForeground());
		assertSame(Color.YELLOW, render(new ValueCellRenderer(), table, 1).getBackground());
		// With flags shown, maturity 2 is painted on pink instead of having no text.
		assertSame(Color.PINK, render(new ValueCellRenderer(true), table, 2).getBackground());
		assertEquals("", render(new ValueCellRenderer(), table, 2).getText());
	}

	/**
	 * Each check gets a new renderer, so no colours from an earlier call can remain on the label
	 * it returns.
	 */
	private static JLabel render(ValueCellRenderer renderer, RowHeightTable table, int maturity) {
		CreditRating rating = CreditRating.of(CellValue.L3, false, maturity);
		return (JLabel) renderer.getTableCellRendererComponent(table, rating, false, false, 0, 0);
	}
}
