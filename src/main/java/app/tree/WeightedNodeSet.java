/*
 * Pairs a double weight with a set of Node references in package-private fields.
 */
package app.tree;

import java.util.Set;

class WeightedNodeSet {

	double weight;
	Set<Node> nodes;

	WeightedNodeSet(double weight, Set<Node>nodes) {
		this.weight= weight;
	}
}
