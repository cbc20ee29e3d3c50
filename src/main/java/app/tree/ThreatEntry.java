package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.List;

/**
 * Unified threat/item node.
 */
public class ThreatEntry extends CatalogItemBase {
  private final int index;
  /** Bits set for this entry and all of its ancestors */
  private final BitSet ancestry = new BitSet();
  private static int nextId;
  public final static ThreatEntry ROOT;

  // Core
  private final String name;
  private String displayName;
  // Flattened index for filter bitsets
  private int cachedPosition = -1;
  // Title formatted from the key
  private final String formattedLabel;
  private String cachedFullName;
  private boolean flagged = false;
  private Methodology methodology = Methodology.MAGERIT;

  // Classification
  private final EnumSet<EvalFlag> evalFlags = EnumSet.noneOf(EvalFlag.class);
  private final EnumSet<TypeFlag> typeFlags = EnumSet.noneOf(TypeFlag.class);
  private final BitSet appliedFlags = new BitSet();
  private boolean mark;

  // Tree nodes
  private final ThreatEntry parent;
  private final List<ThreatEntry> children = new ArrayList<>();
  private int depth = -1;
  private boolean registered;
  private ThreatEntry root;
  // Threat references, inherited from the parent
  private final Rules threats = new Rules();
  
  // Profiles this entry is allowed for; empty means all profiles
  private final BitSet allowedProfiles = new BitSet();

