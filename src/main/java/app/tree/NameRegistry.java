/*
 * Keeps a static, ordered registry of catalog keys read from a node tree, with case-insensitive
 * lookup by alias and a lazily built second alias map. loadEntries clears the list and maps, turns
 * each candidate node into a CatalogKey through parseEntry, then may reorder the list and renumber
 * the indexes from a stored property list. loadDefinitions adds further keys through register.
 * find tries the name map first and only on a miss builds the alias map and tries lowercase and
 * colon-to-dot forms. The index bit set and the five special-entry getters keep their first
 * result, and loadEntries resets only byAlias.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NameRegistry {
	/**
	 * Filled once at class initialization; it must stay above label, which reads slot 0 while
	 * static fields are set up in order.
	 */
	private static final String[] strings = decodeStrings();

	public static final String label = TextUtil.convertCase(strings[0], TextCase.Upper);

	/**
	 * Each of these five caches the first non-null result of its getter; a null result is looked
	 * up again on the next call.
	 */
	private static CatalogKey noneEntry;
	private static CatalogKey emptyEntry;
	private static CatalogKey blankEntry;
	private static CatalogKey nullEntry;
	private static CatalogKey unsetEntry;

	/**
	 * Built on the first call to collectIndexBits and never cleared, so later loads do not change
	 * it.
	 */
	private static BitSet bits;

	/**
	 * Null until the first fallback lookup; loadEntries sets it back to null so that it is rebuilt
	 * from the new entries.
	 */
	private static Map<String, CatalogKey> byAlias;
	/**
	 * The case-insensitive comparator makes exact lookups ignore case; a later key with an equal
	 * alias replaces the earlier mapping.
	 */
	private static final Map<String, CatalogKey> byName = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	/**
	 * List order is the axis order and, after reordering, each entry's index.
	 */
	private static final List<CatalogKey> entries = new ArrayList<>();

	// Decodes the packed string table; every chunk after the first is preceded by its length
	private static String[] decodeStrings() {
		String[] decoded = new String[34];
		Arrays.fill(decoded, "");
		int count = decodeBlock("", '\n', 64, decoded, 0);
		decodeBlock("", '\t', 50, decoded, count);
		return decoded;
	}

	/**
	 * Walks the packed text chunk by chunk, XORing each char with key and the position mask,
	 * stores each result in the next slot and returns the next free slot index.
	 */
	private static int decodeBlock(String packed, int chunkLength, int key, String[] decoded, int count) {
		int pos = -1;
		while (packed.length() > 0) {
			// pos starts at -1 so this makes it 0 for the first chunk; later it steps past the
			// length char, e.g. a first chunk of 3 leaves pos at 3 (the length char) and the next
			// chunk starts at 4.
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int idx = 0;
			do {
				chars[idx] = (char) (chars[idx] ^ (key ^ maskFor(idx)));
				idx++;
			} while (idx < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(pos);
		}
		return count;
	}

	/**
	 * The mask repeats every seven chars of a chunk, counted from the chunk's start.
	 */
	private static int maskFor(int position) {
		switch (position % 7) {
			case 0:
				return 106;
			case 1:
				return 94;
			case 2:
				return 64;
			case 3:
				return 106;
			case 4:
				return 86;
			case 5:
				return 95;
			default:
				return 18;
		}
	}

	public static BitSet collectIndexBits() {
		String handlerId = ResourceHub.getDefaultTag();
		if (bits != null) {
			return bits;
		}

		bits = new BitSet();
		// Sets one bit for each entry's index.
		for (CatalogKey entry : entries) {
			if (handlerId != null) {
				return bits;
			}
			bits.set(entry.getIndex());
			if (handlerId != null) {
				break;
			}
		}

		return bits;
	}

	@Override
	public String toString() {
		return label;
	}

	public static void loadEntries(Node2 rootNode, Entry rootEndpoint) {
		String handlerId = ResourceHub.getDefaultTag();
		// State is cleared before the null check, so a null root leaves an empty registry.
		entries.clear();
		byName.clear();
		byAlias = null;

		if (rootNode == null) {
			return;
		}
		Node2 listNode = rootNode.findFirstByTag(strings[18]);
		if (listNode == null) {
			listNode = rootNode.findFirstByTag(strings[14]);
		}
		if (listNode == null) {
			return;
		}

		List<Node2> candidateNodes = listNode.getElementsByAnyTag(new String[] {strings[31], strings[32]});
		for (Node2 candidateNode : candidateNodes) {
			CatalogKey entry = parseEntry(candidateNode, rootEndpoint);
			if (entry != null) {
				entries.add(entry);
			}

			if (handlerId != null) {
				break;
			}
		}

		// The list is read under this class's name; when it is null or empty the order and indexes
		// stay as parseEntry gave them.
		List<String> indexList = readPropertyList();
		if (indexList != null) {
			boolean positioned = false;
			CatalogKey anchor = null;
			int position = 0;
			try {
				for (int idx = 0; idx < indexList.size(); idx++) {
					CatalogKey keyName = ErrorReporter.findAxis(indexList.get(idx));
					anchor = keyName;
					if (handlerId != null) {
						positioned = true;
						position = idx;
						break;
					}
					if (anchor != null || handlerId != null) {
						// Moves the named key to position idx, e.g. [a,b,c] with list "c,a"
						// becomes [c,a,b] after the first step and stays [c,a,b] after the second.
						// A name with no key is skipped; an exception stops the loop but keeps
						// moves already made.
						entries.remove(keyName);
						entries.add(idx, keyName);
					}
					if (handlerId != null) {
						break;
					}
				}
			} catch (Exception e) {
				// an order list that does not fit the entries is ignored
			}

			if (positioned) {
				anchor.setIndex(position);
			} else {
				// Renumbers every entry to its list position so indexes match the new order.
				int remaining = 0;
				do {
					if (remaining >= entries.size()) {
						break;
					}
					anchor = entries.get(remaining);
					anchor.setIndex(remaining++);

					if (handlerId != null) {
						break;
					}
				} while (true);
			}
		}
	}

	/**
	 * Returns null, and so is skipped by loadEntries, when no name attribute is found or the name
	 * is one of the rejected values; the index given is the slot the key would take if appended.
	 */
	private static CatalogKey parseEntry(Node2 sourceNode, Entry rootEndpoint) {
		String handlerId = ResourceHub.getDefaultTag();
		String name = sourceNode.putAttr(strings[28], (String) null);
		if (name == null) {
			name = sourceNode.putAttr("", (String) null);
		}
		if (name == null) {
			DialogReporter.reportFault(TextUtil.lookup(strings[3]), TextUtil.lookup(strings[2]));
			return null;
		}

		resolve: {
			if (name.equals(strings[4])) {
				name = "";
				if (handlerId == null) {
					break resolve;
				}
			}
			if (name.equals(strings[1])) {
				return null;
			}
			if (name.equals(strings[16])) {
				name = "";
				if (handlerId == null) {
					break resolve;
				}
			}
			if (name.equals(strings[25])) {
				return null;
			}
		}

		// This local hides the static label field; with no endpoint the node's own text is the
		// label.
		String label = (rootEndpoint == null) ? sourceNode.getText() : rootEndpoint.resolveLabel(name, "");
		CatalogKey entry = new CatalogKey(name, label, entries.size());
		entry.setSelected(sourceNode.getBooleanAttr(strings[20], false));
		indexKeys(entry);
		return entry;
	}

	/**
	 * Only the key's aliases enter byName, so lookups use aliases rather than the label.
	 */
	private static void indexKeys(CatalogKey sourceKey) {
		String handlerId = ResourceHub.getDefaultTag();
		for (String alias : sourceKey.getAliases()) {
			byName.put(alias, sourceKey);
			if (handlerId != null) {
				break;
			}
		}
	}

	public static int count() {
		return entries.size();
	}

	/**
	 * Null or empty names return null without building the alias map.
	 */
	public static CatalogKey find(String name) {
		if (name == null || name.isEmpty()) {
			return null;
		}
		CatalogKey hit = byName.get(name);
		return (hit != null) ? hit : lookupFallback(name);
	}

	private static CatalogKey lookupFallback(String name) {
		buildAliases();
		CatalogKey hit = byName.get(name);
		if (hit != null) {
			return hit;
		}

		hit = byAlias.get(name.toLowerCase());
		if (hit != null) {
			return hit;
		}

		// Example: "A:B" is also tried as "a.b", first in byName and then in byAlias.
		String converted = name.toLowerCase().replace(':', '.');
		hit = byName.get(converted);
		return (hit != null) ? hit : byAlias.get(converted.toLowerCase());
	}

	private static void buildAliases() {
		String handlerId = ResourceHub.getDefaultTag();
		if (byAlias != null) {
			return;
		}

		byAlias = new HashMap<>();
		String language = Localizer.getLanguage();
		for (CatalogKey entry : entries) {
			// Each entry is entered under two prefixed lowercase forms: one with a fixed prefix
			// and one with the current language.
			byAlias.put(strings[24] + entry.getFirstAlias().toLowerCase(), entry);
			byAlias.put(language + "" + entry.getShortName().toLowerCase(), entry);
			if (handlerId != null) {
				return;
			}
			if (handlerId != null) {
				break;
			}
		}

		putAlias(strings[12], "");
		putAlias(strings[27], "");
		putAlias(strings[33], "");
		putAlias(strings[19], "");
		putAlias(strings[23], "");
		putAlias(strings[5], "");
		putAlias(strings[6], strings[15]);
		putAlias(strings[21], "");
		putAlias(strings[7], "");
		putAlias(strings[17], "");
		putAlias(strings[10], "");
	}

	/**
	 * Fixed aliases are added only when their target is already in byName.
	 */
	private static void putAlias(String alias, String targetName) {
		CatalogKey resolved = byName.get(targetName);
		if (resolved == null) {
			return;
		}

		byAlias.put(alias, resolved);
	}

	public static List<CatalogKey> getEntries() {
		return entries;
	}

	/** The first, second and third axis: the ones that requirements set patterns for; null while there are fewer. */
	public static CatalogKey primaryAxis() {
		return entries.size() > 0 ? entries.get(0) : null;
	}

	public static CatalogKey secondaryAxis() {
		return entries.size() > 1 ? entries.get(1) : null;
	}

	public static CatalogKey tertiaryAxis() {
		return entries.size() > 2 ? entries.get(2) : null;
	}

	/**
	 * Aliases are indexed before the key is appended; the index itself comes from the caller.
	 */
	public static void register(CatalogKey entry) {
		indexKeys(entry);
		entries.add(entry);
	}

	public static boolean isNoneEntry(CatalogKey entry) {
		return entry == getNoneEntry();
	}

	public static CatalogKey getNoneEntry() {
		if (noneEntry == null) {
			noneEntry = byName.get("");
		}
		return noneEntry;
	}

	public static CatalogKey getEmptyEntry() {
		if (emptyEntry == null) {
			emptyEntry = byName.get("");
		}
		return emptyEntry;
	}

	public static CatalogKey getBlankEntry() {
		if (blankEntry == null) {
			blankEntry = byName.get("");
		}
		return blankEntry;
	}

	public static CatalogKey getNullEntry() {
		if (nullEntry == null) {
			nullEntry = byName.get("");
		}
		return nullEntry;
	}

	public static CatalogKey getUnsetEntry() {
		if (unsetEntry == null) {
			unsetEntry = byName.get("");
		}
		return unsetEntry;
	}

	private static List<String> readPropertyList() {
		String raw = TextUtil.readValue(NameRegistry.class.getName());
		if (raw == null || raw.isEmpty()) {
			return null;
		}
		return Splitter.split(raw);
	}

	public static void loadDefinitions(Node2 rootNode) {
		String handlerId = ResourceHub.getDefaultTag();
		// Definitions are refused, with an error logged, while the tertiary service holds any
		// items.
		if (ResourceHub.getTertiaryService().getSize() > 0) {
			LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[13]);
			return;
		}

		List<Node2> definitionNodes = rootNode.getElementsByTag(strings[29]);
		for (Node2 definitionNode : definitionNodes) {
			parseDefinition(definitionNode);
			if (handlerId != null) {
				break;
			}
		}
	}

	private static void parseDefinition(Node2 sourceNode) {
		String handlerId = ResourceHub.getDefaultTag();
		String label;
		if (sourceNode.findFirstByTag(strings[22]) != null) {
			label = sourceNode.findFirstByTag(strings[30]).getText();
			if (handlerId != null) {
				label = sourceNode.getText();
			}
		}
		else {
			label = sourceNode.getText();
		}

		String name = sourceNode.putAttr(strings[26], (String) null);
		if (name == null) {
			LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[9]);
			return;
		}

		// find also checks the alias map, so a name that matches an existing alias counts as a
		// duplicate.
		if (find(name) != null) {
			LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[8] + TextUtil.format(strings[11], name));
			return;
		}

		// count() here is the position the new key takes at the end of the list.
		register(new CatalogKey(name, label, count()));
	}
}
