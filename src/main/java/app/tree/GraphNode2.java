package app.tree;

import java.util.HashSet;
import java.util.Set;

/**
 * A node in a dependency graph.
 */
class GraphNode2 {
	/**
	 * Creates a new graph node.
	 */
	GraphNode2(final DependencyGraph owner, final String n0) {
		graph = owner;
		this.dependents = new HashSet<GraphNode2>();
		this.name = n0;
	}

	/**
	 * Adds a new node that depends on this one.
	 */
	void addDependent(final GraphNode2 node) {
		this.dependents.add(node);
	}

	final DependencyGraph graph;

	String name;

	private final Set<GraphNode2> dependents;

}
