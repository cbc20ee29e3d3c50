package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class ReferenceIndexer {
    private final Attributes element;
    private final ActionContext context;
    private final MultiSink scorer;
    private final List entries;
    private final Workspace resolver;
    private String indexTemplate;
    private String kindTemplate;
    private String keyTemplate;
    private String itemTemplate;
    private static final String[] strings;

    // decodes the string table
    static {
        String[] table = new String[8];
        Arrays.fill(table, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        int seed = 97;
        boolean secondPart = false;

        while (packedLength > 0) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            // the first character is always decoded, even for short chunks
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 94;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 103;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);

            table[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            seed = 127;
            secondPart = true;
        }

        strings = table;
    }

    ReferenceIndexer(ActionContext context) {
        String[] guards = ActionContext.getGuards();
        this.entries = new ArrayList();
        this.element = context.getAttributes();
        this.context = context;
        this.scorer = new MultiSink(context);
        this.resolver = context.getWorkspace();
        Iterator iterator = this.element.getElements().iterator();

        while (iterator.hasNext()) {
            Node2 node = (Node2) iterator.next();
            if (guards == null) {
                return;
            }

            if (!(node instanceof Attributes) && guards != null) {
                continue;
            }

            if (node.getTagName().equalsIgnoreCase(strings[0])) {
                ParagraphListBuilder paragraphs = new ParagraphListBuilder(new ActionContext(context, (Attributes) node));
                this.entries.addAll(paragraphs.getChildren());
            }

            if (node.getTagName().equalsIgnoreCase(strings[3])) {
                NoteListBuilder notes = NoteListBuilder.create(new ActionContext(context, (Attributes) node));
                this.entries.addAll(notes.getChildren());
            }

            if (guards == null) {
                break;
            }
        }

        this.keyTemplate = context.getKeyTemplate();
        this.indexTemplate = context.getIndexTemplate();
        this.itemTemplate = context.getItemTemplate();
        this.kindTemplate = context.getKindTemplate();
    }

    public void process() {
        if (!this.entries.isEmpty()) {
            String order = this.element.putAttr(strings[4], strings[6]);
            if (order != null && !order.isEmpty()) {
                if (order.equalsIgnoreCase(strings[7])) {
                    this.linkIndexItems();
                }

                if (order.equalsIgnoreCase(strings[2])) {
                    this.linkKeyItems();
                }

                if (order.equalsIgnoreCase(strings[1])) {
                    this.linkItems();
                }

                if (order.equalsIgnoreCase(strings[5])) {
                    this.linkItems();
                }

            }
        }
    }

    private void linkItems() {
        String[] guards = ActionContext.getGuards();
        AccessManager zones = this.resolver.getZones();
        Iterator entryIterator = this.entries.iterator();

        while (entryIterator.hasNext()) {
            Object entry = entryIterator.next();
            boolean firstForItem = true;

            if (entry instanceof TreeNode2) {
                TreeNode2 item = (TreeNode2) entry;
                CellEvaluator evaluator = zones.evaluatorFor(item);
                if (evaluator == null || evaluator.size() == 0 && guards != null) {
                    continue;
                }

                Iterator recordIterator = this.context.listRecords(this.context.getRecordScope()).iterator();
                while (recordIterator.hasNext()) {
                    Record record = (Record) recordIterator.next();
                    boolean firstForRecord = true;
                    Iterator nodeIterator = this.context.listNodes(this.context.getNodeScope()).iterator();

                    while (nodeIterator.hasNext()) {
                        NodeGroup node = (NodeGroup) nodeIterator.next();
                        String text = evaluator.evaluate(node, record);
                        if (guards == null) {
                            return;
                        }

                        if (text == null || text.isEmpty() && guards != null) {
                            continue;
                        }

                        if (firstForItem) {
                            this.scorer.writeHeader(this.formatItem(item));
                        }

                        firstForItem = false;
                        if (firstForRecord) {
                            this.scorer.writeRepeated(0.3D, this.formatIndex(record));
                        }

                        firstForRecord = false;
                        this.scorer.writeRepeated(0.7D, this.formatKey(node));
                        this.scorer.writeRepeated(1.0D, text);
                    }
                }
            }

            if (guards == null) {
                return;
            }
        }

    }

    private void linkIndexItems() {
        String[] guards = ActionContext.getGuards();
        AccessManager zones = this.resolver.getZones();
        Iterator recordIterator = this.context.listRecords(this.context.getRecordScope()).iterator();

        while (recordIterator.hasNext()) {
            Record record = (Record) recordIterator.next();
            boolean firstForRecord = true;
            Iterator entryIterator = this.entries.iterator();

            while (entryIterator.hasNext()) {
                Object entry = entryIterator.next();
                if (entry instanceof TreeNode2) {
                    TreeNode2 item = (TreeNode2) entry;
                    CellEvaluator evaluator = zones.evaluatorFor(item);
                    if (evaluator == null || evaluator.size() == 0 && guards != null) {
                        continue;
                    }

                    boolean firstForItem = true;
                    Iterator nodeIterator = this.context.listNodes(this.context.getNodeScope()).iterator();

                    while (nodeIterator.hasNext()) {
                        NodeGroup node = (NodeGroup) nodeIterator.next();
                        String text = evaluator.evaluate(node, record);
                        if (text != null && (!text.isEmpty() || guards == null)) {
                            if (firstForRecord) {
                                this.scorer.writeHeader(this.formatIndex(record));
                            }

                            firstForRecord = false;
                            if (firstForItem) {
                                this.scorer.writeRepeated(0.3D, this.formatItem(item));
                            }

                            firstForItem = false;
                            this.scorer.writeRepeated(0.7D, this.formatKey(node));
                            this.scorer.writeRepeated(1.0D, text);
                        }
                    }
                }

                if (guards == null) {
                    break;
                }
            }

            if (guards == null) {
                return;
            }
        }

    }

    private void linkKeyItems() {
        String[] guards = ActionContext.getGuards();
        AccessManager zones = this.resolver.getZones();
        Iterator nodeIterator = this.context.listNodes(this.context.getNodeScope()).iterator();

        while (nodeIterator.hasNext()) {
            NodeGroup node = (NodeGroup) nodeIterator.next();
            boolean firstForNode = true;
            Iterator entryIterator = this.entries.iterator();

            while (entryIterator.hasNext()) {
                Object entry = entryIterator.next();
                if (entry instanceof TreeNode2) {
                    TreeNode2 item = (TreeNode2) entry;
                    CellEvaluator evaluator = zones.evaluatorFor(item);
                    if (evaluator == null || evaluator.size() == 0 && guards != null) {
                        continue;
                    }

                    boolean firstForItem = true;
                    Iterator recordIterator = this.context.listRecords(this.context.getRecordScope()).iterator();

                    while (recordIterator.hasNext()) {
                        Record record = (Record) recordIterator.next();
                        String text = evaluator.evaluate(node, record);
                        if (text != null && (!text.isEmpty() || guards == null)) {
                            if (firstForNode) {
                                this.scorer.writeHeader(this.formatKey(node));
                            }

                            firstForNode = false;
                            if (firstForItem) {
                                this.scorer.writeRepeated(0.3D, this.formatItem(item));
                            }

                            firstForItem = false;
                            this.scorer.writeRepeated(0.7D, this.formatIndex(record));
                            this.scorer.writeRepeated(1.0D, text);
                        }
                    }
                }

                if (guards == null) {
                    break;
                }
            }

            if (guards == null) {
                return;
            }
        }

    }

    private String formatKey(NodeGroup node) {
        return ValueFormatter.formatQuantity(this.keyTemplate, node);
    }

    private String formatIndex(Record record) {
        return ValueFormatter.formatOptional(this.indexTemplate, record);
    }

    private String formatItem(TreeNode2 item) {
        if (item instanceof TreeItem2) {
            return ValueFormatter.formatNode(this.itemTemplate, item);
        } else if (item instanceof Node) {
            return ValueFormatter.formatNode(this.kindTemplate, item);
        } else {
            return item.toString();
        }
    }
}
