/*
 * Handles mouse presses on a BrowserPanel's table. Each press records the row, the model column
 * and the row's TreeNode2 with its branch and body, then acts by column. The selection column adds
 * or removes records in the panel's selection, singly or as a shift-click range from lastRow.
 * commentColumn passes left clicks to the selection handler and opens an item menu on right click,
 * detailColumn opens the comment dialog, and a right click can also end in the row or cell popup
 * built in the constructor. Menu item classes read the captured state through the static
 * accessors.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

class TablePopupHandler extends MouseAdapter 
{		
    private MouseEvent event;							// the last mouse press
    private int row;										// row of the click
    private int column;									// model column of the click
    /**
     * Only toggleRecord updates this field; range selections leave it alone, so successive
     * shift-clicks all extend from the same anchor.
     */
    private int lastRow = -1;							// last row clicked, used for range selection
    /**
     * Built on the first right click in commentColumn and reused afterwards; actionItem is created
     * along with it.
     */
    private JPopupMenu contextMenu;
    private final JPopupMenu rowMenu = new JPopupMenu();							
    private final JPopupMenu cellMenu;						
    private CopyMenuItem actionItem;
    /**
     * Set by mousePressed together with selectedGroup and selectedRecord from the row's TreeNode2.
     * All three are null when the row holds another type.
     */
    private TreeNode2 selectedItem;														
    private TreeItem2 selectedGroup;
    private ConfigNode selectedRecord;
    /**
     * These two fields exist only when the preferences mode was 1 at construction; otherwise they
     * stay null.
     */
    private ToggleMenuItem rowToggleItem;
    private ToggleMenuItem cellToggleItem;
    final BrowserPanel view;
    /**
     * Decoded once at class load and used as the text of the middle label item in rowMenu.
     */
    private static final String separatorLabel = decode("");
    
    TablePopupHandler(BrowserPanel view)
    {
        this.view = view;
        // create the row popup menu
        rowMenu.add(new AccessMenuItem(this, CellValue.L0));
        rowMenu.add(new AccessMenuItem(this, CellValue.L1));
        rowMenu.add(new AccessMenuItem(this, CellValue.L2));
        rowMenu.add(new AccessMenuItem(this, CellValue.L3));
        rowMenu.add(new AccessMenuItem(this, CellValue.L4));
        rowMenu.add(new AccessMenuItem(this, CellValue.L5));
        rowMenu.add(new AccessMenuItem(this, CellValue.NA));
        rowMenu.add(new JSeparator());
        rowMenu.add(new FirstActionMenuItem(this));
        rowMenu.add(new SecondActionMenuItem(this));
        rowMenu.add(new JSeparator());
        rowMenu.add(new LabelMenuItem(this, ""));
        rowMenu.add(new LabelMenuItem(this, separatorLabel));
        rowMenu.add(new LabelMenuItem(this, ""));
        rowMenu.add(new JSeparator());
        // The mode is read once here, so a later preference change neither adds nor removes the
        // toggle items.
        int n = BrowserPanel.getWorkspace(view).getPreferencesEditor().getMode();
        if (n == 1) { rowMenu.add(rowToggleItem = new ToggleMenuItem(this)); };
        // create cell popup menu
        this.cellMenu = new JPopupMenu();
        // cellMenu gets the same seven access items as rowMenu, then separators, an empty label
        // item and, in mode 1, a toggle item.
        cellMenu.add(new AccessMenuItem(this, CellValue.L0));						
        cellMenu.add(new AccessMenuItem(this, CellValue.L1));
        cellMenu.add(new AccessMenuItem(this, CellValue.L2));
        cellMenu.add(new AccessMenuItem(this, CellValue.L3));
        cellMenu.add(new AccessMenuItem(this, CellValue.L4));
        cellMenu.add(new AccessMenuItem(this, CellValue.L5));
        cellMenu.add(new AccessMenuItem(this, CellValue.NA));
        cellMenu.add(new JSeparator());
        cellMenu.add(new JSeparator());	
        cellMenu.add(new LabelMenuItem(this, ""));
        cellMenu.add(new JSeparator());
        int m = BrowserPanel.getWorkspace(view).getPreferencesEditor().getMode();
        if (m == 1) { cellMenu.add(cellToggleItem = new ToggleMenuItem(this)); };
    }
	
    @Override public void mousePressed(MouseEvent mouseEvent)
    {
        // Read once per press. When it is null, each column branch below returns after its
        // handler; otherwise handling goes on to the later checks and showContextMenu.
        String flag = Node.getCurrentPath();
        this.event = mouseEvent;
        Point p = mouseEvent.getPoint();
        // rowAtPoint gives -1 below the last row. In that case row stays -1 while the
        // selected-node fields keep their values from the previous press.
        row = BrowserPanel.getTable(view).rowAtPoint(p);
        if (row < 0) { return; };
        int co = BrowserPanel.getTable(view).columnAtPoint(p);
        // The view index is converted to the model index, so reordered columns still reach the
        // same handler. changeSelection below still takes the view index.
        column = BrowserPanel.getTable(view).convertColumnIndexToModel(co);
        // Selects only the pressed cell, with neither toggle nor extend.
        BrowserPanel.getTable(view).changeSelection(row, co, false, false);
        selectedItem = null;
        selectedGroup = null;
        selectedRecord = null;
        Object rowValue = BrowserPanel.getModel(view).getRowValue(row);
        if (rowValue instanceof TreeNode2) 
        {
            selectedItem = (TreeNode2)rowValue;
            selectedGroup = selectedItem.getBranch();
            selectedRecord = selectedItem.getBody();
        } 	
        // For example, a press in selectionColumn with a null current path runs
        // handleSelectionColumn and returns without showing any popup.
        if (column == BrowserPanel.getModel(view).selectionColumn) 
        {
            handleSelectionColumn();
            if (flag == null) { return; };
        }
        if (column == BrowserPanel.getModel(view).commentColumn) 
        {		
            handleMainClick(); 
            if (flag == null) { return; };
        }
        if (column == BrowserPanel.getModel(view).detailColumn) 
        {		
            handleCommentClick();
            if (flag == null) { return; };
        }
        showContextMenu();
    }    
    
    private void handleSelectionColumn() 
    {
        String flag = Node.getCurrentPath();
        // the selection column click was done, handle all of the possible combinations
        if ((event.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == MouseEvent.SHIFT_DOWN_MASK) 
        { 
            // the shift key was held down, so this is a multirecord add/subtract operation
            Object selected = BrowserPanel.getModel(view).getRowValue(lastRow);
            // With a null current path, a ConfigNode or AliasNode at lastRow extends the range and
            // then refreshes the table; any other type returns without a refresh. The type tested
            // is that of the anchor row, not the pressed row.
            rangeDone:
            {
                // getClass() comparisons match only these exact classes, never subclasses.
                if (selected.getClass() == ConfigNode.class) 
                { 
                    ConfigNode recordItem = (ConfigNode)selected;
                    selectRange(recordItem);
                    if (flag == null) { break rangeDone; }; 
                }	
                if (selected.getClass() != AliasNode.class) { return; }
                AliasNode item = (AliasNode)selected;
                selectGroupRow(item);
                if (flag != null) { return; }; 
            }
            if (flag == null) 
            { 
                BrowserPanel.getModel(view).fireTableDataChanged();
                return; 
            }; 
        }
        // this is a single selection column click, so just add/remove the record from the selection
        Object selected = BrowserPanel.getModel(view).getRowValue(row);
       // A ConfigNode row is toggled directly and an AliasNode row through its body, and both set
       // lastRow. Other types change nothing, but the table is still refreshed.
       if (selected.getClass() == ConfigNode.class) 
       { 
           toggleRecord((ConfigNode)selected);
       }
       if (selected.getClass() == AliasNode.class) 
       { 
           toggleGroupRow((AliasNode)selected);
       }	
       BrowserPanel.getModel(view).fireTableDataChanged();
   }
   
   private void selectGroupRow(AliasNode snr)
   {
       // A range over an alias row uses the record it wraps to decide the state to apply.
       ConfigNode recordItem = snr.getBody();
       selectRange(recordItem);
   }

   private void selectRange(ConfigNode recordItem)
   {
       String flag = Node.getCurrentPath();
       // determine if the starting record is already in the selection
       boolean selectItem = false;
       if (BrowserPanel.getSelection(view).contains(recordItem))
       {
           selectItem = true;
       }
       // Example: lastRow 4 and row 1 visit rows 1, 2 and 3, while lastRow 2 and row 5 visit 5, 4
       // and 3. The anchor is excluded and the pressed row included, equal rows do nothing, and a
       // non-null current path stops after the first row.
       if(row < lastRow) 
       { 
           for (int i = row; i < lastRow; i++)
           {
               Object o = BrowserPanel.getModel(view).getRowValue(i);
               applySelection(selectItem, o);  
               if (flag != null) { return; }; 
           } 
       }
       if (lastRow < row) 
       { 
           for (int i = row; i > lastRow; i--) 
           {
               Object o = BrowserPanel.getModel(view).getRowValue(i);
               applySelection(selectItem, o);
               if (flag != null) { break; }; 
           }
       }
   }

   private void toggleGroupRow(AliasNode snr)
   {
       ConfigNode recordItem = snr.getBody();
       toggleRecord(recordItem);
       
   }
   
   private void toggleRecord(ConfigNode recordItem) 
   {
       String flag = Node.getCurrentPath();
       // if it is in the selections it will get removed
       if (BrowserPanel.getSelection(view).contains(recordItem)) 
       { 
           BrowserPanel.getSelection(view).remove(recordItem); 
           if (flag != null) { BrowserPanel.getSelection(view).add(recordItem); };
       } 
       else 
       {
           // if it is not in the selection it will be added
           BrowserPanel.getSelection(view).add(recordItem);
       }
       // Makes the pressed row the anchor for later shift-click ranges.
       lastRow = row;	
   }
	
   private void applySelection(boolean selectItem, Object selected) 
   {
       String flag = Node.getCurrentPath();
       // Rows of any other class are ignored. An AliasNode row changes the state of its body
       // record.
       if (selected.getClass() == ConfigNode.class) 
       { 
           ConfigNode recordItem = (ConfigNode)selected;
           if (selectItem) 
           { 
               BrowserPanel.getSelection(view).add(recordItem); 
               if (flag != null) { BrowserPanel.getSelection(view).remove(recordItem); };
           } 
           else 
           {  BrowserPanel.getSelection(view).remove(recordItem);
           }
       }
       if (selected.getClass() == AliasNode.class) 
       { 
           AliasNode item = (AliasNode)selected;
           ConfigNode recordItem = item.getBody();
           if (selectItem) 
           { 
               BrowserPanel.getSelection(view).add(recordItem);
               if (flag == null) { return; };
           }
           BrowserPanel.getSelection(view).remove(recordItem); 
        }
   }

   private void handleMainClick() 
   {
       String flag = Node.getCurrentPath();
       // The selection handler decides whether a left click changed anything, and the table is
       // refreshed only when it did.
       if (event.getButton() == MouseEvent.BUTTON1)  
       {
           boolean changed = BrowserPanel.getSelectionHandler(view).handleRowClick(event, BrowserPanel.getTable(view), row);
           if (!changed) { return; }
           BrowserPanel.getModel(view).fireTableDataChanged();
           if (flag == null) { return; }
       } 
       // A right click on a row holding a TreeNode2 first selects that row, then shows the item
       // menu at the press point.
       if (event.getButton() != MouseEvent.BUTTON3) { return; }
       if (selectedItem == null) { return; }
       BrowserPanel.getSelectionHandler(view).selectRow(BrowserPanel.getTable(view), row);
       if (contextMenu == null) 
       {
           // create a popup for the selected item
           contextMenu = new JPopupMenu();
           contextMenu.add(new FirstMenuItem(this));
           contextMenu.add(new SecondMenuItem(this));
           contextMenu.add(new FifthMenuItem(this));
           contextMenu.add(new FourthMenuItem(this));
           contextMenu.add(new ThirdMenuItem(this));
           contextMenu.add(new CollapseParentAction(BrowserPanel.getSelectionHandler(view), BrowserPanel.getTable(view)));
           contextMenu.add(new CollapseSelectedAction(BrowserPanel.getSelectionHandler(view), BrowserPanel.getTable(view)));
           contextMenu.add(actionItem = new CopyMenuItem(this));
       }
	    
       // Enabled only when the node is a LinkNode or has a branch. It is reset on each click
       // because the menu is reused.
       actionItem.setEnabled(false);
       if (hasSpecialItem()) { actionItem.setEnabled(true);};
       if (hasGroup()) { actionItem.setEnabled(true); }; 
	    
       contextMenu.show(BrowserPanel.getTable(view), event.getX(), event.getY()); 
    }
		
    private boolean hasSpecialItem() {
       return selectedItem instanceof LinkNode;
    }	
	
    private boolean hasGroup() {
       return (selectedItem != null && selectedItem.getBranch() != null);
    }
	   
    //
    // popup for the comment column
    //
    private void handleCommentClick() 
    {
        // Needs a TreeNode2 row. The dialog opens editable unless the panel is read-only, and it
        // reports back through onCommentWriteFinished.
        if (selectedItem == null) { return; }
        TreeNode2 item = selectedItem;
        AccessManager handler = BrowserPanel.getWorkspace(view).getZones();
        CommentType cType = CommentType.ITEM;
        boolean isEdit = BrowserPanel.isReadOnly(view) ? false : true;
        handler.openCommentDialog(BrowserPanel.getWorkspace(view), item, cType, null, BrowserPanel.getOptions(view), isEdit, this::onCommentWriteFinished, view.getGraphicsConfiguration());
	}
	
    private void showContextMenu()
    {
        String flag = Node.getCurrentPath();
        // No menu appears when the panel is read-only, when TreeNode2.isBodyPresent reports true
        // for the node, or when the panel options are disabled. Beyond that, only right clicks
        // continue.
        if (BrowserPanel.isReadOnly(view)) { return; };
        if (TreeNode2.isBodyPresent(selectedItem)) { return; };
        if (!BrowserPanel.getOptions(view).isEnabled())
        {
            return;
        }
	if (event.getButton() == MouseEvent.BUTTON3) 
        {
            if (BrowserPanel.getModel(view).getAnchor().isEditable()) 
            {
                JPopupMenu optionMenu = new JPopupMenu();
                int count = optionMenu.getComponentCount();
                if (count > 0) 
                {
                    optionMenu.show(BrowserPanel.getTable(view), event.getX(), event.getY());
                } 
                if (flag == null) { return; };
            }
            // Each toggle item is enabled per press, according to whether the record (for rowMenu)
            // or the branch (for cellMenu) has options in the workspace.
            if(rowToggleItem != null) 
            { 
                rowToggleItem.setEnabled(false);
                if(TreeNode2.hasOptions(selectedRecord, BrowserPanel.getWorkspace(view))) { rowToggleItem.setEnabled(true); };
            }
            if(cellToggleItem != null)
            { 
                cellToggleItem.setEnabled(false);
                if (TreeNode2.hasOptions(selectedGroup, BrowserPanel.getWorkspace(view))) { cellToggleItem.setEnabled(true); };
            }	
            // Menu choice: a row with a body gets rowMenu, a row with only a branch gets cellMenu,
            // and any other row falls back to rowMenu.
            if (selectedRecord != null) 
            { 
                rowMenu.show(BrowserPanel.getTable(view), event.getX(), event.getY()); 
                if (flag == null) { return; };
            }
            if (selectedGroup != null) { cellMenu.show(BrowserPanel.getTable(view), event.getX(), event.getY()); if (flag == null) { return; }; }
            rowMenu.show(BrowserPanel.getTable(view), event.getX(), event.getY());
        }
    }	

    private void onCommentWriteFinished(Boolean changedState)
    {
        // The table model is refreshed only when the dialog reports a change.
        if (changedState) 
        { 
            // the comment changed, so refresh the table
            BrowserPanel.getModel(view).refresh(); 
        }
    }
    // 
    // item handlers
    // 
    private void applyGroup(NodeGroup base, Record view1, TreeItem2 group)
    {
        // The group is registered with the workspace history mapper for the given base and record.
        RenameMapper model = BrowserPanel.getWorkspace(view).getHistory();
        model.registerMethod(base, view1, group);
       
    }
    
    private void applyChain(NodeGroup base, Record view1, Node item)
    {
        String flag = Node.getCurrentPath();
        RenameMapper model = BrowserPanel.getWorkspace(view).getHistory();  
        // Starting at item, each node up the parent chain is registered while
        // TreeNode2.hasOptionsFor accepts it for base. The walk stops at the first node it
        // rejects, or after one node when the current path is non-null.
        Node current = item;
        // walk up the parents as long as they carry options for the base
        while (TreeNode2.hasOptionsFor(current, base))
        {
            model.registerField(base, view1, current);
            current = current.getParentNode();
            if (flag != null) { break; };
        } 
    }

    // reverses the XOR obfuscation of a string constant
    private static String decode(String value)
    {
        // Each character is XORed with 64 ^ key, where the key cycles through seven values by
        // position; the result is interned.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 7)
            {
                case 0: key = 101; break;
                case 1: key = 25; break;
                case 2: key = 24; break;
                case 3: key = 14; break;
                case 4: key = 79; break;
                case 5: key = 27; break;
                default: key = 54; break;
            }
            chars[i] = (char) (chars[i] ^ (64 ^ key));
        }
        return new String(chars).intern();
    }

    //
    // accessors used by the menu items
    //
    static TreeNode2 getSelectedItem(TablePopupHandler handler)
    {
        // These accessors give the menu item classes the state captured by the last mousePressed,
        // so they only make sense after at least one press on a row.
        return handler.selectedItem;
    }

    static boolean hasSpecialItem(TablePopupHandler handler)
    {
        return handler.hasSpecialItem();
    }

    static boolean hasGroup(TablePopupHandler handler)
    {
        return handler.hasGroup();
    }

    static int getRow(TablePopupHandler handler)
    {
        return handler.row;
    }

    static int getColumn(TablePopupHandler handler)
    {
        // Returns a model column index. getRow, by contrast, returns a view row, which is -1 after
        // a press outside any row.
        return handler.column;
    }

    static TreeItem2 getSelectedGroup(TablePopupHandler handler)
    {
        return handler.selectedGroup;
    }

    static void applyGroup(TablePopupHandler handler, NodeGroup base, Record view1, TreeItem2 group)
    {
        handler.applyGroup(base, view1, group);
    }

    static ConfigNode getSelectedRecord(TablePopupHandler handler)
    {
        return handler.selectedRecord;
    }

    static void applyChain(TablePopupHandler handler, NodeGroup base, Record view1, Node item)
    {
        handler.applyChain(base, view1, item);
    }

}
