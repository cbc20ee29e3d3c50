package app.tree;

public abstract class CatalogItemBase {
  private static boolean flag;
  
  static {
    if (!getFlag()) {
      setFlag(true);
    }
  }
  public abstract String getKey();
  public abstract String getDisplayName();
  public abstract String getTitle();
  public abstract String getFullName();

  /** The name the item is written under in a profile: its key. */
  public String getName() { return getKey(); }

  public static void setFlag(boolean f) { CatalogItemBase.flag = f; }
  public static boolean getFlag() { return CatalogItemBase.flag; }
  public static boolean isUnflagged() { return (!getFlag()); }
}
