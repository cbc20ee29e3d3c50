/*
 * Mirrors the default catalog from ResourceHub as a tree of VisibleTreeNode wrappers, then sets
 * each node's visibility from the compliance standards that the workspace's tree holder enforces.
 * The preorder list built in the constructor is reused by applyFilter. applyFilter repeats the
 * same standard check and also requires the given filter to accept the item. Both paths work on
 * the same root, so nodes are only shown or hidden and never rebuilt.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ProjectTreeModelBuilder constructs a tree model from the default NodeTree catalog
 * and shows or hides its nodes depending on the supported NIST and PILAR standards.
 */
public class ProjectTreeModelBuilder {

	private final Workspace app;
	private final VisibleTreeNode root;
	/**
	 * Preorder snapshot with the root first; it is not refreshed, so it matches the tree as the
	 * constructor built it.
	 */
	private final List<VisibleTreeNode> flatNodes;

	public ProjectTreeModelBuilder(Workspace application) {
		super();
		app = application;

		NodeTree t = ResourceHub.getDefaultCatalog();
		root = new VisibleTreeNode(t);
		for (TreeItem2 it : t.getChildNodes()) {
			root.add(buildNode(it));
		}

		flatNodes = new ArrayList<VisibleTreeNode>();
		for (Enumeration<?> opt = root.preorderEnumeration(); opt.hasMoreElements();) {

			flatNodes.add((VisibleTreeNode) opt.nextElement());
		}

		for (VisibleTreeNode v : flatNodes) {
			// Nodes that are not TreeItem2, such as the catalog root, stay visible. A federal item
			// follows NIST enforcement, except in release mode, where it follows PILAR like the
			// other items.
			boolean filtered= true;
			if (v.getUserObject() instanceof TreeItem2) {
				if (((TreeItem2) v.getUserObject()).isFederal()) {
					filtered= app.getTreeHolder().isEnforced(ComplianceStandard.NIST);
					if (EditorBase.isReleaseMode()) filtered=app.getTreeHolder()
							.isEnforced(ComplianceStandard.PILAR);
				} else {
					filtered= app.getTreeHolder().isEnforced(ComplianceStandard.PILAR);
				}
			}
			v.setVisible(filtered);
			// In release mode only the first entry of the preorder list, the root, is updated.
			if (EditorBase.isReleaseMode()) {
				break;
			}
		}

	}

	public DefaultMutableTreeNode getRoot() {

		return root;
	}

	private DefaultMutableTreeNode buildNode(TreeItem2 item) {

		VisibleTreeNode node = new VisibleTreeNode(item);
        // ClauseWrapper items become leaves, because their children are never expanded.
        if(item instanceof ClauseWrapper) {
            return node;
        }
        
        
        for (TreeItem2 subItem : item.getChildren()) {

            node.add(buildNode(subItem));

            if(EditorBase.isReleaseMode()) {
                break;
            }
        }
		return node;
	}

	/**
	 * Updates the visibility of the tree nodes using the given filter.
	 * @param filter decides which tree items are accepted
	 */
	public DefaultMutableTreeNode applyFilter(ColumnSet2 filter) {

		for (VisibleTreeNode v : flatNodes) {
		    boolean visible = true;
			if (v.getUserObject() instanceof TreeItem2) {
				TreeItem2 item = (TreeItem2) v.getUserObject();
				if (item.isFederal()) {
				    visible = app.getTreeHolder()
							.isEnforced(ComplianceStandard.NIST);
				    if(EditorBase.isReleaseMode())
				    visible = app.getTreeHolder()
							.isEnforced(ComplianceStandard.PILAR);
				} else {
				    visible = app.getTreeHolder()
							.isEnforced(ComplianceStandard.PILAR);
				}
				// Both conditions must hold: a federal item is hidden when NIST is enforced but
				// the filter rejects it.
				visible &= filter.accepts(item);
			}
			v.setVisible(visible);
            if(EditorBase.isReleaseMode()) {
                break;
            }
		}

		return root;
	}

}
