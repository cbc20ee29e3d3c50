/*
 * Starts tree drags for ModuleNode entries whose owner is editable and records their state in the
 * shared TreeDragState. The constructor registers this listener as the tree's gesture listener.
 * When a gesture arrives, it stores the dragged node, refills the visited set with that node's
 * subtree, and clears the previous drop node and source context. dragOver then captures the
 * DragSourceContext, letting the drop target change the cursor while the drag runs.
 */
package app.tree;

import java.awt.Cursor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeDragSourceListener implements DragSourceListener, DragGestureListener {

	private JTree tree;

	private DragSource dragSource;
   private final TreeDragState context;

	TreeDragSourceListener(TreeDragState context, int actions) {
		this.context = context;
		this.tree = context.tree;

		dragSource = DragSource.getDefaultDragSource();
		DragGestureRecognizer dgr = dragSource.createDefaultDragGestureRecognizer(tree, actions, this);
		dgr.setSourceActions(dgr.getSourceActions() & ~4);
	}

	/**
	 * This method is invoked by the DragGestureRecognizer when it detects a
	 * platform-dependent drag initiating gesture.
	 *
	 * @param dge the DragGestureEvent
	 */

	public void dragGestureRecognized(DragGestureEvent dge) {
		TreePath path = tree.getSelectionPath();
		
		// No selection, or a selection of only the root, starts no drag.
		if ((path == null) || (path.getPathCount() <= 1)) {
			return;
		}
      
		DefaultMutableTreeNode current= (DefaultMutableTreeNode) path.getLastPathComponent();
      // dragNode is stored before the ModuleNode check, so it changes even when no drag starts.
      context.dragNode= current;
      context.clearVisited();
      Object userObject= current.getUserObject();
      
      if (userObject instanceof ModuleNode) {
			ModuleNode item = (ModuleNode) userObject;
			if (!item.getOwner().isEditable())
				return;
			
			// Marking the whole dragged subtree lets the drop target refuse drops onto the node
			// itself or any of its descendants.
			context.visitRecursively(item);
			context.dropNode= null;
			context.dragContext= null;
			
			// The drag begins with a no-drop cursor; the drop target switches it once the pointer
			// is over an allowed node.
			Cursor cursor = DragSource.DefaultCopyNoDrop;
			
			if (dge.getDragAction() == DnDConstants.ACTION_MOVE) {
				cursor = DragSource.DefaultMoveNoDrop;
			}
			
			dragSource.startDrag(dge, cursor, new TreePathTransferable(path), this);
		}
	}

	/**
	 * This method is invoked by the DragSourceListener interface when the user
	 * has dropped the object (i.e. when the drag operation should logically end).
	 *
	 * @param dsde the DragSourceDropEvent
	 */

	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	public void dragEnter(DragSourceDragEvent dsde) {
	}

	public void dragOver(DragSourceDragEvent dsde) {
		// Only the first dragOver stores the context; dragGestureRecognized resets it to null for
		// each new drag.
		if (context.dragContext == null) {
			context.dragContext = dsde.getDragSourceContext();
		}
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public void dragExit(DragSourceEvent dse) {
	}
}
