/*
 * Base for rules filed under their catalog's name, holding clauses keyed by text and a set of
 * excluded node names. evaluateParts runs a clause's postfix tokens on a stack: it resolves each
 * value token to a source item, evaluates it through evaluateNode and turns the result into a
 * RuleResult. evaluateNode goes down a node's applicable children and merges their cell values;
 * leaf and excluded nodes give the mode of their own match.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public abstract class Rule {
	
	 final String group;
     final String name;
     /**
      * Several clauses may share a key and are kept in insertion order, so the first one added
      * wins when more than one matches.
      */
     private final Map<String, List<Clause>> clausesByKey = new HashMap<>();
     	
	private final Set<String> excludedNames = new HashSet<>();

	/**
	 * The first chunk is 24 characters long; after each chunk, the next character's code gives the
	 * length of the following one. Characters are XORed with 51 ^ a positional key; for example,
	 * position 0 gives 51 ^ 7 = 52.
	 */
	private static final String[] messages;
	static {
		// length-prefixed chunks, each XOR-decoded with a rotating key
		String[] result = new String[3];
		Arrays.fill(result, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 24;
		int pos = 0;
		while (packedLength > 0) {
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int k;
				switch (j % 7) {
				case 0: k = 7; break;
				case 1: k = 111; break;
				case 2: k = 3; break;
				case 3: k = 123; break;
				case 4: k = 77; break;
				case 5: k = 51; break;
				default: k = 108; break;
				}
				chars[j] = (char) (chars[j] ^ (51 ^ k));
			}
			result[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= packedLength) break;
			chunkLength = packed.charAt(pos);
			pos++;
		}
		messages = result;
	}
     
     public Rule(String name, Catalog group) {
    	 this.name = name;
    	 // Only the catalog's name is stored; RuleRegistry groups rules by it.
    	 this.group = group.getName();
     }
     
     public abstract RuleResult evaluate(Node n, ScoreEvaluator2 eval, Record r);
          
     void addClause(String key, RuleFlags flags, List<PartToken> parts) {
    	 // A null key, which firstText gives for an empty part list, adds no clause.
    	 if (null==key) return;
    	 List<Clause> list = clausesByKey.get(key);
    	 if (null==list) {
    		 list = new ArrayList<>();
    		 clausesByKey.put(key, list);
    	 }
    	 Clause r = new Clause(flags,parts,null);
    	 list.add(r); 
     }
     
     /**
      * Returns null for an unknown key; otherwise it returns the stored list itself.
      */
     public List<Clause> getRules(String key) {
    	 return clausesByKey.get(key);
     }
     
	public String getGroup() {
		return group;
	}
	public String getName() {
		return name;
	}

	protected void exclude(String s) {
		excludedNames.add(s);
	}
	
	private boolean isExcluded(Node item) {
		return excludedNames.contains(item.getText());
	}
	
	// parts are in postfix order: 0 = value, 1 = and of the two topmost results, 2 = or of them
	RuleResult evaluateParts(Node node,
			List<PartToken> parts, ScoreEvaluator2 eval, Record r) {
		String stringTable = Node.getCurrentPath();
		final Stack<RuleResult> stack = new Stack<>();
		TagHandler sct = TagHandler.create(eval);
		for (PartToken t: parts) {
			if (stringTable!=null) break;
			switch (t.kind) {
			case 0:
				String key = t.text;
				Node item = eval.getSourceSet().getItem(key);
				// A missing item is reported, and NO is pushed so that the operators after it
				// still find two operands.
				if (null == item) {
					  DialogReporter.reportFault(messages[2], TextUtil.format(messages[1], key));
					  stack.push(RuleResult.NO);
					  continue;
				}
				CellValue v = evaluateNode(eval,item.getBody(),r);
				NodeGroup ng = eval.getScope();
				RuleResult rr = sct.createView(v,ng);
				stack.push(rr);
				if (stringTable!=null) break;
				continue;
			case 1:
				// Each operator pops two results; a token list that supplies fewer than two makes
				// Stack.pop throw EmptyStackException.
				RuleResult first = stack.pop();
				RuleResult second = stack.pop();
				stack.push(RuleResult.and(first, second));
				continue;
			case 2:
				first = stack.pop();
				second = stack.pop();
				stack.push(RuleResult.or(first, second));
				continue;
			}
			// Only kinds other than 0, 1 and 2 reach this point; they are logged and push nothing.
			DebugLog.logPair(messages[0],t);
		}
		// For a well-formed postfix list, the top is the single remaining result; an empty parts
		// list makes peek throw.
		return stack.peek();
	}
	
	private CellValue evaluateNode(ScoreEvaluator2 eval, Node node, Record r) {
		String stringTable = Node.getCurrentPath();
		if (!eval.isApplicable(node)) return CellValue.NA;
		if (isExcluded(node)) 
			return node.findMatch(eval, r).getMode();
		List<Node> children = 
				node.collectChildren(true, false, false, false);
		if (children.isEmpty())
			return node.findMatch(eval,r).getMode();
		CellValue value = null;
		for (Node child: children) {
			if (stringTable!=null) return value;
			if (!eval.isApplicable(child)&&stringTable==null ) continue;
			if (isExcluded(child)&&stringTable==null ) continue;
			CellValue v = evaluateNode(eval,child,r);
			// NA children are left out of the merge; if no child adds a value, the node evaluates
			// to NA.
			if (v!=CellValue.NA)
				value = CellValue.merge(value, v);
			if (stringTable!=null) break;
		}
		if (value==null) return CellValue.NA;
		return value;
	}
	
	public abstract List<String> getValues(Node item, ScoreEvaluator2 eval);
		
}
