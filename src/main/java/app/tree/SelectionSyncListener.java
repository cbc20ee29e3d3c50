/*
 * Keeps a SingleItemTreePanel's chosen Record in step with clicks in its tree. Each added path
 * that ends in a Record node becomes the panel's selection. The tree selection is then cleared and
 * repainted, so a second click on the same row fires again.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class SelectionSyncListener implements TreeSelectionListener
{
    final SingleItemTreePanel owner;
    
    private SelectionSyncListener(SingleItemTreePanel owner)
    {
        this.owner = owner;
    }  
    
    @Override
    public void valueChanged(TreeSelectionEvent e)  
    {
        // When Flags.isCompact() is true the method returns on the first path, before changing
        // anything and without clearing the tree selection.
        boolean retval = Flags.isCompact();
        TreePath[] paths = e.getPaths();
        if (paths == null) { return; };
        for (int i = 0; i < paths.length; i++)
        {
            if (retval) { return; };
            try
            {
                // Only newly added paths count. The event fired by clearing the selection below
                // carries only removed paths, so it changes nothing.
                if (e.isAddedPath(i)) 
                {
                    Object oNode = ((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();
                    if (oNode instanceof Record)
                    {   
                        Record item = (Record)oNode;
                        // If one event adds several Record paths, the last one processed becomes
                        // the selection.
                        SingleItemTreePanel.setSelected(owner, item);
                    }
                }
            }
            catch(Exception ex) { DebugLog.unwrap(ex); }
        }
        // clear the tree selection so the next click is registered again
        SingleItemTreePanel.treeOf(owner).removeSelectionPaths(SingleItemTreePanel.treeOf(owner).getSelectionPaths());
        SingleItemTreePanel.treeOf(owner).repaint();
    }

    /**
     * The marker argument is not used. This constructor only makes the private one reachable from
     * the package.
     */
    SelectionSyncListener(SingleItemTreePanel owner, PlaceholderB marker)
    {
        this(owner);
    }
    
}
