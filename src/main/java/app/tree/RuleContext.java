/*
 * Holds named boolean flags and a list of Conditions for rule evaluation, with lookups falling
 * back to a parent context when one is set. Construction also walks the modules of the settings
 * group's context. For each CatalogKey index it records the highest Quantity rank found, in an
 * array sized by NameRegistry.count(). At the end of that walk, a pending item from TextUtil
 * raises a code that is stored with Ranker.setFlag. ChanceCalculator, ParsedPairs and
 * WeightCalculator consult that state through Ranker.getFlag.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuleContext {

	/**
	 * The parent is consulted by hasFlag, getMaxValues and getSettings; the two getters return the
	 * root's values and ignore this context's own.
	 */
	private RuleContext parent;

	private NodeGroup settings;

	// named boolean flags
	private final Map<String, Boolean> flags;

	private final List<Condition> rules;
	private final Map<String, Condition> rulesByName;

    /**
     * Indexed by CatalogKey.getIndex(). Each slot keeps the largest rank seen and starts at 0, so
     * ranks of 0 or below leave it unchanged.
     */
    private int[] maxValues;

	private static final String[] LITERALS;

	// decodes the obfuscated string constants
	static {
		String[] strings = new String[2];
		Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = 5;
		int offset = -1;
		while (dataLength > 0) {
			offset++;
			char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
			int index = 0;
			do {
				int key;
				switch (index % 7) {
					case 0:
						key = 2;
						break;
					case 1:
						key = 120;
						break;
					case 2:
						key = 42;
						break;
					case 3:
						key = 5;
						break;
					case 4:
						key = 75;
						break;
					case 5:
						key = 8;
						break;
					default:
						key = 1;
						break;
				}
				chars[index] = (char) (chars[index] ^ (16 ^ key));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			if ((offset += segmentLength) < dataLength) {
				segmentLength = data.charAt(offset);
				continue;
			}
			break;
		}
		LITERALS = strings;
	}

	public RuleContext(NodeGroup settings) {
		int token = Ranker.defaultCode();
		this.flags = new HashMap<>();
		this.rules = new ArrayList<>();
		this.rulesByName = new HashMap<>();

		this.settings = settings;
		this.maxValues = new int[NameRegistry.count()];
		CatalogKey neutral = NameRegistry.getNoneEntry();
		int neutralIndex = neutral.getIndex();

		Iterator<ModuleNode> iterator = settings.context
							.getPages()
							.getAllItems()
							.iterator();
		// collects the highest rank per issue type over the enabled modules of this group
		while (true) {
			boolean next = iterator.hasNext();
			MatcherLoop: while (true) {
				if (next) {
					ModuleNode node = iterator.next();
					// With a nonzero code, disabled modules and modules whose profile is not this
					// group are skipped: the inner loop is left and the next module is fetched.
					if (!node.isEnabled() && token != 0 || node.getProfile() != settings && token != 0) break;
					AxisScan: {
						// In pro mode only the default quantity is recorded, under the neutral
						// key's index. With a nonzero code, a module that already has a value for
						// the neutral key is skipped.
						if (Display.isPro()) {
							if (node.hasValue(neutral) && token != 0) break;
							Quantity value = node.getDefaultQuantity();
							if (value != null && value.getRank() > this.maxValues[neutralIndex]) {
								this.maxValues[neutralIndex] = value.getRank();
							}
							if (token != 0) break AxisScan;
						}
						for (CatalogKey mask: NameRegistry.getEntries()) {
							next = node.hasValue(mask);
							if (token == 0) continue MatcherLoop;
							if (next && token != 0) continue;
							Quantity value = node.getQuantity(mask);
							int index = mask.getIndex();
							// Example: ranks 3, then 5, then 2 for the same key leave 5 in that
							// slot.
							if (value != null && value.getRank() > this.maxValues[index]) {
								this.maxValues[index] = value.getRank();
							}
							if (token == 0) break;
						}
					}
					if (token != 0) break;
				}
				if (TextUtil.hasPending() != null) {
					token++;
					Ranker.setFlag(token);
				}
				return;
			}
		}
	}

	public void setFlag(String key, boolean value) {
		this.flags.put(key, value);
	}
	public boolean hasFlag(String flag) {
		// Null or empty names read as false.
		if (flag == null || flag.isEmpty()) return false;

		// Two reserved names, compared ignoring case, return fixed answers before the map or the
		// parent is checked.
		if (flag.equalsIgnoreCase(LITERALS[0])) {
			return true;
		}
		if (flag.equalsIgnoreCase(LITERALS[1])) {
			return false;
		}
		// Other names match case-sensitively, and a stored false is returned as is, so only a name
		// absent here reaches the parent. For example, setFlag("x", false) hides a parent's true
		// for "x".
		Boolean result = this.flags.get(flag);
		if (result == null) {
			if (flag.charAt(0) != '$') {
				result = this.flags.get(""+flag);
			}
			if (result == null) {
				if (this.parent != null) {
					return this.parent.hasFlag(flag);
				}
			}
			// With no parent and no entry, the answer is false.
			if (result == null) {
				return false;
			}
		}
		return result;
	}

	
	/**
	 * Returns the root context's array itself, so writes through it change state that every child
	 * context shares.
	 */
	public int[] getMaxValues() {
		if (this.parent != null) {
			return this.parent.getMaxValues();
		}
		return this.maxValues;
	}

	public NodeGroup getSettings() {
		if (this.parent != null) {
			return this.parent.getSettings();
		}
		return this.settings;
	}

	/**
	 * Rules are appended in call order, and duplicates are kept.
	 */
	public void addRule(Condition rule) {
		this.rules.add(rule);
	}
}
