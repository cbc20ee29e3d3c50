package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class ProfileXmlTest {
	// ProfileXml needs the default catalogue (ResourceHub's table), so this holds the rule that its plans' section
	// rests on: an item's grade is written as its rating's label and read back (CellValue.parse) as the same level,
	// which the workspace's history keeps for the item, the plane and the phase; a label that names no level is
	// reported and gives none.
	@Test
	void aGradeIsWrittenByItsLabelAndReadBackAsTheSameLevel() {
		// The label written for level L3 must parse back to L3.
		String written = CreditRating.of(CellValue.L3, false, 0).label();
		CellValue read = CellValue.parse(written);
		assertEquals(CellValue.L3, read);
		RenameMapper history = new RenameMapper(null);
		TreeItem2 item = new TreeItem2("m");
		Record phase = new Record(null);
		// The level is stored by item, plane and phase. It is read back with the arguments in the
		// order plane, phase, item.
		history.mapMethod(item, null, phase, read);
		assertEquals(CellValue.L3, history.getMethodAction(null, phase, item));
		// A label that names no level parses to null.
		assertNull(CellValue.parse("no level"));
	}
}
