/*
 * Creates a folder or a card inside or next to the single selected tree node. actionPerformed
 * checks the workspace and an item limit and notes whether the selection is a Bookmark folder or a
 * ModuleNode card. It then builds an empty or a new item and opens a LoginForm with this action as
 * callback. onResult places a named item at the end of the folder, at the end of a card that has a
 * child list, or right after any other card, then reveals it. parentFolder, selectedItem and
 * newItem carry state between the two calls.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Класс, инкапсулирующий команду создания новой папки с заметками или карточки
 */
class NewFolderAction extends AbstractAction implements Callback
{

	// Формировать папку, в противном случае - карточку
	private final boolean folder;

	// Папка в дереве документов
	private Bookmark parentFolder;

	// Карточка в дереве документов
	private ModuleNode selectedItem;

	// Вновь созданный объект
	private ModuleNode newItem;

	final TreeViewFrame owner;

	private static final String[] STRINGS;
	static {
		String[] strings = new String[7];
		Arrays.fill(strings, "");
		// The second call starts at the count returned by the first, so both sources fill one
		// array in order.
		int count = unpack("", (char) 18, 113, strings, 0);
		unpack("", (char) 4, 92, strings, count);
		STRINGS = strings;
	}

	// Разбирает упакованную строку на части с префиксом длины и расшифровывает каждую
	private static int unpack(String packed, char firstLength, int seed, String[] out, int count)
	{
		int length = packed.length();
		char partLength = firstLength;
		int pos = -1;
		// The first part has firstLength chars; each later part is preceded by one char giving its
		// length.
		while (length > 0) {
			pos++;
			out[count++] = decode(packed.substring(pos, pos + partLength), seed);
			pos += partLength;
			if (pos >= length) return count;
			partLength = packed.charAt(pos);
		}
		return count;
	}

	/**
	 * XORs each char with seed ^ mask, mask cycling through seven fixed values by i % 7; the
	 * result is interned.
	 */
	private static String decode(String part, int seed)
	{
		char[] chars = part.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 23; break;
			case 1: mask = 48; break;
			case 2: mask = 99; break;
			case 3: mask = 40; break;
			case 4: mask = 93; break;
			case 5: mask = 99; break;
			default: mask = 66; break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
		}
		return new String(chars).intern();
	}

	NewFolderAction(TreeViewFrame o, boolean folderOrNode)
	{
		owner = o;
		folder = folderOrNode;
		// The flag picks the label here and, in actionPerformed, whether createEmpty or create
		// builds the item.
		if (folderOrNode) {
			TextUtil.setActionName(this, null, TextUtil.lookup(STRINGS[3]), null);
		} else
			TextUtil.setActionName(this, null, TextUtil.lookup(STRINGS[1]), null);
		setEnabled(!owner.isReadOnly());
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (!Workspace.isActive(owner.getSettings())) return;
		// A non-negative limit blocks creation once the project holds that many items; a negative
		// one never does.
		int i = TextUtil.parseCount(STRINGS[6]);
		if (i >= 0 && owner.getProject().getItemCount() >= i) return;
		TreePath[] sel = owner.getTree().getSelectionPaths();
		// Exactly one selected path is required; none or several show a warning.
		if (sel == null || sel.length != 1) {
			DialogReporter.showWarning(owner.getFrame(), getValue(STRINGS[5]), TextUtil.lookup(STRINGS[0]));
			return;
		}
		TreePath path = sel[0];
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		// Both targets are reset, then at most one is set: parentFolder for a Bookmark,
		// selectedItem for a ModuleNode; any other user object shows a warning and aborts.
		parentFolderEncrusted: {
			parentFolder = null;
			selectedItem = null;
			Object key = node.getUserObject();
			if (key instanceof Bookmark) {
				parentFolder = (Bookmark) key;
				break parentFolderEncrusted;
			}
			if (!(key instanceof ModuleNode)) {
				DialogReporter.showWarning(owner.getFrame(), getValue(STRINGS[2]), TextUtil.lookup(STRINGS[4]));
				return;
			}
			selectedItem = (ModuleNode) key;
		}
		// A card that cannot be edited stops creation without a message; folders have no such
		// check.
		if (selectedItem != null && !selectedItem.canEdit()) return;
		if (folder) {
			newItem = ModuleNode.createEmpty(owner.getSettings());
		} else
			newItem = ModuleNode.create(owner.getSettings());
		LoginForm dialog = new LoginForm(newItem, this, owner.getFilePath(), owner.getFrame().getGraphicsConfiguration());
	}

	@Override
	public void onResult(int result)
	{
		if (result == 1) return;
		ModuleNode item = newItem;
		if (item.getName() == null || item.getName().isEmpty()) return;
		DefaultMutableTreeNode parentNode = null;
		if (parentFolder != null) {
			parentNode = owner.getTree().findNode(parentFolder);
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newItem);
			// An index equal to the child count makes the new item the folder's last child.
			int idx = parentNode.getChildCount();
			owner.getTreeModel().insertNodeInto(newNode, parentNode, idx);
		} else if (selectedItem != null)
			if (selectedItem.hasChildrenList()) {
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newItem);
				parentNode = owner.getTree().findNode(selectedItem);
				int idx = parentNode.getChildCount();
				owner.getTreeModel().insertNodeInto(newNode, parentNode, idx);
			} else {
				DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(newItem);
				parentNode = owner.getTree().findNode(selectedItem.getContainer());
				int idx = parentNode.getIndex(owner.getTree().findNode(selectedItem));
				// idx + 1 puts the new item directly after the selected card among its siblings.
				owner.getTreeModel().insertNodeInto(newNode, parentNode, idx + 1);
			}
		// parentNode stays null only when neither parentFolder nor selectedItem was set.
		if (parentNode != null) {
			TreePath selpath = new TreePath(parentNode.getPath());
			owner.getTree().expandPath(selpath);
		}
		owner.activate();
		owner.getTree().clearSelection();
		// When a folder was the target, the folder is revealed instead of the new item.
		if (parentFolder != null) {
			owner.getTree().revealNode(parentFolder);
			return;
		}
		owner.getTree().revealNode(newItem);
	}
}
