package app.tree;

import javax.swing.JToggleButton;

/**
 * A row of the option tree: a record of one workspace with its check box (mode 0), or a record of the other
 * workspace with its radio button (mode 2).
 */
class OptionNode {
    final OptionTree owner;
    /**
     * 0 for a record of one workspace with a check box, 2 for the other workspace with a radio
     * button.
     */
    private final int mode;
    final Record record;
    final JToggleButton button;
    final JToggleButton checkBox;

    OptionNode(OptionTree owner, int mode, Record record, JToggleButton button) {
        this.owner = owner;
        this.mode = mode;
        this.record = record;
        this.button = button;
        // The check box is the same button, whatever the mode.
        this.checkBox = button;
    }

    static int getMode(OptionNode node) {
        return node.mode;
    }

    @Override
    public String toString() {
        // A row reads as its button's text.
        return button.getText();
    }
}
