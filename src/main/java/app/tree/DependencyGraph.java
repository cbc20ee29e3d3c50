package app.tree;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks dependencies between named nodes.
 */
public class DependencyGraph {
	/** Creates an empty dependency graph. */
	public DependencyGraph() {
		nodes = new HashMap<String, GraphNode2>();
	}
	/**
	 * Adds one dependency edge.
	 * 
	 * @param n0
	 *            the name of the dependent node
	 * @param n1
	 *            the name of the node it depends on
	 */
	void addEdge(final String n0, final String n1) {
		GraphNode2 asset = nodes.get(n0);
		if (asset == null) {
			asset = new GraphNode2(this, n0);
			nodes.put(n0, asset);
		}
		GraphNode2 asset1 = nodes.get(n1);
		if (asset1 == null) {
			asset1 = new GraphNode2(this, n1);
			nodes.put(n1, asset1);
		}

		asset1.addDependent(asset);
	}

	private Map<String, GraphNode2> nodes;

}
