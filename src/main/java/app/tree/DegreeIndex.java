/*
 * Computes, for the nodes of a Workspace's pages, the transitive dependents and dependencies of
 * each ModuleNode and its direct in and out link counts. The constructor tests every ordered pair
 * of nodes, including a node with itself, for a VariantWeights link. It passes each link it finds
 * to addLink, which bumps the counts and spreads the closure through addDependent and
 * addDependency. When NodeGroup.getGlobalFlag() is zero, the constructor returns before any link
 * is added. Queries for an unseen node give zero, an empty set or an empty label.
 */
package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DegreeIndex
{
	// ModuleNode -> [dipendenti, dipendenze]
	private final Map<ModuleNode, Set<ModuleNode>[]> closure;
	private final Map<ModuleNode, int[]> counts; // [in, out]
	
	// Helper per le etichette
	private static final String[] labels = {
		"".intern(), 
		"".intern(), 
		"".intern(), 
		"".intern(), 
		"".intern()
	};

	DegreeIndex(Workspace dia)
	{
		boolean flipFlag = NodeGroup.getGlobalFlag() != 0;
		boolean ctorFlag = flipFlag;
		closure = new HashMap<>();
		counts = new HashMap<>();
		
		// Costruisce l'indice di conteggi
		List<ModuleNode> nodes = dia.getPages().getAllItems();
		for(ModuleNode modNode : nodes)
		{
			for(ModuleNode otherNode : nodes)
			{
				VariantWeights l = modNode.getLink(otherNode);

				if(!ctorFlag) break;
				if(l != null)
					addLink(l);
			}
			if(!ctorFlag) return;
		}
	}

	public int dependentCount(ModuleNode n)
	{
		Set<ModuleNode>[] deps = closure.get(n);
		if(deps == null) return 0;

		return deps[0].size();
	}

	public int dependencyCount(ModuleNode n)
	{
		Set<ModuleNode>[] deps = closure.get(n);
		if(deps == null) return 0;

		return deps[1].size();
	}

	public Set<ModuleNode> dependentsOf(ModuleNode n)
	{
		Set<ModuleNode>[] deps = closure.get(n);
		// Returns the stored set itself, so a caller that changes it changes the index.
		return deps == null ? Collections.emptySet() : deps[0];
	}

	public Set<ModuleNode> dependenciesOf(ModuleNode n)
	{
		Set<ModuleNode>[] deps = closure.get(n);
		return deps == null ? Collections.emptySet() : deps[1];
	}

	private void addLink(VariantWeights l)
	{
		ModuleNode from = l.getOrigin();
		ModuleNode to = l.getDestination();

		addDependent(to, from);
		addDependency(from, to);
		
		// Counts rise once per addLink call, while the closure sets ignore repeats; a self-link
		// bumps both slots of one array.
		int[] fromCounts = counts.computeIfAbsent(from, k -> new int[2]);
		int[] toCounts = counts.computeIfAbsent(to, k -> new int[2]);
		
		fromCounts[1]++; // out
		toCounts[0]++;   // in
	}

	private void addDependent(ModuleNode n, ModuleNode from)
	{
		boolean dependentFlip = NodeGroup.getInverseFlag() != 0;
		boolean ctorFlag = dependentFlip;
		Set<ModuleNode>[] links = closureOf(n);

		// Recursion goes on only when from is new to n's dependents, which stops cycles. For
		// example, with B linking to a non-synthetic C, a link A to B makes A a dependent of B and
		// then of C. A nonzero inverse flag limits the walk to the first outgoing node.
		if(links[0].add(from))
		{
			for(ModuleNode l : n.getOutgoingLinks().keySet())
			{
				if(!l.isSynthetic())
					addDependent(l, from);

				if(ctorFlag) break;
			}
		}
	}

	private void addDependency(ModuleNode n, ModuleNode to)
	{
		boolean dependencyFlip = NodeGroup.getGlobalFlag() != 0;
		boolean ctorFlag = dependencyFlip;
		Set<ModuleNode>[] links = closureOf(n);

		// This mirrors addDependent: nodes that link into n also gain to as a dependency.
		if(links[1].add(to))
		{
			for(ModuleNode l : n.getIncomingLinks().keySet())
			{
				if(!l.isSynthetic())
					addDependency(l, to);

				if(!ctorFlag) break;
			}
		}
	}

	private Set<ModuleNode>[] closureOf(ModuleNode n)
	{
		Set<ModuleNode>[] links = closure.get(n);
		if(links == null)
		{
			links = (Set<ModuleNode>[])new Set[2];
			links[0] = new HashSet<>();
			links[1] = new HashSet<>();
			
			closure.put(n, links);
		}

		return links;
	}

	public int inCount(ModuleNode node)
	{
		int[] c = counts.get(node);
		return c == null ? 0 : c[0];
	}

	public int outCount(ModuleNode node)
	{
		int[] c = counts.get(node);
		return c == null ? 0 : c[1];
	}

	public String label(ModuleNode node)
	{
		int[] c = counts.get(node);
		if(c == null) return "";

		int in = c[0];
		int out = c[1];

		// The tests run in order, so in = 0 wins over out = 0. For example, in 6 and out 2 give
		// labels[2], in 5 and out 5 give labels[0], and in 3 and out 4 fall through to "".
		if(in == 0) return labels[3];
		if(out == 0) return labels[4];
		if(in >= 5 && out >= 5) return labels[0];
		if(in >= 5) return labels[2];
		if(out >= 5) return labels[1];

		return "";
	}

	/** The number of nodes that depend on the node, directly or not. */
	public int primaryValue(ModuleNode node)
	{
		return dependentCount(node);
	}

	/** The number of nodes that the node depends on, directly or not. */
	public int secondaryValue(ModuleNode node)
	{
		return dependencyCount(node);
	}

	/** The number of links into the node. */
	public int rankValue(ModuleNode node)
	{
		return inCount(node);
	}

	/** The number of links out of the node. */
	public int reachValue(ModuleNode node)
	{
		return outCount(node);
	}

	/** The number of links into and out of the node. */
	public int weightValue(ModuleNode node)
	{
		return inCount(node) + outCount(node);
	}
}
