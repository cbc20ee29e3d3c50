package app.tree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScoreRowTest {
	// CumulativeChart copies the last series and sorts its values into the order of the categories it shows.
	@Test
	void aCopyTakesTheValuesAndReordersThemWithoutChangingTheOriginal() {
		ScoreRow row = new ScoreRow("risk", 3);
		row.add(1.5);
		row.add(3.0);
		row.add(2.0);
		ScoreRow sorted = new ScoreRow(row);
		// Position i takes the value at old index order[i]: from 1.5, 3.0, 2.0 this gives 3.0,
		// 2.0, 1.5.
		sorted.reorder(new Integer[] { 1, 2, 0 });
		assertArrayEquals(new double[] { 3.0, 2.0, 1.5 }, new double[] { sorted.get(0), sorted.get(1), sorted.get(2) });
		// The copy has its own values; reordering it leaves the original as it was.
		assertEquals(1.5, row.get(0));
		assertEquals("risk", sorted.getName());
	}
}
