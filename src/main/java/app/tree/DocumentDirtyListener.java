package app.tree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A DocumentListener that marks the dialog as modified when the document content changes.
 */
class DocumentDirtyListener implements DocumentListener {

	final ItemEditDialog parent;

	DocumentDirtyListener(ItemEditDialog dlg) {
		this.parent = dlg;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		this.parent.markModified();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		this.parent.markModified();
	}

	@Override
	public void changedUpdate(DocumentEvent arg0) {
		this.parent.markModified();
	}

}
