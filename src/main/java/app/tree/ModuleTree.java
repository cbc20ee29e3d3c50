package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleTree
{
    private final Workspace context;

    private final NodeGroup root;
    private static final String label;
    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[26];
        Arrays.fill(decoded, "");
        int count = 0;
        // Two packed sections, each a run of length-prefixed chunks with its own key.
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int key = 97;
        boolean lastSection = false;
        int offset = -1;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 84;
                        break;
                    case 3:
                        mask = 76;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 63;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastSection) break;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            key = 124;
            offset = -1;
            lastSection = true;
        }
        lookupStrings = decoded;
        label = TextUtil.toCase(lookupStrings[9], TextCase.Sentence);
    }

    @Override
    public String toString() { return label; }

    private final List<NodeGroup> children = new ArrayList<>();
    private final Map<String, NodeGroup> byName = new HashMap<>();
    private List<NodeGroup> snapshot;

    private final Map<String, NodeGroup> savedByName = new HashMap<>();

    // Cached flat view of the subtree, rebuilt lazily after structural changes.
    private final List<NodeGroup> flatCache = new ArrayList<>();

    private final GroupRegistry history;

    private DocumentModel model;

    public void saveSnapshot() {
        int globalFlag = NodeGroup.getGlobalFlag();
        if (!Workspace.isActive(context)) return;

        // Save the top-level node list and the name index, then ask each child
        // to remember its own subtree.
        this.snapshot = new ArrayList<>(this.children);

        this.savedByName.clear();
        this.savedByName.putAll(this.byName);
        for (NodeGroup childNode : this.children) {
            childNode.snapshotChildren();
            if (globalFlag == 0) break;
        }
    }

    public void restoreSnapshot()
    {
        int globalFlag = NodeGroup.getGlobalFlag();
        if (this.snapshot == null) {
            DebugLog.info(lookupStrings[21]);
            return;
        }

        if (!Workspace.isActive(context)) return;

        this.children.clear();
        this.children.addAll(this.snapshot);
        this.snapshot = null;

        Iterator iterator = this.children.iterator();
        restoreIndex: {
            while (iterator.hasNext()) {
                ((NodeGroup) iterator.next()).setParent((NodeGroup) null);
                if (globalFlag == 0) break restoreIndex;
            }
            this.byName.clear();
            this.byName.putAll(this.savedByName);
        }

        for (NodeGroup childNode : this.children) {
            childNode.restoreChildren();
            if (globalFlag == 0) return;
            if (globalFlag == 0) break;
        }

        this.flatCache.clear();
    }

    
    public ModuleTree(Workspace context)
    {
        this.context = context;
        root = new NodeGroup(context, lookupStrings[23], TextUtil.getText(lookupStrings[2]));
        this.children.add(root);
        this.byName.put(root.getName(), root);
        this.history = context.getPainter();
    }

    // ── Traversal ────────────────────────────────────────────────────────────

    /**
     * Flat list of all groups in the tree.
     */
    public List<NodeGroup> flatten()
    {
        if (flatCache.isEmpty()) {
            for (NodeGroup child : children)
                child.collectSubtree(flatCache);
        }
        return flatCache;
    }

    /**
     * Total number of groups in the tree.
     */
    public int count()
    {
        return flatten().size();
    }

    public NodeGroup getRoot()
    {
        return root;
    }

    /**
     * Find a group anywhere in the tree by name.
     */
    public NodeGroup findByName(String name)
    {
        return byName.get(name);
    }

    // ── Population ───────────────────────────────────────────────────────────

    /**
     * Populate the tree from a parsed Node2 tree.
     *
     * @param tree        parsed root node
     */
    public void populate(Node2 tree, Map<Object, ChangeSet> changeSets)
    {
        int flagMask = NodeGroup.getInverseFlag();
        Node2 searchRoot = tree.findFirstByAnyTag(
            new String[] {lookupStrings[12], lookupStrings[13]});
        int flags = flagMask;
        if (searchRoot == null) searchRoot = tree;
        if (searchRoot.hasAttr(lookupStrings[10])) return;

        String key = null;
        Node2 gNode = null;
        // Set when the group pass hands its current element straight to the parent-link pass.
        boolean carried = false;
        Iterator iterator = searchRoot.getElementsByAnyTag(
            new String[] {lookupStrings[15], lookupStrings[5]}).iterator();
        while (iterator.hasNext()) {
            gNode = (Node2) iterator.next();
            key = gNode.putAttr("", null);
            if (flags != 0) {
                carried = true;
                break;
            }
            if (key == null) key = gNode.putAttr("", lookupStrings[3]);

            String desc = "";
            Node2 descTag = gNode.findFirstByAnyTag(new String[] {lookupStrings[14], lookupStrings[7]});
            if (descTag != null) desc = descTag.getText();

            Node2 remTag = gNode.findFirstByAnyTag(new String[] {lookupStrings[4], lookupStrings[25]});
            String comment = null;
            if (remTag != null) comment = remTag.getText();

            NodeGroup g = getRoot();
            if (gNode.getBooleanAttr(lookupStrings[1], false) || NodeGroup.hasSpecialPrefix(key)) {
                TerminalNode gTarget = new TerminalNode(context, key);
                context.registerHandler(gTarget);
                if (flags == 0) continue;
            }

            if (!key.equalsIgnoreCase(lookupStrings[23])) {
                g = new NodeGroup(context, key, desc);
                addChild(g);
            }
            g.setComment(comment);

            g.getOptions().readIgnored(key, gNode);

            ItemSet pb = g.getPropertyBag();
            pb.read(gNode);

            if (changeSets != null)
                changeSets.put(g, ChangeSet.create(gNode, lookupStrings[16]));

            Node2 secEl = gNode.findFirstByTag(lookupStrings[11]);
            if (secEl != null)
                g.setSecurityLevel(SecurityLevel.parse(secEl.getText()));

            for (Node2 iEl : gNode.getElementsByTag(lookupStrings[6])) {
                String gIName = iEl.getAttr(lookupStrings[19]);
                AccessGroup aKey = context.getPainter().findGroup(gIName);
                if (flags != 0) {
                    break;
                }
                if (aKey == null) {
                    aKey = new AccessGroup(this, gIName);
                    context.getPainter().replaceGroup(aKey);
                }
                aKey.setMembership(g, true);
                if (flags != 0) break;
            }
            if (flags != 0) break;
        }

        if (!carried) {
            iterator = searchRoot.getElementsByAnyTag(
                new String[] {lookupStrings[8], lookupStrings[0]}).iterator();
        }
        while (carried || iterator.hasNext()) {
            if (!carried) {
                gNode = (Node2) iterator.next();
                key = gNode.putAttr("", null);
            }
            carried = false;
            if (key == null) key = gNode.putAttr("", lookupStrings[23]);
            NodeGroup g = findByName(key);
            String pName = gNode.putAttr(lookupStrings[24], null);
            if (pName == null && flags == 0) continue;

            NodeGroup parent = findByName(pName);
            if (parent == null)
            {
                LogConsole.verifyLabel(pName);
                if (flags == 0) continue;
            }
            if (parent.isAncestorOrSelf(g)) {
                LogConsole.logFormatted(LogLevel.ERROR, lookupStrings[17], key, pName, key);
                if (flags != 0) {
                    context.getDocuments().moveNode(parent, g);
                }
            } else {
                context.getDocuments().moveNode(parent, g);
            }
            if (flags != 0) break;
        }
    }

    /**
     * Whether this group is in the tree.
     */
    public boolean contains2(NodeGroup node)
    {
        return flatten().contains(node);
    }

    /**
     * Clears the cached state of every group in the tree.
     */
    public void rebuildEmpty()
    {
        int globalFlag = NodeGroup.getGlobalFlag();

        Iterator iterator = flatten().iterator();
        while (iterator.hasNext()) {
            ((NodeGroup) iterator.next()).clearCache();
            if (globalFlag == 0) break;
        }
    }

    // ── Rename ───────────────────────────────────────────────────────────────

    /**
     * Remove old lookup key, insert under new name.
     */
    void rekey(NodeGroup node, String newName)
    {
        int flagMask = NodeGroup.getInverseFlag();
        List<String> removedKeys = new ArrayList<>();
        int flags = flagMask;

        Iterator iterator = byName.entrySet().iterator();
        boolean matches = false;
        boolean scanned = true;
        while (iterator.hasNext()) {
            Map.Entry<String, NodeGroup> e = (Map.Entry) iterator.next();
            matches = e.getValue().equals(node);
            if (flags != 0) {
                scanned = false;
                break;
            }
            if (matches) removedKeys.add(e.getKey());
        }
        if (scanned) {
            iterator = removedKeys.iterator();
            matches = iterator.hasNext();
        }
        while (matches) {
            String s = (String) iterator.next();
            byName.remove(s);
            if (flags != 0) return;
            matches = iterator.hasNext();
        }
        byName.put(newName, node);
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    public List<NodeGroup> getChildren()
    {
        return children;
    }

    /**
     * Add a group at the top level.
     */
    public void addChild(NodeGroup child)
    {
        moveNode(null, child); // adds to top level by default, and maintains index
    }

    /**
     * Move a group under the given parent, or to the top level when the parent is null.
     */
    public void moveNode(NodeGroup target, NodeGroup node)
    {
        int flagMask = NodeGroup.getInverseFlag();
        if (NodeGroup.hasSpecialPrefix(node.getName())) {
            DebugLog.logPair(lookupStrings[18], (Object) node.getName());
            return;
        }
        List<NodeGroup> list;
        if (node.getParent() == null) {
            this.children.remove(node);
            if (flagMask != 0) {
                node.getParent().getChildren().remove(node);
            }
        } else {
            node.getParent().getChildren().remove(node);
        }
        if (target == null) {
            list = this.children;
            if (flagMask != 0) {
                list = target.getChildren();
            }
        } else {
            list = target.getChildren();
        }
        list.add(node);
        node.setParent(target);
        this.byName.put(node.getName(), node);
        this.flatCache.clear(); // invalidate cache
    }

    /**
     * Insert a group under the given parent at the given subgroup index.
     * @param target The parent node.
     * @param node The child node.
     * @param subgroupIndex The index of the subgroup.
     */
    public void insertNode(int subgroupIndex, NodeGroup target, NodeGroup node)
    {
        int flagMask = NodeGroup.getInverseFlag();
        if (NodeGroup.hasSpecialPrefix(node.getName())) {
            DebugLog.logPair(lookupStrings[20], (Object)node.getName());
            return;
        }
        List<NodeGroup> list;
        if (node.getParent() == null) {
            this.children.remove(node);
            if (flagMask != 0) {
                node.getParent().getChildren().remove(node);
            }
        } else {
            node.getParent().getChildren().remove(node);
        }
        if (target == null) {
            list = this.children;
            if (flagMask != 0) {
                list = target.getChildren();
            }
        } else {
            list = target.getChildren();
        }
        try {
            list.add(Math.max(subgroupIndex, 0), node);
        } catch (Exception e) {
            list.add(node);
        }
        node.setParent(target);
        node.unfreeze();
        this.byName.put(node.getName(), node);
        this.flatCache.clear(); // invalidate cache
    }
    

    /**
     * Remove a subtree. May not remove the root item.
     */
    public void removeNode(NodeGroup node)
    {
        int globalFlag = NodeGroup.getGlobalFlag();
        if (node == this.root) return;
        if (node == null) {
            return;
        }
        Collection<NodeGroup> removedNodes = node.getAllNodes();
        if (node.getParent() == null) {
            this.children.remove(node);
            if (globalFlag == 0) {
                node.getParent().getChildren().remove(node);
            }
        } else {
            node.getParent().getChildren().remove(node);
        }
        node.freeze();
        this.flatCache.clear(); // invalidate cache

        List<String> keysToRemove = new ArrayList<>();
        int matchCount = -1;
        for (Iterator iterator = this.byName.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, NodeGroup> e = (Map.Entry) iterator.next();
            boolean containsKey = removedNodes.contains(e.getValue());
            if (globalFlag == 0) {
                matchCount = containsKey ? 1 : 0;
                break;
            }
            if (containsKey) keysToRemove.add(e.getKey());
        }
        if (matchCount < 0) matchCount = keysToRemove.size();
        if (matchCount != 1) {
            DebugLog.logPair(lookupStrings[22], Integer.valueOf(keysToRemove.size()));
        }
        for (String key : keysToRemove) {
            this.byName.remove(key);
            if (globalFlag == 0) return;
            if (globalFlag == 0) break;
        }
        if (!this.byName.containsValue(this.root)) {
            this.children.add(this.root);
            this.byName.put(this.root.getName(), this.root);
        }
        history.removeMemberFromAll(node);
    }

    /**
     * Returns this tree's group registry.
     */
    public GroupRegistry getHistory()
    {
        return history;
    }

    /**
     * Returns a tree model of this tree's groups.
     */
    public DocumentModel getModel()
    {
        if (model == null) model = new DocumentModel(this);
        return model;
    }
}
