/*
 * Checks that Tokenizer3 splits a script command into words at spaces and semicolons.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Tokenizer3Test {
	// ScriptParser reads each script command word by word through Tokenizer3.
	@Test
	void splitsACommandAtSpacesAndSemicolonsThenEnds() {
		Tokenizer3 tokenizer = new Tokenizer3("load first;second");
		assertEquals("load", tokenizer.nextToken());
		assertEquals("first", tokenizer.nextToken());
		assertEquals("second", tokenizer.nextToken());
		// After the last word, the tokenizer gives null rather than an empty word.
		assertNull(tokenizer.nextToken());
	}
}
