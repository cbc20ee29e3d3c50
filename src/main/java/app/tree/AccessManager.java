package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The texts that the workspace keeps for each node group, tree node and record, and for each
 * module and threat, with a snapshot taken when an edit session starts.
 */
public class AccessManager {
    public static final Color lightGreen = new Color(204, 255, 204);
    private static int[] flags;
    private final Workspace workspace;
    /**
     * Entries are keyed by group, node and record, and insertion order is the order writeTo writes
     * them in. A null group holds an item's comment shared by every group, and a null record holds
     * a comment rather than a cell.
     */
    private final Map<DefaultEntry, String> entries = new LinkedHashMap<>();
    /**
     * This is null outside an edit session; refresh then does nothing.
     */
    private Map<DefaultEntry, String> saved;
    private final Map<ModuleNode, Map<ThreatEntry, String>> texts = new LinkedHashMap<>();

    public AccessManager(Workspace workspace) {
        this.workspace = workspace;
    }

    public static int[] getFlags() {
        return flags;
    }

    /** Sets the text of a cell; an empty text removes it. */
    public void register(NodeGroup scope, TreeNode2 node, Record record, String text) {
        DefaultEntry key = new DefaultEntry(scope, node, record);
        // No empty text is ever stored, so evaluate gives null for both missing and cleared cells.
        if (text == null || text.isEmpty()) {
            entries.remove(key);
        } else {
            entries.put(key, text);
        }
    }

    public void register(NodeGroup scope, TreeNode2 node, LabelSet labels) {
        for (Record record : labels.records()) {
            register(scope, node, record, labels.label(record));
        }
    }

    public String evaluate(NodeGroup scope, TreeNode2 node, Record record) {
        return entries.get(new DefaultEntry(scope, node, record));
    }

    /** The comment kept for the item (for no record), in the group or, as an item's comment, in every group. */
    public String getComment(TreeNode2 item, CommentType type, NodeGroup scope) {
        // Item comments are kept under a null group, so every group sees the same one.
        return evaluate(type == CommentType.ITEM ? null : scope, item, null);
    }

