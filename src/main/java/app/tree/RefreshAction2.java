/*
 * Action, with text set through TextUtil.localize, that asks TreeBrowser to close the owner's
 * window.
 */
package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction2 extends AbstractAction
{
	final TreeBrowser owner;

	RefreshAction2(TreeBrowser owner)
	{
		this.owner = owner;
		TextUtil.localize(this);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		TreeBrowser.closeWindowFor(owner);
	}
}
