/*
 * Listens to the item tree and turns each newly selected node that holds a Catalog into the
 * panel's current item. It then updates the panel's selected items according to the panel's
 * maximum selection count. Afterwards it clears the tree's own visible selection, so the panel's
 * collections are the only record of what is chosen.
 */
package app.tree;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

// بتسمع لتغييرات التحديد في الشجرة وبتحدث العناصر المختارة في اللوحة
// لو الحد الأقصى للاختيار أكبر من واحد بتضيفهم للقايمة المتعددة
class TreeSelectionSync implements TreeSelectionListener {
    /**
     * Every read and write of panel state goes through ItemTreePanel's static accessors with this
     * reference.
     */
    final ItemTreePanel panel;
    // بتتعامل بس مع المسارات اللي اتضافت للتحديد
    @Override
    public void valueChanged(TreeSelectionEvent treeselectionevent) 
    {
        TreePath atreepath[] = treeselectionevent.getPaths();
        // When there are no paths, the method returns before the visible selection is cleared.
        if(atreepath == null)
            return;
        // The try sits inside the loop, so a failing path is logged and the remaining paths are
        // still processed.
        for(int i = 0; i < atreepath.length; i++)
            try
            {
                // حد مختار حاجة جديدة
                if(!treeselectionevent.isAddedPath(i))
                    continue;
                Object obj = ((DefaultMutableTreeNode)atreepath[i].getLastPathComponent()).getUserObject();
                if(obj instanceof Catalog)
                {
                    ItemTreePanel.setCurrent(panel, (Catalog)obj); // بتغير العنصر الحالي
                    // A maximum of 1 replaces the selection. A maximum above 1 toggles the item in
                    // an ordered list with a cap. Zero or less toggles it directly in the selected
                    // items, with no cap.
                    if(ItemTreePanel.getMaxSelection(panel) == 1)
                    {
                        ItemTreePanel.selectedItemsOf(panel).clear();
                        ItemTreePanel.selectedItemsOf(panel).add(ItemTreePanel.getCurrent(panel));
                    } else
                    if(ItemTreePanel.getMaxSelection(panel) > 1)
                    {
                        // لو العنصر موجود يتشال، ولو مش موجود يتضاف
                        if(ItemTreePanel.getSelectedList(panel).contains(ItemTreePanel.getCurrent(panel)))
                            ItemTreePanel.getSelectedList(panel).remove(ItemTreePanel.getCurrent(panel));
                        else
                            ItemTreePanel.getSelectedList(panel).add(ItemTreePanel.getCurrent(panel));
                        // The oldest entry is dropped first. For example, with a maximum of 3 and
                        // a list of [a,b,c], picking d gives [a,b,c,d] and then [b,c,d].
                        if(ItemTreePanel.getSelectedList(panel).size() > ItemTreePanel.getMaxSelection(panel))
                            ItemTreePanel.getSelectedList(panel).remove(0);
                        ItemTreePanel.selectedItemsOf(panel).clear();
                        ItemTreePanel.selectedItemsOf(panel).addAll(ItemTreePanel.getSelectedList(panel));
                    } else
                    if(ItemTreePanel.selectedItemsOf(panel).contains(ItemTreePanel.getCurrent(panel)))
                        ItemTreePanel.selectedItemsOf(panel).remove(ItemTreePanel.getCurrent(panel));
                    else
                        ItemTreePanel.selectedItemsOf(panel).add(ItemTreePanel.getCurrent(panel));
                }
            }
            catch(Exception exception)
            {
                DebugLog.debug((Object) exception);
            }

        // Clearing the selection means that clicking the same node again fires a new added path,
        // which is what makes toggling work. The removal event this causes has no added paths, so
        // the loop skips it.
        ItemTreePanel.getTree(panel).removeSelectionPaths(ItemTreePanel.getTree(panel).getSelectionPaths()); // بيشيل التحديد الظاهر من الشجرة
        ItemTreePanel.getTree(panel).repaint();
    }

    private TreeSelectionSync(ItemTreePanel itemtreepanel)
    {
        panel = itemtreepanel;
    }

    /**
     * This is the only non-private constructor; it delegates to the private one.
     */
    TreeSelectionSync(ItemTreePanel itemtreepanel, AccessTag accesstag)
    {
        this(itemtreepanel);
    }
}
