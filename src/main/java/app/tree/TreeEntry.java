/*
 * Builds a tree of ModuleNode items for a BookmarkTreeBuilder. Each node keeps its children in the
 * order their items appear in the owner's page list.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class TreeEntry {

	TreeEntry(BookmarkTreeBuilder owner, ModuleNode item) {
		this.owner = owner;
		this.item = item;
		children = new ArrayList();
	}

	/**
	 * Returns the child that holds this exact item, compared by identity. Otherwise it creates a
	 * child, sets its parent and inserts it before the first child with a higher page index, or at
	 * the end. Example: with children at page indices 0 and 3, a new item at 2 goes in at position
	 * 1. An item missing from the page list has index -1, so it goes before every listed child.
	 */
	TreeEntry getOrAddChild(ModuleNode item) {
        int globalFlag = NodeGroup.getInverseFlag();
		Iterator<TreeEntry> childIterator = children.iterator();
		TreeEntry child;
		do {
			if (!childIterator.hasNext()) {
				child = new TreeEntry(this.owner, item);
				break;
			}
			Object entryObj = childIterator.next();
            child = (TreeEntry)entryObj;
            if (globalFlag != 0) {
                break;
            }

            if (child.item == item) {
                return child;
            }
        } while (globalFlag == 0);
        child.parent = this;
        int currentPageIdx = BookmarkTreeBuilder.getPages(owner).indexOf(item);
        int i = 0;
        // keep children ordered by their position in the owner's page list
        while (i < children.size()) {
            TreeEntry otherChild = children.get(i);
            int otherIdx = BookmarkTreeBuilder.getPages(owner).indexOf(otherChild.item);
            if (globalFlag != 0) {
                return child;
            }

            if (otherIdx > currentPageIdx) {
                children.add(i, child);

                return child;
            }
			++i;
            if (globalFlag != 0) {
                break;
            }
            
        }
		children.add(child);
		return child;
	}

	@Override
	public String toString() {
		return item == null ? "" : item.toString();
	}

	TreeEntry parent;
	final ModuleNode item;
	final List<TreeEntry> children;
	final BookmarkTreeBuilder owner;
}
