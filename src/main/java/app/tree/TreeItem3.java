/*
 * Holds a named catalog node with an optional label, its owning Catalog and a mutable list of
 * child items. Equality and hashing use the name alone, so two items with the same name are equal
 * whatever their label, owner or children. toString feeds the name and label into a format string
 * that the static initializer builds once.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents a catalog tree node with name and label attributes.
 */

public class TreeItem3 {

	private final Catalog owner;
	private String name;
	private String label;
	/**
	 * getChildren hands out this list itself, so callers add and remove children directly on it.
	 */
	private final List<TreeItem3> children = new ArrayList<>();
	private static final String FORMAT;

	static {
		char[] _chars = "".toCharArray();
		int _index = 0;
		// the first character is decoded before the length check
		if (_chars.length > 0) do {
			int _mask;
			switch (_index % 7) {
				case 0:
					_mask = 0x6e;
					break;
				case 1:
					_mask = 0x38;
					break;
				case 2:
					_mask = 0x04;
					break;
				case 3:
					_mask = 0x69;
					break;
				case 4:
					_mask = 0x38;
					break;
				case 5:
					_mask = 0x52;
					break;
				default:
					_mask = 0x74;
			}
			// Each character is XORed with 43 combined with a mask picked by its position modulo
			// 7, so positions 0 and 7 share a mask.
			_chars[_index] = (char) (_chars[_index] ^ (43 ^ _mask));
			_index++;
		} while (_index < _chars.length);
		FORMAT = new String(_chars).intern();
	}

	public TreeItem3(Catalog owner, String name) {
		this.owner = owner;
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public List<TreeItem3> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return String.format(FORMAT, name, getLabel());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TreeItem3 other = (TreeItem3) obj;
		// Only the name takes part, which keeps equals consistent with hashCode below.
		return Objects.equals(name, other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name);
	}
}