    /**
     * Shows the comment of the item in a dialog (over the owner, else on the screen given), which takes an edit
     * when the comment may be changed; then tells whether the comment changed.
     */
    public void openCommentDialog(Workspace session, TreeNode2 item, CommentType type, NodeGroup scope,
            Component owner, boolean editable, Consumer<Boolean> done, GraphicsConfiguration screen) {
        String text = getComment(item, type, scope);
        // A missing comment is shown as empty. The change test compares against that same empty
        // text, so merely opening a null comment counts as no change.
        JTextArea area = new JTextArea(text == null ? "" : text, 8, 40);
        area.setEditable(editable);
        area.setLineWrap(true);
        int answer = JOptionPane.showConfirmDialog(owner != null ? owner : TextUtil.getDialogParent(screen),
                new JScrollPane(area), String.valueOf(item), editable ? JOptionPane.OK_CANCEL_OPTION
                        : JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, a read-only dialog and unchanged text all count as no change, and nothing is
        // stored.
        boolean changed = editable && answer == JOptionPane.OK_OPTION && !area.getText().equals(text == null ? "" : text);
        if (changed) {
            // The text is trimmed first, so a text of only blanks removes the comment.
            register(type == CommentType.ITEM ? null : scope, item, null, area.getText().trim());
        }
        // done is always called, with false when nothing changed.
        done.accept(changed);
    }

    public Map<DefaultEntry, String> getEntries() {
        return entries;
    }

    /** The texts of a node by group and record, or null when it has none. */
    public CellEvaluator evaluatorFor(TreeNode2 node) {
        // This gives null rather than an empty evaluator when the node has no texts.
        CellEvaluator cells = null;
        for (Map.Entry<DefaultEntry, String> e : entries.entrySet()) {
            DefaultEntry key = e.getKey();
            if (key.getTreeNode() != node) {
                continue;
            }
            if (cells == null) {
                cells = new CellEvaluator();
            }
            cells.put(new EntityKey(key.getScope(), key.getRecord()), e.getValue());
        }
        return cells;
    }

    public LabelSet labelsFor(NodeGroup scope, TreeNode2 node) {
        LabelSet labels = new LabelSet(workspace, scope.getName());
        for (Map.Entry<DefaultEntry, String> e : entries.entrySet()) {
            DefaultEntry key = e.getKey();
            // Groups and nodes are matched by identity, not by equals.
            if (key.getScope() == scope && key.getTreeNode() == node) {
                labels.put(key.getRecord(), e.getValue());
            }
        }
        return labels;
    }

    /** The texts of a node in a group for the given records, in their order. */
    public LabelSet labelsFor(NodeGroup scope, List<Record> records, TreeNode2 node) {
        LabelSet labels = new LabelSet(workspace, scope.getName());
        for (Record record : records) {
            String text = evaluate(scope, node, record);
            if (text != null) {
                labels.put(record, text);
            }
        }
        return labels;
    }

    public AxisLabelSet labelsFor(Record record, TreeNode2 node) {
        AxisLabelSet labels = new AxisLabelSet();
        for (Map.Entry<DefaultEntry, String> e : entries.entrySet()) {
            DefaultEntry key = e.getKey();
            if (key.getRecord() == record && key.getTreeNode() == node) {
                labels.put(key.getScope(), e.getValue());
            }
        }
        return labels;
    }

    public Position2 positionOf(NodeGroup scope, TreeNode2 node) {
        for (DefaultEntry key : entries.keySet()) {
            if (key.getScope() == scope && key.getTreeNode() == node) {
                return Position2.HERE;
            }
        }
        return Position2.NONE;
    }

    /** The texts of a node in a group, one line per record. */
    public String describeFor(NodeGroup scope, TreeNode2 node) {
        StringBuilder text = new StringBuilder();
        LabelSet labels = labelsFor(scope, node);
        for (Record record : labels.records()) {
            // The newline goes only between lines, so the text has no trailing newline and is
            // empty when there are no texts.
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(record.getTitle()).append(": ").append(labels.label(record));
        }
        return text.toString();
    }

    public String getText(ModuleNode module, ThreatEntry threat) {
        Map<ThreatEntry, String> moduleTexts = texts.get(module);
        return moduleTexts == null ? null : moduleTexts.get(threat);
    }

    public void setText(ModuleNode module, ThreatEntry threat, String text) {
        // Removing the last text leaves the module's empty map in place; writeTo writes nothing
        // for it.
        if (text == null || text.isEmpty()) {
            Map<ThreatEntry, String> moduleTexts = texts.get(module);
            if (moduleTexts != null) {
                moduleTexts.remove(threat);
            }
        } else {
            texts.computeIfAbsent(module, m -> new LinkedHashMap<>()).put(threat, text);
        }
    }

    /** The texts of a removed group move to its parent group. */
    public void keepGroup(NodeGroup scope) {
        NodeGroup parent = scope.getParent();
        // The loop runs over a copy because entries is changed inside it.
        for (Map.Entry<DefaultEntry, String> e : new ArrayList<>(entries.entrySet())) {
            DefaultEntry key = e.getKey();
            if (key.getScope() != scope) {
                continue;
            }
            entries.remove(key);
            if (parent != null) {
                // putIfAbsent lets a text the parent already has win over the moved one. With no
                // parent, the group's texts are simply dropped.
                entries.putIfAbsent(new DefaultEntry(parent, key.getTreeNode(), key.getRecord()), e.getValue());
            }
        }
    }

    public void dropGroup(NodeGroup scope) {
        entries.keySet().removeIf(key -> key.getScope() == scope);
    }

    /** The texts of one record are given to another where it has none. */
    public void link(Record from, Record to) {
        // The loop runs over a copy because new entries are added while it runs.
        for (Map.Entry<DefaultEntry, String> e : new ArrayList<>(entries.entrySet())) {
            DefaultEntry key = e.getKey();
            if (key.getRecord() == from) {
                // Texts that the target record already has are kept.
                entries.putIfAbsent(new DefaultEntry(key.getScope(), key.getTreeNode(), to), e.getValue());
            }
        }
    }

    public void dropRecord(Record record) {
        entries.keySet().removeIf(key -> key.getRecord() == record);
    }

    /** Takes the snapshot that {@link #refresh()} returns to. */
    public void enable() {
        // The snapshot is a HashMap. refresh restores its contents, but the order of entries
        // afterwards follows the snapshot's iteration.
        saved = new HashMap<>(entries);
    }

    /** Keeps the changes made since {@link #enable()}. */
    public void disable() {
        saved = null;
    }

    /** Undoes the changes made since {@link #enable()}. */
    public void refresh() {
        // The snapshot is kept after undoing, so refresh can be repeated until disable.
        if (saved != null) {
            entries.clear();
            entries.putAll(saved);
        }
    }

    /** Writes the texts of the cells, then those of the modules by threat; module names anonymous when compact. */
    public void writeTo(CompactXmlWriter writer, boolean compact) {
        for (Map.Entry<DefaultEntry, String> e : entries.entrySet()) {
            DefaultEntry key = e.getKey();
            writer.name("text");
            // A null group or a null record is written as an empty string.
            writer.stringProperty("group", key.getScope() == null ? "" : key.getScope().getName());
            writer.stringProperty("node", key.getTreeNode().getKey());
            writer.stringProperty("record", key.getRecord() == null ? "" : key.getRecord().getTitle());
            writer.stringProperty("value", e.getValue());
            writer.beginObject();
        }
        for (Map.Entry<ModuleNode, Map<ThreatEntry, String>> e : texts.entrySet()) {
            for (Map.Entry<ThreatEntry, String> t : e.getValue().entrySet()) {
                writer.name("text");
                // The module's name takes its compact form when compact is set.
                writer.stringProperty("module", e.getKey().formatName(compact));
                writer.stringProperty("threat", t.getKey().getName());
                writer.stringProperty("value", t.getValue());
                writer.beginObject();
            }
        }
    }
}
