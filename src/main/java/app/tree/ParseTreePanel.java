/*
 * Shows the workspace's tabs as children of a single root in a JTree, and keeps as its current
 * selection the tab that was selected when the panel was built. The root label is a static string
 * assigned once in the static initializer and passed through TextUtil.localizeAs in sentence case
 * each time a tree is built. The renderer and selection listener receive the panel itself, and
 * static accessors let package classes read or replace the selected tab and reach the tree.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ParseTreePanel
extends JPanel {
   private Tab selected;
   private final JTree tree;
   private static final String rootLabel;

   public ParseTreePanel(Workspace workspaceModel) {
      // FlowLayout alignment 0 is FlowLayout.LEFT.
      super(new FlowLayout(0));
      this.setBackground(Color.WHITE);
      TabList tabList = workspaceModel.getTabs();
      // The selected tab is captured once; afterwards it changes only through setSelectedOf, not
      // by following the TabList.
      this.selected = tabList.getSelected();
      this.tree = new JTree(this.buildTree(tabList.getTabs()));
      // Expanding row 0 opens the root, so every tab shows at once.
      this.tree.expandRow(0);
      this.tree.setCellRenderer(new TabCellRenderer(this));
      this.tree.addTreeSelectionListener(new TabSelectionListener(this, null));
      this.tree.addTreeWillExpandListener(new ExpandGuard());
      this.add(this.tree);
   }

   /**
    * Each Tab becomes a child node's user object, in list order, so code reading the tree recovers
    * the Tab from the node.
    */
   private DefaultMutableTreeNode buildTree(List<Tab> list) {
      boolean bl = Flags.isDisabled();
      // The label is localized on every build, not cached, so it follows the current TextUtil
      // settings.
      String string = TextUtil.localizeAs(rootLabel, TextCase.Sentence);
      DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(string);
      Iterator<Tab> iterator = list.iterator();
      while (iterator.hasNext()) {
         Tab tab = iterator.next();
         if (bl) return defaultMutableTreeNode;
         defaultMutableTreeNode.add(new DefaultMutableTreeNode(tab));
         if (bl) break;
      }
      return defaultMutableTreeNode;
   }

   public Tab getSelected() {
      return this.selected;
   }

   static Tab selectedOf(ParseTreePanel parseTreePanel) {
      return parseTreePanel.selected;
   }

   /**
    * Returns the tab it stored, so the call can be used as an expression.
    */
   static Tab setSelectedOf(ParseTreePanel parseTreePanel, Tab tab) {
      parseTreePanel.selected = tab;
      return tab;
   }

   static JTree getTree(ParseTreePanel parseTreePanel) {
      return parseTreePanel.tree;
   }

   static {
      // Decodes the root label.
      char[] cArray = "".toCharArray();
      // Each character is XORed with key combined with a value chosen by its position modulo 7;
      // once n2 reaches the length, the characters are interned into rootLabel before any
      // constructor can read it.
      int n = cArray.length;
      int n2 = 0;
      int key = 38;
      boolean bl = n != 1;
      while (true) {
         if (!bl) {
            int n3;
            switch (n2 % 7) {
               case 0: {
                  n3 = 5;
                  break;
               }
               case 1: {
                  n3 = 53;
                  break;
               }
               case 2: {
                  n3 = 65;
                  break;
               }
               case 3: {
                  n3 = 58;
                  break;
               }
               case 4: {
                  n3 = 10;
                  break;
               }
               case 5: {
                  n3 = 114;
                  break;
               }
               default: {
                  n3 = 79;
               }
            }
            cArray[n2] = (char)(cArray[n2] ^ (key ^ n3));
            ++n2;
            bl = true;
            continue;
         }
         if (n <= n2) {
            String string = new String(cArray);
            rootLabel = string.intern();
            break;
         }
         bl = false;
      }
   }
}
