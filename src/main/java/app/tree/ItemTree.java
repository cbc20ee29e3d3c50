/*
 * Shows a fixed tree of Choice items in which every item node is a MarkableTreeNode, so nodes can
 * carry a mark. The constructor builds the whole tree once from ItemSource2.roots() and keeps the
 * model root. Callers set marks with addChoice or setChoices, read them back with collectSelected,
 * and collapseItem marks and collapses the nodes of one item; every search walks the tree
 * breadth-first from the root and matches items by identity, except setChoices, which asks the
 * given set.
 */
package app.tree;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ItemTree extends JTree
{
    /**
     * Model root, taken after super so every search starts above all item nodes.
     */
    private final DefaultMutableTreeNode root;
    
    /**
     * When suppress is true, no click listener is added.
     */
    public ItemTree(boolean suppress)
    {
        super(new DefaultMutableTreeNode(TextUtil.translate(rootLabel)));
        int transform = FilterableTree.guard();
        addTreeWillExpandListener(new ExpandGuard());
        setCellRenderer(new HtmlTreeCellRenderer());
        if(!suppress)
            addMouseListener(new TreeNodeClickListener(this, null));
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Build the tree and expand the root:
        root = (DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot();
        addItems(root, ItemSource2.roots());
        expandRow(0);
        
        // When TextUtil has a pending value, the mode is set to one above the guard value read at
        // the start.
        if(TextUtil.getPending() != null)
            FilterableTree.setMode(transform + 1);
    }
    
    /** Recursively add items under a tree node */
    private void addItems(DefaultMutableTreeNode parent, List<Choice> items)
    {
        boolean transform = FilterableTree.guard() != 0;
        Iterator<Choice> children = items.iterator();
        while(children.hasNext())
        {
            Choice child = children.next();
            MarkableTreeNode node = new MarkableTreeNode(child);
            parent.add(node);
            // Recursion finishes a child's whole subtree before moving to the next sibling.
            addItems(node, child.children());
            if(transform)
                break;
        }
    }
    
    /** Collect the items of the marked nodes in the tree */
    public void collectSelected(Set<Choice> mark)
    {
        boolean transform = FilterableTree.getMode() != 0;
        // The caller's set is cleared first, so it ends holding only current marks.
        mark.clear();
        Enumeration e = root.breadthFirstEnumeration();
        while(e.hasMoreElements())
        {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)e.nextElement();
            Object source = next.getUserObject();
            // The root holds a label rather than a Choice, so it fails the instanceof test before
            // the cast.
            if(source instanceof Choice && ((MarkableTreeNode)next).isMarked())
                mark.add((Choice)source);
            if(!transform)
                break;
        }
    }
    
    /**
     * Marks and collapses every node whose item is the same instance as the argument.
     */
    public void collapseItem(Choice item)
    {
        Set<MarkableTreeNode> mark = new HashSet<MarkableTreeNode>();
        boolean transform = FilterableTree.getMode() != 0;
        
        Enumeration e = root.breadthFirstEnumeration();
        while(e.hasMoreElements())
        {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)e.nextElement();
            Object source = next.getUserObject();
            if(source instanceof Choice)
            {
                if(item == source)
                {
                    ((MarkableTreeNode)next).mark();
                    TreePath path = new TreePath(next.getPath());
                    collapsePath(path);
                }
            }
            if(!transform)
                break;
        }
    }
    
    /** Marks the node of the choice, as one that the value names. */
    public void addChoice(Choice choice)
    {
        MarkableTreeNode node = nodeOf(choice);
        // An unknown choice is ignored, though the tree is still repainted.
        if(node != null && !node.isMarked())
            node.mark();
        repaint();
    }

    /** Marks the nodes of the given choices and no others. */
    public void setChoices(Set<Choice> choices)
    {
        Enumeration e = root.breadthFirstEnumeration();
        while(e.hasMoreElements())
        {
            Object next = e.nextElement();
            if(next instanceof MarkableTreeNode)
            {
                MarkableTreeNode node = (MarkableTreeNode)next;
                // Toggles only where the mark differs from membership: a marked node whose item is
                // absent from the set is unmarked, and an unmarked member is marked.
                if(node.isMarked() != choices.contains(node.getUserObject()))
                    node.toggleMark();
            }
        }
        repaint();
    }

    /**
     * Returns the first breadth-first node holding that exact instance, or null when none does.
     */
    private MarkableTreeNode nodeOf(Choice choice)
    {
        Enumeration e = root.breadthFirstEnumeration();
        while(e.hasMoreElements())
        {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)e.nextElement();
            if(next.getUserObject() == choice)
                return (MarkableTreeNode)next;
        }
        return null;
    }
    
    /**
     * Decoded once by XOR with a seed and a seven-value cycling mask, and translated when the root
     * node is made.
     */
    private static final String rootLabel;
    static
    {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do
        {
            int mask;
            switch(i % 7)
            {
                case 0: mask = 96; break;
                case 1: mask = 24; break;
                case 2: mask = 11; break;
                case 3: mask = 123; break;
                case 4: mask = 94; break;
                case 5: mask = 75; break;
                default: mask = 52; break;
            }
            chars[i] ^= 115 ^ mask;
        }
        while(++i < chars.length);
        rootLabel = new String(chars).intern();
    }
}
