/*
 * Routes both change and item events to MainWindow3.refreshPanel, which reapplies the spinner's
 * level and this window's filter to the current panel.
 */
package app.tree;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class RefreshListener implements ChangeListener, ItemListener {

    final MainWindow3 owner;

    RefreshListener(MainWindow3 window) {
        owner = window;
    }

    @Override
    public void stateChanged(ChangeEvent event) {
        owner.refreshPanel();
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        owner.refreshPanel();
    }
}
