/*
 * Opens a GraphView for the module node in the owner table's selected row. It lays out that node
 * together with its dependencies, colours green each page for which hasActiveLink holds, and
 * colours the node itself red. The owner frame is registered with ActiveWindows while the view is
 * built and shown, then unregistered. hasActiveLink reads the owner's logger and the enabled
 * attributes of the page's project stats.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;

class EditItemAction extends AbstractAction {
	private static final String[] actionNames;
	final TableWindow2 owner;

	static {
		// Decodes the packed action strings
		String[] actionVec = new String[2];
		Arrays.fill(actionVec, "");
		int actionIdx = 0;
		String packed = "";
		int packedLen = packed.length();
		char chunkLen = '\u001a';
		int pos = -1;
		while (packedLen > 0) {
			pos++;
			char[] charVec = packed.substring(pos, pos + chunkLen).toCharArray();
			int idx = 0;
			do {
				int actionKey;
				switch (idx % 7) {
				case 0:
					actionKey = 57;
					break;
				case 1:
					actionKey = 12;
					break;
				case 2:
					actionKey = 76;
					break;
				case 3:
					actionKey = 47;
					break;
				case 4:
					actionKey = 47;
					break;
				case 5:
					actionKey = 115;
					break;
				default:
					actionKey = 20;
				}
				charVec[idx] = (char) (charVec[idx] ^ (20 ^ actionKey));
				idx++;
			} while (idx < charVec.length);
			actionVec[actionIdx++] = new String(charVec).intern();
			pos += chunkLen;
			if (pos >= packedLen) {
				break;
			}
			chunkLen = packed.charAt(pos);
		}
		actionNames = actionVec;
	}

	EditItemAction(TableWindow2 owner) {
		super();
		this.owner = owner;
		String[] actions = actionNames;
		TextUtil.configure(this, actions[0]);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		int selectedRow = TableWindow2.getTable(owner).getSelectedRow();
		// A negative row means nothing is selected; like a null row value or a node with a child
		// list, it ends the action without opening a view.
		if (selectedRow < 0) {
			return;
		}
		ModuleNode oldValue = TableWindow2.getTableModel(owner).getObjectAt(selectedRow);
		if (oldValue == null) {
			return;
		}
		if (oldValue.hasChildrenList()) {
			return;
		}

		String caption = TextUtil.lookup(actionNames[1]);
		ActiveWindows.register(TableWindow2.getFrame(owner));
		GraphView graphWnd = new GraphView(TableWindow2.getSession(owner), caption,
				TableWindow2.getFrame(owner));
		graphWnd.setDirty(true);
		// The dependencies are copied into a new set and the node is added to it, so the node is
		// laid out too; a dependency equal to the node is not added twice.
		HashSet pages = new HashSet(oldValue.getDependencies());
		pages.add(oldValue);
		graphWnd.layout(pages);
		Iterator page = pages.iterator();

		while (page.hasNext()) {
			ModuleNode page1 = (ModuleNode) page.next();
			if (this.hasActiveLink(page1)) {
				graphWnd.setColor(page1, ChartColors.greenColor);
			}
		}

		// The red colour is set after the loop, so it replaces any green the node got as a member
		// of pages.
		graphWnd.setColor(oldValue, ChartColors.redColor);
		graphWnd.refresh();
		graphWnd.setVisible(true);
		ActiveWindows.unregister(TableWindow2.getFrame(owner));
	}

	// True when an editable attribute of the page holds a non-empty slot
	private boolean hasActiveLink(ModuleNode page) {
		// A page for which hasValue returns true for the owner's logger never counts as linked,
		// whatever its slots hold.
		if (page.hasValue(TableWindow2.getLogger(owner))) {
			return false;
		}
		for (Adjustment attribute : page.project.getStats().getItems()) {
			if (attribute.isEnabled()) {
				Slot slot = page.getPositionValue(attribute);
				// Both null and the Slot.empty() instance count as no link; the first enabled
				// attribute with any other slot ends the search with true.
				if (slot != null && slot != Slot.empty()) {
					return true;
				}
			}
		}
		return false;
	}
}
