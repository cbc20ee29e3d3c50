/*
 * Handles a mouse press by opening an `EditDialog` seeded with the form's filter text, workspace,
 * current selection and read-only state. If the form is editable and the dialog is confirmed, the
 * dialog's choice replaces the selection. The summary field is refreshed every time.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SelectionMouseListener2 extends MouseAdapter
{
	SelectionMouseListener2(LoginForm owner) {this.owner = owner;}

	@Override
	public void mousePressed(MouseEvent e)
	{
		EditDialog dlg = new EditDialog(LoginForm.getFilterField(owner).getText(), LoginForm.getWorkspace(owner), LoginForm.getSelection(owner), LoginForm.isReadOnly(owner), TextUtil.fromEvent(e));
		// Because `&&` short-circuits, the dialog is shown only when the form is not read-only.
		if(!LoginForm.isReadOnly(owner) && dlg.showDialog())
		{
			LoginForm.getSelection(owner).clear();
			LoginForm.getSelection(owner).addAll(dlg.getSelectedItems());
		}
		LoginForm.getSummaryField(owner).setText(ItemSet.describe(LoginForm.getWorkspace(owner), LoginForm.getSelection(owner)));
	}

	final LoginForm owner;
}
