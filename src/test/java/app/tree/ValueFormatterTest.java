package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class ValueFormatterTest {
	// A report command writes what it names by its kind: nothing as no text, a reminder by its id, a point of
	// the scale by its number; without a command's context a thing is written as its plain text.
	@Test
	void aCommandWritesAThingByItsKind() {
		// Workspace and printer stay null, so formatting these values must not reach either.
		ActionContext run = new ActionContext((Workspace) null, (ReportPrinter) null, new HashMap<>());
		ActionContext step = new ActionContext(run, new Attributes("value"));
		assertEquals("", ValueFormatter.format(step, null));
		assertEquals("R-7", ValueFormatter.format(step, new Reminder("R-7", null, null, null, null, null, null, null, -1, -1)));
		assertEquals("3", ValueFormatter.format(step, Adjustment.of(3)));
		// With a null context any object, even a StringBuilder, comes out as its plain text.
		assertEquals("server room", ValueFormatter.format(null, new StringBuilder("server room")));
	}
}
