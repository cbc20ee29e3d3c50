package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class CellValueTest {
	/**
	 * Read by each cell's getValue; each case sets it before the cell is asked.
	 */
	private static Object held;

	private static CellValue2 valueOf(ActionContext context) {
		return new CellValue2(context) {
			OptionMap getDefinition() {
				return null;
			}

			Object getValue() {
				return held;
			}
		};
	}

	// A chart's cell counts a value as its number, a fee as its percent, and anything negative or missing as 0.
	@Test
	void aCellCountsItsValueAsANonNegativeNumber() {
		CellValue2 cell = valueOf(null);
		Object[] values = { 3, -2.5, 1.5f, Fee.ofIndex(4), Fee.of(-50, 1), null, "text" };
		// Worked: 3 stays 3, Fee.ofIndex(4) counts 40, and -2.5, a negative fee, null and text
		// count 0.
		double[] counted = { 3, 0, 1.5, 40, 0, 0, 0 };
		for (int i = 0; i < values.length; i++) {
			held = values[i];
			assertEquals(counted[i], cell.getNonNegativeValue(Position.P), 1e-9);
		}
	}

	// What a chart hands its cell value (a record, a reminder) is what the value's command reads next; a reminder
	// command writes nothing under this version, whose reports take reminders no more.
	@Test
	void aCellValuesCommandReadsWhatTheChartHandedIt() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ActionContext run = new ActionContext((Workspace) null, new ReportPrinter(new PrintStream(out, true)),
				new HashMap<>());
		ActionContext command = new ActionContext(run, new Attributes("reminder"));
		Record record = new Record((Workspace) null);
		Reminder reminder = new Reminder("R-1", null, Mode.Y, "backup", null, null, null, null, -1, 3);
		CellValue2 cell = valueOf(command);
		// The record and the reminder are both kept; the reminder does not replace the record.
		cell.writeObject(record);
		cell.writeObject(reminder);
		assertSame(record, command.getRecord());
		assertSame(reminder, command.getReminder());
		ReportBuilder2.build(command);
		// The reminder command printed nothing.
		assertEquals("", out.toString());
	}
}
