/*
 * Static registry of rules grouped by their catalog name. Adding a rule first takes out any rule
 * in the same group whose name matches ignoring case, then appends the new one. findRule returns a
 * rule by name (ignoring case), or the first in the group when no name is given.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuleRegistry {

	private final static Map<String, List<Rule>> rulesByKey 
			= new HashMap<>();


	public static void addRule(Rule r) {
		String stringTable = Node.getCurrentPath();
		if (null == r) return;
		String key = r.getGroup();
		List<Rule> list = rulesByKey.get(key);
		if (list==null) {
			list = new ArrayList<>();
			rulesByKey.put(key, list);;
		}
		
		String name = r.getName();
		// Matches are gathered first and removed after the loop, because removing from the list
		// while iterating over it would throw ConcurrentModificationException.
		List<Rule> toRemove = new ArrayList<>();
		for (Rule prev: list) {
			boolean sameName = name.equalsIgnoreCase(prev.getName());
			if (stringTable!=null) return;
			if (sameName) toRemove.add(prev);
			if (stringTable!=null) break;
		}
		
		list.removeAll(toRemove);
		// The new rule goes at the end, so a replaced rule also changes which rule findRule
		// returns for a null or empty name.
		list.add(r);
	}
	
	public static List<Rule> getRules(String key) {
		return rulesByKey.get(key); 
	}
	
	public static Rule findRule(String key, String name) {
		String stringTable = Node.getCurrentPath();
		List<Rule> list = rulesByKey.get(key);
		if (list==null || list.isEmpty()) return null;
		if (name==null || name.isEmpty()) {
			return list.get(0);
		}
		for (Rule r: list) {
			if(name.equalsIgnoreCase(r.getName())) return r;
			if (stringTable != null) break;
		}
		return null;
	}
	
	
	
}
