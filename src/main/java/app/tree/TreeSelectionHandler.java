/*
 * Reacts to left-tree selection changes by refreshing the two tool dialogs and the graph dialog
 * with the selected values, then points the chart dialog at the object of the event's path. Each
 * update call returns at once while its dialog is unset.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class TreeSelectionHandler implements TreeSelectionListener
{
    final MainFrame owner;

    private TreeSelectionHandler(MainFrame panel)
    {
        super();
        owner = panel;
    }

    public void valueChanged(TreeSelectionEvent styleEvent)
    {
        MainFrame.callUpdateLeftActions(owner);
        MainFrame.callUpdateRightActions(owner);
        MainFrame.callUpdateThirdActions(owner);
        if(MainFrame.getSelectionObserver(owner) != null)
        {
            // Only the event's lead path is used; with no path the chart dialog keeps its current
            // object.
            TreePath treePath = styleEvent.getPath();
            if(treePath == null)
                return;
            TreeItem treeItem = (TreeItem)treePath.getLastPathComponent();
            Object obj = treeItem.getValue();
            MainFrame.getSelectionObserver(owner).selectObject(obj);
        }
    }

    /**
     * Reached only from MainFrame with a null token.
     */
    TreeSelectionHandler(MainFrame panel, ConstructorToken constructorToken)
    {
        this(panel);
    }
}
