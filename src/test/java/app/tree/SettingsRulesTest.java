package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingsRulesTest {
	private static List<String> keys(SettingsBlock block) {
		List<String> keys = new ArrayList<>();
		for (HeaderField field : block.getEntries()) {
			keys.add(field.getKey());
		}
		return keys;
	}

	// The row buttons of the settings table (TablePanel2) move, add and remove fields of the block it edits;
	// a move past either end does nothing.
	@Test
	void settingsRowsMoveAddAndRemoveWithinTheBlock() {
		SettingsBlock block = new SettingsBlock();
		block.addEntry("a", "1", "");
		block.addEntry("b", "2", "");
		block.addEntry("c", "3", "");
		// Moving the first row up or the last row down leaves the block as it was.
		block.moveUp(0);
		block.moveDown(2);
		assertEquals(List.of("a", "b", "c"), keys(block));
		block.moveUp(2);
		block.moveDown(0);
		// moveUp(2) turns a, b, c into a, c, b, and moveDown(0) then gives c, a, b.
		assertEquals(List.of("c", "a", "b"), keys(block));
		block.insertBlankAt(0);
		block.insertBlankAt(-1);
		// A blank goes in after row 0, and -1 appends one at the end.
		assertEquals(List.of("c", "", "a", "b", ""), keys(block));
		// Indices 1 and 4 are the two blanks just added.
		block.removeIndices(new int[] { 1, 4 });
		assertEquals(List.of("c", "a", "b"), keys(block));
	}

	// A questionnaire button of SettingsDialog is grey while no answer is given (DocViewerDialog.allValuesEmpty).
	@Test
	void aQuestionnaireCountsAsAnsweredOnceAnAnswerIsGiven() {
		Map<String, String> answers = new HashMap<>();
		// A null map counts as no answer, as an empty one does.
		assertTrue(DocViewerDialog.allValuesEmpty(null));
		assertTrue(DocViewerDialog.allValuesEmpty(answers));
		answers.put("q1", "");
		// An empty value counts as no answer either.
		assertTrue(DocViewerDialog.allValuesEmpty(answers));
		answers.put("q2", "yes");
		assertFalse(DocViewerDialog.allValuesEmpty(answers));
	}
}
