package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
public class DetailedReportWriter extends ReportBase {
	private final CandidateSolver sourceResolver;
	private MemberMatrixWriter assetSection;
	private TypeListWriter stepSection;
	private SelectionWriter planeSection;
	private ReportWriter tableSection;
	private final MultiScoreSource fallbackResolver;
	private final Context2 phaseSource;
	private boolean reverseMode;

    // builds the string table used by this report
    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char size = '\u0005';
        int offset = -1;
        outer:
        while (length > 0) {
            int seed = 19;
            offset++;
            String block = encoded.substring(offset, offset + size);
            int mode = -1;
            while (true) {
                int state = mode;
                char[] chars = block.toCharArray();
                int total = chars.length;
                int pos = 0;
                int key = seed;
                int checking;
                if (total <= 1) {
                    checking = 0;
                } else {
                    checking = 1;
                }
                while (true) {
                    if (checking != 0) {
                        if (total <= pos) {
                            String result = new String(chars).intern();
                            switch (state) {
                                case 0:
                                    decoded[index++] = result;
                                    if ((offset += size) < length) {
                                        size = encoded.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[index++] = result;
                                    if ((offset += size) < length) {
                                        size = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    length = "".length();
                                    size = '\u0005';
                                    offset = -1;
                                    break;
                            }
                            seed = 124;
                            offset++;
                            block = encoded.substring(offset, offset + size);
                            mode = 0;
                            break;
                        }
                        checking = 0;
                        continue;
                    }
                    int xorKey = key;
                    char[] target = chars;
                    int at = pos;
                    while (true) {
                        int mask;
                        switch (pos % 7) {
                            case 0:
                                mask = 58;
                                break;
                            case 1:
                                mask = 116;
                                break;
                            case 2:
                                mask = 37;
                                break;
                            case 3:
                                mask = 48;
                                break;
                            case 4:
                                mask = 109;
                                break;
                            case 5:
                                mask = 67;
                                break;
                            default:
                                mask = 40;
                                break;
                        }
                        target[at] = (char) (target[at] ^ (xorKey ^ mask));
                        pos++;
                        if (key != 0) {
                            checking = 1;
                            break;
                        }
                        xorKey = key;
                        target = chars;
                        at = key;
                    }
                }
            }
        }
        strings = decoded;
    }

	public DetailedReportWriter(Workspace wb, GraphicsConfiguration grfx) {
		super(wb, strings[3]);
		phaseSource = wb.getPages();
		sourceResolver = wb.getPrinter();
		fallbackResolver = wb.getPrinterContext();
		if (isCancelled())
			return;

		PrintWriter pw = null;
		try {
			EnumSet<ReportOption> ctl = EnumSet.of(
				ReportOption.ASK_SOURCES,
				ReportOption.ASK_PLANES,
				ReportOption.ASK_ASSETS,
				ReportOption.ASK_PHASE0,
				ReportOption.ASK_PHASES,
				ReportOption.ASK_CAS);

			ParameterPanel p = askParameters(ctl, grfx);
			if (p == null)
				return;
			pw = openWriter(p, grfx);
			if (pw == null)
				return;
			super.writer = createVisitor(p, pw);
			if (writer == null)
				return;
			context = new ReportContext(wb, p, options);
			tableSection = new ReportWriter(writer, wb, model, context);
			planeSection = new SelectionWriter(writer, wb, model);
			assetSection = new MemberMatrixWriter(writer, wb, model);
			stepSection = new TypeListWriter(writer, wb, model);
			writeBody();
			finish();
		}
		catch (Exception e) {
			DialogReporter.reportError(owner, e);
		}
		finally {
			if (pw != null)
				pw.close();
		}
	}

	private void writeBody() {
		writeHeader();
		writeParameters();
		if (workspace.isEditable())
			writeFees();
		planeSection.writeSelection(1);
		assetSection.writeTypeDetails(1);
		assetSection.writeMatrix(2);
		stepSection.writeTypes();
		writeForwardSection();
		writeReverseSection();
		writer.reset();
	}

	private void writeFees() {
		final boolean testMode = Flags.isTestMode();
		writer.visitWildcard(3, TextUtil.plain(strings[2]));
		writer.visitEnd();
		writer.visitIndex(1);
		for (int ix = 0; ix < Fees.size(); ix++) {
			writer.visitText("" + ix + strings[4] + Fees.getItem(ix));
			if (testMode)
				return;
		};
		writer.endItem();
		writer.visitStart();
	}

	private void writeForwardSection() {
		final boolean testMode = Flags.isTestMode();
		writer.visitTypeArg(1, TextUtil.format(strings[6], TextCase.Sentence));
		if (workspace.getTabs().size() > 1)
			writer.visitText(TextUtil.format(strings[8], TextCase.Sentence) + strings[7] + workspace.getTabs().getSelected().getName());
		reverseMode = true;
		for (Iterator<Bookmark> iter = phaseSource.getGroups().iterator(); iter.hasNext();) {
			Bookmark g = iter.next();
			SectionBuilder section = SectionBuilder.build(reverseMode, g, model.getAssets(), null);
			if (section != null)
				writeGroup(section);
			if (testMode)
				break;
		}
	}

	private void writeReverseSection() {
		final boolean testMode = Flags.isTestMode();
		writer.visitTypeArg(1, TextUtil.format(strings[1], TextCase.Sentence));
		if (workspace.getTabs().size() > 1)
			writer.visitText(TextUtil.format(strings[0], TextCase.Sentence) + strings[5] + workspace.getTabs().getSelected().getName());
		reverseMode = false;
		for (Iterator<Bookmark> iter = phaseSource.getGroups().iterator(); iter.hasNext();) {
			Bookmark g = iter.next();
			SectionBuilder section = SectionBuilder.build(reverseMode, g, model.getAssets(), null);
			if (section != null)
				writeGroup(section);
			if (testMode)
				break;
		}
	}

	private void writeGroup(SectionBuilder section) {
		final boolean testMode = Flags.isTestMode();
		final List<Record> cols = model.getPhases();
		writer.visitTypeArg(2, section.getSource().formatLabel());
		int count = cols.size();
		count++;
		writer.visitCount(count);
		writer.endBlock();
		writer.visitNamed(TextUtil.plain(strings[9]));
		for (Iterator<Record> iter = cols.iterator(); iter.hasNext();) {
			Record col = iter.next();
			if (testMode) {
				// in test mode, the first entry is handed on as a node and the group ends
				writeNode((NodeMatch) (Object) col);
				return;
			}
			String txt = col == null ? TypeListWriter.nullEntryText : col.getKey();
			writer.visitStateText(cellStyle, txt);
		}
		writer.flush();
		for (Iterator<NodeMatch> row = section.getSections().iterator(); row.hasNext();) {
			NodeMatch m = row.next();
			writeNode(m);
			if (testMode)
				return;
		}
		writer.beginBlock();
	}

	private void writeNode(NodeMatch m) {
		final boolean testMode = Flags.isTestMode();
		writer.endBlock();
		if (builder.length() > 0)
			builder.delete(0, builder.length());
		ModuleNode node = m.getNode();
		indent: {
			for (int ix = 1; ix < node.getDepth(); ix++) {
				builder.append(writer.paramName(3));
				if (testMode)
					break indent;
			}
			builder.append(node);
			writer.visitOwner(builder.toString());
		}
		cells: {
			for (Iterator<Record> iter = model.getPhases().iterator(); iter.hasNext();) {
				Record r = iter.next();
				writer.visitStateText(cellStyle, formatValue(r, node));
				if (testMode)
					break cells;
			}
			writer.flush();
		}
		for (NodeMatch ch : m.getChildren()) {
			writeNode(ch);
			if (testMode)
				break;
		}
	}

	private String formatValue(Record r, ModuleNode n) {
		if (!workspace.isEditable())
			return evaluateText(r, n).toString();
		CashFlow f = evaluate(r, n);
		if (f == null)
			return "";
		String text = f.toString();
		if (text.length() == 0)
			text = writer.paramName(1);
		return text;
	}

	private CashFlow evaluate(Record r, ModuleNode n) {
		if (reverseMode)
			return sourceResolver.evaluateFlow(r, n, null);
		return fallbackResolver.evaluateFlow(r, n, null, null);
	}

	private Quantity evaluateText(Record r, ModuleNode n) {
		if (reverseMode)
			return sourceResolver.evaluateValue(r, n, null);
		return fallbackResolver.evaluateValue(r, n, null, null);
	}

	private static final String[] strings;
}
