/*
 * Accepts tree objects that should stay visible when filtering: a Catalog always passes, and a
 * ConfigNode or an AliasNode's body passes only if it has a ConfigNode or AliasNode child.
 */
package app.tree;

class ContainerFilter implements ObjectPredicate {

    final MainWindow3 outer;

    ContainerFilter(MainWindow3 owner) {
        outer = owner;
    }

    @Override
    public boolean accepts(Object obj) {
        String currentPath = Node.getCurrentPath();
        if (obj instanceof Catalog) {
            return true;
        }
        ConfigNode node = null;
        // Exact class comparison, so subclasses of ConfigNode or AliasNode are rejected.
        if (obj.getClass() == ConfigNode.class) {
            node = (ConfigNode) obj;
        }
        if (obj.getClass() == AliasNode.class) {
            node = ((AliasNode) obj).getBody();
        }
        if (node == null) {
            return false;
        }
        for (Node child : node.getChildren()) {
            if (child.getClass() == ConfigNode.class || child.getClass() == AliasNode.class) {
                return true;
            }
            // While a current path is set, only the first child is examined.
            if (currentPath != null) {
                break;
            }
        }
        return false;
    }
}
