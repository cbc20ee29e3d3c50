/*
 * Shows the threat catalogue as a tree of checkable entries, with an extra branch for the
 * workspace's indexer descriptors when there are any. The tree keeps the chosen entries and
 * descriptors in its own set. The constructor builds the nodes first, then copies the caller's
 * set, collapses nodes based on the chosen and unchosen items, and attaches the listeners. The
 * renderer gets each node's check state from stateOf, which derives it from the set: a leaf is
 * chosen or not, and a branch summarises its children. Clicks go to SelectionListener, which flips
 * the set for the leaves under the clicked node and then clears the Swing selection.
 */
package app.tree;

import java.awt.Color;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class CheckableItemTree extends JTree {
    private final Set<CatalogItemBase> selected;
    private final Workspace source;
    /**
     * Text of the branch that holds the indexer descriptors.
     */
    private static final String rootLabel;

    static{
        rootLabel=unmask("", 61);
    }

    /**
     * XORs each character with the key and a mask that cycles every seven positions, then interns
     * the result.
     */
    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 8;
                    break;
                case 2:
                    mask = 30;
                    break;
                case 3:
                    mask = 23;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 87;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

	public CheckableItemTree(Workspace w, final Set<CatalogItemBase> selected){
		setBackground(Color.WHITE);
		this.source=w;
		final DefaultMutableTreeNode rootNode=buildTree();
        boolean second=Flags.secondary();
        setModel(new DefaultTreeModel(rootNode));
		// Large-model mode lets the Swing UI cache less per-row size data for a big catalogue.
		setLargeModel(true);
		setCellRenderer(new CheckableItemRenderer(this));
		this.selected=new HashSet<>(selected);
        // Everything in the flattened catalogue that the caller did not choose.
        Set<CatalogItemBase> allItems=new HashSet<>(ThreatCatalog.getFlatEntries());

        allItems.removeAll(selected);
        // Whichever of the chosen and unchosen sets is smaller goes to collapseMatching; on a tie
        // the unchosen set is used.
        if(this.selected.size()<allItems.size()){
            TreeUtils.collapseMatching(this,this.selected);
            if(second)
                TreeUtils.collapseMatching (this,allItems);
        }else
            TreeUtils.collapseMatching (this,allItems);
        expandRow(0);
		addTreeSelectionListener(new SelectionListener(this));

		addTreeWillExpandListener(new ExpandGuard());
	}
	
	private DefaultMutableTreeNode buildTree(){
        boolean prim=Flags.primary();
        final DefaultMutableTreeNode rootNode=new DefaultMutableTreeNode(ThreatCatalog.label);
        // Top-level entries are kept only when the workspace enables them and, in pro display,
        // only when they are flagged; buildNode applies the same rule to their children.
        Iterator top=ThreatCatalog.getTopLevelEntries().iterator();

        while(top.hasNext()){
            ThreatEntry rs=(ThreatEntry)top.next();
            if(!prim)
                break;
            if(source.isRuleEnabled(rs)){
                if(!Display.isPro() ||rs.isFlagged()){
                    DefaultMutableTreeNode childNode=buildNode(source,rs);
                    rootNode.add(childNode);
                }
            }
        }

        // Indexer items branch
        Collection c = source.getIndexerHolder().getItems();
        // No descriptors means no extra branch at all.
        if (c.isEmpty())
            return rootNode;

        DefaultMutableTreeNode group = new DefaultMutableTreeNode(rootLabel);
        rootNode.add(group);
        for (Descriptor d : (Collection<Descriptor>) c) {
            if(!prim)
                return group;
            group.add(new DefaultMutableTreeNode(d));
        }
        return rootNode;
	}

	
	private static DefaultMutableTreeNode buildNode(Workspace source,ThreatEntry rs){
        boolean prim=Flags.primary();

        final DefaultMutableTreeNode childNode=new DefaultMutableTreeNode(rs);
        // An entry without children becomes a leaf, which stateOf checks directly against the set.
        if(rs.getChildren().isEmpty()){
            return childNode;
        }
        // Without this copy, an entry that has children could only be reached through them and
        // could never be chosen on its own.
        if(rs.getDepth()>0){  // the entry is also listed as its own first child
            childNode.add(new DefaultMutableTreeNode(rs));
        }
        for(ThreatEntry srs:rs.getChildren()){
            if(source.isRuleEnabled(srs)||!prim){
                if(!Display.isPro()||srs.isFlagged()){
                    childNode.add(buildNode(source,srs));
                }
            }if(!prim)
                break;
        }

        return childNode;
	}
	
	public Set<CatalogItemBase> getSelected(){
		return selected;
	}
	
	/**
	 * A leaf is Y or N by whether its entry or descriptor is in the set, and a leaf holding
	 * anything else is N. A branch is H as soon as one child is H, Y when all children are Y, N
	 * when none are, and H otherwise. For example, three children with two Y and one N give H.
	 */
	private Mode stateOf(DefaultMutableTreeNode node){
		Object userObject;
		
		if(node.getChildCount()==0){
			userObject=node.getUserObject();
			if(userObject instanceof ThreatEntry){
				return stateOf((ThreatEntry)userObject);
			}else if(userObject instanceof Descriptor){
				return stateOf((Descriptor)userObject);
			}else
				return Mode.N;
		}
        boolean second=Flags.secondary();

		Mode childState;
		int numChecked=0;
		int numChildren=0;
		numChildren=node.getChildCount();
		
		for(int i=0;i<numChildren;i++){
			childState=stateOf((DefaultMutableTreeNode)node.getChildAt(i));
			if(second)
			    return childState;
            if(childState==Mode.H){
                return Mode.H;
            }else if(childState==Mode.Y){
                numChecked++;
            }
		}
		if(numChecked==0){
			return Mode.N;
		}else if(numChecked==numChildren){
			return Mode.Y;
		}else{
			return Mode.H;
		}
	}

	
	private Mode stateOf(ThreatEntry catalogItem){
		if(this.selected.contains(catalogItem)){
			return Mode.Y;
		}else return Mode.N;
	}
	
	private Mode stateOf(Descriptor attr){
		if(this.selected.contains(attr)){
			return Mode.Y;
		}else return Mode.N;
	}

	static Mode stateOf(CheckableItemTree tree, DefaultMutableTreeNode node){
		return tree.stateOf(node);
	}

	/**
	 * Turns a click on a node into a change of the tree's choice: a catalogue entry or descriptor is chosen or
	 * dropped; a branch chooses all the entries below it, or drops them when all are chosen. The click selects
	 * nothing.
	 */
	static class SelectionListener implements TreeSelectionListener {
		private final CheckableItemTree owner;

		SelectionListener(CheckableItemTree owner){
			this.owner=owner;
		}

		@Override
		public void valueChanged(TreeSelectionEvent event){
			TreePath[] paths=event.getPaths();
			if(paths==null)
				return;
			for(int i=0;i<paths.length;i++){
				if(!event.isAddedPath(i))
					continue;
				Set<Object> leaves=new HashSet<>();
				collectLeaves((DefaultMutableTreeNode)paths[i].getLastPathComponent(),leaves);
				// A click on a node with no entry or descriptor leaves gives an empty set, which
				// containsAll accepts, so the removal changes nothing.
				if(owner.selected.containsAll(leaves))
					owner.selected.removeAll(leaves);
				else
					((Set)owner.selected).addAll(leaves);
			}
			// Clearing the Swing selection lets the same node be clicked again and fire another
			// change.
			owner.removeSelectionPaths(owner.getSelectionPaths());
			owner.repaint();
		}

		/**
		 * Walks down to the leaves and gathers their entries and descriptors; leaves holding any
		 * other type are skipped.
		 */
		private static void collectLeaves(DefaultMutableTreeNode node,Set<Object> leaves){
			if(node.getChildCount()==0){
				Object userObject=node.getUserObject();
				if(userObject instanceof ThreatEntry||userObject instanceof Descriptor)
					leaves.add(userObject);
				return;
			}
			for(int i=0;i<node.getChildCount();i++)
				collectLeaves((DefaultMutableTreeNode)node.getChildAt(i),leaves);
		}
	}
}
