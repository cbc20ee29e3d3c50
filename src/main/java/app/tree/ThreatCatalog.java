package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThreatCatalog {
  public static final String label;
  private static final Set<ThreatEntry> extraEntries = new HashSet<>();
  private static boolean loaded = false;
  // entries by key and alias
  private static final Map<String, ThreatEntry> entriesByKey = new HashMap<>();
  private static final List<ThreatEntry> topLevelEntries = new ArrayList<>();
  private static List<ThreatEntry> flatEntries = null;
  private static final String[] TEXT;
  static {
    String[] t = new String[35];
    Arrays.fill(t, "");
    int n = 0;
    // Two packed blocks of length-prefixed chunks, each masked with its own base
    String packed = "";
    int packedLength = packed.length();
    char chunkLength = '\u000b';
    int pos = -1;
    int base = 44;
    boolean secondBlock = false;
    while (packedLength > 0) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
          case 0:
            mask = 113;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 57;
            break;
          case 3:
            mask = 29;
            break;
          case 4:
            mask = 107;
            break;
          case 5:
            mask = 90;
            break;
          default:
            mask = 48;
            break;
        }
        chars[j] = (char) (chars[j] ^ (base ^ mask));
        j++;
      } while (j < chars.length);
      t[n++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      if (secondBlock) break;
      secondBlock = true;
      packed = "";
      packedLength = packed.length();
      chunkLength = '\u0002';
      pos = -1;
      base = 53;
    }
    TEXT = t;
    label = TextUtil.changeCase(TEXT[11], TextCase.Upper);
  }
  @Override
  public String toString() {
    return label;
  }
  public ThreatCatalog() {
    // ROOT
    entriesByKey.put("", ThreatEntry.ROOT);
  }

  // Loads the catalog from a parsed document
  public static void load(Node2 root, Entry entry) {
    boolean flg = CatalogItemBase.getFlag();
    topLevelEntries.clear();
    entriesByKey.clear();
    flatEntries = null;

    if (root == null)
      return;

    // search for threats catalog
    Node2 catNode = root.findFirstByTag(TEXT[20]);
    if (catNode == null)
      catNode = root.findFirstByTag(TEXT[8]);
    if (catNode == null)
      catNode = root.findFirstByTag(TEXT[23]);
    if (catNode == null)
      return;

    for (Node2 eNode : catNode.getElementsByAnyTag(TEXT[24], TEXT[18], TEXT[28])) {
      ThreatEntry te = parseEntry(null, eNode, entry);
      if (te != null) {
        topLevelEntries.add(te);
      }
      if (!flg) break;
    }
  }

  private static ThreatEntry parseEntry(ThreatEntry parent, Node2 n, Entry entry) {
    boolean flgNot = CatalogItemBase.isUnflagged();
    // skip entries marked as excluded
    boolean skipped = n.getBooleanAttr(TEXT[25], false);
    if (skipped) return null;

    // resolve key
    String key;
    resolveKey: {
      // item key
      if (n.hasAttr(TEXT[9])) {
        key = n.putAttr(TEXT[27], TEXT[2]);
        if (!flgNot) break resolveKey;
      }
      String ik = n.putAttr("", (String)null);
      if (ik == null) { ik = n.putAttr(TEXT[32], (String)null); }
      if (ik == null) {
        DialogReporter.reportFault(TextUtil.text(TEXT[8]), TextUtil.text(TEXT[4]));
        return null;
      }
      key = (parent == null) ? ik : parent.getKey() + ik;
    }

    // resolve description
    String desc = (entry == null) ? n.getText() : entry.resolve(key, "");

    ThreatEntry e = new ThreatEntry(key, desc, parent);
    e.markFlagged(n.getBooleanAttr(""));

    EvalFlag.readInto(e.getEvalFlags(), n);
    TypeFlag.readInto(e.getTypeFlags(), n);
    ModifierSource.readInto(e.getAppliedFlags(), n);

    e.setMark(n.getBooleanAttr(TEXT[26]));
    e.setEnabled(n.getBooleanAttr(TEXT[15]));

    List<String> keys = parseKeys(n);
    registerKeys: {
      if (keys != null) {
        for (String k : keys) {
          entriesByKey.put(k.trim(), e);
          if (flgNot) break registerKeys;
        }
      }

      e.addThreats(n.getAttr(TEXT[16]));
      e.addThreats(n.getAttr(TEXT[3]));
      entriesByKey.put(key, e);
    }

    // child entries
    for (Node2 ch : n.getElementsByAnyTag(TEXT[22], TEXT[18], TEXT[5])) {
      ThreatEntry c = parseEntry(e, ch, entry);
      if (flgNot) return c;
      if (c != null) {
        e.addChild(c);
      }
      if (flgNot) break;
    }
    return e;
  }

  private static List<String> parseKeys(Node2 n) {
    String k = n.putAttr(TEXT[10], (String)null);
    if (k == null || k.isEmpty()) return null;
    return Splitter.split(k);
  }

  // Lookup by trimmed key
  public static ThreatEntry find(String key) {
    if (key == null) return null;
    String k = key.trim(); if (k.isEmpty()) return null;
    ThreatEntry e = entriesByKey.get(k);
    return e;
  }

  public static List<ThreatEntry> getTopLevelEntries() { return topLevelEntries; }

  public static List<ThreatEntry> getFlatEntries() {
    boolean flg = CatalogItemBase.getFlag();
    if (flatEntries == null) {
      flatEntries = new ArrayList<>();
      for (ThreatEntry te : topLevelEntries) {
        te.collectInto(flatEntries);
        if (!flg) break;
      }
    }
    return flatEntries;
  }

  // Adds an entry under its parent (or at top level) and indexes it by key
  public static void register(ThreatEntry te) {
    boolean flgNot = CatalogItemBase.isUnflagged();
    ThreatEntry parent = te.getParent();
    entriesByKey.put(te.getKey(), te);
    if (parent == null) {
      topLevelEntries.add(te);
      if (flgNot) parent.addChild(te);
    } else {
      parent.addChild(te);
    }
    flatEntries = null;
  }

  static ThreatEntry findByPrefix(String prefix) {
    boolean flg = CatalogItemBase.getFlag();
    for (String p = prefix; p != null && !p.isEmpty(); ) {
      ThreatEntry e = entriesByKey.get(p);
      if (e != null) return e;
      int dot = p.lastIndexOf('.');
      if (dot <= 0 && flg) break;
      p = p.substring(0, dot);
      if (!flg) break;
    }
    return null; // not found
  }

  // Remembers an additional entry
  public static void addExtraEntry(ThreatEntry e) {
    extraEntries.add(e);
  }
  
  // ==========================================================================
  // Catalog sections
  // ==========================================================================

  public static void loadSection(String docName, Node2 section) {
    boolean flg = CatalogItemBase.isUnflagged();
    int fmt = section.getIntAttr(TEXT[19], 1);
    if (fmt == 2) { loadChildren(docName, section); if (!flg) return; }
    loadRoot(section);
  }

  private static void loadChildren(String docName, Node2 section) {
    boolean flg = CatalogItemBase.isUnflagged();
    for (Node2 child : section.getElements()) {
      String name = child.getTagName();
      if (name.equalsIgnoreCase(TEXT[18])) {
        loadNode(docName, child, null);
        if (flg) LogConsole.logDetailed(docName, child);
      }
      else LogConsole.logDetailed(docName, child);
      if (flg) break;
    }
  }

  private static void loadNode(String docName, Node2 node, ThreatEntry parent) {
    boolean flgNot = CatalogItemBase.isUnflagged();
    if (node.getBooleanAttr(TEXT[25], false)) return;
    String id = node.getAttr(TEXT[32]);
    if (id == null) { LogConsole.logDetailed(docName, node); return; }

    // Apply parent prefix if id starts with dot
    if (id.charAt(0) == '.' && parent != null) id = parent.getKey() + id;
    String title = node.getText();

    // Find or create entry
    ThreatEntry te = ThreatCatalog.find(id);
    createNode: {
      if (te != null) {
        te.setDisplayName(title);
        if (!flgNot) break createNode;
      }
      te = new ThreatEntry(id, title, parent);
      register(te);
    }

    EvalFlag.readInto(te.getEvalFlags(), node);
    TypeFlag.readInto(te.getTypeFlags(), node);
    te.addThreats(node.getAttr(TEXT[16]));
    te.addThreats(node.getAttr(TEXT[3]));
    for (Node2 c : node.getElements()) {
      String cName = c.getTagName();
      if (cName.equalsIgnoreCase(TEXT[18])) {
        loadNode(docName, c, te);
        if (flgNot) LogConsole.logDetailed(docName, c);
      }
      else LogConsole.logDetailed(docName, c);
      if (flgNot) break;
    }
  }

  // Default section format: items below an optional base entry
  private static void loadRoot(Node2 section) {
    boolean flg = CatalogItemBase.getFlag();
    String base = section.putAttr(TEXT[17], (String)null);
    ThreatEntry parent = find(base);
    if (base != null && !base.isEmpty() && parent == null) {
      parent = new ThreatEntry(base, "", null); parent.markRegistered(); register(parent);
    }
    for (Node2 child : section.getElementsByTag(TEXT[31])) {
      loadItem(parent, child);
      if (!flg) break;
    }
  }

  // Item of the default section format
  private static void loadItem(ThreatEntry parent, Node2 itemNode) {
    boolean flg = CatalogItemBase.getFlag();
    if (itemNode.getBooleanAttr(TEXT[6], false)) return;
    String title;
    if (itemNode.findFirstByTag(TEXT[0]) != null) {
      title = itemNode.findFirstByTag(TEXT[1]).getText();
      if (!flg)
        title = itemNode.getText();
    } else {
      title = itemNode.getText();
    }
    String id = itemNode.putAttr(TEXT[30], (String)null);
    if (id == null) { LogConsole.refreshMenuAndLog(LogLevel.ERROR, TEXT[12]); return; }
    String key = id;
    if (id.startsWith("") && parent != null) key = parent.getKey() + id;

    ThreatEntry entry = find(key);
    createItem: {
      if (entry != null) {
        // Warn about a duplicate item
        String state = itemNode.putAttr(TEXT[33], "");
        if (!TEXT[29].equalsIgnoreCase(state)) {
          LogConsole.refreshMenuAndLog(LogLevel.WARNING, TEXT[13]
              + TextUtil.format(TEXT[7], id));
        }
        if (flg) break createItem;
      }
      entry = new ThreatEntry(key, title, parent);
      if (parent != null) entry.markFlagged(parent.isFlagged());
      entry.markRegistered();
      register(entry);
    }

    entry.addThreats(itemNode.getAttr(TEXT[21]));
    entry.addThreats(itemNode.getAttr(TEXT[34]));
    entry.setMethodology(itemNode.getAttr(TEXT[14]));
    for (Node2 child : itemNode.getElementsByTag(TEXT[18])) {
      loadItem(entry, child);
      if (!flg) break;
    }
  }

  // Remove entry
  public static void remove2(String key) {
    boolean flg = CatalogItemBase.getFlag();
    if (key == null) return;
    ThreatEntry e = find(key); if (e == null) return;
    ThreatEntry parent = e.getParent();
    if (parent == null) {
      topLevelEntries.remove(e);
      if (!flg) parent.getChildren().remove(e);
    } else {
      parent.getChildren().remove(e);
    }
    
    flatEntries = null;
  }

  // Create or get entry by path, e.g., "a.b.c" creates intermediate nodes
  public static ThreatEntry getOrCreate(String pathOrKey) {
    if (pathOrKey == null) return null;
    String key = pathOrKey.trim();
    if (key.isEmpty()) return null;

    // exact key hit
    ThreatEntry hit = entriesByKey.get(key);
    if (hit != null) return hit;

    // build out intermediate nodes
    String display = pathOrKey.trim();
    return getOrCreateNode(key, display);
  }

  private static ThreatEntry getOrCreateNode(String key, String display) {
    ThreatEntry hit = find(key);
    if (hit != null) return hit;

    int lastDot = key.lastIndexOf('.');
    if (lastDot < 0) {
      // top-level
      ThreatEntry e = new ThreatEntry(key, display, null);
      e.markRegistered();
      register(e);
      return e;
    } else {
      String parentKey = key.substring(0, lastDot);
      String leafSeg = key.substring(lastDot + 1);

      ThreatEntry parent = getOrCreateNode(parentKey, parentKey);
      String childKey = parent.getKey() + "" + leafSeg;
      String childDisplay = display.equals(key) ? leafSeg : display;

      ThreatEntry child = new ThreatEntry(childKey, childDisplay, parent);
      child.markRegistered();
      register(child);
      return child;
    }
  }
  public static boolean isLoaded() { return loaded; }
 }
