/*
 * Calls MainFrame.callDispose on the frame given at construction; nothing is checked or saved
 * here.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** Closes a MainFrame keeping its changes. */
class DoneAction extends AbstractAction {
    final MainFrame owner;

    DoneAction(MainFrame owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        MainFrame.callDispose(owner);
    }
}
