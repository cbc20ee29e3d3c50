/*
 * A graph vertex that wraps a Bookmark or a ModuleNode and holds the leaf modules beneath it as
 * members. The constructors flatten recursively: modules with a child list are descended into and
 * only leaves are kept. Successor and reachable sets are computed lazily through a CycleRemover's
 * lookups and cached until clearCache, so callers must clear every node after changing membership.
 * Links between members of the same node are dropped, so a node can only reach itself through
 * other nodes.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Node3 {
	private final Workspace graph;
	private final Object item;
	private final List<ModuleNode> members = new ArrayList<>();
	private Set<Node3> successors;
	private Set<Node3> reachable;

	public Node3() {
		graph = null;
		item = null;
	}

	public Node3(Bookmark bookmark) {
		graph = bookmark.getShelf();
		item = bookmark;
		collectMembers(bookmark.getPages());
	}

	public Node3(ModuleNode module) {
		graph = module.project;
		item = module;
		if (module.hasChildrenList()) {
			collectMembers(module.getChildren());
		}
	}

	private void collectMembers(List<ModuleNode> list) {
		for (ModuleNode module : list) {
			if (module.hasChildrenList()) {
				collectMembers(module.getChildren());
			} else {
				members.add(module);
			}
		}
	}

	/**
	 * True for any wrapped module, pinned or not; CycleRemover combines this with isPinned to tell
	 * loose vertices from groups.
	 */
	boolean isVertex() {
		return item instanceof ModuleNode;
	}

	/**
	 * A module counts as pinned when it has a child list, meaning it is treated as a group of its
	 * leaves.
	 */
	boolean isPinned() {
		if (item instanceof ModuleNode) {
			ModuleNode module = (ModuleNode) item;
			return module.hasChildrenList();
		}
		return false;
	}

	public Object getItem() {
		return item;
	}

	@Override
	public String toString() {
		if (item instanceof Bookmark) {
			Bookmark bookmark = (Bookmark) item;
			return bookmark.getTitle();
		} else if (item instanceof ModuleNode) {
			ModuleNode module = (ModuleNode) item;
			return module.getName();
		}
		return item.toString();
	}

	public Workspace getWorkspace() {
		return graph;
	}

	public Bookmark getBookmark() {
		if (item instanceof Bookmark) {
			return (Bookmark) item;
		} else if (item instanceof ModuleNode) {
			return ((ModuleNode) item).getOwner();
		}
		return null;
	}

	public String getItemText() {
		if (item instanceof Bookmark) {
			return ((Bookmark) item).toString();
		} else if (item instanceof ModuleNode) {
			return ((ModuleNode) item).toString();
		}
		return null;
	}

	public List<ModuleNode> getMembers() {
		return members;
	}

	public void removeMember(ModuleNode module) {
		members.remove(module);
	}

	public void clearCache() {
		successors = null;
		reachable = null;
	}

	public Set<Node3> computeSuccessors(CycleRemover remover) {
		if (successors == null) {
			successors = new HashSet<>();
			// A node with no members that wraps a module, such as a leaf vertex or a node split
			// off by CycleRemover, uses that module's own links.
			if (members.isEmpty() && item instanceof ModuleNode) {
				addSuccessorsOf((ModuleNode) item, remover);
			}
			for (ModuleNode member : members) {
				addSuccessorsOf(member, remover);
			}
		}
		return successors;
	}

	private void addSuccessorsOf(ModuleNode module, CycleRemover remover) {
		for (ModuleNode target : module.getOutgoingLinks().keySet()) {
			// The vertex map is tried first; nodeFor is the fallback for targets known only as
			// node items.
			Node3 node = (Node3) remover.vertexMap().get(target);
			if (node == null) {
				node = remover.nodeFor(target);
			}
			// Null targets and links back to this node are skipped, so internal links never make a
			// node its own successor.
			if (node == null || node == this) {
			} else {
				successors.add(node);
			}
		}
	}

	public Set<Node3> computeReachable(CycleRemover remover) {
		if (reachable == null) {
			// The set is stored before recursing, so a cycle that leads back here returns the set
			// still being filled instead of recursing forever.
			reachable = new HashSet<>();
			reachable.addAll(computeSuccessors(remover));
			// This uses the successors field that the computeSuccessors call just above has
			// filled.
			for (Node3 successor : successors) {
				reachable.addAll(successor.computeReachable(remover));
			}
		}
		return reachable;
	}
}
