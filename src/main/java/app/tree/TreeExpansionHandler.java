/*
 * Rebuilds the chart dialog's row list through MainFrame each time a left-tree row expands or
 * collapses, because collapsed bookmark rows are listed and expanded ones are not.
 */
package app.tree;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

class TreeExpansionHandler implements TreeExpansionListener
{
    final MainFrame owner;

    private TreeExpansionHandler(MainFrame panel)
    {
        super();
        owner = panel;
    }

    public void treeExpanded(final TreeExpansionEvent event)
    {
        MainFrame.callRefreshRowList(owner);
    }

    public void treeCollapsed(final TreeExpansionEvent event)
    {
        MainFrame.callRefreshRowList(owner);
    }

    /**
     * MainFrame calls this with a null token; it only delegates to the private constructor.
     */
    TreeExpansionHandler(MainFrame panel, ConstructorToken constructorToken)
    {
        this(panel);
    }
}
