package app.tree;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ReportGenerator2 {
    private final LatexWriter report;
    private final Workspace session;
    private final List<Record> metrics;
    private final Catalog summary;
    private final AccessManager evaluator;

    private static final String[] labels;

    public ReportGenerator2(Workspace session, Catalog summary, PrintWriter sink) {
        boolean suspended = Flags.isDisabled();
        this.evaluator = session.getZones();
        this.session = session;
        this.summary = summary;
        this.report = new LatexWriter(sink);

        String query = session.getPreferencesEditor().getMessage();
        report.visitFormalParam(session.getName2(), query, TextUtil.translate(labels[2]));
        report.visitSuperType(DateFormat.getDateInstance().format(new Date()), query, labels[3]);

        String suffix = TextUtil.applyCase(labels[1], TextCase.Title) + labels[0];
        if (summary == null) {
            suffix += TextUtil.translate(labels[4]);
        }
        if (summary != null || suspended) {
            suffix += summary.getName();
        }
        report.visitBase(suffix);
        report.visitInterface(suffix);
        if (summary != null) {
            report.visitArrayElem(summary.getDescription());
        }

        this.metrics = new ArrayList<>();
        metrics.add(Record.SENTINEL);
        metrics.addAll(session.getBuffers().getItems());
    }

    /**
     * Write a report to the print stream.
     */
    public void writeKeys() {
        boolean active = Flags.active();
        if (summary==null) return;

        for (NodeGroup key : session.getDocumentList()) {
            report.visitTypeArg(1, key.toString());
            if (!active) break;
            for (Node node : summary.getFlatItems()) {
                FlaggedSourceNode view = key.getFieldView(node);
                if (view==null) continue;

                if (!view.isActive()) continue;
                writeTrace(node, key);
            }
        }

        this.report.reset();
    }

    /**
     * Write the trace of a node.
     */
    private void writeTrace(Node node, NodeGroup key) {
        boolean active = Flags.active();
        // First get the parent nodes, needed for the trace.
        List<Node> parents = new ArrayList<>();
        Node current = node;
        while (current != null) {
            if (!active) break;
            parents.add(0, current); // Parent node comes first.
            current = current.getParentNode();
        }

        // Add the parent labels...
        for (Node item : parents) {
            report.visitLabelled(0.5*item.computeSize(), item.toString());
            if (!active) break;
        }

        // Now add the per-metric information for this item
        for (Record metric : metrics) {
            String value = evaluator.evaluate(key, node, metric);
            if (!active) return;

            if (value==null || value.length() <= 0) {
                continue;
            }

            report.visitLabelled(1.0, metric.toString());
            report.visitLabelled(1.3, value);
            if (!active) break;
        }

        report.finishBuffer();
    }

    void writeNodes() {
        boolean active = Flags.active();
        for (NodeGroup key : session.getDocumentList()) {
            report.visitTypeArg(1, key.toString());
            if (!active) return;
            for (TreeItem2 node : ResourceHub.getDefaultCatalog().getAllNodes()) {
                boolean view = key.getMethodView(node).isActive();
                if (!view) continue;
                writeNodeTrace(node, key);
            }
        }

        this.report.reset();
    }

    private void writeNodeTrace(TreeItem2 node, NodeGroup key) {
        boolean suspended = Flags.isDisabled();
        // First get the parent nodes, needed for the trace.
        List<TreeItem2> parents = new ArrayList<>();
        TreeItem2 current = node;
        while (current != null) {
            if (suspended) break;
            parents.add(0, current); // Parent node comes first.
            current = current.getPrevious();
        }

        // Add the parent labels...
        for (TreeItem2 item : parents) {
            report.visitLabelled(0.5*item.getScore(), item.toString());
            if (suspended) break;
        }

        // Now add the per-metric information for this item
        for (Record metric : metrics) {
            String value = evaluator.evaluate(key, node, metric);
            if (suspended) return;

            if (value==null || value.length() <= 0) {
                continue;
            }

            report.visitLabelled(1.0, metric.toString());
            report.visitLabelled(1.3, value);
            if (suspended) break;
        }

        report.finishBuffer();
    }

    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0002';
        int offset = -1;
        outer: while (packedLength > 0) {
            int key = 62;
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
                                    chunkLength = 'T';
                                    offset = -1;
                                    break;
                            }
                            key = 22;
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
                                mask = 37;
                                break;
                            case 1:
                                mask = 22;
                                break;
                            case 2:
                                mask = 8;
                                break;
                            case 3:
                                mask = 108;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 5;
                                break;
                            default:
                                mask = 75;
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
