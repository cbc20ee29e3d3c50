package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReportWriter8 {
    public static void writeReport(ActionContext context) {
        ScenarioModel model = context.getScenario();
        if (model == null) {
            return;
        }
        writeSections(context, model);
    }

    private static void writeSections(ActionContext context, ScenarioModel model) {
        String[] names = ActionContext.defaultNames();
        MultiSink sink = new MultiSink(context);
        String selection = context.getNode().getAttr(ReportWriter8.strings[18]);
        if (selection == null || selection.length() == 0) {
            selection = ReportWriter8.strings[8];
        }

        sink.flushAll();
        tokens:
        for (Object part : Splitter.split(selection.toLowerCase())) {
            section:
            while (true) {
                String token = (String) part;
                if (token.equals(ReportWriter8.strings[15])) {
                    Collection items = model.getActiveItems();
                    if (items.isEmpty() && names != null) {
                        break;
                    }

                    sink.writeHeader(TextUtil.localize(strings[17]));
                    for (ModuleNode item : (Collection<ModuleNode>) items) {
                        sink.writeCounted(1, item.toString());
                        if (names == null) {
                            continue tokens;
                        }
                    }
                    if (names != null) {
                        break;
                    }
                }

                if (token.startsWith(ReportWriter8.strings[1])) {
                    String note = model.getNote();
                    if (note == null && names != null) {
                        break;
                    }
                    sink.writeHeader(TextUtil.localize(strings[4]));
                    sink.writeRepeated(0.5, note);
                    if (names != null) {
                        break;
                    }
                }

                if (token.equals(ReportWriter8.strings[12])) {
                    CatalogKey key = model.getSettings();
                    if (key == null) {
                        break;
                    }
                    Object[] args = new Object[2];
                    args[0] = TextUtil.localize(strings[6]);
                    args[1] = key;
                    String formatted = String.format(strings[9], args);
                    sink.writeHeader(formatted);
                    if (names != null) {
                        break;
                    }
                }

                if (token.equals(ReportWriter8.strings[0])) {
                    Object[] args1 = new Object[2];
                    args1[0] = TextUtil.localize(strings[3]);
                    args1[1] = model.getName();
                    String text = String.format(strings[13], args1);
                    sink.writeHeader(text);
                    if (names != null) {
                        break;
                    }
                }

                if (token.startsWith(strings[5])) {
                    List values = model.getTargets();
                    if (values.size() == 0 && names != null) {
                        break;
                    }

                    sink.writeHeader(TextUtil.localize(strings[11]));
                    for (ThreatEntry entry : (List<ThreatEntry>) values) {
                        String naming = entry.toString();
                        ConfigNode target = entry.getBody();
                        part = target;
                        if (names == null) {
                            continue section;
                        }
                        if (target != null) {
                            Object[] args2 = new Object[2];
                            args2[0] = target.getStore().getKind();
                            args2[1] = target.toString();
                            naming = String.format(strings[13], args2);
                        }
                        sink.writeCounted(1, naming);
                    }
                    if (names != null) {
                        break;
                    }
                }

                if (token.equals(ReportWriter8.strings[7])) {
                    Collection sources = model.getSources();
                    if (sources.isEmpty() && names != null) {
                        break;
                    }

                    sink.writeHeader(TextUtil.localize(strings[10]));
                    for (SourceItem source : (Collection<SourceItem>) sources) {
                        sink.writeCounted(1, source.toString());
                        if (names == null) {
                            continue tokens;
                        }
                    }
                    if (names != null) {
                        break;
                    }
                }

                if (token.equals(ReportWriter8.strings[14])) {
                    ReportWriter8.writeTable(context, model);
                }
                if (names == null) {
                    return;
                }
                break;
            }
        }
    }

    private static void writeTable(ActionContext context, ScenarioModel model) {
        Workspace workspace = context.getWorkspace();
        List<Record> rows = context.listRows(context.getRowKey());
        String[] names = ActionContext.defaultNames();
        MultiSink ioSink = new MultiSink(context);

        ioSink.flushAll();
        ioSink.flushAll();
        ioSink.startSection();
        ioSink.setIndent(1 + rows.size());
        ioSink.writeText("");

        Iterator iterator = rows.iterator();
        while (true) {
            if (iterator.hasNext()) {
                String key = ((Record) iterator.next()).getKey();
                ioSink.writeText(key);
                if (names == null) {
                    break;
                }
                if (names != null) {
                    continue;
                }
            }
            ioSink.finishAll();
            ioSink.setIndent(1 + rows.size());
            ioSink.writeText(TextUtil.localize(strings[2]));
            break;
        }

        iterator = rows.iterator();
        while (true) {
            if (iterator.hasNext()) {
                String value = model.formatValue((Record) iterator.next());
                ioSink.writeText(value);
                if (names == null) {
                    break;
                }
                if (names != null) {
                    continue;
                }
            }
            ioSink.finishAll();
            ioSink.setIndent(1 + rows.size());
            break;
        }
        ioSink.writeText(Measure.label(workspace.getPreferencesEditor().getLevel()));

        iterator = rows.iterator();
        while (true) {
            if (iterator.hasNext()) {
                String rate = model.formatRate((Record) iterator.next());
                ioSink.writeText(rate);
                if (names == null) {
                    break;
                }
                if (names != null) {
                    continue;
                }
            }
            ioSink.finishAll();
            ioSink.setIndent(1 + rows.size());
            ioSink.writeText(TextUtil.localize(strings[16]));
            break;
        }

        for (Record row : rows) {
            if (names == null) {
                return;
            }

            Object holder;
            if (workspace.isEditable()) {
                holder = model.getStatsFor(row);
                if (names == null) {
                    holder = model.findAmount(row);
                }
            } else {
                holder = model.findAmount(row);
            }
            String formatted = ValueFormatter.format(context, holder);
            ioSink.writeText(formatted);
            if (names == null) {
                break;
            }
        }

        ioSink.finishAll();
        ioSink.closeSection();
        ioSink.flushAll();
    }

    private static final String[] strings;

    // decodes the string table used by this class
    static {
        String[] data = new String[19];
        Arrays.fill(data, "");
        int dataIndex = 0;
        String src = "";
        int srcLength = "".length();
        char partLength = '\u0002';
        int offset = -1;
        decode:
        while (srcLength > 0) {
            int seed = 101;
            offset++;
            String part = src.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 64;
                            break;
                        case 1:
                            mask = 1;
                            break;
                        case 2:
                            mask = 102;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 84;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 114;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                } while (index < chars.length);

                data[dataIndex++] = new String(chars).intern();
                if (stage == 0) {
                    if ((offset += partLength) >= srcLength) {
                        break decode;
                    }
                    partLength = src.charAt(offset);
                } else {
                    if ((offset += partLength) < srcLength) {
                        partLength = src.charAt(offset);
                        continue decode;
                    }
                    src = "";
                    srcLength = "".length();
                    partLength = '\u0005';
                    offset = -1;
                }
                seed = 73;
                offset++;
                part = src.substring(offset, offset + partLength);
                stage = 0;
            }
        }
        strings = data;
    }
}
