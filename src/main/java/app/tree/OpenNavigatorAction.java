package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;

class OpenNavigatorAction extends AbstractAction {
	private static final String[] actionNames;
	final TreeTableWindow owner;

	static {
		// Decodes the packed action strings
		String[] actionVec = new String[2];
		Arrays.fill(actionVec, "");
		int actionIdx = 0;
		String packed = "";
		int packedLen = packed.length();
		char chunkLen = '\u0004';
		int pos = -1;
		while (packedLen > 0) {
			pos++;
			char[] charVec = packed.substring(pos, pos + chunkLen).toCharArray();
			int idx = 0;
			do {
				int actionKey;
				switch (idx % 7) {
				case 0:
					actionKey = 85;
					break;
				case 1:
					actionKey = 112;
					break;
				case 2:
					actionKey = 90;
					break;
				case 3:
					actionKey = 37;
					break;
				case 4:
					actionKey = 68;
					break;
				case 5:
					actionKey = 1;
					break;
				default:
					actionKey = 120;
				}
				charVec[idx] = (char) (charVec[idx] ^ (81 ^ actionKey));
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

	OpenNavigatorAction(TreeTableWindow owner) {
		super();
		this.owner = owner;
		String[] actions = OpenNavigatorAction.actionNames;
		TextUtil.configure(this, actions[0]);
		this.putValue(actions[1], KeyShortcuts.getControlStroke('C'));
		this.setEnabled(!TreeTableWindow.isReadOnly(owner));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		TableActions.open(TreeTableWindow.getTable(this.owner), TreeTableWindow.getCellAccessor(this.owner));
	}
}
