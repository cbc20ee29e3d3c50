/*
 * Singly linked list of ModuleNode values; contains recurses along next using equals, and returns
 * false at a null value or at the end of the chain.
 */
package app.tree;

public class ChainLink {
	
	public ChainLink()
	{
		
	}
	
	
	public ChainLink(ModuleNode ag, ChainLink nextFilter)
	{
		value = ag;
		next = nextFilter;
	}
	
	public boolean contains(ModuleNode m) {
		if(value == null) return false;
		if(value.equals(m)) return true;
		if(next == null) return false;
		return next.contains(m);
	}
	
	
	
	private ModuleNode value;
	private ChainLink next;
	
}
