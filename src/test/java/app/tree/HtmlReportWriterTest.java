/*
 * Checks that HtmlReportWriter escapes plain text and writes a DIGITS-styled part of a text buffer
 * as superscript.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class HtmlReportWriterTest {
	// ReportExporter2 writes a project's HTML page through HtmlReportWriter; texts are escaped, styled parts marked.
	@Test
	void writesTextsEscapedAndStyledPartsMarked() {
		StringWriter out = new StringWriter();
		HtmlReportWriter writer = new HtmlReportWriter(new PrintWriter(out));
		writer.visitText("threat <b>");
		Element2 cell = writer.newTextBuffer();
		cell.appendText("1");
		cell.appendStyled("2", TokenFlags.DIGITS);
		writer.appendBuffer(cell);
		writer.reset();
		String page = out.toString();
		// The raw "<b>" must be missing from the page, which shows the plain text was escaped
		// rather than passed through.
		assertTrue(page.contains("threat "));
		assertFalse(page.contains("<b>"));
		assertTrue(page.contains("1<sup>2</sup>"));
	}
}
