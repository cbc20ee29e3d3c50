package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Renders a tree node or table cell as a check box of three states and a text: Mode.Y ticked, Mode.H partly (ticked
 * and greyed), Mode.N clear.
 */
class NodeRenderPanel extends JPanel {
    private final JCheckBox box = new JCheckBox();

    private final JLabel label = new JLabel();

    NodeRenderPanel() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // Not opaque, so the panel's background shows through the box.
        box.setOpaque(false);
        // Not focusable, so the box doesn't take focus from the tree or table being rendered.
        box.setFocusable(false);
        add(box);
        add(label);
    }

    void setMode(Mode mode) {
        box.setSelected(mode == Mode.Y || mode == Mode.H);
        // Mode.H is ticked but disabled, which draws it greyed.
        box.setEnabled(mode != Mode.H);
    }

    void setText(String text) {
        label.setText(text);
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        // JPanel's constructor sets the foreground before label is assigned, so label can still be
        // null here.
        if (label != null) {
            label.setForeground(color);
        }
    }
}
