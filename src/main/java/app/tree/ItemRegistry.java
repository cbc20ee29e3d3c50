package app.tree;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds definitions for types and allows name lookups.
 */
public class ItemRegistry {

  public static final String                                title;
  private static final Footnote[]                           entries;
  private static final List<Footnote>                       entryList;
  private static final Map<String, Footnote>                entriesByName;
  private static final List<Footnote>                       sortedList;
  private static final Map<String, Footnote>                lookupMap;
  private static Entry                                      translator;
  private static final String[]                             strings;

  public static String nameOf(int index) {
    try {
      return entries[index].describe();
    } catch (Exception ignored) {
      return String.valueOf(index);
    }
  }

  private static void loadDefinitions(Node2 catalog) {
    int globalflag = NodeGroup.getGlobalFlag();
    if (!entriesByName.isEmpty()) return;
    List<Node2> nodes = catalog.getElementsByAnyTag(strings[16]);
    Iterator<Node2> it = nodes.iterator();

    int i = globalflag;

    while (it.hasNext()) {
      Node2 node = it.next();
      loadEntry(node);

      if (i == 0) {
        break;
      }
    }
  }

  private static void loadEntry(Node2 node) {
    int level = node.getIntAttr(strings[3], 0);
    if (level < 0) level = 0;
    if (level >= ScaleTable.thresholdCount()) level =
        ScaleTable.thresholdCount() - 1;

    String descriptor = node.getText();
    String[] parts = StringUtil.split(descriptor);
    String name = parts[0];
    if (StringUtil.isBlank(name)) name = String.valueOf(level);
    String name2 = parts[1];
    register(level, new Footnote(name, name2, null, level));
    entriesByName.put(name, entries[level]);
  }

  private static void register(int level, Footnote type) {
    entries[level] = type;
    registerByName(String.valueOf(level), type);
  }

  public static void load(File templateFile) {
    int flagmask = NodeGroup.getInverseFlag();
    try {
      Node2 document = DocumentLoader.loadFile(templateFile);
      List<Node2> roots = document.getElementsByTag(strings[2]);
      Iterator<Node2> it = roots.iterator();

      label0: while (it.hasNext()) {
        Node2 root = it.next();
        if (flagmask != 0) {
          break;
        }
        List<Node2> children = root.getElementsByTag(strings[5]);
        Iterator<Node2> cit = children.iterator();

        while (cit.hasNext()) {
          Node2 element = cit.next();
          loadEntry(element);

          if (flagmask != 0) {
            break label0;
          }

          if (flagmask != 0) {
            break;
          }
        }

        if (flagmask != 0) {
          break;
        }
      }

    } catch (Exception ea) {
      DialogReporter.reportError(strings[1], ea);
    }

  }

  public static void init(Node2 root, Entry translate) {
    int flagmask = NodeGroup.getInverseFlag();
    translator = translate;
    if (root == null) return;
    Node2 e1 = root.findFirstByTag(strings[11]);
    if (e1 == null) e1 = root.findFirstByTag(strings[4]);
    if (e1 == null) return;
    sortedList.clear();
    loadDefinitions(e1);

    List<Node2> tags = e1.getElementsByAnyTag(strings[12], strings[8]);
    Iterator<Node2> iter = tags.iterator();

    int i = flagmask;

    while (iter.hasNext()) {
      Node2 e2 = iter.next();
      Footnote type = new Footnote(null, e2, translate);
      entryList.add(type);
      registerByName(type.getQualifiedName(), type);

      if (i != 0) {
        break;
      }
    }

  }

  public static void loadCategories(Node2 root) {
    int globalflag = NodeGroup.getGlobalFlag();

    int flag;

    Node2 last = null;
    try {
      last = root.findFirstByTag(strings[13]);
      if (last == null) {
        Node2 child = root.findFirstByTag(strings[9]);
        if (child != null) last = child.findFirstByTag(strings[13]);
      }
    } catch (Exception ignore) {
    }

    if (last == null) {
      return;
    }
    entryList.clear();
    lookupMap.clear();
    sortedList.clear();
    loadDefinitions(last);
    List<Node2> entries = last.getElementsByTag(strings[0]);
    Iterator<Node2> iter = entries.iterator();
    flag = globalflag;

    while (iter.hasNext()) {
      Node2 child = iter.next();
      Footnote type = Footnote.load(null, child);
      if (type != null) {
        entryList.add(type);
        registerByName(type.getQualifiedName(), type);
      }

      if (flag == 0) {
        break;
      }
    }

  }

  static void registerByName(String name, Footnote type) {
    lookupMap.put(name, type);
    type.addName(name);
  }

  public static List<Footnote> all() {
    return entryList;
  }

  public static List<Footnote> sorted() {
    int globalflag = NodeGroup.getGlobalFlag();

    int flag;

    if (sortedList.isEmpty()) {
      flag = globalflag;
      for (Iterator<Footnote> it = entryList.iterator(); it.hasNext(); ) {
        Footnote type = it.next();
        type.collectInto(sortedList);

        if (flag == 0) {
          break;
        }
      }
    }
    return sortedList;
  }

  public static Footnote find(String name) {
    int globalflag = NodeGroup.getGlobalFlag();

    if (name == null) return null;
    name = name.trim();
    if (name.isEmpty()) return null;
    Footnote last = lookupMap.get(name);
    if (last != null) return last;
    Footnote[] tnodes = entries;
    int length = tnodes.length;

    for (int i = 0; i < length; i++) {
      Footnote e1 = tnodes[i];
      if (e1.getQualifiedName().equalsIgnoreCase(name)) return e1;

      if (globalflag == 0) {
        break;
      }
    }
    return null;
  }

