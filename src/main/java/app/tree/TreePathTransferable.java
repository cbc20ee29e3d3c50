/*
 * Carries a single TreePath through drag and drop, offering it under one DataFlavor whose
 * representation class is TreePath.
 */
package app.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.tree.TreePath;

public class TreePathTransferable implements Transferable {

	TreePath path;

	public static final DataFlavor flavor;

	static {
		// XOR-decode the packed string with a position-dependent key
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int key;
			switch (i % 7) {
			case 0:
				key = 98;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 91;
				break;
			case 3:
				key = 7;
				break;
			case 4:
				key = 98;
				break;
			case 5:
				key = 72;
				break;
			default:
				key = 79;
				break;
			}
			// Each char is XORed with 100 combined with a key that cycles through seven values by
			// position; the result becomes the flavor's human-readable name.
			chars[i] = (char) (chars[i] ^ (100 ^ key));
			i++;
		} while (i < chars.length);
		flavor = new DataFlavor(TreePath.class, new String(chars).intern());
	}

	DataFlavor[] flavors = { flavor };


	public TreePathTransferable(TreePath path) {
		this.path = path;

	}

	public synchronized DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	/**
	 * Only the representation class is compared, so any flavor carrying TreePath is accepted
	 * whatever its MIME type or name.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.getRepresentationClass() == TreePath.class;
	}

	public synchronized Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (isDataFlavorSupported(flavor)) 
			return path;
		else {
			throw new UnsupportedFlavorException(flavor);
		}
	}
}
