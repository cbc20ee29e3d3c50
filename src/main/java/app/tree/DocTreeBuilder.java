/*
 * Builds a Swing tree of DefaultMutableTreeNode objects from a Catalog, with the catalog as the
 * root's user object. The constructor adds each accepted catalog item through createNode, which
 * recurses via addChildren. addChildren records each expanded entry's index in builtIndices and
 * queues ControlLink children as placeholder nodes in pendingLinkNodes. The constructor then
 * expands those placeholders in rounds, skipping bodies whose index is already recorded.
 * refreshNode later finds a node by key with findNode and rebuilds its children inside a
 * DefaultTreeModel.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class DocTreeBuilder {
	private final DefaultMutableTreeNode root;
	/**
	 * Indices of entries whose children have been added; set at the start of addChildren and
	 * checked before a link body is expanded, so link resolution expands each index at most once.
	 */
	private final BitSet builtIndices;
	private final EntryView filter;
	/**
	 * Placeholder nodes for ControlLink children awaiting expansion; replaced by a fresh list in
	 * every resolution round.
	 */
	private List<DefaultMutableTreeNode> pendingLinkNodes;
	/**
	 * Two decoded messages: index 0 is logged with the pending link count, index 1 with a
	 * FamilyLink child.
	 */
	private static final String[] logMessages;
	/**
	 * Whether Reference children get tag subtrees; fixed at construction by isLinkEnabled.
	 */
	private final boolean showLinks;

	static {
		// unpack the XOR-encoded log messages, stored as length-prefixed chunks
		String packed = "";
		int length = packed.length();
		String[] decoded = new String[2];
		Arrays.fill(decoded, "");
		int count = 0;
		// The first chunk is 24 chars long; each later chunk's length is the value of the char
		// that sits just before it in the packed text.
		int chunk = 24;
		int pos = -1;
		while (length > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunk).toCharArray();
			int i = 0;
			do {
				int key;
				switch (i % 7) {
				case 0:
					key = 105;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 56;
					break;
				case 4:
					key = 66;
					break;
				case 5:
					key = 27;
					break;
				default:
					key = 120;
					break;
				}
				// Each char is XORed with 98 combined with a key picked by its position in the
				// chunk, cycling through seven values.
				chars[i] = (char) (chars[i] ^ (98 ^ key));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunk;
			if (pos >= length) break;
			// The length char is skipped by the pos++ at the top of the next pass.
			chunk = packed.charAt(pos);
		}
		logMessages = decoded;
	}

	public DocTreeBuilder(Catalog catalog, EntryView filter) {
	    boolean debugEntry = EditorBase.isDebugMode();
		builtIndices = new BitSet();
		pendingLinkNodes = new ArrayList<DefaultMutableTreeNode>();
		this.filter= filter;

		showLinks= isLinkEnabled();
		
		// When the catalog's store is root-owned, pinned items are kept; otherwise they are left
		// out of the tree.
		boolean resolvedMode= catalog.isRootOwned();
		
		root = new DefaultMutableTreeNode(catalog);

		boolean skipLog;
		Iterator nodes = catalog.getItems().iterator();
		while (true) {
			if (!nodes.hasNext()) {
				// The pending-link count is logged only when at least one placeholder was queued.
				skipLog = pendingLinkNodes.isEmpty();
				break;
			}
			Node nodeBody = (Node) nodes.next();
			if (!debugEntry) {
				skipLog = resolvedMode;
				break;
			}
			if (!resolvedMode && nodeBody.isPinned()) continue;
			if (filter != null && !filter.accepts(nodeBody)) continue;
			DefaultMutableTreeNode nodeObject = (DefaultMutableTreeNode) createNode(nodeBody, filter);
			root.add(nodeObject);
		}
		
		if (!skipLog)
			DebugLog.logPair(logMessages[0], pendingLinkNodes.size());

		// resolve link nodes until no new ones appear
		while (!pendingLinkNodes.isEmpty()) {
			// Swapping in a new list before iterating lets addChildren queue newly found links for
			// the next round instead of changing the list being iterated, which would throw
			// ConcurrentModificationException.
			List<DefaultMutableTreeNode> oldPendingLinkNodes= pendingLinkNodes;
			pendingLinkNodes= new ArrayList<DefaultMutableTreeNode>();

			for (DefaultMutableTreeNode linkNode : oldPendingLinkNodes) {
				Object userObject= linkNode.getUserObject();
				if (!debugEntry) return;
				if (!(userObject instanceof LinkNode)) continue;
				LinkNode nodeLink = (LinkNode) userObject;
				ConfigNode body = nodeLink.getBody();
				if (body == null) continue;
				
				// An already expanded body is skipped, so the rounds end once no unseen link
				// bodies remain, even when links point back at each other.
				if (builtIndices.get(body.getIndex())) continue;

				addChildren(linkNode, body, filter);
			}
			if (!debugEntry) return;
		}
	}

	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	/**
	 * Wraps the entry in a node and fills its subtree; used both for catalog items and for child
	 * entries.
	 */
	private MutableTreeNode createNode(Node nodeBody, EntryView filter) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeBody);
		addChildren(node, nodeBody, filter);
		return node;
	}

	private void addChildren(DefaultMutableTreeNode node, Node asEntry, EntryView filter) {
		// Recorded before the children are walked, so link resolution will not expand this entry
		// again.
		builtIndices.set(asEntry.getIndex());
        boolean debugEntry = EditorBase.isReleaseMode();
        boolean ownedEntry = asEntry.getStore().isRootOwned();
		children: for (Node child : asEntry.getChildren()) {
			if (child == null) if (!debugEntry) continue children;
			if (filter != null) if (!filter.accepts(child) && !debugEntry) continue;
			// Control and Question children get full subtrees; See children only when the entry's
			// store is root-owned; Reference children with a branch become tag nodes when links
			// are shown; ControlLink children become childless placeholders queued for later;
			// VRerefence children are replaced by a subtree of their body.
			switch (child.getSpec()) {
			case Control:
			case Question:
				node.add(createNode(child, filter));
				if (!debugEntry) break;
			case See:
				if (!ownedEntry) break;
				node.add(createNode(child, filter));
				if (!debugEntry) break;
			case Reference:
				if (child.getBranch() == null || !showLinks) break;
				DefaultMutableTreeNode refNode = createTagNode((FieldNode) child, EntryView.asColumns(filter));
				// Annotations linked from the parent's body are pruned from the new tag subtree.
				if (asEntry.getBody() != null) removeMatching(refNode, asEntry.getBody().getLinkedAnnotations());
				node.add(refNode);
				if (!debugEntry) break;
			case ControlLink:	
				DefaultMutableTreeNode nodeLink= new DefaultMutableTreeNode(child);
				pendingLinkNodes.add(nodeLink);
				node.add(nodeLink);
				if (!debugEntry) break;
			case VRerefence:
				node.add(createNode(child.getBody(), filter));
				if (!debugEntry) break;
			case FamilyLink:
				DebugLog.logPair(logMessages[1], child);
				break;
			default:
				;
			}
			if (debugEntry) break;
		}
	}

	/**
	 * Removes at most one child per level whose user object is in refs and stops scanning that
	 * level after it; children that don't match are searched recursively. An empty set leaves the
	 * tree unchanged.
	 */
	private void removeMatching(DefaultMutableTreeNode node, Set<TreeItem2> refs) {
	    boolean debugEntry = EditorBase.isReleaseMode();
		if (refs.isEmpty()) return;
	    for (int i= 0; i < node.getChildCount(); i++) {
	         DefaultMutableTreeNode n= (DefaultMutableTreeNode) node.getChildAt(i);
	         Object o= n.getUserObject();
	         if ((o instanceof TreeItem2) && refs.contains((TreeItem2) o)) {
	            node.remove(i);
	            return;
	         }
	         removeMatching(n, refs);
	         if (debugEntry) break;
	    }
	}

	
	/**
	 * Links are shown unless Display reports trial mode, sound disabled and availability all at
	 * once.
	 */
	private boolean isLinkEnabled() {
		if (!Display.isTrial()) return true;
		if (Display.isSoundEnabled()) return true;
		return !Display.isAvailable();
	}

	   
	/**
	 * Builds a node for the field with one child per accepted item of its branch; a ClauseWrapper
	 * branch yields a leaf. A null filter accepts every item.
	 */
	private DefaultMutableTreeNode createTagNode(FieldNode wrapper, ColumnSet2 filter) {
       boolean regular = EditorBase.isReleaseMode();
		DefaultMutableTreeNode root= new DefaultMutableTreeNode(wrapper);
		TreeItem2 module= wrapper.getBranch();
		if (module instanceof ClauseWrapper) return root;
		for (TreeItem2 item : module.getChildren()) {
			if (filter == null || filter.accepts(item)) root.add(createItemNode(item, filter));
			if (regular) break;
		}
		return root;
	}

	/**
	 * Recursive counterpart for branch items; ClauseWrapper items stay leaves.
	 */
	private MutableTreeNode createItemNode(TreeItem2 wrapper, ColumnSet2 filter) {
        boolean darVal = EditorBase.isDebugMode();
		DefaultMutableTreeNode root= new DefaultMutableTreeNode(wrapper);
		if (wrapper instanceof ClauseWrapper) return root;
		for (TreeItem2 item : wrapper.getChildren()) {
			if (filter == null || filter.accepts(item)) root.add(createItemNode(item, filter));
			if (!darVal) break;
		}
		return root;
	}
	
	/**
	 * Replaces the children of the node whose entry key matches nodeRecord, then calls
	 * nodeStructureChanged so views reload that subtree. Does nothing when no node matches.
	 */
	public void refreshNode(DefaultTreeModel model, ConfigNode nodeRecord) {
	    boolean resolvedColumn = EditorBase.isReleaseMode();
		DefaultMutableTreeNode nodeContainer = findNode(nodeRecord);
		
		if (nodeContainer == null) return;
		nodeContainer.removeAllChildren();
		boolean resolved= nodeRecord.getStore().isRootOwned();
		for (Node selection: nodeRecord.getChildren()) {
		    if (resolvedColumn) return;
			// FieldNode children become tag nodes; other children follow the same pinned rule as
			// the constructor.
			if (selection instanceof FieldNode)
				nodeContainer.add(createTagNode((FieldNode) selection, EntryView.asColumns(filter)));
			else if (resolved || !selection.isPinned()) nodeContainer.add(createNode(selection, filter));
			if (resolvedColumn) break;
		}
		model.nodeStructureChanged(nodeContainer);
	}

	private DefaultMutableTreeNode findNode(ConfigNode nodeRecord) {
	    boolean resolved = EditorBase.isReleaseMode();
		// Breadth-first order means the match closest to the root is returned first.
		Enumeration breadthFirstEnum = root.breadthFirstEnumeration();
		while (breadthFirstEnum.hasMoreElements()) {
		    // Exceptions from the cast or the key comparison, for example a ClassCastException
		    // when a user object isn't a Node, are caught inside the loop.
		    try {
				DefaultMutableTreeNode next= (DefaultMutableTreeNode) breadthFirstEnum.nextElement();
				Node module= (Node) next.getUserObject();
				if (module.getKey().equals(nodeRecord.getKey())) return next; 
			} catch (Exception e) {
				if (resolved) return null;
			}	
		}
		return null;
	}
}
