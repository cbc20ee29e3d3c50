/*
 * Wraps an item as a tree leaf whose displayed text is the text of the item's item set.
 */
package app.tree;

class ItemLabel {
	private final ModuleNode item;

	public ItemLabel(ModuleNode item) {
		this.item = item;
	}

	public ModuleNode getItem() {
		return this.item;
	}

	@Override
	public String toString() {
		return this.item.getItemSet().toString();
	}
}
