package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SourceReaderTest {
	// The tokenizer looks ahead for markup such as "<!--": a match is consumed only when asked, a miss consumes nothing.
	@Test
	void matchesAheadWithoutConsumingUnlessTossed() throws Exception {
		SourceReader reader = SourceReader.fromString("<!--x-->");
		// A miss consumes nothing even when the match was asked to be consumed.
		assertFalse(reader.matchAhead("<?", true));
		// A match that is not consumed leaves the reader before '<'.
		assertTrue(reader.matchAhead("<!--", false));
		assertEquals('<', reader.readByte());
		// The consumed match "!--" moves the reader on to 'x'.
		assertTrue(reader.matchAhead("!--", true));
		assertEquals('x', reader.readByte());
		// Only "-->" is left, so a pattern running past the end of the input does not match.
		assertFalse(reader.matchAhead("-->x", false));
	}
}
