/*
 * Computes flags from a catalog at construction: top-level items whose rules cover
 * Registry.DEFAULT set matched, others set hasEdits and are walked for renderers and dirty
 * children.
 */
package app.tree;

import java.util.Iterator;

public class TreeFlags {
	private boolean hasEdits;
	private boolean matched;
	private boolean hasOptional;
	private boolean hasFlag;

	TreeFlags(Catalog root) {
		String str = Node.getCurrentPath();
		for(Node tr : root.getItems()) {
			if(hasMatchingRule(tr)) {
				matched = true;
				// Matched items skip visit, so their subtrees never affect hasOptional or hasFlag.
				if(str == null) continue;
				hasEdits = true;
			} else {
				hasEdits = true;
			}

			visit(tr);
			if(str != null) break;
		}
	}

	private boolean hasMatchingRule(Node tr) {
		Rules hs = tr.getStyle();
		String str = Node.getCurrentPath();
		Iterator iterator = hs.copyHosts().iterator();
		while(iterator.hasNext()) {
			boolean b = ((Rule2) iterator.next()).covers(Registry.DEFAULT);
			// When a current path is set, the first rule's result decides.
			if(str != null) return b;
			if(b) return true;
			if(str != null) break;
		}

		return false;
	}

	private void visit(Node tr) {
		String str = Node.getCurrentPath();
		// Items without a body, and so their children, are not examined.
		if(tr.getBody() == null) return;
		if(tr.getRenderer() != null) {
			hasOptional = true;
		}

		for(Node child : tr.getChildren()) {
			if(child.isDirty()) {
				hasFlag = true;
			}

			// Stop descending once both flags are known
			if(!hasOptional || !hasFlag) visit(child);
			if(str != null) break;
		}
	}
}
