package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsBlock {

	private final List<HeaderField> entries = new ArrayList<>();
      private static final String[] keys;

    public SettingsBlock() {
	}

	public SettingsBlock(SettingsBlock other) {
		int flag = NodeGroup.getInverseFlag();
		if (other == null) {
			return;
		}
		for (HeaderField e : other.entries) {
			entries.add(new HeaderField(e));
			if (flag != 0) {
				break;
			}
		}
	}

	public int size() {
		return entries.size();
	}

	public HeaderField get(int index) {
		try {
			return entries.get(index);
		} catch (Exception ex) {
			return null;
		}
	}

	private HeaderField find(String name) {
		int flag = NodeGroup.getInverseFlag();
		for (HeaderField e : this.entries) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e;
			}
			if (flag != 0) {
				break;
			}
		}
		return null;
	}

	public String getValue(String name) {
		HeaderField e = find(name);
		if (e == null) {
			return null;
		}
		return e.getValue();
	}

	public String getComment(String name) {
		HeaderField e = find(name);
		if (e == null) {
			return null;
		}
		return e.getComment();
	}

	public void add(HeaderField e) {
		if (e != null) {
			addEntry(e.getKey(), e.getValue(), e.getComment());
		}
	}

	public void addEntry(String name, String value, String comment) {
		if (name != null) {
			entries.add(new HeaderField(name, value, comment));
		}
	}

	public void addLine(String ls, String name) {
		int flag = NodeGroup.getInverseFlag();
		if (ls == null) {
			return;
		}
		int i = name.indexOf(':');
		if (i < 0) {
			entries.add(new HeaderField(ls, ls, name));
			if (flag == 0) {
				return;
			}
		}
		entries.add(new HeaderField(ls, name.substring(0, i), name.substring(i + 1)));
	}

	void moveUp(int index) {
		if ((index < 1) || (index > entries.size() - 1)) {
			return;
		}
		HeaderField e = entries.remove(index);
		entries.add(index - 1, e);
	}

	void moveDown(int index) {
		if ((index < 0) || (index > entries.size() - 2)) {
			return;
		}
		HeaderField e = entries.remove(index);
		entries.add(index + 1, e);
	}

	void insertBlankAt(int index) {
		int flag = NodeGroup.getInverseFlag();
		if ((index < 0) || (index > entries.size() - 1)) {
			entries.add(new HeaderField());
			if (flag == 0) {
				return;
			}
		}
		entries.add(index + 1, new HeaderField());
	}

	void removeIndices(int[] arr) {
		int flag = NodeGroup.getInverseFlag();
		if (arr.length == 0) {
			return;
		}
		List<HeaderField> elems = new ArrayList<>();
		for (int i : arr) {
			elems.add(get(i));
			if (flag != 0) {
				return;
			}
			if (flag != 0) {
				break;
			}
		}
		entries.removeAll(elems);
	}

	public void removeEmpty() {
		int flag = NodeGroup.getInverseFlag();
		List<HeaderField> elems = new ArrayList<>();
		for (HeaderField e : this.entries) {
			String val = e.getComment();
			if (flag != 0) {
				return;
			}
			if ((val == null) || (val.isEmpty())) {
				elems.add(e);
			}
			if (flag != 0) {
				break;
			}
		}
		entries.removeAll(elems);
	}

	public void addAllFrom(Node2 meta) {
		int flag = NodeGroup.getInverseFlag();
		if (meta == null) {
			return;
		}
		for (Node2 element : meta.getElementsByAnyTag(new String[] { keys[0], keys[2] })) {
			HeaderField e = new HeaderField(element);
			addEntry(e.getKey(), e.getValue(), e.getComment());
			if (flag != 0) {
				break;
			}
		}
	}

	public void writeTo(CompactXmlWriter out) {
		int flag = NodeGroup.getInverseFlag();
		if (this.entries.size() == 0) {
			return;
		}
		out.name(keys[1]);
		for (HeaderField e : this.entries) {
			e.writeTo(out);
			if (flag != 0) {
				return;
			}
			if (flag != 0) {
				break;
			}
		}
		out.beginObject();
	}

	public void mergeFrom(SettingsBlock other) {
		final int flag = NodeGroup.getGlobalFlag();
		if (other == null) {
			return;
		}
		for (HeaderField e : other.entries) {
			if (find(e.getKey()) == null) {
				addEntry(e.getKey(), e.getValue(), e.getComment());
			}
			if (flag == 0) {
				break;
			}
		}
	}

	public List<HeaderField> getEntries() {
		return this.entries;
	}

	static {
		// decode the string table made of length-prefixed chunks
		String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 56;
		while (dataLength > 0) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 111;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 72;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		keys = decoded;
	}

}
