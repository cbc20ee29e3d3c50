/*
 * Callback that recolors the owner's login panel whatever result code it receives. The panel turns
 * light gray when every value of the settings attribute stored under key is empty, and the
 * highlight color otherwise. The key is built once in the static block.
 */
package app.tree;

class ResultHighlighter implements Callback {
	final ResultDialog owner;
	private static final String key;

	// Each character is xored with a fixed key and a seven-step mask.
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 10;
				break;
			case 1:
				mask = 8;
				break;
			case 2:
				mask = 125;
				break;
			case 3:
				mask = 61;
				break;
			case 4:
				mask = 31;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 41;
				break;
			}
			chars[index] = (char) (chars[index] ^ (89 ^ mask));
			index++;
		} while (index < chars.length);
		key = new String(chars).intern();
	}

	private ResultHighlighter(ResultDialog owner) {
		this.owner = owner;
	}

	/**
	 * The marker argument is not used; construction only stores the owner.
	 */
	ResultHighlighter(ResultDialog owner, AccessMarker marker) {
		this(owner);
	}

	static String getKey() {
		return key;
	}

	@Override
	public void onResult(int result) {
		int flag = NodeGroup.getInverseFlag();
		if (DocViewerDialog.allValuesEmpty(LoginForm.getSettings(this.owner.form).getAttributes().get(key))) {
			LoginForm.getPanel(this.owner.form).setBackground(DocViewerDialog.lightGray);
			// A nonzero inverse flag falls through, so the highlight color replaces the gray just
			// set.
			if (flag == 0) return;
		}
		LoginForm.getPanel(this.owner.form).setBackground(DocViewerDialog.highlight);
	}
}
