/*
 * Catalog subclass whose item lookups delegate unchanged to Catalog. A static initializer
 * translates three keys into names. When the Versions check passes, names holds primary, secondary
 * and tertiary in that order; otherwise it holds only secondary and tertiary.
 */
package app.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TagElement extends Catalog {

	TagElement(String name) {
		super(name);
	}

	@Override
	public Node getItem(String code) {
		
		Node object = super.getItem(code);
		
		return object;
	}

	@Override
	public Node getOrAddItem(String code) {
		Node object = super.getOrAddItem(code);
		return object;
	}

	@Override
	public Node getOrAddItemWithMode(String code, NodeKind kind) {
		return super.getOrAddItemWithMode(code, kind);
	}
	
	private static final String primaryName;
	private static final String secondaryName;
	private static final String tertiaryName;
	
	private static final Set<String> seen = new HashSet<String>();
	
	private static final Map<String, TagElement> instances2;
	
	private static String[] names;
	
	static {
		String[] keys = { "", "", "" };
		// primaryName comes from the second key and secondaryName from the first, so the array
		// order differs from the key order.
		primaryName = TextUtil.translate(keys[1]);
		secondaryName = TextUtil.translate(keys[0]);
		tertiaryName = TextUtil.translate(keys[2]);
		if (Versions.isAtLeast(2021, 2)) {
			names = new String[] { primaryName, secondaryName, tertiaryName };
		} else {
			names = new String[] { secondaryName, tertiaryName };
		}
		instances2 = new HashMap<String, TagElement>();
	}

}
