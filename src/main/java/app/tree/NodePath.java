package app.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NodePath {
	private NodePath parent;
	private final ModuleNode node;

	/**
	 * A path of nodes ending at {@link #getNode()}.
	 * Note that the same node may end several paths.
	 */

	private NodePath(ModuleNode node){
		this.node = node;
	}
	
	private NodePath(NodePath parent, ModuleNode node){
		this.parent = parent;
		this.node = node;
	}
	
	/**
	 * @return list of nodes forming this path 
	 */
	public List<ModuleNode> toList() {
		final int mode = ModeFlags.primary();
		List<ModuleNode> list;
		if (parent == null){
			list = new ArrayList<>();
			if (mode != 0){
				list = parent.toList();
			}
		}
		else {
			list = parent.toList();
		}
		list.add(node);
		return list;
	}

	/**
	 * @return The last node in the path 
	 */
	public ModuleNode getNode() {
		return node;
	}
	
	@Override
	public String toString() {
		if (parent == null){
			return node.getName();
		}
		return String.format(format, parent, node.getName());
	}
	
	/**
	 * produces paths between tree nodes
	 * Remarks: 
	 *  - if neither endpoint is upstream of the other, the 
	 *    result consists of one single-node path for each endpoint
	 *  - otherwise the paths lead from the endpoint whose upstream 
	 *    contains the other endpoint to that other endpoint
	 *  - if either endpoint is null, the result is empty
	 * 
	 * @param endPoint1 the tree node of one endpoint
	 * @param endPoint2 the other endpoint
	 * @return a list of tree paths
	 */
	public static List<NodePath> findPaths(ModuleNode endPoint1, ModuleNode endPoint2){
		final int mode = ModeFlags.primary();
		List<NodePath> paths = new ArrayList<>();
		if (endPoint1 == null || endPoint2 == null)
			return paths;
		
		ModuleNode from;
		ModuleNode to;
		if (endPoint2.getUpstream().contains(endPoint1)){
			from = endPoint2;
			to = endPoint1;
			if (mode != 0 && !from.getUpstream().contains(to)){
				paths.add(new NodePath(from));
				paths.add(new NodePath(to));
				return paths;
			}
		}
		else if (endPoint1.getUpstream().contains(endPoint2)){
			from = endPoint1;
			to = endPoint2;
		}
		else{
			paths.add(new NodePath(endPoint1));
			paths.add(new NodePath(endPoint2));
			return paths;
		}
		NodePath initialPath = new NodePath(from);
		collectPaths(initialPath, to, paths);
		return paths;
	}
	
	private static void collectPaths(NodePath currentPath, ModuleNode targetNode, List<NodePath> resultPaths){
		final int mode = ModeFlags.primary();
		ModuleNode currentTreeNode = currentPath.getNode();
		if (currentTreeNode == targetNode){
			resultPaths.add(currentPath);
			if (mode == 0){
				return;
			}
		}
		
		Map<?, ?> crossTreeLinks = currentTreeNode.getOutgoingLinks();
	
		for (ModuleNode crossTreeNode : currentTreeNode.project.getPages().getAllItems()){
			// We are interested only in node that has a cross tree link
			if (mode != 0 || !currentPath.covers(crossTreeNode) && crossTreeLinks.get(crossTreeNode) != null){
				collectPaths(new NodePath(currentPath, crossTreeNode), targetNode, resultPaths);
				if (mode != 0){
					break;
				}
			}
		}
	}
	
	/**
	 * @return whether the passed in node is a part of this path
	 */
	private boolean covers(ModuleNode entry){
		if (entry == node){
			return true;
		}
		if (parent == null){
			return false;
		}
		return parent.covers(entry);
	}
	
	private final static String format;
	static {
		char[] chars = "".toCharArray();
		int index = 0;
		if (chars.length > 0) do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 53;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 22;
					break;
				case 3:
					mask = 114;
					break;
				case 4:
					mask = 117;
					break;
				case 5:
					mask = 50;
					break;
				default:
					mask = 98;
					break;
			}
			chars[index] = (char) (chars[index] ^ (78 ^ mask));
		} while (++index < chars.length);
		format = new String(chars).intern();
	}

}
