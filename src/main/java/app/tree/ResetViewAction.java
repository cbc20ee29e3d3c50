/*
 * Action that resets a FilterableTree view by expanding it to depth one and then clearing its
 * selection.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetViewAction extends AbstractAction
{
	private final FilterableTree table;

	ResetViewAction(FilterableTree table)
	{
		this.table = table;
		TextUtil.applyTexts(this, null, "1", null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		table.expandToDepth(1);

		table.clearSelection();
	}
}
