/*
 * Handles mouse presses on a JList of TreeItem2 entries that belongs to a TreeTablePanel. A left
 * click selects the entry under the pointer and makes it the owner's context. When a feature flag
 * is on, a popup menu is shown at the click point; it holds two sort entries and a submenu filled
 * for the entry under the pointer. The list and the model are passed in separately, and indices
 * taken from the list are used to read the model, so both must hold the same entries in the same
 * order.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ListMouseListener extends MouseAdapter {

	final TreeTablePanel owner;
	private final JList<TreeItem2> list;
	private final DefaultListModel<TreeItem2> model;
	private JPopupMenu menu;
	private JMenu subMenu;

	ListMouseListener(TreeTablePanel app, JList baseList, DefaultListModel treeList) {

		owner = app;
		list = baseList;
		model = treeList;
	}

	@Override
	public void mousePressed(MouseEvent event) {

		boolean b = EditorBase.isReleaseMode();
		// A left click selects the entry and stops here, unless EditorBase.isReleaseMode() is
		// true, in which case it goes on to the menu check. Any other button skips the selection
		// and goes straight to the feature-flag check.
		if (SwingUtilities.isLeftMouseButton(event)) {
			selectAt(event);
			if (!b) {
				return;
			}
		}
		if (FeatureFlags.isEnabled(strings[0])) {
			showMenu(event);
		}
	}

	private void selectAt(MouseEvent event) {

		// locationToIndex gives the nearest entry, not only one directly under the point, and
		// returns -1 when the list is empty, so nothing is selected then.
		int index = list.locationToIndex(event.getPoint());
		if (index < 0) {
			return;
		}
		list.setSelectedIndex(index);
		TreeItem2 item = model.elementAt(index);
		owner.setContext(item);
	}

	private void showMenu(MouseEvent event) {

		// The popup is built on the first call and reused after that; only the submenu is refilled
		// on each call, for the entry under the pointer.
		if (menu == null) {
			menu = new JPopupMenu();
			menu.add(new SortItem(this, 0));
			menu.add(new SortItem(this, 1));
			menu.add(subMenu = new JMenu(strings[1]));
		}
		try {
			int index = list.locationToIndex(event.getPoint());
			list.setSelectedIndex(index);
			TreeItem2 item = model.elementAt(index);
			MenuUtil.populate(subMenu, item, TreeTablePanel.peekProfile(owner));
		} catch (Exception e) {
			// no entry under the pointer; the menu is shown unchanged
		}
		menu.show(TreeTablePanel.peekPanel(owner), event.getX(), event.getY());
	}

	static JList getList(ListMouseListener listener) {
		return listener.list;
	}

	private static final String[] strings;
	// Decodes the string table from a length-prefixed source.
	static {
		String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\f';
		int position = -1;
		while (sourceLength > 0) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 29;
					break;
				case 2:
					mask = 5;
					break;
				case 3:
					mask = 117;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 21;
					break;
				default:
					mask = 71;
					break;
				}
				chars[index] = (char) (chars[index] ^ (125 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
