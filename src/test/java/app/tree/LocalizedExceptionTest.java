package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LocalizedExceptionTest {
	// TreeParser reports a syntax error as a LocalizedException; Catalog shows its detail: the text of its key
	// (untranslated while Localizer has no tables) filled in with the token found.
	@Test
	void aParseErrorCarriesItsMessageAndItsDetail() {
		// The arguments are the key's text, the value filled in for its %s, and the message.
		LocalizedException e = new LocalizedException("expected %s", "token", "expected element");
		assertEquals("expected element", e.getMessage());
		assertEquals("expected token", e.getDetail());
	}

	// Its text is looked up by a key of the (here empty) string table, which gives no text rather than a failure.
	@Test
	void anEmptyKeyLooksUpNoText() {
		// With all three parts null the lookup gives null rather than throwing.
		assertNull(new LocalizedException(null, null, null).getText());
	}
}
