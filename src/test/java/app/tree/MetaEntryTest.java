package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class MetaEntryTest {
	/**
	 * The entry lists a single field, "Maturity", with the value "L2".
	 */
	private final MetaEntry entry = new MetaEntry(List.<String[]>of(new String[] { "Maturity", "L2" }));

	// The meta file gives the level that each value of a named field stands for; a node resolves its level from it.
	@Test
	void theLevelOfAValueIsFoundUnderItsFieldInAnyCase() {
		// The field is added in lower case and looked up in upper case, so field names match
		// whatever their case.
		entry.addValue("maturity", "L2", "optimized", CellValue.parse("l5"));
		assertEquals(CellValue.L5, entry.getKind("MATURITY", "optimized"));
		assertEquals("L2", entry.getValue("Maturity"));
		assertEquals(List.of("optimized"), entry.getValueList("maturity"));
	}

	// A value or field that the meta file does not list sets nothing; a field without a name is not taken in.
	@Test
	void anUnlistedValueSetsNothing() {
		// A field with an empty name is dropped, so the names still hold only "Maturity".
		entry.addValue("", "L1", "x", CellValue.L1);
		assertEquals(List.of("Maturity"), entry.getNames());
		assertEquals(CellValue.ANY, entry.getKind("Maturity", "unknown"));
		assertEquals(CellValue.ANY, entry.getKind("Other", "x"));
		// An unknown field gives an empty text, not null.
		assertEquals("", entry.getValue("Other"));
	}
}
