package app.tree;

import java.util.Set;

class WeightedNodeSet {

	double weight;
	Set<TreeItem4> nodes;

	WeightedNodeSet(double weight, Set<TreeItem4>nodes) {
		this.weight= weight;
	}
}
