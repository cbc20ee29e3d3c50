/*
 * Contract for filling a Swing panel with components and later refreshing them.
 */
package app.tree;

import javax.swing.JPanel;

public interface PanelBuilder {
    void buildPanel(JPanel panel);

    void refresh();
}
