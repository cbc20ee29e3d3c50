package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class ReportContextTest {
	/**
	 * Builds a node in the catalogue and attaches it under parent; the tests pass null as the
	 * parent of a top-level entry.
	 */
	private static ConfigNode attach(Catalog catalog, ConfigNode parent, String key, NodeKind kind) {
		ConfigNode node = new ConfigNode(catalog, key, kind);
		catalog.attachItem(parent, node);
		return node;
	}

	// TreeReportBuilder selects the entries of the catalogue picked for its command with a NodeSelector: the
	// controls with what lies below them and the pinned entries, without the questions unless asked for, and
	// the parents of what is selected; a command for which no catalogue was picked selects nothing.
	@Test
	void aCommandSelectsTheEntriesOfItsCatalogue() {
		// The name is this test's own, so the catalogue that getOrCreate returns is shared with no
		// other test here.
		Catalog catalog = Catalog.getOrCreate("report-context-selection");
		ConfigNode control = attach(catalog, null, "A", NodeKind.Control);
		attach(catalog, control, "A.1", NodeKind.Question);
		ConfigNode pinned = attach(catalog, control, "A.2", NodeKind.See);
		attach(catalog, null, "B", NodeKind.Question);
		// The run has no workspace and no printer, and each command gets its own context built on
		// it.
		ActionContext run = new ActionContext((Workspace) null, (ReportPrinter) null, new HashMap<>());
		Attributes command = new Attributes("selection");
		// No catalogue has been added to the run yet, so the command selects nothing.
		assertTrue(new NodeSelector(new ActionContext(run, command), command).getNodes().isEmpty());

		run.addCell(catalog);
		// A and its See child A.2 are selected; the question A.1 below A and the top-level
		// question B are not.
		assertEquals(Set.of(control, pinned), new NodeSelector(new ActionContext(run, command), command).getNodes());
	}

	// A command's report cells go to the printer of the run it belongs to: a quoted cell's text between the
	// printer's cell prefix and separator; a run without printer, CSV or table writer takes none.
	@Test
	void aCommandWritesItsCellsThroughThePrinterOfItsRun() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ReportPrinter printer = new ReportPrinter(new PrintStream(out, true));
		ActionContext step = new ActionContext(new ActionContext((Workspace) null, printer, new HashMap<>()),
				new Attributes("cell"));
		assertSame(printer, step.getPrinter());
		assertNull(step.getCsvWriter());
		MultiSink sink = new MultiSink(step);
		// closeAll runs before the write, and the cell still reaches the printer's stream, as the
		// check below shows.
		sink.closeAll();
		sink.writeOptional("server room");
		sink.finalizeAll();
		assertTrue(out.toString().contains("server room"));
	}

	// The editable tree table shows a rating as a CellStyle that StyledCellRenderer paints: white on black for
	// the first level of maturity, yellow on black for the second, no text for the third, red for the fourth.
	@Test
	void aRatingCellIsPaintedInTheColoursOfItsMaturity() {
		StyledCellRenderer renderer = new StyledCellRenderer();
		JTable table = new JTable(1, 1);
		// Index i is the background expected for maturity i; at maturity 2 the checks expect no
		// text and no background instead.
		List<Color> backgrounds = List.of(Color.BLACK, Color.BLACK, TextUtil.stripeColors[0], Color.RED);
		for (int maturity = 0; maturity < 4; maturity++) {
			CreditRating rating = CreditRating.of(CellValue.L3, false, maturity);
			CellStyle style = CellStyle.styleFor(null, null, null, rating);
			JLabel cell = (JLabel) renderer.getTableCellRendererComponent(table, style, false, false, 0, 0);
			assertEquals(maturity == 2 ? "" : rating.label(), cell.getText());
			assertEquals(maturity == 2 ? null : backgrounds.get(maturity), style.getBackground());
		}
		// Only maturity 1 has its foreground checked.
		assertEquals(Color.YELLOW, CellStyle.styleFor(null, null, null, CreditRating.of(CellValue.L3, false, 1))
				.getForeground());
	}
}
