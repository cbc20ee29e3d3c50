package app.tree;

import javax.swing.JToggleButton;

/**
 * A row of the column mapping tree: a group of one workspace with its check box (kind 0), or a group of the
 * other workspace with its radio button (kind 2).
 */
class CheckRow {
    private final int kind;
    final NodeGroup item;
    final JToggleButton box;
    /**
     * The same button as box, under a second name.
     */
    final JToggleButton checkBox;

    CheckRow(int kind, NodeGroup item, JToggleButton box) {
        this.kind = kind;
        this.item = item;
        this.box = box;
        this.checkBox = box;
    }

    /**
     * Gives the kind as it was passed in; the constructor does not check that it is 0 or 2.
     */
    static int kindOf(CheckRow row) {
        return row.kind;
    }

    @Override
    public String toString() {
        return (box.isSelected() ? "[x] " : "[ ] ") + box.getText();
    }
}
