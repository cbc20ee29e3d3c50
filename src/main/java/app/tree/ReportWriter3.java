package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
public class ReportWriter3 extends ReportBase {
	private final CandidateSolver sourceResolver;
	private MemberMatrixWriter assetSection;
	private final MultiScoreSource fallbackResolver;
	private SelectionWriter planeSection;
	private TypeListWriter casSection;
	private boolean extended;

    // builds the string table used by this report
    static {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = ""
                .length();
        char size = '\u000b';
        int offset = -1;
        outer:
        while (length > 0) {
            int seed = 58;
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
                                    size = '\t';
                                    offset = -1;
                                    break;
                            }
                            seed = 57;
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
                                mask = 2;
                                break;
                            case 1:
                                mask = 85;
                                break;
                            case 2:
                                mask = 58;
                                break;
                            case 3:
                                mask = 33;
                                break;
                            case 4:
                                mask = 108;
                                break;
                            case 5:
                                mask = 18;
                                break;
                            default:
                                mask = 92;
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

	public ReportWriter3(Workspace wb, GraphicsConfiguration grfx) {
		super(wb, strings[2]);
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
				ReportOption.ASK_STEPS,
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
			planeSection = new SelectionWriter(writer, wb, model);
			assetSection = new MemberMatrixWriter(writer, wb, model);
			casSection = new TypeListWriter(writer, wb, model);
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
		planeSection.writeSelection(1);
		assetSection.writeTypeDetails(1);
		casSection.writeTypes();
		writeForwardSection();
		writeReverseSection();
		writer.reset();
	}

	private void writeForwardSection() {
		final boolean enabled = Flags.isEnabled();
		writer.visitTypeArg(1, TextUtil.format(strings[0], TextCase.Sentence));
		if (workspace.getTabs().size() > 1)
			writer.visitText(TextUtil.format(strings[1], TextCase.Sentence) + strings[4] + workspace.getTabs().getSelected().getName());
		extended = true;
		for (Iterator<Bookmark> iter = workspace.getPages().getGroups().iterator(); iter.hasNext();) {
			Bookmark g = iter.next();
			SectionBuilder section = SectionBuilder.build(extended, g, model.getAssets(), null);
			if (section != null)
				writeGroup(section);
			if (!enabled)
				break;
		}
	}

	private void writeReverseSection() {
		final boolean enabled = Flags.isEnabled();
		writer.visitTypeArg(1, TextUtil.format(strings[6], TextCase.Sentence));
		if (workspace.getTabs().size() > 1)
			writer.visitText(TextUtil.format(strings[7], TextCase.Sentence) + strings[3] + workspace.getTabs().getSelected().getName());
		extended = false;
		for (Iterator<Bookmark> iter = workspace.getPages().getGroups().iterator(); iter.hasNext();) {
			Bookmark g = iter.next();
			SectionBuilder section = SectionBuilder.build(extended, g, model.getAssets(), null);
			if (section != null)
				writeGroup(section);
			if (!enabled)
				break;
		}
	}

	private void writeGroup(SectionBuilder section) {
		final List<Record> cols = model.getPhases();
		writer.visitTypeArg(2, section.getSource().formatLabel());
		int count = cols.size();
		count++;
		final boolean enabled = Flags.isEnabled();
		writer.visitCount(count);
		writer.endBlock();
		writer.visitNamed(TextUtil.plain(strings[5]));
		for (Iterator<Record> iter = cols.iterator(); iter.hasNext();) {
			Record col = iter.next();
			if (!enabled) {
				// when disabled, the first entry is handed on as a node and the group ends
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
			if (!enabled)
				return;
		}
		writer.beginBlock();
	}

	private void writeNode(NodeMatch m) {
		final boolean enabled = Flags.isEnabled();
		writer.endBlock();
		if (builder.length() > 0)
			builder.delete(0, builder.length());
		ModuleNode node = m.getNode();
		indent: {
			for (int ix = 1; ix < node.getDepth(); ix++) {
				builder.append(writer.paramName(3));
				if (!enabled)
					break indent;
			}
			builder.append(node);
			writer.visitOwner(builder.toString());
		}
		cells: {
			for (Iterator<Record> iter = model.getPhases().iterator(); iter.hasNext();) {
				Record r = iter.next();
				writer.visitStateText(cellStyle, formatValue(r, node));
				if (!enabled)
					break cells;
			}
			writer.flush();
		}
		for (NodeMatch ch : m.getChildren()) {
			writeNode(ch);
			if (!enabled)
				break;
		}
	}

	private String formatValue(Record r, ModuleNode n) {
		final boolean testMode = Flags.isTestMode();
		Quantity q;
		if (extended) {
			q = sourceResolver.evaluateValue(r, n, null);
			if (testMode)
				q = fallbackResolver.evaluateValue(r, n, null, null);
		}
		else
			q = fallbackResolver.evaluateValue(r, n, null, null);
		if (q == null)
			return "";
		String text = q.toString();
		if (text.length() == 0)
			text = writer.paramName(1);
		return text;
	}

	private static final String[] strings;
}
