package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ReportTablesTest {
	// DetailedReportWriter and ReportWriter3 write a group of assets as a table: a header row (the asset column,
	// then a phase a cell), then a row an asset with its values in the report's cell style (ReportBase.cellStyle).
	// The HTML page keeps each cell's text, in order; a table sized by visitCount has no row styles, and its rows
	// start plain.
	@Test
	void aReportGroupIsWrittenAsATableOfHeaderAndValueCells() {
		StringWriter out = new StringWriter();
		SignatureVisitor writer = new HtmlReportWriter(new PrintWriter(out));
		// Three columns: the asset column and the two phases of the header row below.
		writer.visitCount(3);
		writer.endBlock();
		writer.visitNamed("asset");
		writer.visitStateText(Glyph.TEXT_OTHER, "phase 1");
		writer.visitStateText(Glyph.TEXT_OTHER, "phase 2");
		writer.flush();
		writer.endBlock();
		// The check looks for the name without its leading spaces, so the indent may be kept or
		// dropped.
		writer.visitOwner("  mail server");
		writer.visitStateText(Glyph.TEXT_OTHER, "40%");
		writer.visitStateText(Glyph.TEXT_OTHER, "10%");
		writer.flush();
		writer.beginBlock();
		writer.reset();
		String page = out.toString();
		// Each text must be found after the one before it; starting at -1 makes the first search
		// begin at 0.
		int at = -1;
		for (String text : new String[] {"asset", "phase 1", "phase 2", "mail server", "40%", "10%"}) {
			int next = page.indexOf(text, at + 1);
			assertTrue(next > at, text + " in order in " + page);
			at = next;
		}
	}

	// ReportWriter5 writes a price cell's share with the project's precision, and an empty cell (no share, or none
	// of it) as no text.
	@Test
	void aPriceCellsShareIsWrittenWithThePrecisionAndAnEmptyOneAsNoText() {
		Scope2 share = Scope2.ofIndex(40);
		assertFalse(FlagSnapshot.isEmpty(share));
		// String.format follows the default locale, so the expected text is "40.0" or "40,0" as
		// the formatter's would be.
		assertEquals(String.format("%.1f", 40.0), FlagSnapshot.formatValue(share, 1));
		// A share of 0 counts as empty, just as a missing one does.
		assertTrue(FlagSnapshot.isEmpty(Scope2.ofIndex(0)));
		assertTrue(FlagSnapshot.isEmpty(null));
		assertEquals("", FlagSnapshot.formatValue(null, 1));
	}
}
