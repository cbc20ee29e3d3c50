package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LocalizedExceptionTest {
	// TreeParser reports a syntax error as a LocalizedException; the loaders show its message. Its text is looked
	// up by a key of the (here empty) string table, which gives no text rather than a failure.
	@Test
	void aParseErrorKeepsItsMessageAndLooksUpNoTextForAnEmptyKey() {
		LocalizedException e = new LocalizedException("element", "token", "expected element");
		assertEquals("expected element", e.getMessage());
		assertNull(e.getText());
	}
}
