/*
 * Builds a node tree from an indentation-based configuration file, or hands files recognised by
 * their first line to DocumentLoader. Construction detects the charset, reads logical lines with
 * comments cut and backslash continuations joined, parses each with ConfigHeader.parse and nests
 * the nodes by indentation under a root Attributes. readSections recurses once per indentation
 * level and shares the last header and node through fields, so the line that ends a deeper section
 * is handled by its caller.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class ConfigLoader {
	private BufferedReader reader;
	private Attributes config;

	/**
	 * Reads the whole stream during construction, using a charset from the strings table when none
	 * is detected. Level -1 makes every line, even at indentation 0, deeper than the root.
	 */
	private ConfigLoader(InputStream in) throws IOException {
		CharsetDetectingInputStream cin = new CharsetDetectingInputStream(in);
		String charset = cin.getCharsetName();
		if (charset == null) {
			charset = TextUtil.lookup(strings[0]);
		}
		reader = new BufferedReader(new InputStreamReader(cin, charset));
		config = new Attributes(strings[1]);
		readSections(config, -1);
	}

	private Attributes getConfig() {
		return config;
	}

	/**
	 * Left holding the line that ended a deeper section when a recursive call returns; null means
	 * end of input.
	 */
	private ConfigHeader header;
	private Node2 currentNode;

	/**
	 * Deeper headers become parent's last child and open a recursive section; same-level headers
	 * join parent's sibling chain and become the new parent; a shallower header returns. Levels A
	 * 0, B 4, C 2, D 0: B is A's child; C ends B's section but is deeper than 0, so it too becomes
	 * A's child; D ends C's section, matches 0 and becomes A's sibling.
	 */
	private void readSections(Node2 parent, int level) throws IOException {
		while (true) {
			// Clearing header lets end of input unwind every level of recursion.
			header = null;
			final String line = readLogicalLine(reader);
			if (line == null) {
				return;
			} else if (line.length() == 0) {
				continue;
			}

			header = ConfigHeader.parse(line);
			// Lines that parse to nothing, such as comment-only ones, are skipped.
			if (header == null) {
				continue;
			}

			currentNode = buildNode(header);
			// the recursive call leaves the header and node of the line that
			// ended the deeper section in the fields, so they are handled here
			while (header != null && level < header.level) {
				attachNode(parent, currentNode);
				readSections(currentNode, header.level);
			}
			if (header != null && level == header.level) {
				appendNode(parent, currentNode);
				parent = currentNode;
				continue;
			}
			return;
		}
	}

	/**
	 * Cuts text from the strings[4] marker on and trailing whitespace, and joins a line ending in
	 * a backslash to the trimmed next one: "a \" then "   b" gives "a b". Only the first physical
	 * line's indentation counts; a backslash on the last line of input is just dropped.
	 */
	private String readLogicalLine(BufferedReader reader) throws IOException {
		String line = reader.readLine();
		if (line == null) {
			return null;
		}

		if (line.length() == 0) {
			return line;
		}

		for (;;) {
			int markerIdx = line.indexOf(strings[4]);
			if (markerIdx >= 0) {
				line = line.substring(0, markerIdx);
			}

			while (line.length() > 0
					&& Character.isWhitespace(line.charAt(line.length() - 1))) {
				line = line.substring(0, line.length() - 1);
			}
			if (line.length() == 0) {
				return line;
			}
			if (line.charAt(line.length() - 1) != '\\') {
				return line;
			}

			// drop the trailing backslash and the whitespace before it
			do {
				line = line.substring(0, line.length() - 1);
			} while (line.length() > 0 && Character.isWhitespace(line.charAt(line.length() - 1)));

			String append = reader.readLine();
			if (append == null) {
				return line;
			}

			// Looping on the joined line lets a further trailing backslash continue it.
			line = line + " " + append.trim();
		}
	}

	/**
	 * Named headers become Attributes with their attributes and any text as a first TextNode
	 * child; others become a bare TextNode.
	 */
	private Node2 buildNode(ConfigHeader header) {
		Node2 node;
		if (header.name != null) {
			Attributes elem = new Attributes(header.name);
			Iterator<Map.Entry<String, String>> attrIter = header.attributes
					.entrySet().iterator();
			while (attrIter.hasNext()) {
				Map.Entry<String, String> attr = attrIter.next();
				elem.putAttribute(attr.getKey(), attr.getValue());
			}
			if (header.text != null) {
				elem.setFirstChild(new TextNode(header.text));
			}
			node = elem;
		} else {
			node = new TextNode(header.text);
		}
		return node;
	}

	/**
	 * The child goes to the nearest non-text ancestor, after its last child so file order is kept;
	 * with no such ancestor it is logged and dropped.
	 */
	private void attachNode(Node2 parent, Node2 child) {
		Node2 current = parent;
		while (current != null && current.isTextNode()) {
			current = current.getParent();
		}
		if (current == null) {
			DebugLog.logPair(strings[3], child);
			return;
		}

		if (current.getFirstChild() == null) {
			current.setFirstChild(child);
		} else {
			Node2 sib = current.getFirstChild();
			while (sib.getNextSibling() != null) {
				sib = sib.getNextSibling();
			}
			sib.setNextSibling(child);
		}
	}

	/**
	 * Appends after the last node in parent's sibling chain, keeping same-level lines in file
	 * order; a null parent is logged and the child dropped.
	 */
	private void appendNode(Node2 parent, Node2 child) {
		if (parent == null) {
			DebugLog.logPair(strings[2], child);
			return;
		}
		while (parent.getNextSibling() != null) {
			parent = parent.getNextSibling();
		}
		parent.setNextSibling(child);
	}

	static public Attributes load(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		ConfigLoader loader = new ConfigLoader(in);
		in.close();
		return loader.getConfig();
	}

	/**
	 * If the lower-cased first line contains the strings[5] marker, DocumentLoader reads the file,
	 * otherwise load does; an empty file returns null. The probe reader is closed before
	 * delegating, and closing it again in finally has no effect.
	 */
	static public Attributes loadAuto(File f) throws IOException,
			LocalizedException {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(f));
			String line = reader.readLine();
			if (line == null) {
				return null;
			}
			boolean isDocument = line.toLowerCase().contains(strings[5]);
			reader.close();
			if (isDocument) {
				return DocumentLoader.loadFile(f);
			} else {
				return load(f);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	private static final String strings[];
	static {
		// All six slots start as non-null strings before the table is published.
		final String[] decoded = new String[6];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int pieceLength = 13;
		int pos = -1;
		int key = 54;
		boolean secondPart = false;
		for (; packedLength > 0;) {
			pos++;
			char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 87;
					break;
				case 1:
					mask = 124;
					break;
				case 2:
					mask = 62;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 7;
					break;
				case 5:
					mask = 55;
					break;
				default:
					mask = 63;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += pieceLength;
			if (pos < packedLength) {
				pieceLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining entries come from a second block with another key
			packed = "";
			packedLength = "".length();
			pieceLength = 2;
			pos = -1;
			key = 126;
			secondPart = true;
		}
		strings = decoded;
	}
}
