package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

// ProjectFrame (opened by ProjectFrameLaunchAction) needs a Workspace, which cannot be built yet (ResourceHub's
// table), so this holds the rule beneath its value columns: the project's scale (ValueList), which the frame's
// column header hands to SelectionFrame, keeps its points in order of value, one instance a value, and finds a
// point by its name; text that is no number names no point.
class ProjectFrameTest {
	@Test
	void theScaleKeepsOnePointAValueInOrderAndReadsPointsByName() {
		ValueList scale = new ValueList();
		Adjustment three = scale.addOrFind(new Adjustment(3));
		Adjustment one = scale.addOrFind(new Adjustment(1));
		// Adding an equal value returns the instance already held, not the new one.
		assertSame(three, scale.addOrFind(new Adjustment(3)));
		// The name is matched after its spaces are trimmed, so " 1 " finds the point of value 1.
		assertSame(one, scale.findByName(" 1 "));
		// Items are kept in order of value although 3 was added before 1.
		assertEquals(1, scale.getItems().get(0).getValue());
		assertEquals(3, scale.getItems().get(1).getValue());
		// Text that is no number gives null rather than an exception.
		assertNull(Adjustment.parse("high"));
	}
}
