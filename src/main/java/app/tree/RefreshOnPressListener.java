/*
 * Clears the owner's selection, through clear2 on the object TableWindow2.getSelection returns, on
 * every mouse press of any button.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RefreshOnPressListener extends MouseAdapter {
    final TableWindow2 owner;

    RefreshOnPressListener(TableWindow2 owner) {
        this.owner = owner;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        TableWindow2.getSelection(owner).clear2();
    }
}
