/*
 * Builds a pruned tree of matches below a ModuleNode. A node with a null or empty child list is a
 * leaf, and it survives only if it is in the allowed list and passes a test. In list mode the test
 * is whether the workspace monitor has entries for the node; in filter mode the values must be
 * positive. An inner node is kept only when at least one of its children yields a match, so no
 * branch ends without a matching leaf. find chooses the mode, and both searches recurse once per
 * level of the node tree.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NodeMatch {
	private final ModuleNode node;
	private final List<NodeMatch> children;

	private NodeMatch(ModuleNode targetNode) {
		this.node = targetNode;
		// Leaf matches get an empty list of their own rather than null, so callers can walk
		// children without a null check.
		this.children = new ArrayList(0);
	}

	private NodeMatch(ModuleNode targetNode, List<NodeMatch> matchedChildren) {
		this.node = targetNode;
		this.children = matchedChildren;
	}

	static NodeMatch find(ModuleNode targetNode, List<ModuleNode> allowedNodeList, List<CatalogKey> filterAxes, boolean byList) {
		return byList ? findByList(targetNode, allowedNodeList) : findByFilters(targetNode, allowedNodeList, filterAxes);
	}

	private static NodeMatch findByList(ModuleNode targetNode, List<ModuleNode> allowedNodeList) {
		boolean oFlag = SignatureVisitor.isTestMode();
		boolean oFlag2 = oFlag;
		List<ModuleNode> childNodes = targetNode.getChildren();

		if (childNodes != null && childNodes.size() != 0) {
			List<NodeMatch> matches = new ArrayList();
			Iterator childIterator = childNodes.iterator();

			while(childIterator.hasNext()) {
				ModuleNode child = (ModuleNode)childIterator.next();
				NodeMatch match = findByList(child, allowedNodeList);
				if (oFlag2) {
					return match;
				}

				if (match != null) {
					matches.add(match);
				}

				if (oFlag2) {
					break;
				}
			}

			// If no child survives, this inner node is pruned and the parent sees null.
			if (matches.size() <= 0) {
				return null;
			} else {
				NodeMatch result = new NodeMatch(targetNode, matches);
				return result;
			}
		} else {
			// List.contains scans linearly with equals, so a long allowed list costs that much per
			// leaf.
			if (!allowedNodeList.contains(targetNode)) {
				return null;
			} else if (!targetNode.project.getMonitor().hasEntries(targetNode)) {
				return null;
			} else {
				NodeMatch result = new NodeMatch(targetNode);
				return result;
			}
		}
	}

	private static NodeMatch findByFilters(ModuleNode targetNode, List<ModuleNode> allowedNodeList, List<CatalogKey> filterAxes) {
		boolean oFlag = SignatureVisitor.isTestMode();
		boolean oFlag2 = oFlag;
		List<ModuleNode> childNodes = targetNode.getChildren();

		if (childNodes != null && childNodes.size() != 0) {
			List<NodeMatch> matches = new ArrayList();
			Iterator childIterator = childNodes.iterator();

			while(childIterator.hasNext()) {
				ModuleNode child = (ModuleNode)childIterator.next();
				NodeMatch match = findByFilters(child, allowedNodeList, filterAxes);
				if (oFlag2) {
					return match;
				}

				if (match != null) {
					matches.add(match);
				}

				if (oFlag2) {
					break;
				}
			}

			if (matches.size() <= 0) {
				return null;
			} else {
				NodeMatch result = new NodeMatch(targetNode, matches);
				return result;
			}
		} else {
			if (!allowedNodeList.contains(targetNode)) {
				return null;
			} else if (!matchesFilters(targetNode, filterAxes)) {
				return null;
			} else {
				NodeMatch result = new NodeMatch(targetNode);
				return result;
			}
		}
	}

	private static boolean matchesFilters(ModuleNode targetNode, List<CatalogKey> filterAxes) {
		boolean queryPro = SignatureVisitor.isLive();
		boolean oFlag2 = queryPro;
		Workspace workspace = targetNode.project;
		// In pro mode, when the workspace has any stats adjustments, only the value at the first
		// one decides the result and the filter axes are not consulted.
		if (Display.isPro()) {
			Iterator adjustments = workspace.getStats().getItems().iterator();
			if (adjustments.hasNext()) {
				Adjustment adjustment = (Adjustment)adjustments.next();
				return Slot.isPositive(targetNode.getValueAtPosition(adjustment));
			}

			if (oFlag2) {
				return false;
			}
		}

		boolean positive;
		// With an empty axis list, the loop does not run and the node fails.
		for (CatalogKey axis : filterAxes) {
			positive = Slot.isPositive(targetNode.getValue(axis));
			if (!oFlag2) {
				return positive;
			}

			if (positive) {
				return true;
			}

			if (!oFlag2) {
				break;
			}
		}

		return false;
	}

	public ModuleNode getNode() {
		return this.node;
	}

	public List<NodeMatch> getChildren() {
		// The stored list itself is returned, so changes to it change this match tree.
		return this.children;
	}
}
