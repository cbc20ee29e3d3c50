package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReferenceTagTest {
	// A chart's list of records is the selection that its command names, kept by an earlier command of the run,
	// in its order; a command that names none lists the records picked in the contexts it runs in.
	@Test
	void aReferenceListsTheRecordsItsCommandNames() {
		// The run's root context, with no workspace or printer.
		ActionContext run = new ActionContext((Workspace) null, (ReportPrinter) null, new HashMap<>());
		Record first = new Record((Workspace) null), second = new Record((Workspace) null), picked = new Record((Workspace) null);
		// The records are listed in the order given here, not the order they were made in.
		run.selectItems("quarters", List.of(second, first));
		run.addRecord(picked);
		Attributes named = new Attributes("rows");
		named.putAttribute(ActionContext.RECORDS, "quarters");
		// A child context built from the run and the command's attributes; the attribute names the
		// selection.
		assertEquals(List.of(second, first), new RowListBuilder(new ActionContext(run, named)).getChildren());
		// Without a RECORDS attribute, the records added to the run are listed.
		assertEquals(List.of(picked), new RowListBuilder(new ActionContext(run, new Attributes("rows"))).getChildren());
	}
}
