package app.tree;

import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeDropTargetListener implements DropTargetListener {
	
	private final Workspace host;
	private final TreeDragState dragState;


	/**
	 * Registers this listener as drop target of the dragged tree.
	 */
	 
	TreeDropTargetListener(Workspace host,TreeDragState state) {
		this.host = host;
		this.dragState= state;
		new DropTarget(state.tree, this);
	}


	/**
	 * This method is invoked by the DropTarget when it detects an active Drag
	 * user gesture, and the cursor has just entered the drop site in the
	 * Component associated with this DropTarget.
	 *
	 * @param dtde the DropTargetDragEvent
	 */

	public void dragEnter(DropTargetDragEvent dtde) {
	}


	/**
	 * This method is invoked by the DropTarget when a drag operation is in
	 * progress and the cursor has been dragged directly over the Component
	 * associated with this DropTarget.
	 *
	 * @param dtde , the DropTargetDragEvent
	 */

	public void dragOver(DropTargetDragEvent dtde) {
		int offset= TreeItem.getFlagOffset();

		Point location = dtde.getLocation();
		DropTargetContext dtc = dtde.getDropTargetContext();
		JTree tree = (JTree) dtc.getComponent();
		TreePath path = tree.getClosestPathForLocation(location.x, location.y);
		dragState.dropNode= (DefaultMutableTreeNode) path.getLastPathComponent();
			
		boolean ok= isDropAllowed(dragState);
         
		DragSourceContext dragCtx = dragState.dragContext;
		if (dragCtx != null) {
			if (ok) {
				if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
					dragCtx.setCursor(DragSource.DefaultCopyDrop);
					if (offset != 0) return;
				}
				dragCtx.setCursor(DragSource.DefaultMoveDrop);
				if (offset != 0) return;
			}
			
			if (dtde.getDropAction() == DnDConstants.ACTION_COPY) {
				dragCtx.setCursor(DragSource.DefaultCopyNoDrop);
				if (offset != 0) return;
			}
			dragCtx.setCursor(DragSource.DefaultMoveNoDrop);
			if (offset != 0) return;
		}
		dtde.acceptDrag(dtde.getDropAction());
	}
 
	private boolean isDropAllowed(TreeDragState state) {
		DefaultMutableTreeNode draggedNode= state.dragNode;
		DefaultMutableTreeNode dropNode= state.dropNode; 
		if ((draggedNode == null) || (dropNode == null))
			return false;
			
		if (draggedNode == dropNode) 
			return false;

		Object dragObject= draggedNode.getUserObject();
		Object dropObject= dropNode.getUserObject();
		
		if (dropObject instanceof Bookmark) {
			if (!((Bookmark)dropObject).isEditable()) return false;
		}
		if (dropObject instanceof ModuleNode) {
			if (!((ModuleNode)dropObject).getOwner().isEditable()) return false;
		}
		
		if (dragObject instanceof Bookmark) {
			if (dropObject instanceof Context2) return true;
			if (dropObject instanceof Bookmark) return true;
			return false;
		}
		else if (dragObject instanceof ModuleNode) {
			if (dropObject instanceof Bookmark) return true;
			if (dropObject instanceof ModuleNode) 
				return state.isNotVisited((ModuleNode)dropObject);
			else
				return false;
		}
		return false;
	}
	
	/**
	 * This method is invoked by the DropTarget when the drag leaves the drop
	 * site.
	 *
	 * @param dtde the DropTargetEvent
	 */

	public void dragExit(DropTargetEvent dtde) {
	}


	/**
	 * This method is invoked by the DropTarget when the drop action that is being
	 * applied to the currently active drag operation is changed by the user.
	 *
	 * @param dtde , the DropTargetDragEvent
	 */

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}


	/**
	 * This method is invoked by the DropTarget when the user has terminated a
	 * Drop.
	 *
	 * @param dtde the DropTargetDropEvent
	 */

	public void drop(DropTargetDropEvent dtde) {
		int offset= TreeItem.getFlagOffset();

		DefaultMutableTreeNode draggedNode = dragState.dragNode;
		DefaultMutableTreeNode dropNode= dragState.dropNode; 

		boolean ok= isDropAllowed(dragState);            	
		if (!ok) {
			dtde.rejectDrop();
			return;
		}
		
		FilterableTree tree= dragState.tree;
		DefaultTreeModel model= (DefaultTreeModel) tree.getModel();

		Object dragObject= draggedNode.getUserObject();
		
		if (dragObject instanceof Bookmark) {
			if (dropNode.getUserObject() instanceof Context2) {
				model.removeNodeFromParent(draggedNode);
				model.insertNodeInto(draggedNode, dropNode, dropNode.getChildCount());
				finishDrop(dtde);
				return;
			}
			if (dropNode.getUserObject() instanceof Bookmark) {
				model.removeNodeFromParent(draggedNode);
				DefaultMutableTreeNode node= tree.findNode(host.getPages());
				model.insertNodeInto(draggedNode, node, node.getIndex(dropNode));
				finishDrop(dtde);
				return;
			}   
			dtde.rejectDrop();
			return;
		}
		else if (dragObject instanceof ModuleNode) {
			if (dropNode.getUserObject() instanceof Bookmark) {
				model.removeNodeFromParent(draggedNode);
				model.insertNodeInto(draggedNode, dropNode, dropNode.getChildCount());
				finishDrop(dtde);
				return;
			}   
			if (dropNode.getUserObject() instanceof ModuleNode) {
				ModuleNode dropNodeObject = (ModuleNode) dropNode.getUserObject();
				DefaultMutableTreeNode node;
				if (dropNodeObject.hasChildrenList()) {
						// move as child
					model.removeNodeFromParent(draggedNode);
					model.insertNodeInto(draggedNode, dropNode, dropNode.getChildCount());
					
					if (offset == 0) {
							// then move into the module list
						model.removeNodeFromParent(draggedNode);
						node= tree.findNode(dropNodeObject.getContainer());
						model.insertNodeInto(draggedNode, node, node.getIndex(dropNode));
					}
				}
				else {
						// move only in module list
					model.removeNodeFromParent(draggedNode);
					node= tree.findNode(dropNodeObject.getContainer());
					model.insertNodeInto(draggedNode, node, node.getIndex(dropNode));
				}                	
				finishDrop(dtde);
				return;
			}
		}
		dtde.rejectDrop();
	}

	private void finishDrop(DropTargetDropEvent dtde) {
		dtde.dropComplete(true);
		dragState.owner.activate();
	}

}
