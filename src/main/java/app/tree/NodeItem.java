package app.tree;

/**
 *  Wrapper for an item whose label describes the item's tags
 */
class NodeItem
{
	private final ModuleNode item_;
	
	/**
	 * Constructor
	 */
	public NodeItem(ModuleNode item)
	{
		item_ = item;
	}

	/**
	 * @return item
	 */
	public ModuleNode getItem()
	{
		return item_;
	}

	/**
	 * Returns string describing tags of the item
	 */
	@Override
	public String toString()
	{
		return item_.describeTags();
	}
}