  public static Footnote get(int level) {
    try {
      return entries[level];
    } catch (Exception ignored) {
      return null;
    }
  }

  public static Footnote findByName(String name) {
    return entriesByName.get(name);
  }

  public static Footnote findNearest(String name) {
    int globalflag = NodeGroup.getGlobalFlag();

    while (name != null && !name.isEmpty()) {
      Footnote last = lookupMap.get(name);
      if (last != null) {
        return last;
      }

      // Drop the last dotted segment and retry
      int pos = name.lastIndexOf('.');

      if (pos <= 0 && globalflag != 0) {
        break;
      }

      name = name.substring(0, pos);

      if (globalflag == 0) {
        break;
      }
    }

    return null;
  }

  public static void link(Footnote parent, Footnote type) {
    int flag = NodeGroup.getInverseFlag();

    String name = type.getQualifiedName();
    registerByName(name, type);
    if (parent == null) {
      entryList.add(type);

      if (flag != 0) {
        parent.addChild(type);
      }
    } else {
      parent.addChild(type);
    }

    sortedList.clear();
  }

  public static int maxIndexIn(Collection<Footnote> collection) {
    int flag = NodeGroup.getInverseFlag();

    int max = -1;

    Iterator<Footnote> it = collection.iterator();

    int begin;

    while (true) {
      if (it.hasNext()) {
        begin = Math.max(max, it.next().getScopeId());

        if (flag != 0) {
          break;
        }

        max = begin;
        continue;
      }
      begin = 0;
      break;
    }

    Footnote[] tnodes = entries;

    for (int i = begin; i < tnodes.length; i++) {
      Footnote e1 = tnodes[i];
      int contains = collection.contains(e1) ? 1 : 0;

      if (flag != 0) {
        return contains;
      }

      if (contains != 0) {
        max = e1.getScopeId();
      }
    }

    return max;
  }

  public static boolean contains(Footnote type) {
    int globalflag = NodeGroup.getGlobalFlag();

    Footnote[] tnodes = entries;

    int length = tnodes.length;

    for (int i = 0; i < length; i++) {
      Footnote entry = tnodes[i];
      boolean same = entry.equals(type);

      if (globalflag == 0) {
        return same;
      }

      if (same) {
        return true;
      }
    }

    return false;
  }

  /**
   * Creates a resolved type for a name that refers to the given level.
   */
  static ResolvedTypeNode createAlias(String qualifiedName, int targetLevel) {
    String text = null;
    if (translator != null) text = translator.translate(qualifiedName, null);
    if (text == null)
      text = TextUtil.formatText(strings[14], qualifiedName);
    Footnote target = get(targetLevel);
    ResolvedTypeNode alias = new ResolvedTypeNode(qualifiedName, text, target,
        targetLevel);
    lookupMap.put(qualifiedName, alias);
    return alias;
  }

  /**
   * Loads named level definitions from an XML node, replacing the
   * entries for those levels.
   */
  public static void loadAliases(Node2 list) {
    int flag = NodeGroup.getInverseFlag();

    DebugLog.logPair(strings[6], entriesByName);
    for (Iterator<Node2> it = list.getElementsByAnyTag(strings[15]).iterator(); it.hasNext(); ) {
      Node2 box = it.next();
      for (Iterator<Node2> cit = box.getElementsByTag(strings[5]).iterator(); cit.hasNext(); ) {
        Node2 element = cit.next();
        int level = element.getIntAttr(strings[7], 0);
        if (flag != 0) {
          return;
        }

        if (level < 0) level = 0;
        if (level >= ScaleTable.thresholdCount()) level =
            ScaleTable.thresholdCount() - 1;

        String descriptor = element.getText();
        String[] parts = StringUtil.split(descriptor);
        String name = parts[0];
        if (StringUtil.isBlank(name)) name = String.valueOf(level);
        String name2 = parts[1];
        register(level, new Footnote(name, name2, null, level));
        entriesByName.put(name, entries[level]);
      }

      if (flag != 0) {
        return;
      }
    }

  }

  static {
    // Decodes the string table
    String[] decoded = new String[17];
    Arrays.fill(decoded, "");
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\t';
    int pos = -1;
    int key = 61;
    boolean lastBlob = false;
    while (blobLength > 0) {
      pos++;
      char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do {
        int mask;
        switch (k % 7) {
        case 0:
          mask = 120;
          break;
        case 1:
          mask = 113;
          break;
        case 2:
          mask = 94;
          break;
        case 3:
          mask = 110;
          break;
        case 4:
          mask = 112;
          break;
        case 5:
          mask = 61;
          break;
        default:
          mask = 109;
          break;
        }
        chars[k] = (char) (chars[k] ^ (key ^ mask));
        k++;
      } while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < blobLength) {
        chunkLength = blob.charAt(pos);
        continue;
      }
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = "".length();
      chunkLength = '\u0006';
      pos = -1;
      key = 56;
      lastBlob = true;
    }
    strings = decoded;
    title = TextUtil.applyCase(strings[13], TextCase.Upper);
    entryList = new ArrayList<Footnote>();
    entriesByName = new HashMap<String, Footnote>();
    sortedList = new ArrayList<Footnote>();
    lookupMap = new HashMap<String, Footnote>();
    int i1 = ScaleTable.thresholdCount();
    entries = new Footnote[i1];
    for (int f = 0; f < i1; f++) {
      String name = String.valueOf(f);
      String name2 = String.format(strings[10],
          TextUtil.applyCase(strings[5], TextCase.Sentence), f);
      register(f, new Footnote(name, name2, null, f));
    }
  }


}
