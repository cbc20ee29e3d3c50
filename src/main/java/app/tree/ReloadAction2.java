/*
 * Localizes itself with the one-argument TextUtil.localize and, when triggered, calls
 * SelectionFrame.commitOf for its owner frame.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReloadAction2 extends AbstractAction {

    final SelectionFrame owner;

    ReloadAction2(final SelectionFrame owner) {
        this.owner = owner;
        TextUtil.localize(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        SelectionFrame.commitOf(this.owner);
    }

}
