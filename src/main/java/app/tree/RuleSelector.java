/*
 * Parses a compact rule-selector text into sets of criteria, then tests charts against them,
 * scores them and prints them back. The private constructor drives a Tokenizer2 through
 * single-letter clauses (F, P, S, D, C, V, Z, R, M). Each clause is followed by '=' and either a
 * word or a brace-nested comma list whose words are joined to their enclosing prefix, and each
 * name is resolved through a registry before it is added to a lazily created collection.
 * isApplicable ANDs the match methods together, with a null collection meaning no constraint,
 * while appendTo and getLayout read the same fields to rebuild text and a Selector tree.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RuleSelector extends SettingsNode {

	/**
	 * Each criterion collection stays null until its first add call; match methods treat null as
	 * passing, while matchesClassNames treats a non-null empty set as failing.
	 */
	private Set<TreeNode5> classNames;
	private Set<TreeNode5> excludedClassNames;
	private Set<TreeNode5> ancestorNames;
	private Set<CatalogKey> scopes;
	/**
	 * Bit positions are SecurityLevel ordinals, written by addFlag and read by matchesFlags and
	 * appendFlagNames.
	 */
	private BitSet flags;
	/**
	 * A List rather than a Set, so the same Footnote can be held twice and appendSourceNames
	 * prints each occurrence.
	 */
	private List<Footnote> sources;
	private Set<CatalogKey> excludedScopes;
	private RuleSet matchers;
	private Match range;
	/**
	 * Changed only through setEnabled; appendTo adds an extra message when it is true.
	 */
	private boolean enabled;
	/**
	 * Created lazily by onClose, which adds each token's text to it.
	 */
	private Rules label;

	/**
	 * Character sets tested with consumeAny by parseRange, before the bounds and after them.
	 */
	private static final char[] signChars;
	private static final char[] delimiterChars;
	/**
	 * Message texts indexed by the parse errors and the append methods, filled once by the static
	 * initializer.
	 */
	private static final String[] s_messages;

	/**
	 * Leaves every criterion null, so the selector passes every isApplicable check and ranks 0
	 * until the add or set methods fill it.
	 */
	public RuleSelector() {
	}

	RuleSelector(String source) throws Exception {
		this(new Tokenizer2(source));
	}

	/**
	 * Each pass tries the clause letters in a fixed order, and a letter that matches hands the
	 * tokenizer to its clause parser. End of input ends construction normally.
	 */
	private RuleSelector(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.defaultCode();
		while (true) {
			if (tokenizer.isAtEnd()) {
				if (b != 0)
					return;
			} else if (tokenizer.consume('F')) {
				parseClassNames(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('P')) {
				parseExcludedClassNames(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('S')) {
				parseAncestorNames(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('D')) {
				parseScopes(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('C')) {
				parseSources(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('V')) {
				parseExcludedScopes(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('Z')) {
				parseMatchers(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('R')) {
				parseRange(tokenizer);
				if (b != 0)
					continue;
			}
			if (tokenizer.consume('M')) {
				parseFlags(tokenizer);
				if (b != 0)
					continue;
			}
			// Falling out of the letter checks logs an error and ends construction, keeping the
			// clauses already parsed instead of throwing.
			LogConsole.refreshMenuAndLog(LogLevel.ERROR,
					TextUtil.message(s_messages[7]));
			return;
		}
	}

	/**
	 * Nulls are ignored so a failed lookup can be passed straight in. The set is created only on
	 * first use, so an unused criterion stays null and imposes no constraint.
	 */
	void addClassName(TreeNode5 key) {
		if (key == null)
			return;
		if (classNames == null)
			classNames = new HashSet<TreeNode5>();
		classNames.add(key);
	}

	void addExcludedClassName(TreeNode5 key) {
		if (key == null)
			return;
		if (excludedClassNames == null)
			excludedClassNames = new HashSet<TreeNode5>();
		excludedClassNames.add(key);
	}

	void addAncestorName(TreeNode5 key) {
		if (key == null)
			return;
		if (ancestorNames == null)
			ancestorNames = new HashSet<TreeNode5>();
		ancestorNames.add(key);
	}

	void addScope(CatalogKey axis) {
		if (axis == null)
			return;
		if (scopes == null)
			scopes = new HashSet<CatalogKey>();
		scopes.add(axis);
	}

	/**
	 * Stores the level as its ordinal bit, so adding the same level twice sets the same bit once.
	 */
	void addFlag(SecurityLevel level) {
		if (level == null)
			return;
		if (flags == null)
			flags = new BitSet();
		flags.set(level.ordinal());
	}

	/**
	 * Duplicates are kept because sources is a list.
	 */
	void addSource(Footnote type) {
		if (type == null)
			return;
		if (sources == null)
			sources = new ArrayList<Footnote>();
		sources.add(type);
	}

	void addExcludedScope(CatalogKey axis) {
		if (axis == null)
			return;
		if (excludedScopes == null)
			excludedScopes = new HashSet<CatalogKey>();
		excludedScopes.add(axis);
	}

	/**
	 * matchers is created on first use like the other criteria; setEnabled later reads it.
	 */
	void addMatcher(ThreatEntry entry) {
		if (entry == null)
			return;
		if (matchers == null)
			matchers = new RuleSet();
		matchers.add(entry);
	}

	/**
	 * Replaces any earlier range, whether it came from an R clause or an earlier call.
	 */
	void setRangeSpec(String spec) {
		range = new Match(spec);
	}

	/**
	 * Expects '=' then either a single tag name or a word followed by a braced list whose entries
	 * are prefixed by that word. For example, F=a{b,c} looks up the tags ab and ac, and never a
	 * alone.
	 */
	private void parseClassNames(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[3]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseClassNameList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		// Only a bare word with no braces reaches this point; an empty word adds nothing.
		if (token == null || token.isEmpty())
			return;
		// Unknown tag names are dropped without a message, unlike unknown flags and excluded
		// scopes, which are passed to fail.
		TreeNode5 key = ErrorReporter.findTag(token);
		if (key != null)
			addClassName(key);
	}

	/**
	 * Reads comma-separated entries, and any entry may open a nested list that inherits the
	 * accumulated prefix. F=a{b{c,d}} therefore yields abc and abd but not ab.
	 */
	private void parseClassNameList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			// An empty entry, such as one left by a trailing comma, is passed to fail.
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				// Breaking out of this block after a nested list skips the lookup of the entry's
				// own word, so b{...} contributes only its children.
				item: {
					if (tokenizer.consume('{')) {
						parseClassNameList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					TreeNode5 key = ErrorReporter.findTag(prefix + token);
					if (key != null)
						addClassName(key);
				}
				// A comma moves on to the next entry; otherwise the list is over and the caller
				// expects the closing '}'.
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * Same grammar as parseClassNames, for the P clause, feeding excludedClassNames.
	 */
	private void parseExcludedClassNames(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.defaultCode();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseExcludedClassNameList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b != 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		TreeNode5 key = ErrorReporter.findTag(token);
		if (key != null)
			addExcludedClassName(key);
	}

	/**
	 * Nested-list reader for the P clause, joining prefixes as parseClassNameList does.
	 */
	private void parseExcludedClassNameList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseExcludedClassNameList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					TreeNode5 key = ErrorReporter.findTag(prefix + token);
					if (key != null)
						addExcludedClassName(key);
				}
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * Same grammar for the S clause, feeding ancestorNames through the tag lookup.
	 */
	private void parseAncestorNames(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseAncestorNameList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		TreeNode5 key = ErrorReporter.findTag(token);
		if (key != null)
			addAncestorName(key);
	}

	/**
	 * Nested-list reader for the S clause; a nested list again suppresses the lookup of its own
	 * prefix word.
	 */
	private void parseAncestorNameList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.defaultCode();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseAncestorNameList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b != 0)
							break item;
					}
					TreeNode5 key = ErrorReporter.findTag(prefix + token);
					if (key != null)
						addAncestorName(key);
				}
				if (tokenizer.consume(','))
					break;
				if (b != 0)
					return;
			}
		}
	}

	/**
	 * D clause. A bare word is resolved with ErrorReporter.findAxis, but list entries go through
	 * NameRegistry.find, so D=x and D=p{x} use different lookups.
	 */
	private void parseScopes(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.defaultCode();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseScopeList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b != 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		CatalogKey axis = ErrorReporter.findAxis(token);
		if (axis != null)
			addScope(axis);
	}

	private void parseScopeList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseScopeList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					// Unknown names inside a scope list are skipped silently.
					CatalogKey axis = NameRegistry.find(prefix + token);
					if (axis != null)
						addScope(axis);
				}
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * M clause. Unlike the name clauses, a level that SecurityLevel.parse does not recognise is
	 * passed to fail together with the offending token.
	 */
	private void parseFlags(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseFlagList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		SecurityLevel level = SecurityLevel.parse(token);
		if (level == null) {
			tokenizer.fail(s_messages[10], token);
			if (b == 0)
				return;
		}
		addFlag(level);
	}

	private void parseFlagList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseFlagList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					// The full prefixed word must parse as a level, so M={a{b}} asks for ab rather
					// than b.
					SecurityLevel level = SecurityLevel.parse(prefix + token);
					if (level == null) {
						tokenizer.fail(s_messages[6], prefix + token);
						if (b == 0)
							break item;
					}
					addFlag(level);
				}
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * C clause. An unknown item name logs a warning and falls back to ItemRegistry.findNearest, so
	 * a misspelled name can still add the closest item; nothing is added only when both lookups
	 * return null.
	 */
	private void parseSources(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseSourceList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		Footnote type = ItemRegistry.find(token);
		if (type == null) {
			LogConsole.logWarningObject(token, (CatalogKey) null, -1);
			type = ItemRegistry.findNearest(token);
		}
		if (type != null)
			addSource(type);
	}

	private void parseSourceList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			// Built once per entry, so the nested prefix, the lookup and the warning all use the
			// same string.
			String fqn = prefix + token;
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseSourceList(tokenizer, fqn);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					Footnote type = ItemRegistry.find(fqn);
					if (type == null) {
						LogConsole.logWarningObject(fqn, (CatalogKey) null, -1);
						type = ItemRegistry.findNearest(fqn);
					}
					if (type != null)
						addSource(type);
				}
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * V clause. Both the bare form and the list form resolve through NameRegistry.find and pass
	 * unknown names to fail, using different messages.
	 */
	private void parseExcludedScopes(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseExcludedScopeList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		CatalogKey axis = NameRegistry.find(token);
		if (axis == null) {
			tokenizer.fail(s_messages[9], token);
			if (b == 0)
				return;
		}
		addExcludedScope(axis);
	}

	private void parseExcludedScopeList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.getFlag();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseExcludedScopeList(tokenizer, prefix + token);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b == 0)
							break item;
					}
					CatalogKey axis = NameRegistry.find(prefix + token);
					if (axis == null) {
						tokenizer.fail(s_messages[1], prefix + token);
						if (b == 0)
							break item;
					}
					addExcludedScope(axis);
				}
				if (tokenizer.consume(','))
					break;
				if (b == 0)
					return;
			}
		}
	}

	/**
	 * Z clause. Entries resolve through ErrorReporter.findEntry, and unknown names are skipped
	 * without a message.
	 */
	private void parseMatchers(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.getFlag();
		if (!tokenizer.consume('='))
			tokenizer.fail(s_messages[15]);
		String token = tokenizer.readWord();
		if (tokenizer.consume('{')) {
			parseMatcherList(tokenizer, token);
			if (tokenizer.consume('}'))
				return;
			tokenizer.fail(s_messages[15]);
			if (b == 0)
				return;
		}
		if (token == null || token.isEmpty())
			return;
		ThreatEntry entry;
		if (token.equals("") && b == 0)
			entry = ThreatEntry.ROOT;
		else
			entry = ErrorReporter.findEntry(token);
		if (entry != null)
			addMatcher(entry);
	}

	private void parseMatcherList(Tokenizer2 tokenizer, String prefix)
			throws Exception {
		int b = Ranker.defaultCode();
		while (true) {
			String token = tokenizer.readWord();
			if (token == null || token.isEmpty())
				tokenizer.fail(s_messages[15]);
			String fqn = prefix + token;
			while (true) {
				item: {
					if (tokenizer.consume('{')) {
						parseMatcherList(tokenizer, fqn);
						if (tokenizer.consume('}'))
							break item;
						tokenizer.fail(s_messages[15]);
						if (b != 0)
							break item;
					}
					ThreatEntry entry = ErrorReporter.findEntry(fqn);
					if (entry != null)
						addMatcher(entry);
				}
				if (tokenizer.consume(','))
					break;
				if (b != 0)
					return;
			}
		}
	}

	/**
	 * R clause. Without '=' the error is reported and any earlier range is kept. After a signChars
	 * character the text gives bounds followed by a delimiterChars character; otherwise a single
	 * integer sets both bounds.
	 */
	private void parseRange(Tokenizer2 tokenizer) throws Exception {
		int b = Ranker.defaultCode();
		if (!tokenizer.consume('=')) {
			tokenizer.fail(s_messages[15]);
			return;
		}
		int min;
		int max;
		parsed: {
			single: {
				if (!tokenizer.consumeAny(signChars))
					break single;
				bounds: {
					if (tokenizer.consume('-')) {
						// A leading '-' leaves the lower end open by using the same -99 that a
						// negative lower bound becomes below.
						min = -99;
						max = tokenizer.readInt();
						if (b != 0)
							break bounds;
					}
					min = tokenizer.readInt();
					if (tokenizer.consume('-')) {
						max = tokenizer.readInt();
						if (b == 0)
							max = min;
					} else {
						max = min;
					}
				}
				if (tokenizer.consumeAny(delimiterChars))
					break parsed;
				tokenizer.fail(s_messages[15]);
				if (b != 0)
					break parsed;
			}
			min = max = tokenizer.readInt();
		}
		// Negative bounds become open ends: a lower bound of -3 becomes -99 and an upper bound of
		// -1 becomes 100, so bounds 5 and -1 give Match(5, 100).
		if (min < 0)
			min = -99;
		if (max < 0)
			max = 100;
		// Inverted bounds, such as 7 and 3, are passed to fail.
		if (max < min)
			tokenizer.fail(s_messages[15]);
		range = new Match(min, max);
	}

	@Override
	public Match getSpec() {
		return range;
	}

	/**
	 * Checks run in this order and stop at the first failure. The node group is tested for flags
	 * and excluded class names, the module for ancestors, sources and excluded scopes, the catalog
	 * key for scope and the cell for class names.
	 */
	@Override
	public boolean isApplicable(ChartErrors chart) {
		if (!matchesFlags(chart.getNodeGroup()))
			return false;
		if (!matchesExcludedClassNames(chart.getNodeGroup()))
			return false;
		if (!matchesAncestorNames(chart.getModule()))
			return false;
		if (!matchesScope(chart.getCatalogKey()))
			return false;
		if (!matchesClassNames(chart.getCell()))
			return false;
		if (!matchesSources(chart.getModule()))
			return false;
		if (!matchesExcludedScopes(chart.getModule()))
			return false;

		return true;
	}

	/**
	 * Passes only when the bit for the group's security level was set by an M clause or addFlag.
	 */
	boolean matchesFlags(NodeGroup issues) {
		if (flags == null)
			return true;
		return flags.get(issues.getSecurityLevel().ordinal());
	}

	/**
	 * A null set passes and an empty set fails. Otherwise the owner must carry all the tags, and
	 * the FileSet is then asked whether a name scores for the cell's key; any exception goes to
	 * DebugLog.unwrap and the check fails.
	 */
	boolean matchesClassNames(FlagSnapshot cell) {
		int b = Ranker.defaultCode();
		try {
			if (classNames == null)
				return true;
			if (classNames.isEmpty())
				return false;
			ModuleNode member = cell.getOwner();
			ThreatEntry entry = cell.getKey();
			if (!member.hasAllTags(classNames))
				return false;
			FileSet fileSet = cell.getHandler();
			// Cells without their own handler fall back to the owner's profile settings.
			if (fileSet == null)
				fileSet = member.getProfileSettings();
			Iterator<TreeNode5> iterator = classNames.iterator();
			do {
				if (!iterator.hasNext())
					break;
				TreeNode5 name = iterator.next();
				boolean b2 = fileSet.hasScore(name, entry);
				if (b == 0)
					return b2;
				if (b2)
					return true;
			} while (b != 0);
			return false;
		} catch (Exception e) {
			DebugLog.unwrap(e);
		}
		return false;
	}

	/**
	 * Returns true only when issues.intersectsOwn finds an overlap with excludedClassNames.
	 */
	boolean matchesExcludedClassNames(NodeGroup issues) {
		if (excludedClassNames == null)
			return true;
		return issues.intersectsOwn(excludedClassNames);
	}

	/**
	 * The project's settings pick the test: inherited profiles compare inherited names, and other
	 * projects ask whether the member reaches any of the tags.
	 */
	boolean matchesAncestorNames(ModuleNode member) {
		if (ancestorNames == null)
			return true;
		if (member.project.getSettings().isInherited())
			return member.getProfile().intersectsInherited(ancestorNames);
		else
			return member.reachesAnyTag(ancestorNames);
	}

	boolean matchesScope(CatalogKey axis) {
		if (scopes == null)
			return true;
		// A chart without a catalog key is never rejected by scope.
		if (axis == null)
			return true;
		return scopes.contains(axis);
	}

	/**
	 * Passes when any child module holds, under any registry entry, a slot whose keys contain one
	 * of the sources. A member with no children fails, and every child must be a ModuleNode or the
	 * cast throws.
	 */
	boolean matchesSources(ModuleNode member) {
		int b = Ranker.getFlag();
		if (sources == null)
			return true;
		for (Object child : member.getChildren()) {
			ModuleNode module = (ModuleNode) child;
			Iterator iterator = NameRegistry.getEntries().iterator();
			while (iterator.hasNext()) {
				Slot slot = module.getValue((CatalogKey) iterator.next());
				if (slot == null)
					continue;
				for (Footnote type : sources) {
					if (slot.getKeys().contains(type))
						return true;
				}
			}
			if (b != 0)
				return false;
		}
		return false;
	}

	/**
	 * Passes when the member's quantity is positive for an excluded scope; a non-null but empty
	 * set fails.
	 */
	boolean matchesExcludedScopes(ModuleNode member) {
		int b = Ranker.defaultCode();
		if (excludedScopes == null)
			return true;
		for (CatalogKey type : excludedScopes) {
			boolean b2 = Quantity.isPositive(member.getQuantity(type));
			if (b == 0)
				return b2;
			if (b2)
				return true;
		}
		return false;
	}

	/**
	 * Passes this selector itself, so WeightCalculator can read its criteria.
	 */
	@Override
	public double evaluate(NodeGroup issues, ItemList reports) {
		return WeightCalculator.computeChance(this, issues, reports);
	}

	/**
	 * Returns 0 without a range or a cash flow. Otherwise the amount is divided by 100 before
	 * scoring, so an amount of 4200 is scored as 42.
	 */
	@Override
	public int rank(ChartErrors chart) {
		if (range == null)
			return 0;
		CashFlow cashFlow = chart.getCashFlow();
		if (cashFlow == null)
			return 0;
		return range.score(cashFlow.getAmount() / 100);
	}

	@Override
	public double weight(ChartErrors chart) {
		return ChanceCalculator.chanceFor(this, chart);
	}

	/**
	 * Each appender adds a leading space unless the buffer is empty or ends with '(', so criteria
	 * appended inside an opened parenthesis start flush.
	 */
	@Override
	public void appendTo(StringBuilder sb) {
		appendClassNames(sb, "", classNames);
		appendClassNames(sb, "", excludedClassNames);
		appendClassNames(sb, "", ancestorNames);
		appendScopeNames(sb, "", scopes);
		appendFlagNames(sb, flags);
		int b = Ranker.getFlag();
		appendSourceNames(sb, sources);
		appendScopeNames(sb, "", excludedScopes);
		appendMatchers(sb, matchers);
		if (enabled)
			sb.append(s_messages[12]);
		if (range != null) {
			String rs = range.toString();
			// A range whose text is null or empty adds nothing, not even the separator.
			if (rs != null && !rs.isEmpty()) {
				int length = sb.length();
				if (length > 0 && sb.charAt(length - 1) != '(')
					sb.append(' ');
				sb.append(s_messages[16]).append(rs);
			}
		}
		if (b != 0)
			TextUtil.clear(new TextUtil[5]);
	}

	/**
	 * Builds one selector for each non-empty criterion among class names, ancestors, scopes,
	 * flags, excluded scopes and matchers, plus one for the range. None gives null, one is
	 * returned alone, and more are wrapped in an AndSelector.
	 */
	@Override
	public Selector getLayout() {
		List<Selector> parts = new ArrayList<Selector>();
		if (classNames != null && !classNames.isEmpty())
			parts.add(new RangeSelector(classNames));
		if (ancestorNames != null && !ancestorNames.isEmpty())
			parts.add(new TextSelector(ancestorNames));
		if (scopes != null && !scopes.isEmpty())
			parts.add(new ElementSelector(scopes));
		if (flags != null && !flags.isEmpty())
			parts.add(new CombinatorSelector(flags));
		if (excludedScopes != null && !excludedScopes.isEmpty())
			parts.add(new PseudoSelector(excludedScopes));
		if (matchers != null && !matchers.isEmpty())
			parts.add(new AttributeSelector(matchers));
		if (range != null)
			parts.add(new ClassSelector(null, null, range));
		if (parts.isEmpty())
			return null;
		if (parts.size() == 1)
			return parts.get(0);
		return new AndSelector(parts);
	}

	/**
	 * Null adds nothing. An empty set appends s_messages[11] with no separating space, and a
	 * non-empty set is described by the main service's describeSet.
	 */
	private void appendClassNames(StringBuilder sb, String prefix, Set<TreeNode5> names) {
		if (names == null)
			return;
		if (names.isEmpty()) {
			sb.append(prefix).append(s_messages[11]);
			return;
		}
		int length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '(')
			sb.append(' ');
		sb.append(prefix).append(s_messages[5]).append(ResourceHub.getMainService().describeSet(names));
	}

	private void appendMatchers(StringBuilder sb, RuleSet ruleSet) {
		if (ruleSet == null || ruleSet.isEmpty())
			return;
		int length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '(')
			sb.append(' ');
		sb.append(s_messages[4]).append(ruleSet);
	}

	/**
	 * Walks NameRegistry entries in registry order, not the set's hash order, so the printed list
	 * is stable. It joins each matching key's first alias with s_messages[2] and closes with '}'.
	 */
	private void appendScopeNames(StringBuilder sb, String prefix,
			Set<CatalogKey> axes) {
		int b = Ranker.defaultCode();
		if (axes == null || axes.isEmpty())
			return;
		StringBuilder inner = new StringBuilder();
		// stays negative unless the loop is cut short
		int length = -1;
		Iterator iterator = NameRegistry.getEntries().iterator();
		while (iterator.hasNext()) {
			CatalogKey key = (CatalogKey) iterator.next();
			boolean b2 = axes.contains(key);
			if (b == 0) {
				length = b2 ? 1 : 0;
				break;
			}
			if (b2) {
				if (inner.length() > 0)
					inner.append(s_messages[2]);
				inner.append(key.getFirstAlias());
			}
		}
		if (length < 0)
			length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '(')
			sb.append(' ');
		sb.append(prefix).append(s_messages[13]).append(inner)
				.append('}');
	}

	/**
	 * Lists labels in SecurityLevel declaration order, joined with s_messages[14] and closed with
	 * '}'.
	 */
	private void appendFlagNames(StringBuilder sb, BitSet set) {
		int b = Ranker.getFlag();
		if (set == null || set.isEmpty())
			return;
		StringBuilder inner = new StringBuilder();
		// stays negative unless the loop is cut short
		int length = -1;
		SecurityLevel[] values = SecurityLevel.values();
		for (SecurityLevel level : values) {
			boolean b3 = set.get(level.ordinal());
			if (b != 0) {
				length = b3 ? 1 : 0;
				break;
			}
			if (b3) {
				if (inner.length() > 0)
					inner.append(s_messages[14]);
				inner.append(level.getLabel());
			}
		}
		if (length < 0)
			length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '(')
			sb.append(' ');
		sb.append(s_messages[8]).append(inner).append('}');
	}

	/**
	 * Prints simple names in list order, repeats included, and calls Footnote.nextGeneration
	 * before the text is appended.
	 */
	private void appendSourceNames(StringBuilder sb, Collection<Footnote> types) {
		int b = Ranker.getFlag();
		if (types == null || types.isEmpty())
			return;
		StringBuilder inner = new StringBuilder();
		// stays negative unless the loop is cut short
		int length = -1;
		Iterator<Footnote> iterator = types.iterator();
		while (iterator.hasNext()) {
			Footnote type = iterator.next();
			int innerLength = inner.length();
			if (b != 0) {
				length = innerLength;
				break;
			}
			if (innerLength > 0)
				inner.append(s_messages[14]);
			inner.append(type.getSimpleName());
		}
		if (length < 0)
			length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '(')
			sb.append(' ');
		Footnote.nextGeneration();
		sb.append(s_messages[0]).append(inner).append("");
	}

	/**
	 * Enabling with matchers present walks ThreatCatalog's flat entries and passes each one
	 * contained in matchers to addExtraEntry. Disabling only clears the field.
	 */
	public void setEnabled(boolean enabled) {
		int b = Ranker.defaultCode();
		this.enabled = enabled;
		if (enabled && matchers != null) {
			Iterator iterator = ThreatCatalog.getFlatEntries().iterator();
			do {
				if (!iterator.hasNext())
					return;
				ThreatEntry thisEntry = (ThreatEntry) iterator.next();
				if (matchers.contains(thisEntry))
					ThreatCatalog.addExtraEntry(thisEntry);
			} while (b != 0);
		}
	}

	/**
	 * Returns the live classNames set, or null, so changes by the caller affect matchesClassNames.
	 */
	@Override
	public Set<TreeNode5> getKeys() {
		return classNames;
	}

	/**
	 * Returns the scopes set, not the flag bits.
	 */
	@Override
	public Set<CatalogKey> getFlags() {
		return scopes;
	}

	/**
	 * Returns the matcher RuleSet, not the range.
	 */
	@Override
	public RuleSet getRange() {
		return matchers;
	}

	/**
	 * Uses the same findAxis lookup as a bare D clause.
	 */
	@Override
	public void onBegin(String tokenText) {
		CatalogKey axis = ErrorReporter.findAxis(tokenText);
		if (axis != null)
			addScope(axis);
	}

	/**
	 * Adds a class name through the same lookup as a bare F clause.
	 */
	@Override
	public void onEnd(String tokenText) {
		TreeNode5 key = ErrorReporter.findTag(tokenText);
		if (key != null)
			addClassName(key);
	}

	/**
	 * Adds a matcher through the same lookup as the Z clause.
	 */
	@Override
	public void onOpen(String tokenText) {
		ThreatEntry entry = ErrorReporter.findEntry(tokenText);
		if (entry != null)
			addMatcher(entry);
	}

	@Override
	public void onClose(String tokenText) {
		if (label == null)
			label = new Rules();
		label.addName(tokenText);
	}

	public Match getRangeSpec() {
		return range;
	}

	static {
		// Seventeen slots cover indexes 0 to 16 used in this class, and Arrays.fill gives every
		// slot a non-null value before any is decoded.
		String[] decodedStrings = new String[17];
		Arrays.fill(decodedStrings, "");
		int decodedStringsIndex = 0;
		String theString = "";
		int theLength = theString.length();
		int chunkLength = 4;
		int position = -1;
		int key = 5;
		boolean secondPart = false;
		// each chunk is prefixed by its length and xor-encoded with a key and a 7-entry table
		while (theLength > 0) {
			char[] chars = theString.substring(++position, position + chunkLength).toCharArray();
			int pos = 0;
			do {
				int val;
				switch (pos % 7) {
				case 0:
					val = 8;
					break;
				case 1:
					val = 123;
					break;
				case 2:
					val = 40;
					break;
				case 3:
					val = 72;
					break;
				case 4:
					val = 122;
					break;
				case 5:
					val = 84;
					break;
				default:
					val = 5;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ val));
				pos++;
			} while (pos < chars.length);

			decodedStrings[decodedStringsIndex++] = new String(chars).intern();
			position += chunkLength;
			if (position < theLength) {
				chunkLength = theString.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			// the remaining strings come from a second block with another key
			theString = "";
			theLength = theString.length();
			chunkLength = 12;
			position = -1;
			key = 17;
			secondPart = true;
		}
		// Assigned once here, so every instance shares the same message table.
		s_messages = decodedStrings;

		signChars = new char[] {};
		delimiterChars = new char[] {};
	}
}
