package app.tree;

import java.util.List;

public class VersionNumber implements Comparable<VersionNumber> {

	private final String		version;			// the string passed to the constructor, or "0" if that was null or empty
	private final List<String>		parts;					// the segments delimited by decimal points

	VersionNumber(String version) {
		if ((version == null) || (version.length() == 0)) {
			version = "0";
		}
		this.version = version;
		parts = Splitter.split(version, '.');
    }

/**
 * Returns the version-number as a string. This may include spaces or other non-numeric characters. If the constructor
 * was given `null` or an empty string, the value will be "0".
 *
 * @return version number as a string
 */
	@Override
	public String toString() {			// can contain spaces, hex numbers or other garbage characters
		return version;
	}

/**
 * Compares this object with the specified object for order. Returns a negative integer, zero, or a positive integer as this object
 * is less than, equal to, or greater than the specified object.
 *
 * @param that the object to be compared
 * @return negative if this is smaller, zero if equal and positive number if it's larger
 */

	@Override
	public int compareTo(VersionNumber that) {
		int result;
		for (int i=0, l=Math.min(this.parts.size(), that.parts.size()); i<l; i++) {
			result = compareHexPart(parts.get(i), that.parts.get(i));
			if (result != 0) {
				return result;
			}
		}
		return parts.size() - that.parts.size();
	}

	private int compareHexPart(String part1, String part2) {				// parse each part as hex integers, then return their difference
		try {																// (to be consistent, make -1 if either string is garbage)
			return Integer.parseInt(part1, 16) - Integer.parseInt(part2, 16);
		} catch (Exception x) {
			return -1;
		}
	}
}