  private boolean enabled = false;
  private static final String[] formats;
  // ---- Constructors ----
  static {
    String[] t = new String[3];
    Arrays.fill(t, "");
    int n = 0;
    // Packed block of length-prefixed masked chunks
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u0004';
    int pos = -1;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 124;
            break;
          case 1:
            mask = 123;
            break;
          case 2:
            mask = 117;
            break;
          case 3:
            mask = 77;
            break;
          case 4:
            mask = 17;
            break;
          case 5:
            mask = 6;
            break;
          default:
            mask = 71;
            break;
        }
        chars[j] = (char) (chars[j] ^ (16 ^ mask));
        j++;
      } while (j < chars.length);
      t[n++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      break;
    }
    formats = t;
    nextId = 0;
    ROOT = new ThreatEntry("");
  }
  protected ThreatEntry(String name) {
    this.index = nextId++;
    ancestry.set(this.index);
    this.parent = null;
    this.name = name;
    this.displayName = (null);
    formattedLabel = (String.format(formats[0], name));
    this.cachedFullName = formattedLabel;
  }
  public ThreatEntry(String name, String displayName, ThreatEntry parent) {
    this.index = nextId++;
    ancestry.set(this.index);
    if (null != parent) { ancestry.or(parent.ancestry); }
    this.parent = parent;
    this.name = name;
    this.displayName = (normalizeName(displayName));
    formattedLabel = (String.format(formats[1], name));
    if (null != parent) { this.threats.addAll(parent.threats); }
    if (null != parent) { this.methodology = parent.methodology; }
  }

  // ---- Accessors ----
  public ThreatEntry getParent() { return parent; }
  public String getName() { return name; }

  // ---- CatalogItemBase ----
  @Override public String getKey() { return name; }
  @Override public String getDisplayName() { return displayName; }
  @Override public String getTitle() { return formattedLabel; }
  @Override public String getFullName() {
    if (null == cachedFullName) cachedFullName = String.format(formats[2], name, displayName);
    return cachedFullName;
  }
  @Override public String toString() { return getFullName(); }

  public List<ThreatEntry> getChildren() { return children; }
  void addChild(ThreatEntry c) { children.add(c); }



  // ---- Flatten / filter support ----
  public boolean isFlagged() { return flagged; }
  public void markFlagged(boolean f) { flagged |= f; }
  void collectInto(List<ThreatEntry> list) {
    cachedPosition = list.size();
    boolean flgNot = CatalogItemBase.isUnflagged();
    list.add(this);
    for (ThreatEntry c : children) { c.collectInto(list); if (flgNot) break; }
  }
  public int getFlatIndex() {
    if (cachedPosition > 0) return cachedPosition;
    List<ThreatEntry> flat = ThreatCatalog.getFlatEntries();
    int idx = flat.indexOf(this);
    if (idx >= 0) { cachedPosition = 1 + idx; return cachedPosition; }
    return index;
  }
  public int getId() { return index; }

  public boolean appliesTo(RuleSet rules) {
    boolean flgNot = CatalogItemBase.isUnflagged();
    if (rules.contains(this)) return true;
    for (ThreatEntry e : rules.getEntries()) {
      boolean res = ancestry.get(e.index);
      if (flgNot) { return res; }
      if (res) return true;
      if (flgNot) break;
    }
    return false;
  }
  /** Check if this entry is a descendant (or self) of the given parent */
  public boolean dependsOn(ThreatEntry parent) {
    return ancestry.get(parent.getId());
  }
  // ---- Helpers ----
  public void markRegistered() { registered = true; }
  public boolean isRegistered() { return registered; }
  public Methodology getMethodology() { return methodology; }
  public void setMethodology(String m) {
    if (null == ((m == null) ? null : m.isEmpty() ? null : m) || !(m.equalsIgnoreCase(""))) return;
    methodology = Methodology.X;
  }
  public EnumSet<EvalFlag> getEvalFlags() { return evalFlags; }
  public EnumSet<TypeFlag> getTypeFlags() { return typeFlags; }
  public BitSet getAppliedFlags() { return appliedFlags; }
  void setMark(boolean v) { this.mark = v; }
  /** Whether the entry's items are shown from the start (the catalogue's mark); the others are hidden. */
  public boolean isShown() { return mark; }
  public boolean isHidden() { return !mark; }
  
  public int getDepth() {
    boolean flg = CatalogItemBase.getFlag();
    if (depth >= 0) return depth;
    if (parent == null) {
      depth = 0;
      if (!flg) depth = this.parent.getDepth() + 1;
    }
    else depth = this.parent.getDepth() + 1;
    return depth;
  }

  public ThreatEntry getRoot() {
    boolean flg = CatalogItemBase.getFlag();
    if (root != null) return root;
    if (parent == null) {
      root = this;
      if (!flg) root = parent.getRoot();
    } else root = parent.getRoot();
    return root;
  }

  public void appendTo(CompactXmlWriter ww, String attrName) {
    String _attrName = attrName == null ? "" : attrName;
    ww.stringProperty(_attrName, getKey());
  }

  void addThreats(String attr) {
    boolean flg = CatalogItemBase.isUnflagged();
    if (null == ((attr == null) ? null : attr.isEmpty() ? null : attr)) return;
    for (String entry : Splitter.split(attr, ',')) {
      threats.add(new Rule2(entry, RuleKind.THREAT));
      if (flg) break;
    }
  }

  public Rules getThreats() { return threats; }

  public void setDisplayName(String desc) {
    if (StringUtil.isEmpty(desc)) return;
    displayName = (normalizeName(desc));
    cachedFullName = null;
  }
  private String normalizeName(String displayName2) {
    StringBuilder sb = new StringBuilder();
    char[] ca = displayName2.toCharArray();
    boolean flg = CatalogItemBase.isUnflagged();
    for (char c : ca) { if (c != '\u00A0') sb.append(c); if (flg) break; }
    return sb.toString().trim();
  }
  
  // ---- Profile filtering ----
  
  /** Allows this entry for the given profile */
  public void allowProfile(TreeItem2 profile) {
    allowedProfiles.set(profile.getIndex());
  }
  
  /** 
   * Check if this entry is allowed for the given profile.
   * - If no profile bits are set, all profiles are allowed
   * - Otherwise check if profile bit is in allowed set
   */
  public boolean isAllowed(TreeItem2 profile) {
    return allowedProfiles.isEmpty() || allowedProfiles.get(profile.getIndex());
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** The place of the entry in the catalogue's flat list, or -1. */
  public int getIndex() { return ThreatCatalog.getFlatEntries().indexOf(this); }
}
