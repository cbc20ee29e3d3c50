/*
 * Keeps a workspace's named Selection2 pages in a TreeMap, so names iterate in sorted order, and
 * moves them to and from XML and a SQL writer. save goes through toMap, whose HashMap iteration
 * order is unspecified, so pages are written in no particular order. load reads each matching
 * child element, skips ones without a name, replaces same-named pages and logs per-element
 * failures without stopping. saveToDatabase writes one value record per module of each page plus
 * one record per child link.
 */
package app.tree;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class PageStore {
	private final Workspace owner;
	private final Map<String, Selection2> pages = new TreeMap<>();

	public PageStore(Workspace workspace) {
		owner = workspace;
	}

	/**
	 * The returned key set is a live view of the map, so removing from it removes pages.
	 */
	public Collection<String> pageNames() {
		return pages.keySet();
	}

	/**
	 * An existing page of that name is replaced by an empty one.
	 */
	public void addPage(String name) {
		pages.put(name, new Selection2(owner));
	}

	/**
	 * Removing before putting lets a page be renamed to its own name; a missing oldName stores
	 * null under newName, and an existing newName is overwritten.
	 */
	public void renamePage(String oldName, String newName) {
		Selection2 selection = pages.get(oldName);
		pages.remove(oldName);
		pages.put(newName, selection);
	}

	public void removePage(String name) {
		pages.remove(name);
	}

	public void putPage(String name, Selection2 selection) {
		pages.put(name, selection);
	}

	public Selection2 getPage(String name) {
		return pages.get(name);
	}

	public void save(CompactXmlWriter writer, boolean exportFlag) {
		Map<String, String> map = toMap(exportFlag);
		for (String name : map.keySet()) {
			writer.name(messages[4]);
			writer.objectProperty(messages[7], name);
			writer.nullProperty(map.get(name));
			writer.value(messages[1]);
		}
	}

	public void load(Node2 element) {
		for (Node2 child : element.getElementsByTag(messages[1])) {
			try {
				String name = child.getAttr(messages[8]);
				// Elements without a name, or with an empty one, are skipped without a log entry.
				if (name != null && !name.isEmpty()) {
					Selection2 selection = new Selection2(owner);
					selection.setText(child.getText());
					pages.put(name, selection);
				}
			} catch (Exception e) {
				DebugLog.unwrap(e);
			}
		}
	}

	public Map<String, String> toMap(boolean exportFlag) {
		Map map = new HashMap();
		for (String name : pages.keySet()) {
			map.put(name, pages.get(name).export(exportFlag));
		}
		return map;
	}

	/**
	 * The page is stored only after its content and refresh succeed, so a failure leaves any
	 * earlier page of that name in place.
	 */
	public void createPage(String name, String content) {
		try {
			Selection2 selection = new Selection2(owner);
			selection.setContent(content);
			selection.refresh();
			pages.put(name, selection);
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
	}

	public void addEntry(String name, String line) {
		try {
			Selection2 selection = pages.get(name);
			// A missing page is created and stored before the line is added, so a failure in
			// addLine still leaves the new empty page behind.
			if (selection == null) {
				selection = new Selection2(owner);
				pages.put(name, selection);
			}
			selection.addLine(line);
			selection.refresh();
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
	}

	/**
	 * An SQLException stops writing at once, and the records already written stay with the writer.
	 */
	public void saveToDatabase(SqlWriter writer) throws SQLException {
		for (String name : pages.keySet()) {
			Selection2 selection = pages.get(name);
			for (ModuleNode module : selection.getModules()) {
				// The page-name field and the formatted values field go into one record, closed by
				// endRecord.
				writer.write(messages[9], String.format(messages[6], name));
				writer.write(messages[5],
						String.format(messages[3], module.getSerial(), selection.getValueA(module), selection.getValueB(module),
								selection.getValueC(module), selection.getValueD(module)));
				writer.endRecord();
				for (ModuleNode child : selection.getChildren(module)) {
					// Each child link gets its own record made from the module's serial and the
					// child's serial.
					writer.write(messages[0], String.format(messages[2], module.getSerial(), child.getSerial()));
					writer.endRecord();
				}
			}
		}
	}

	private static final String[] messages;

	// Decodes the encoded string table in two passes with different keys.
	static {
		final String[] decoded = new String[10];
		Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = "".length();
		int chunkLength = 3;
		int position = -1;
		int pass = -1;
		for (; length > 0;) {
			final char[] chars = source.substring(++position, position + chunkLength).toCharArray();
			final int key = (pass == -1) ? 65 : 3;
			int index = 0;
			do {
				chars[index] ^= (key ^ ((index % 7 != 0) ? ((index % 7 != 1) ? ((index % 7 != 2) ? ((index % 7 != 3) ? ((index % 7 != 4) ? ((index % 7 != 5) ? 7 : 40) : 78) : 77) : 105) : 102) : 93));
				++index;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (pass == 0) {
				break;
			}
			source = "";
			length = "".length();
			chunkLength = 4;
			position = -1;
			pass = 0;
		}
		messages = decoded;
	}
}
