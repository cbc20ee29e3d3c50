package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The tags of an item (see TableRowMouseHandler): a dialog with a box for each tag of the workspace, ticked for the
 * tags given; where they may be changed, the tags ticked when the dialog is confirmed are its result.
 */
class ClickAction {
    private final String title;
    private final GraphicsConfiguration screen;
    private final boolean readOnly;
    private final Map<Tag, JCheckBox> boxes = new LinkedHashMap<>();

    ClickAction(String title, Workspace workspace, Set<?> tags, boolean readOnly, GraphicsConfiguration screen) {
        this.title = title;
        this.screen = screen;
        this.readOnly = readOnly;
        for (Tag tag : workspace.getReader().getItems()) {
            JCheckBox box = new JCheckBox(tag.getName(), tags.contains(tag));
            box.setEnabled(!readOnly);
            boxes.put(tag, box);
        }
    }

    /** Shows the dialog; true when the tags may be changed and the dialog was confirmed. */
    boolean confirm() {
        JPanel panel = new JPanel(new GridLayout(0, 1));
        for (JCheckBox box : boxes.values()) {
            panel.add(box);
        }
        int answer = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(screen), new JScrollPane(panel), title,
                readOnly ? JOptionPane.DEFAULT_OPTION : JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        return !readOnly && answer == JOptionPane.OK_OPTION;
    }

    /** The tags ticked. */
    Set<Tag> result() {
        Set<Tag> ticked = new LinkedHashSet<>();
        for (Map.Entry<Tag, JCheckBox> box : boxes.entrySet()) {
            if (box.getValue().isSelected()) {
                ticked.add(box.getKey());
            }
        }
        return ticked;
    }
}
