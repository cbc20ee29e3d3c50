package app.tree;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator that iterates over child elements of a given
 * document node. The iteration can be limited to elements with a given tag
 * name by specifying the name to the ElementIterator constructor.
 */
public class ElementIterator implements Iterator<Node2> {

  private final String name;
  private Node2 next = null;

  /**
   * Creates a new ElementIterator for a child element of a document node.
   * If name is not specified or specified as null, the iterator will
   * iterate over all elements; otherwise, only elements with the given tag
   * name will be included.
   */
  public ElementIterator(String tag, Node2 parent) {
    name = tag;
    advance(parent.firstChild);
  }

  /** Advances to the next element */
  private void advance(Node2 node) {
    while (node != null) {
      if (!node.isElement()) {
        node = node.nextSibling;
        continue;
      }
      if (name == null || name.equals(node.getTagName())) {
        break;
      }
      node = node.nextSibling;
    }
    next = node;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasNext() {
    return next != null;
  }

  @Override
  public Node2 next() {
    if (next == null) {
      throw new NoSuchElementException();
    }
    final Node2 result = next;
    advance(next.nextSibling);
    return result;
  }
}
