package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionNumberTest {
	// SqlConnection compares schema versions: parts are hex numbers, compared one by one, a longer version is later.
	@Test
	void comparesPartByPartAsHexNumbers() {
		assertTrue(new VersionNumber("1.9").compareTo(new VersionNumber("1.a")) < 0);
		// Hex a is 10 and hex 10 is 16, so 1.a sorts before 1.10.
		assertTrue(new VersionNumber("1.a").compareTo(new VersionNumber("1.10")) < 0);
		assertTrue(new VersionNumber("2").compareTo(new VersionNumber("1.ff")) > 0);
		assertTrue(new VersionNumber("1.0").compareTo(new VersionNumber("1.0.1")) < 0);
	}

	@Test
	void anEmptyVersionIsZeroAndGarbageIsEarlier() {
		assertEquals("0", new VersionNumber(null).toString());
		// A part that is not hex makes the version compare as earlier, with exactly -1 returned.
		assertEquals(-1, new VersionNumber("1.x").compareTo(new VersionNumber("1.0")));
	}
}
