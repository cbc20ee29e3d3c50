package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class NodeTree {
   private boolean resolved = false;
   protected final Map<String, TreeItem2> nodesByName = new HashMap<>();
   private final Map<String, TreeItem2> leafNodesByName = new HashMap<>();
   private final Map<String, ObjectRef> entriesByKey = new HashMap<>();
   private final Map<String, Map<String, ObjectRef>> entriesByGroup = new HashMap<>();
   private List<TreeItem2> flatNodes;
   private List<TreeItem2> pendingNodes;
   private final List<TreeItem2> childNodes = new ArrayList<>();
   private List<TreeItem2> leafCache = null;
   private List<TreeItem2> branchCache = null;
   private RelationSet relations = new RelationSet();
   private final CookieList rules = new CookieList(null);
   private Map<String, TreeItem2> aliasNodes = new HashMap<>();
   private boolean matchCached;
   private final SortedSet<String> sortedNames = new TreeSet<>();
   private TagStore tagStore = new TagStore();
   private final int depthLimit;
   private Map<String, TreeItem2> extraNodes = new HashMap<>();
   private final Map<Category, List<TreeItem2>> nodesByCategory = new HashMap<>();
   private static final String label;
   private static final String[] lookupKeys;

   public NodeTree() {
      this.depthLimit = 0;
   }

   public NodeTree(int depthLimit) {
      this.depthLimit = depthLimit;
   }

   public void addNode(TreeItem2 node) {
      if (node != null) {
         this.unlinkNode(node);
         this.childNodes.add(node);
         this.branchCache = null;
         this.leafCache = null;
         this.flatNodes = null;
      }
   }

   public void insertNode(TreeItem2 parentNode, TreeItem2 childNode) {
      if (childNode != null) {
         if (parentNode == null) {
            this.addNode(childNode);
            return;
         }

         parentNode.addChild(childNode);
         this.flatNodes = null;
      }
   }

   public void linkNode(TreeItem2 target, TreeItem2 selected) {
      if (target != null && selected != null) {
         target.removeChild(selected);
         this.putNode(selected.getKey(), selected);
         this.flatNodes = null;
      }
   }

   public void attachNode(TreeItem2 target, TreeItem2 selected) {
      this.insertNode(target, selected);
   }

   public void unlinkNode(TreeItem2 node) {
      if (node == null) {
         return;
      }
      this.putNode(node.getKey(), node);
   }

   public void putNode(String key, TreeItem2 treeItem) {
      boolean debugMode = Evaluator.isDebugMode();
      if (StringUtil.isBlank(key)) {
         DebugLog.info(lookupKeys[1]);
      } else {
         if (treeItem.isLeaf()) {
            this.leafNodesByName.put(key, treeItem);
            if (!debugMode) {
               this.resetCaches();
               return;
            }
         }

         if (treeItem.getClass() == TreeItem2.class) {
            this.nodesByName.put(key, treeItem);
            if (!debugMode) {
               this.resetCaches();
               return;
            }
         }

         if (treeItem.getClass() == ClauseWrapper.class) {
            this.nodesByName.put(key, treeItem);
            if (!debugMode) {
               this.resetCaches();
               return;
            }
         }

         if (treeItem.getClass() == ObjectRef.class) {
            this.putEntry(key, (ObjectRef)treeItem);
            if (debugMode) {
               DebugLog.logPair(lookupKeys[21], (Object)key);
            }
         } else {
            DebugLog.logPair(lookupKeys[21], (Object)key);
         }

         this.resetCaches();
      }
   }

   public void putNodeForNames(List<String> names, TreeItem2 treeItem) {
      boolean debugMode = Evaluator.isDebugMode();
      Iterator iterator = names.iterator();

      while(iterator.hasNext()) {
         String name = (String)iterator.next();
         this.putNode(name, treeItem);
         if (debugMode) {
            return;
         }
      }

   }

   private void putEntry(String key, ObjectRef entry) {
      boolean debugMode = Evaluator.isDebugMode();
      if (entry.getGroup() == null) {
         this.entriesByKey.put(key.trim(), entry);
         if (!debugMode) {
            return;
         }
      }

      this.putGroupedEntry(entry.getGroup(), key, entry);
   }

   private void putGroupedEntry(String group, String key, ObjectRef entry) {
      if (group == null) {
         this.putEntry(key, entry);
      } else {
         Map<String, ObjectRef> bucket = this.entriesByGroup.get(group);
         if (bucket == null) {
            bucket = new HashMap<>();
            this.entriesByGroup.put(group, bucket);
         }

         bucket.put(key, entry);
      }

   }

   ObjectRef findEntry(String key) {
      return this.entriesByKey.get(key);
   }

   public ObjectRef findGroupedEntry(String group, String key) {
      Map<String, ObjectRef> bucket = this.entriesByGroup.get(group);
      return bucket == null ? null : bucket.get(key);
   }

   @Override
   public String toString() {
      return label;
   }

   public void loadTree(Node2 documentNode, Entry entry) {
      boolean release = Evaluator.isRelease();
      this.clearNodes();
      if (documentNode == null) {
         return;
      }
      this.resolved = documentNode.getBooleanAttr(lookupKeys[22], ResourceHub.isEnabled());
      Node2 source = documentNode.findFirstByTag(lookupKeys[11]);
      if (source == null) {
         source = documentNode.findFirstByTag(lookupKeys[4]);
      }

      if (source == null) {
         return;
      }
      this.getRules().load(documentNode);
      String[] itemTags = new String[2];
      itemTags[0] = lookupKeys[18];
      itemTags[1] = lookupKeys[24];
      Iterator itemIterator = source.getElementsByAnyTag(itemTags).iterator();

      while(true) {
         if (itemIterator.hasNext()) {
            Node2 child = (Node2)itemIterator.next();
            List<String> keyStrings = TreeItem2.parseNames(child);
            TreeItem2 treeItem = new TreeItem2(keyStrings);
            treeItem.load(this, null, child, entry);
            this.putNodeForNames(keyStrings, treeItem);
            this.addNode(treeItem);
            if (!release) {
               break;
            }
            continue;
         }

         this.pruneUnresolved();
         break;
      }

      Node2 edges = documentNode.findFirstByTag(lookupKeys[3]);
      if (edges != null) {
         edgeLoop:
         for (Node2 edge : edges.getElementsByTag(lookupKeys[25])) {
            String leftKey = edge.putAttr(lookupKeys[12], (String)null);
            String rightValue = edge.putAttr(lookupKeys[20], (String)null);
            if (FeatureFlags.isEnabled(lookupKeys[13])) {
               LogConsole.logValue(LogLevel.INFO, edge);
            }

            Iterator rightKeys = Splitter.split(rightValue).iterator();

            while(true) {
               if (rightKeys.hasNext()) {
                  String rightKey = (String)rightKeys.next();
                  this.relations.addEdge(leftKey, rightKey);
                  if (!release) {
                     break;
                  }
                  continue;
               }

               if (!release) {
                  break edgeLoop;
               }
               break;
            }
         }
      }

      List<Node2> searchTrees = source.getElementsByTag(lookupKeys[23]);
      if (searchTrees != null && searchTrees.size() > 0) {
         Iterator iterator = this.getAllNodes().iterator();

         while(true) {
            if (iterator.hasNext()) {
               ((TreeItem2)iterator.next()).reset();
               if (release) {
                  continue;
               }
            } else {
               iterator = searchTrees.iterator();
            }
            break;
         }

         searchPhase:
         {
            // first pass: assign levels to the listed nodes
            while(iterator.hasNext()) {
               Node2 child = (Node2)iterator.next();
               int level = child.getIntAttr(lookupKeys[19], 0);
               String[] tagValues = child.getText().split(lookupKeys[9]);
               if (!release) {
                  break searchPhase;
               }

               for(int index = 0; index < tagValues.length; ++index) {
                  TreeItem2 item = this.findNode(tagValues[index]);
                  if (item != null) {
                     item.setLevel(level);
                  }
               }
            }

            CookieList cookies = this.rules;
            cookies.add(new Cookie(lookupKeys[6], null));
            this.rules.add(new Cookie(lookupKeys[16], null));
            this.rules.add(new Cookie(lookupKeys[17], null));
            this.collectRoots();
            iterator = searchTrees.iterator();

            // second pass: fill the selected cookie with the ancestors of each listed node
            while(iterator.hasNext()) {
               Node2 child = (Node2)iterator.next();
               int mode = child.getIntAttr(lookupKeys[10], 0);
               if (!release) {
                  return;
               }

               Cookie cookie;
               if (mode == 0) {
                  cookie = this.rules.find(lookupKeys[15]);
               } else if (mode == 1) {
                  cookie = this.rules.find(lookupKeys[7]);
               } else {
                  cookie = this.rules.find(lookupKeys[0]);
               }

               cookie.clear();
               String[] keys = child.getText().split(lookupKeys[8]);

               for(int index = 0; index < keys.length; ++index) {
                  TreeItem2 root = this.findNode(keys[index]);
                  if (root != null) {
                     for(TreeItem2 parent = root.getParentNode(); parent != null; parent = parent.getParentNode()) {
                        cookie.add(parent);
                     }
                  }
               }
            }
         }
      }

      this.clearFlags();
      this.notifyNodes();
   }

   private void pruneUnresolved() {
      List<String> emptyLeafKeys = new ArrayList<>();
      boolean debugMode = Evaluator.isDebugMode();
      Iterator iterator = this.nodesByName.entrySet().iterator();
      // holds isLeaf() of the last entry in the first pass and hasNext() in the second
      boolean pending = false;
      boolean removing;

      while(true) {
         if (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            String key = (String)entry.getKey();
            TreeItem2 treeItem = (TreeItem2)entry.getValue();
            pending = treeItem.isLeaf();
            if (debugMode) {
               removing = true;
               break;
            }

            if (pending) {
               emptyLeafKeys.add(key);
               this.leafNodesByName.put(key, treeItem);
            }
            continue;
         }

         iterator = emptyLeafKeys.iterator();
         removing = false;
         break;
      }

      while(true) {
         if (removing) {
            if (pending) {
               String key = (String)iterator.next();
               this.nodesByName.remove(key);
               if (debugMode) {
                  return;
               }
               removing = false;
               continue;
            }

            if (!emptyLeafKeys.isEmpty() && !FeatureFlags.isEnabled(lookupKeys[5])) {
               List<TreeItem2> rootsToRemove = new ArrayList<>();
               Iterator rootIterator = this.childNodes.iterator();

               while(true) {
                  if (rootIterator.hasNext()) {
                     TreeItem2 treeItem = (TreeItem2)rootIterator.next();
                     treeItem.pruneChildren();
                     boolean unresolved = treeItem.isUnresolved();
                     if (debugMode) {
                        break;
                     }

                     if (unresolved) {
                        rootsToRemove.add(treeItem);
                     }
                     continue;
                  }

                  this.childNodes.removeAll(rootsToRemove);
                  break;
               }

               this.branchCache = null;
               this.leafCache = null;
            }
            return;
         }

         pending = iterator.hasNext();
         removing = true;
      }
   }

   private void collectRoots() {
      boolean debugMode = Evaluator.isDebugMode();
      Cookie cookie = this.rules.find(lookupKeys[0]);
      if (cookie == null) {
         return;
      }

      for (TreeItem2 node : this.getAllNodes()) {
         if (node.isMatched()) {
            cookie.add(node);
         }

         if (debugMode) {
            break;
         }
      }
   }

   void computeOffsets() {
      int maxLen = 0;
      boolean release = Evaluator.isRelease();
      Iterator iterator = this.getChildNodes().iterator();
      // holds isLeaf() of the last child in the first pass and hasNext() in the second
      boolean pending = false;
      boolean stepping;

      while(true) {
         if (iterator.hasNext()) {
            TreeItem2 child = (TreeItem2)iterator.next();
            pending = child.isLeaf();
            if (!release) {
               stepping = true;
               break;
            }

            if (!pending) {
               maxLen = Math.max(maxLen, (int) child.getMetric().value());
            }
            continue;
         }

         iterator = this.getChildNodes().iterator();
         stepping = false;
         break;
      }

      while(true) {
         if (stepping) {
            if (pending) {
               TreeItem2 child = (TreeItem2)iterator.next();
               if (!child.isLeaf()) {
                  child.setOffset((int) child.getMetric().value() - maxLen);
               }

               if (release) {
                  stepping = false;
                  continue;
               }
            }
            return;
         }

         pending = iterator.hasNext();
         stepping = true;
      }
   }

   public TreeItem2 findNode(String key) {
      if (key != null && key.length() != 0) {
         key = key.trim();
         if (key.length() == 0) {
            return null;
         } else {
            TreeItem2 treeItem = this.nodesByName.get(key);
            return treeItem != null ? treeItem : this.findAlias(key);
         }
      } else {
         return null;
      }
   }

   public TreeItem2 firstNodeNamed(List<String> names) {
      boolean debugMode = Evaluator.isDebugMode();
      if (names != null && !names.isEmpty()) {
         for (String name : names) {
            TreeItem2 candidate = this.nodesByName.get(name.trim());
            if (candidate != null) {
               return candidate;
            }

            if (debugMode) {
               break;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   public TreeItem2 findNodeByLabel(String name) {
      boolean release = Evaluator.isRelease();
      if (name == null) {
         return null;
      } else {
         name = name.trim();
         if (name.length() == 0) {
            return null;
         } else {
            for (TreeItem2 treeItem : this.getAllNodes()) {
               String label = treeItem.getLabel();
               checkLabel:
               {
                  if (label == null) {
                     DebugLog.logPair(lookupKeys[14], (Object)treeItem.getKey());
                     if (release) {
                        break checkLabel;
                     }
                  }

                  if (label.equals(name)) {
                     return treeItem;
                  }
               }

               if (!release) {
                  break;
               }
            }

            return null;
         }
      }
   }

   public List<TreeItem2> getChildNodes() {
      return this.childNodes;
   }

   public List<TreeItem2> nodesFor(Workspace workspace) {
      boolean debugMode = Evaluator.isDebugMode();
      if (this.depthLimit > 0) {
         return this.childNodes;
      } else {
         ConfigStore treeHolder = workspace.getTreeHolder();
         List<TreeItem2> visible = new ArrayList<>();
         Iterator iterator = this.childNodes.iterator();

         while(iterator.hasNext()) {
            TreeItem2 treeItem = (TreeItem2)iterator.next();
            if (treeHolder.isEnforced(ComplianceStandard.PILAR) && treeItem.isPilar()) {
               visible.add(treeItem);
            }

            if (treeHolder.isEnforced(ComplianceStandard.NIST) && treeItem.isBranch()) {
               visible.add(treeItem);
            }

            if (debugMode) {
               break;
            }
         }

         return visible;
      }
   }

   public List<TreeItem2> getLeafNodes() {
      boolean release = Evaluator.isRelease();
      if (this.leafCache == null) {
         this.leafCache = new ArrayList<>();
         Iterator iterator = this.childNodes.iterator();

         while(iterator.hasNext()) {
            TreeItem2 treeItem = (TreeItem2)iterator.next();
            if (!treeItem.isBranch()) {
               this.leafCache.add(treeItem);
            }

            if (!release) {
               break;
            }
         }
      }

      return this.leafCache;
   }

   public List<TreeItem2> getBranchNodes() {
      boolean debugMode = Evaluator.isDebugMode();
      if (this.branchCache == null) {
         this.branchCache = new ArrayList<>();
         Iterator iterator = this.childNodes.iterator();

         while(iterator.hasNext()) {
            TreeItem2 treeItem = (TreeItem2)iterator.next();
            if (treeItem.isBranch()) {
               this.branchCache.add(treeItem);
            }

            if (debugMode) {
               break;
            }
         }
      }

      return this.branchCache;
   }

   public List<TreeItem2> getAllNodes() {
      boolean release = Evaluator.isRelease();
      if (this.flatNodes == null) {
         this.flatNodes = new ArrayList<>();
         Iterator iterator = this.childNodes.iterator();

         while(iterator.hasNext()) {
            TreeItem2 top = (TreeItem2)iterator.next();
            if (!release) {
               return this.flatNodes;
            }

            this.collectNode(this.flatNodes, top);
         }
      }

      return this.flatNodes;
   }

   private void collectNode(List<TreeItem2> bucket, TreeItem2 node) {
      boolean release = Evaluator.isRelease();
      bucket.add(node);
      if (node instanceof ClauseWrapper) {
         return;
      }

      for (TreeItem2 child : node.getChildren()) {
         this.collectNode(bucket, child);
         if (!release) {
            break;
         }
      }
   }

   boolean isResolved() {
      return this.resolved;
   }

   BitSet bitsFor(ThreatEntry risk) {
      return null;
   }

   public boolean matchAny(SelectionState state, ChartErrors errors) {
      boolean debugMode = Evaluator.isDebugMode();
      Iterator iterator = this.nodesFor(errors.getWorkspace()).iterator();

      while(iterator.hasNext()) {
         boolean matched = ((TreeItem2)iterator.next()).matchAny(state, errors);
         if (debugMode) {
            return matched;
         }

         if (matched) {
            return true;
         }
      }

      return false;
   }

   public TreeItem2 findByPath(String pathText, String hexPath) {
      try {
         return this.findNode(HexUtil.decode(hexPath));
      } catch (Exception e) {
         TreeItem2 treeItem = null;
         if (hexPath == null || hexPath.isEmpty()) {
            treeItem = this.findNodeByLabel(pathText);
         }

         if (treeItem == null) {
            treeItem = this.findNode(pathText);
         }

         return treeItem;
      }
   }

   public int nodeCount() {
      return this.nodesByName.size();
   }

   public CookieList getRules() {
      return this.rules;
   }

   private void notifyNodes() {
      TreeItem2[] buffer = new TreeItem2[0];
      boolean release = Evaluator.isRelease();
      Iterator iterator = this.childNodes.iterator();

      while(iterator.hasNext()) {
         TreeItem2 root = (TreeItem2)iterator.next();
         root.collectInto(buffer);
         if (!release) {
            return;
         }
      }

   }

   void registerAlias(String alias, TreeItem2 target) {
      TreeItem2 existing = this.aliasNodes.get(alias);
      this.aliasNodes.put(alias, target);
   }

   public TreeItem2 findAlias(String alias) {
      return alias != null && !alias.isEmpty() ? this.aliasNodes.get(alias) : null;
   }

   public void visitNodes(NodeVisitor visitor, Record record, CellValue value, boolean flagEach) {
      boolean debugMode = Evaluator.isDebugMode();
      Iterator iterator = this.childNodes.iterator();

      while(iterator.hasNext()) {
         TreeItem2 node = (TreeItem2)iterator.next();
         visitor.assignStrength(node, record, value, flagEach);
         if (debugMode) {
            return;
         }
      }

   }

   public void visitNodesSimple(NodeVisitor visitor, Record record) {
      boolean release = Evaluator.isRelease();
      Iterator iterator = this.childNodes.iterator();

      while(iterator.hasNext()) {
         TreeItem2 node = (TreeItem2)iterator.next();
         visitor.reapply(node, record);
         if (!release) {
            return;
         }
      }

   }

   public void onRelation(Category category, TreeItem2 treeItem) {
   }

   public void clearNodes() {
      this.childNodes.clear();
      this.branchCache = null;
      this.leafCache = null;
      this.nodesByName.clear();
      this.resetCaches();
   }

   public void resetCaches() {
      this.flatNodes = null;
      this.pendingNodes = null;
   }

   boolean matchNode(TreeItem2 node, ChartErrors errors) {
      boolean debugMode = Evaluator.isDebugMode();
      if (!this.matchCached) {
         RuleSet rules = new RuleSet(ThreatCatalog.getFlatEntries());
         Iterator iterator = this.getChildNodes().iterator();

         while(true) {
            if (iterator.hasNext()) {
               TreeItem2 treeItem = (TreeItem2)iterator.next();
               treeItem.appliesTo(rules);
               if (debugMode) {
                  break;
               }
               continue;
            }

            this.matchCached = true;
            break;
         }
      }

      return node.isAccepted(errors.getRuleContext());
   }

   public void putExtraNode(String key, TreeItem2 node) {
      this.extraNodes.put(key, node);
   }

   public TreeItem2 findExtraNode(String key) {
      return this.extraNodes.get(key);
   }

   public void addSortedName(String sortName) {
      this.sortedNames.add(NameNormalizer.normalize(sortName));
   }

   public void addTag(String tag) {
      this.tagStore.add(tag);
   }

   public Collection<String> getTags() {
      return this.tagStore.getAll();
   }

   private void clearFlags() {
      boolean release = Evaluator.isRelease();
      Iterator iterator = this.childNodes.iterator();

      while(iterator.hasNext()) {
         TreeItem2 root = (TreeItem2)iterator.next();
         if (root.isLeaf() && release) {
            continue;
         }

         root.setState(null);
         if (!release) {
            break;
         }
      }

   }

   static {
      String[] keys = new String[26];
      Arrays.fill(keys, "");
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      char chunkLength = '\u0006';
      int position = -1;
      int key = 39;
      boolean lastPart = false;

      // each chunk is prefixed by its length and XOR-masked with the part's key
      while (packedLength > 0) {
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         char[] chars = chunk.toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 28;
               break;
            case 1:
               mask = 66;
               break;
            case 2:
               mask = 94;
               break;
            case 3:
               mask = 69;
               break;
            case 4:
               mask = 101;
               break;
            case 5:
               mask = 122;
               break;
            default:
               mask = 16;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         keys[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < packedLength) {
            chunkLength = packed.charAt(position);
            continue;
         }

         if (lastPart) {
            break;
         }

         packed = "";
         packedLength = "".length();
         chunkLength = '\u0003';
         position = -1;
         key = 68;
         lastPart = true;
      }

      lookupKeys = keys;
      label = TextUtil.toCase(lookupKeys[2], TextCase.Upper);
   }
}
