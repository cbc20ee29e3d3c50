package app.tree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

/**
 * Keeps the root of a tree open: a collapse of the root row is vetoed, any other row opens and closes freely.
 */
public class ExpandGuard implements TreeWillExpandListener {

    @Override
    public void treeWillExpand(TreeExpansionEvent event) {
    }

    @Override
    public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
        // A path count of one is the root row; deeper rows collapse freely, and expansion is never
        // vetoed.
        if (event.getPath() != null && event.getPath().getPathCount() == 1) {
            throw new ExpandVetoException(event);
        }
    }
}
