package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class LatexWriterTest {
	// PathReport and ReportGenerator2 write each node of a chain through visitLabelled, indented by its depth
	// (1.5 cm is 851 twips); the indent holds for that text only.
	@Test
	void aLabelledTextIsIndentedAndTheNextTextIsNot() {
		StringWriter out = new StringWriter();
		LatexWriter writer = new LatexWriter(new PrintWriter(out));
		writer.visitLabelled(1.5, "server room");
		String labelled = out.toString();
		writer.visitText("plain");
		// Only what came after the labelled text, so an indent left over from it would show here
		// as a second 851.
		String next = out.toString().substring(labelled.length());
		assertTrue(labelled.contains("server room"));
		assertTrue(labelled.contains("851"));
		assertTrue(next.contains("plain"));
		assertFalse(next.contains("851"));
	}
}
