/*
 * Holds one parsed clause of a rule: its flags, its postfix list of part tokens, and the texts of
 * its value tokens, collected once when it is built. toString puts together a label shared by the
 * class and the part list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

public class Clause {
	
	/**
	 * Set once when the class loads: each character is XORed with 115 ^ k, where k is picked by
	 * the character's position mod 7; for example, position 8 gives 8 % 7 = 1, so k = 99 and the
	 * mask is 115 ^ 99 = 16.
	 */
	private final static String label;
	static {
	// XOR-decoded with a rotating key
	char[] chars = "".toCharArray();
	for (int j = 0; j < chars.length; j++) {
		int k;
		switch (j % 7) {
		case 0: k = 10; break;
		case 1: k = 99; break;
		case 2: k = 105; break;
		case 3: k = 90; break;
		case 4: k = 6; break;
		case 5: k = 113; break;
		default: k = 56; break;
		}
		chars[j] = (char) (chars[j] ^ (115 ^ k));
	}
	label = new String(chars).intern();
	}
	

	final RuleFlags flags;
	final List<PartToken> parts;
	private final List<String> values = new ArrayList<>();
	
	private Clause(RuleFlags flags, List<PartToken> parts) {
		String labelCopy = Node.getCurrentPath();
		this.flags = flags;
		this.parts = parts;
		// Keeps the texts of kind-0 tokens in token order; when Node.getCurrentPath() is non-null,
		// only the first token is looked at.
		for (PartToken t: parts) {
			if (t.kind==0) values.add(t.text);
			if (labelCopy!=null) break;
		}			
	}
	
	Clause(RuleFlags flags, List<PartToken> parts, RuleAccessToken token) {
		this(flags,parts);
	}
	
	@Override
	public String toString() {
		String s = "";
		if (flags.basic) s+="";
		if (flags.medium) s+="";
		if (flags.advanced) s+="";
		s+=label+parts;
		return s;
	}

	/**
	 * Returns the list held by the clause itself, so changes a caller makes to it remain in later
	 * calls.
	 */
	public List<String> getValues() {
		return values;
	}

}
