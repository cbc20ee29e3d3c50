/*
 * Turns mouse input over a GraphView into node selection, a context popup and tooltips, finding
 * the node under the pointer with GraphView.nodeAt each time. A press records that node in
 * selected, which the popup actions read back through getSelected. The popup exists only when the
 * view is not in simple-toolbar mode.
 */
package app.tree;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPopupMenu;

class GraphMouseHandler implements MouseListener, MouseMotionListener
{

	GraphMouseHandler(GraphView graphView)
	{
		this.view = graphView;
		boolean simpleToolbar = GraphView.isSimpleToolbar(view);
		if (!simpleToolbar)
		{
			popupMenu = new JPopupMenu();
			popupMenu.add(new PopupToggleAction(this, true));
			popupMenu.add(new PopupToggleAction(this, false));
			popupMenu.add(new PopupDeleteAction(this));
			popupMenu.add(new PopupAddAction(this));
		}
	}
	

	@Override
	public void mousePressed(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		// Stored before the null check, so a press on empty space clears the earlier selection for
		// later getSelected calls.
		selected = GraphView.nodeAt(view, x, y);
		if (selected == null)
			return;
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			GraphView.select(view, selected);
			GraphView.selectionChanged(view);
		}
		// The menu opens with selected already set to the node under the pointer; in simple mode
		// popupMenu is null and nothing appears.
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			if (popupMenu != null)
				popupMenu.show(view, x, y);
		}
	}

	private ModuleNode selected;
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseReleased(MouseEvent e) {}
	@Override
	public void mouseDragged(MouseEvent e) {}
	@Override
	public void mouseMoved(MouseEvent e)
	{
		int x = e.getX();
		int y = e.getY();
		ModuleNode item = GraphView.nodeAt(view, x, y);
		if (item == null)
		{
			// A null tooltip removes it, so empty space shows none.
			view.setToolTipText(null);
			return;
		}
		view.setToolTipText(item.getPath());		
	}
	
	static ModuleNode getSelected(GraphMouseHandler handler)
	{
		return handler.selected;
	}
	
	final GraphView view;

	private JPopupMenu popupMenu;	
}
