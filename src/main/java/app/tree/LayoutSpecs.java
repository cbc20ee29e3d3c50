package app.tree;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** A panel of labelled rows: each row holds a label on the left and its component on the right. */
public class LayoutSpecs extends JPanel {
    private int rows;

    public LayoutSpecs() {
        super(new GridBagLayout());
    }

    /** Adds a row of the label and the component. */
    public void addRow(String label, Component component) {
        GridBagConstraints c = new GridBagConstraints();
        // Each row takes the next grid row, counted from 0.
        c.gridy = rows++;
        c.insets = new Insets(2, 4, 2, 4);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        // A null label becomes an empty one, so the label column still holds a cell.
        super.addImpl(new JLabel(label == null ? "" : label), c, -1);
        c.gridx = 1;
        // Only the component column takes extra width; the labels keep their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // addImpl is called on the superclass directly, so no row passes through the overridden
        // add again.
        super.addImpl(component, c, -1);
    }

    /** A named component is a row with that label. */
    @Override
    public Component add(String label, Component component) {
        addRow(label, component);
        return component;
    }
}
