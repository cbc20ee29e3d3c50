/*
 * Adds expansion helpers to a tree over a CachedTreeModel. They restore open paths across a model
 * refresh, collapse bookmark paths, open nodes down to a depth, and grow the visible rows until
 * about twenty show. Depth expansion starts from the given rows, else the selected rows, else the
 * root. The model's pathsByNode map and its getPath lookup turn nodes back into tree paths.
 */
package app.tree;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * JTree subclass with expand/collapse operations.
 */
class ExpandableTree extends JTree{
    /**
     * Kept typed as CachedTreeModel so refresh, getPath and pathsByNode can be reached.
     */
    private CachedTreeModel model;
	
	ExpandableTree(CachedTreeModel treeModel){
		super(treeModel);
		setCellRenderer(new TreeNodeRenderer());
        addTreeWillExpandListener(new ExpandGuard());
        this.model=treeModel;
	}
	
	public void expandAll(){
        int sz = TreeItem.getFlag();
        // Taken before the refresh; getExpandedDescendants gives null when the root is not
        // expanded, and then nothing is reopened.
        Enumeration patlarim = getExpandedDescendants(new TreePath(model.getRoot()));
        model.refresh();
        // re-open the paths that were expanded before the refresh
        if (patlarim != null)
			while(patlarim.hasMoreElements()){
				expandPath((TreePath)patlarim.nextElement());
				if(sz!=0)
				    break;
			}
	}
	
	void collapseAll(){
		int veri=TreeItem.getFlag();
        Map nodeler=model.pathsByNode;
		// Only entries keyed by a Bookmark are collapsed; other nodes keep their state.
		for(Object obj:nodeler.entrySet()){
			Map.Entry eel=(Map.Entry)obj;

            Object _kee = eel.getKey();
            Object _vavle = eel.getValue();
            TreePath patos=(TreePath) _vavle;
            if(_kee instanceof Bookmark){
                collapsePath(patos);
			}
            if(veri!=0)
                break;
		}
	}
	
	/**
	 * A null or empty row array falls back to the selected rows. Rows are turned into paths before
	 * any expansion, because expanding changes which path each row number shows.
	 */
	public void expandToDepth(int _depth,int[] _rows,boolean selection){
        int veri = TreeItem.getFlag();
        if(_rows==null || _rows.length==0)
            _rows = getSelectionRows();
        if(_rows==null || _rows.length==0){
            expandPathToDepth(new TreePath(model.getRoot()),_depth,selection);
            if(veri==0)
                return;
        }
        TreePath[] selPaths = new TreePath[_rows.length];
        for(int i=0;i<_rows.length;i++){
            TreePath path=getPathForRow(_rows[i]);
            selPaths[i]=path;
            if(veri!=0)
                return;
        }
        for(TreePath bir:selPaths){
            expandPathToDepth(bir,_depth,selection);
            if(veri!=0)
                break;
        }
	}

	/**
	 * A path shorter than maxDepth that ends on a non-leaf node recurses into every child; any
	 * other path is collapsed, and JTree expands the parents of a collapsed path. With maxDepth 2
	 * from the root, the root (one component) recurses and each child (two components) is
	 * collapsed. The root therefore ends open, with its children shown but closed.
	 */
	private void expandPathToDepth(TreePath patBabam,int maxDepth,boolean selection){
        boolean record=true;
        int veced=TreeItem.getFlag();
        TreeItem todoNode=(TreeItem) patBabam.getLastPathComponent();
		if(!(patBabam.getPathCount()<maxDepth))
            record=false;
		if(todoNode.isLeaf())
			record=false;
		if(record){
			Iterator nodeIterator=todoNode.childIterator();
			while(nodeIterator.hasNext()){
				TreeItem childNode=(TreeItem)nodeIterator.next();
				expandPathToDepth(patBabam.pathByAddingChild(childNode),maxDepth,selection);
                if(veced==0)
                    continue;
                break;
			}
		}else{
			collapsePath(patBabam);
		}
	}
	
	public void selectNode(Object node){
		// getPath gives null for a node the model does not know, and then the selection is left as
		// it is.
		TreePath folder=model.getPath(node);
		if(folder!=null){
			addSelectionPath(folder);
		}
	}
	
	/** Takes the node of the object out of the selection (the counterpart of selectNode). */
	public void removeObject(Object node){
		TreePath folder=model.getPath(node);
		if(folder!=null){
			removeSelectionPath(folder);
		}
	}
	
	public void expandToFill(){
		// Starting at depth 2, each pass opens one level deeper; the loop stops once 20 rows show
		// or a pass adds no rows.
		int ferita=getRowCount();
        int additionalDepth=2;
        int gelibekasia = TreeItem.getFlag();
        int newTree=gelibekasia;
		while(ferita<20){
			expandToDepth(additionalDepth,null,false);
			if(ferita==getRowCount()){
                return;
            }
			ferita=getRowCount();
			additionalDepth++;
            if(newTree==0)
                continue;
            break;
		}
	}
}
