/*
 * Exports sections of a batch report. For each top-level settings element whose lowercased tag
 * name equals kindFilter, a ChapterListBuilder lists the chapters, and for each chapter child
 * every child setting of that element runs as an action through CommandHandler. Each action prints
 * into an in-memory PrintStream, and the captured text is written to the output under sectionId.
 * All writes fall between beginExport and endExport.
 */
package app.tree;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Composite batch report generator.
 */
public class BatchReportRunner {
	private final ActionContext context;
	private int sectionId = 1;

	private static final String kindFilter;
	static {
		char[] chars = "".toCharArray();
		int index = 0;

		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 28;
				break;
			case 1:
				mask = 33;
				break;
			case 2:
				mask = 15;
				break;
			case 3:
				mask = 19;
				break;
			case 4:
				mask = 38;
				break;
			case 5:
				mask = 127;
				break;
			default:
				mask = 11;
				break;
			}
			chars[index] = (char) (chars[index] ^ (7 ^ mask));
			index++;
		} while (index < chars.length);

		kindFilter = new String(chars).intern();
	}

	BatchReportRunner(ActionContext context) {
		this.context = context;
	}

	/**
	 * Runs the children of each matching section once per chapter and
	 * writes the collected text to the output.
	 */
	public void exportAll() {
		context.getOutput().beginExport();

		for (SettingsNode settings:
				context.getSettings().getElements()) {

			ActionContext section =

					new ActionContext(context, (Attributes) settings);
			// The tag name is lowercased before the comparison, so elements whose tags differ from
			// the filter only in letter case are still exported.
			if (!
			settings.getTagName().toLowerCase()

					.equals(kindFilter)
			)

				continue;

			ChapterSource builder =

					new ChapterListBuilder(section);

			for (ModuleNode diff:
					builder.getChildren()) {
				// Each chapter gets a new buffer, so each write to the output carries only that
				// chapter's text.
				ByteArrayOutputStream buffer =
						new ByteArrayOutputStream();
				PrintStream sink =
						new PrintStream(buffer);
				ReportPrinter writer =
						new ReportPrinter(sink);

				for (SettingsNode node = settings.getFirstChild();
						node != null; node = node.getNextSibling()) {
					ActionContext step =

							new ActionContext(section, (Attributes) node);

					step.setWriter(writer);
					// Every step gets the current chapter title and child before the handler runs,
					// so all actions in one pass see the same chapter.
					step.configure(builder.getTitle(), diff);

					step.setChapterLabel(builder.getLabel());
					CommandHandler.handleAction(step);
				}

				// Closing flushes the PrintStream, so the buffer holds everything the actions
				// printed before it is read.
				sink.close();
				context.getOutput().write(

					sectionId, buffer.toString());
			}
		}

		context.getOutput().endExport();
	}
}
