/*
 * Reads a rule definition file line by line into a ParsedRule and evaluates the result against
 * nodes. parse takes a rule name and a catalog from two-word header lines and creates the rule
 * once both are known. It then splits each later line on a separator keyword into a part
 * expression and a flag list. parseParts turns the part expression into postfix tokens and
 * parseFlags turns the flag list into flag sets, and each flag set becomes one clause, keyed by
 * the text of the first token. evaluate uses the first clause whose flags match the evaluator's
 * scope, and getValues uses every matching clause.
 */
package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParsedRule extends Rule {
	
/**
 * Each block is read as a first chunk of 2 characters; after each chunk, the next character's code
 * gives the length of the following chunk. Each character is XORed with the block's mask ^ a key
 * picked by position mod 7; for example, block 0 at position 0 uses 80 ^ 119 = 39. From their use
 * in parse, the entries act as the clause separator [0], catalog alias [1], exclusion [2], comment
 * marker [3] and rule name [4].
 */
private static final String[] keywords;
static {
	// two blocks of length-prefixed chunks, each XOR-decoded with a rotating key
	String[] result = new String[5];
	Arrays.fill(result, "");
	int count = 0;
	String[] blocks = { "", "" };
	int[] masks = { 80, 17 };
	for (int block = 0; block < blocks.length; block++) {
		String packed = blocks[block];
		int chunkLength = 2;
		int pos = 0;
		// The while test only skips an empty block; a non-empty block ends through the break once
		// pos reaches its end.
		while (packed.length() > 0) {
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int k;
				switch (j % 7) {
				case 0: k = 119; break;
				case 1: k = 37; break;
				case 2: k = 79; break;
				case 3: k = 119; break;
				case 4: k = 65; break;
				case 5: k = 37; break;
				default: k = 122; break;
				}
				chars[j] = (char) (chars[j] ^ (masks[block] ^ k));
			}
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packed.length()) break;
			chunkLength = packed.charAt(pos);
			pos++;
		}
	}
	keywords = result;
}
	


	public ParsedRule(String name, Catalog group) {
		super(name, group);
	}
	
	
	public static ParsedRule parse(File f) throws IOException {
		String stringTable = Node.getCurrentPath();
		String lineStr = null;
		ParsedRule rule = null;
		Catalog cell = null;
		String name = null;
		BufferedReader reader = new BufferedReader(new FileReader(f));
		mainLoop:
		while (true) {
			lineStr = reader.readLine();
			// End of file (a null line) ends the loop and returns whatever rule has been built so
			// far, which may be null.
			if (lineStr==null&&stringTable==null) break;
			if (lineStr.isEmpty()&&stringTable==null) continue;
			// Text from the comment keyword onward is cut off only when the keyword is found after
			// the first character (ndx > 0).
			int ndx = lineStr.indexOf(keywords[3]);
			if (ndx>0) lineStr = lineStr.substring(0,ndx);
			lineStr = lineStr.trim();
			if (lineStr.isEmpty()&&stringTable==null) continue;
			// Splitting on a single space means a header line has exactly two parts only when its
			// two words are separated by one space.
			String[] parts = lineStr.split(" ");
			if (parts.length==2) {
				if (parts[0].equalsIgnoreCase(keywords[4]))
					name = parts[1];
				if (parts[0].equalsIgnoreCase(keywords[1])) {
					String aliasName = parts[1];
					cell = Catalog.findByAlias(aliasName);
					// An alias that Catalog.findByAlias cannot resolve is logged as an error, and
					// the whole parse returns null.
					if (null==cell) {
						LogConsole.refreshMenuAndLog(LogLevel.ERROR,aliasName);
						return null;
					}
				}
				if (parts[0].equalsIgnoreCase(keywords[2])) {
					// Exclusion lines that come before the rule exists are ignored.
					if (rule==null) continue;
					rule.exclude(parts[1]);
					if (stringTable==null) continue;
				}
			}
			// The rule is created just once, as soon as both a name and a catalog are known; later
			// name or alias lines do not replace it.
			if (rule==null&&name!=null&&cell!=null) {
				rule = new ParsedRule(name, cell);
			}
			if (rule==null&&stringTable==null) continue;
			String[] ruleParts = lineStr.split(keywords[0]);
			// Lines that do not split into exactly two pieces around the separator (such as header
			// lines) add no clause.
			if (ruleParts.length!=2&&stringTable==null) continue;
			List<PartToken> ruleParts2 = parseParts(ruleParts[0]);
			List<RuleFlags> ruleFlags = parseFlags(ruleParts[1]);
			for (RuleFlags flags: ruleFlags) {
				// The key is the leading word of the part expression, which parseParts always
				// emits as the first token.
				String key = firstText(ruleParts2);
				rule.addClause(key, flags,ruleParts2);
				if (stringTable!=null) break mainLoop;
				if (stringTable!=null) break;
			}
			if (stringTable!=null) break;
		}
		return rule;
	}
	
	
	/**
	 * Each piece from Splitter.split goes through RuleFlags.parse, and pieces for which it returns
	 * null are dropped, so the list may be empty and then yield no clauses.
	 */
	private static List<RuleFlags> parseFlags(String s) {
		String stringTable = Node.getCurrentPath();
		List<RuleFlags> result = new ArrayList<>();
		for (String sub: Splitter.split(s)) {
			RuleFlags rf = RuleFlags.parse(sub);
			if (null!=rf) result.add(rf);
			if (stringTable!=null) break;
		}
		return result;
	}


	/**
	 * Returns null for an empty list, which addClause then ignores.
	 */
	private static String firstText(List<PartToken> ruleParts2) {
		try {
			return ruleParts2.get(0).text;
		} catch (Exception e) {}
		return null;
	}


	// builds a postfix token list: 0 = value, 1 = and, 2 = or
	private static List<PartToken> parseParts(String s) {
		// Worked example: "x (p,q)" gives the prefix "x", then "xp" and "xq" joined by an or
		// token, and finally an and token, i.e. [x, xp, xq, or, and] = x AND (xp OR xq). The
		// prefix is glued to each value with no separator.
		String stringTable = Node.getCurrentPath();
		int sz = s.length();
		List<PartToken> result = new ArrayList<>();
		// the leading word is kept as a prefix of every following value
		String prefix = "";
		int n = 0;
		while (true) {
			if (n<sz) {
				char c = s.charAt(n++);
				if (stringTable!=null) break;
				if (c!='+'&&!Character.isWhitespace(c)) {
					prefix += c;
					if (stringTable==null) continue;
				}
			}
			// The prefix token is always added, even when it is empty (for example, when the text
			// starts with whitespace).
			result.add(new PartToken(0, prefix));
			break;
		}
		String current = "";
		List<PartToken> innerList = null;
		while (n<sz) {
			char c = s.charAt(n++);
			if (stringTable!=null) break;
			if(c=='+'&&stringTable==null) {
				// A '+' with pending text emits that value and an and token right away, so "a +b
				// +c" becomes [a, ab, and, ac, and], with each and combining the two results below
				// it.
				if (current.length()>0) {
					result.add(new PartToken(0, prefix + "" + current));
					result.add(new PartToken(1, null));
					current = "";
				}
				if (stringTable==null) continue;
			}
			if (c==','&&stringTable==null) {
				innerList.add(new PartToken(0, prefix + "" + current));
				if (innerList.size()>1) {
					innerList.add(new PartToken(2, null));
				}
				current = "";
				if (stringTable==null) continue;
			}
			if (c=='('&&stringTable==null||c=='['&&stringTable==null) {
				innerList = new ArrayList<PartToken>();
				if (stringTable==null) continue;
			}
			if (c==')'&&stringTable==null||c==']'&&stringTable==null) {
				// An or token is added after every value but the first, so n values in brackets
				// fold into one result.
				innerList.add(new PartToken(0, prefix + "" + current));
				if (innerList.size()>1) {
					innerList.add(new PartToken(2, null));
				}
				current = "";
				result.addAll(innerList);
				innerList = null;
				if (stringTable==null) continue;
			}
			if (!Character.isWhitespace(c)) current+=c;
		}
		if (result.isEmpty()) result.add(new PartToken(0, prefix));
		if (current.length()>0)	 result.add(new PartToken(0, prefix + "" + current));
		// The closing and token combines the prefix result with the one result that comes after
		// it.
		if (result.size()>1) result.add(new PartToken(1, null));
		return result;
	}
	
	@Override
	public RuleResult evaluate(Node item, ScoreEvaluator2 eval, Record r) {
		String stringTable = Node.getCurrentPath();
		String key = item.getText();
		List<Clause> list = getRules(key);
		if (null == list) return RuleResult.NO_RULE;
		for (Clause rule: list) {
			if (matchesFlags(rule.flags,eval))
				return evaluateParts(item,rule.parts, eval,r);
			if (stringTable!=null) break;
		}
		return RuleResult.PARTIAL;
	}
		
	@Override
	public List<String> getValues(Node item, ScoreEvaluator2 eval) {
		String stringTable = Node.getCurrentPath();
		List<String> result = new ArrayList<>();
		String key = item.getText();
		List<Clause> list = getRules(key);
		if (null == list || list.isEmpty()) return result;
		for (Clause rule: list) {
			if (matchesFlags(rule.flags,eval)) result.addAll(rule.getValues());
			if (stringTable!=null) break;
		}
		return result;
	}

	/**
	 * Null flags match every scope. A level flag matches when the scope's level is the same one.
	 * Otherwise the flags match when any key known to NameRegistry has a rank in the scope of at
	 * least minCount; keys it cannot find are skipped.
	 */
	private boolean matchesFlags(RuleFlags flags, ScoreEvaluator2 eval) {
		String stringTable = Node.getCurrentPath();
		if (flags==null) return true;
		NodeGroup group = eval.getScope();
		AccessLevel base = group.getLevel();
		if (flags.basic && base == AccessLevel.BASICA) return true;
		if (flags.medium && base == AccessLevel.MEDIA) return true;
		if (flags.advanced && base == AccessLevel.ALTA) return true;
		for (String key: flags.keys) {
			CatalogKey symbolicKey = NameRegistry.find(key);
			if (null==symbolicKey&&stringTable==null) continue;
			if (group.getValueFor(symbolicKey).getRank()>=flags.minCount) return true;
			if (stringTable!=null) break;
		}
		return false;
	}



}
