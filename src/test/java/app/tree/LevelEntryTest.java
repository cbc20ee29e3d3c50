package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LevelEntryTest {
	// ParameterPanel offers the levels L0 to L5, after "any" and before "not applicable" where it asks for them.
	@Test
	void anyComesFirstAndNotApplicableLast() {
		List<LevelEntry> all = LevelEntry.buildLevels(null, true, true);
		// Eight entries: "any", the six levels L0 to L5, then "not applicable".
		assertEquals(8, all.size());
		assertEquals(CellValue.ANY, all.get(0).getLevel());
		assertEquals(CellValue.L0, all.get(1).getLevel());
		assertEquals(CellValue.NA, all.get(7).getLevel());
		// Without the two extra entries the list starts straight at L0.
		assertEquals(CellValue.L0, LevelEntry.defaultLevels(null).get(0).getLevel());
	}
}
