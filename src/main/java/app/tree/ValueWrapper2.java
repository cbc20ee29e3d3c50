/*
 * Holds a registry entry and reads its toString() once in the constructor. Later display calls
 * return that stored label.
 */
package app.tree;

/**
 * Wrapper pairing a registry entry with its display label.
 */
public class ValueWrapper2 {

  public Object getValue() {
    return value;
  }

  /**
   * A value that is not a TreeNode5 throws on the cast, so null is returned instead.
   */
  public TreeNode5 getTreeItem() {
    TreeNode5 result;
    try {
      result = (TreeNode5) value;
      return result;
    } catch (Exception e2) {
      return null;
    }
  }
  
  @Override
  public String toString() {
    return label;
  }
  
  public ValueWrapper2(DefinitionRegistry value) {
    this.value = value;
    this.label = value.toString();
  }

  private Object value;
  private String label;

}
