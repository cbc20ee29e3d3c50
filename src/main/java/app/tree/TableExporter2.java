package app.tree;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableExporter2 {
    private final CsvWriter table;
    private final List<NodeGroup> keys;
    private final List<Record> metrics;
    private final AccessManager evaluator;

    private static final String[] labels;

    public TableExporter2(Workspace session, PrintWriter sink) {
        this.table = new CsvWriter(sink, session);
        this.evaluator = session.getZones();
        this.keys = session.getDocumentList();
        this.metrics = new ArrayList<>();
        metrics.add(Record.SENTINEL);
        metrics.addAll(session.getBuffers().getItems());
    }

    private void writeHeader() {
        table.writeCell(labels[3]);
        table.writeCell(labels[2]);
        table.writeCell(labels[6]);
        table.writeCell(labels[4]);
        table.writeCell(labels[1]);
        table.endRow();

        table.writeCell(TextUtil.translate(labels[5]));
        table.writeCell(TextUtil.translate(labels[7]));
        table.writeCell(TextUtil.translate(labels[8]));
        table.writeCell(TextUtil.translate(labels[9]));
        table.writeCell(TextUtil.translate(labels[0]));
        table.endRow();
    }

    public void exportRows(List<Node> items) {
        boolean suspended = ControlFlags.isSuspended();
        writeHeader();

        for (TreeNode2 item : items) {
            writeRow(item);
            if (suspended) break;
        }
    }

    void exportNodes(List<TreeItem2> items) {
        writeHeader();
        boolean suspended = ControlFlags.isSuspended();

        for (TreeNode2 item : items) {
            writeRow(item);
            if (suspended) break;
        }
    }

    private void writeRow(TreeNode2 item) {
        boolean suspended = ControlFlags.isSuspended();
        CellEvaluator cell = evaluator.evaluatorFor(item);
        if (cell == null) return;

        for (NodeGroup key : keys) {
            for (Record metric : metrics) {
                String value = cell.evaluate(key, metric);
                if (suspended) break;
                if (value == null) continue;
                if (value.isEmpty() && !suspended) {
                    continue;
                }

                table.writeCell(item.getText());
                table.writeCell(item.getTooltip());
                table.writeCell(key.getName());
                table.writeCell(metric.getTitle());
                table.writeCell(value);
                table.endRow();
                if (suspended) return;
            }
            if (suspended) return;
        }
    }

    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        outer: while (packedLength > 0) {
            int key = 9;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int keyCopy = key;
                int pending;
                if (charCount <= 1) {
                    pending = 0;
                } else {
                    pending = 1;
                }
                while (true) {
                    if (pending != 0) {
                        int remaining = limit;
                        char[] bufferRef = buffer;
                        int keyRef = keyCopy;
                        limit = remaining;
                        if (remaining <= position) {
                            String value = new String(buffer).intern();
                            int finalLimit = limit;
                            switch (currentStage) {
                                case 0:
                                    decoded[index++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[index++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u000b';
                                    offset = -1;
                                    break;
                            }
                            key = 104;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mixKey = keyCopy;
                    char[] target = buffer;
                    int targetIndex = position;
                    while (true) {
                        char[] out = target;
                        int outIndex = targetIndex;
                        int outKey = mixKey;
                        char original = target[targetIndex];
                        int mask;
                        switch (position % 7) {
                            case 0:
                                mask = 121;
                                break;
                            case 1:
                                mask = 69;
                                break;
                            case 2:
                                mask = 64;
                                break;
                            case 3:
                                mask = 77;
                                break;
                            case 4:
                                mask = 27;
                                break;
                            case 5:
                                mask = 53;
                                break;
                            default:
                                mask = 12;
                                break;
                        }
                        out[outIndex] = (char) (original ^ (outKey ^ mask));
                        position++;
                        if (keyCopy != 0) {
                            pending = 1;
                            break;
                        }
                        mixKey = keyCopy;
                        target = buffer;
                        targetIndex = keyCopy;
                    }
                }
            }
        }
        labels = decoded;
    }
}
