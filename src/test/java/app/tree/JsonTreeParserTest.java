package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class JsonTreeParserTest {
	private static JsonObject parse(String text) {
		return new JsonTreeParser(new JsonReader(new StringReader(text)), null).parse();
	}

	// An answer of the update server is read into a tree of JsonObjects.
	@Test
	void readsNestedObjectsArraysAndValues() {
		// The escaped quotes inside the name must come back unescaped, and the array is read as an
		// object indexed by position.
		JsonObject o = parse("{\"name\": \"a \\\"b\\\"\", \"count\": 3, \"on\": true, \"list\": [1.5, {\"k\": \"v\"}]}");
		assertEquals("a \"b\"", o.getString("name"));
		assertEquals(3, o.getInt("count", 0));
		assertTrue(o.getBoolean("on", false));
		assertEquals(2, o.getObject("list").size());
		// A number inside an array is read back as its text, so 1.5 gives "1.5".
		assertEquals("1.5", o.getObject("list").getStringAt(0));
	}

	// A text cut off in the middle gives no tree (the error is logged).
	@Test
	void aTruncatedTextGivesNothing() {
		assertNull(parse("{\"name\": "));
	}
}
