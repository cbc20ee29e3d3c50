package app.tree;

import java.awt.GraphicsConfiguration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class TagEditor implements Callback {
    private final ScoreEvaluator2 host;
    private ConfigNode currentTag;
    private ConfigNode createdTag;
    private Callback listener;

    private static final String[] strings;

    public TagEditor(ScoreEvaluator2 host) {
        this.host = host;
    }

    public static ConfigNode createTag(final Catalog parent, final String tagName, final String displayName, final String attributeList, final String modifierList, final String childTypeList) {
        try {
            if (tagName != null) {
                if (!tagName.isEmpty()) {
                    final ConfigNode tag = new ConfigNode(parent, tagName, NodeKind.Control);
                    tag.setLabel(displayName);
                    tag.initialize();
                    setAttributes(tag, attributeList);
                    setModifiers(tag, modifierList);
                    setTypes(tag, childTypeList);
                    buildComment(tag);
                    addMissingTags(tag);
                    return tag;
                }
            }
            return null;
        }
        catch (Exception ex) {
            DebugLog.unwrap(ex);
            return null;
        }
    }

    public static String getPreviousKey(final Node node) {
        try {
            final List<?> siblings = node.getParentNode().getBody().getChildren();
            return ((Node) siblings.get(siblings.indexOf(node) - 1)).getKey();
        }
        catch (Exception ex) {
            // First child or detached node: fall back to the parent's key
            return node.getParentNode().getKey();
        }
    }

    public void addTag(final ConfigNode tag, final Callback callback, final GraphicsConfiguration gc) {
        this.currentTag = tag;
        final String treePath = Node.getCurrentPath();
        this.listener = callback;
        if (tag == null) {
            return;
        }
        final Catalog tagParent = tag.getStore();
        if (tag.isVisited()) {
            new ProfileEditDialog(this.host, tag.getParentNode().getBody(), tag, this, "", gc);
            if (treePath == null) {
                return;
            }
        }
        int suffix = 1;
        String generatedTagName;
        do {
            generatedTagName = tag.getText() + "" + suffix;
            if (tagParent.getItem(generatedTagName) == null) {
                if (treePath != null) {
                    continue;
                }
                break;
            }
            ++suffix;
        } while (treePath == null);
        this.createdTag = createTag(tagParent, generatedTagName, TextUtil.translate(TagEditor.strings[2]), null, null, null);
        if (this.createdTag == null) {
            return;
        }
        this.createdTag.apply(tag.getLayout());
        new ProfileEditDialog(this.host, tag, this.createdTag, this, "", gc);
    }

    public boolean confirmRemove(final Node item, final GraphicsConfiguration gc) {
        if (item != null) {
            final JFrame frame = TextUtil.getFrame(gc);
            try {
                if (JOptionPane.showConfirmDialog(frame, String.format(TagEditor.strings[4], TextUtil.translate(TagEditor.strings[6]), item), TextUtil.translate(TagEditor.strings[1]), 2, 3, Display.getIcon()) != 0) {
                    return false;
                }
                if (item.getBody() != null) {
                    this.removeTagTree(item.getBody());
                }
                if (item instanceof FieldNode) {
                    this.removeTag((FieldNode)item);
                }
                this.host.refresh();
                return true;
            }
            catch (Exception ignored) {
                return false;
            }
        }
        return false;
    }

    private void removeTagTree(final ConfigNode tag) {
        final String treePath = Node.getCurrentPath();
        try {
            if (!tag.isVisited()) {
                return;
            }
            final List<FieldNode> deferredFields = new ArrayList<FieldNode>();
            Iterator<?> iterator = tag.getChildren().iterator();
            boolean isField = false;
            boolean pending = false;
            while (iterator.hasNext()) {
                final Node child = (Node) iterator.next();
                isField = (child instanceof FieldNode);
                if (treePath != null) {
                    pending = true;
                    break;
                }
                if (isField) {
                    deferredFields.add((FieldNode)child);
                }
            }
            if (!pending) {
                iterator = deferredFields.iterator();
                isField = iterator.hasNext();
            }
            while (isField) {
                final FieldNode field = (FieldNode) iterator.next();
                this.removeTag(field);
                if (treePath != null) {
                    return;
                }
                isField = iterator.hasNext();
            }
            tag.getParentNode().getBody().removeChild(tag);
        }
        catch (Exception ex3) {
            DebugLog.unwrap(ex3);
        }
    }

    private void removeTag(final FieldNode field) {
        try {
            final ConfigNode owner = field.getParentNode().getBody();
            if (!owner.isVisited()) {
                return;
            }
            owner.removeChild(field);
            owner.getConstraints().remove(field.getBranch());
        }
        catch (Exception ex) {
            DebugLog.unwrap(ex);
        }
    }

    @Override
    public void onResult(final int result) {
        if (result == 1) {
            return;
        }
        if (this.createdTag != null) {
            this.currentTag.checkChild(this.createdTag);
        }
        this.host.refresh();
        if (this.listener != null) {
            this.listener.onResult(result);
        }
    }

    public static String joinAttributeNames(final Node node) {
        final String treePath = Node.getCurrentPath();
        final Set<TreeNode5> nameSet = node.getDependencies();
        if (nameSet != null) {
            if (!nameSet.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                for (final TreeNode5 name : nameSet) {
                    sb.append(name.getPrimaryName()).append(' ');
                    if (treePath != null) {
                        break;
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    public static void setAttributes(final Node node, final String csv) {
        final String treePath = Node.getCurrentPath();
        if (node == null) {
            return;
        }
        if (csv == null || csv.isEmpty()) {
            node.setDependencies((Set<TreeNode5>)null);
        }
        final Set<TreeNode5> nameSet = new HashSet<TreeNode5>();
        for (final String part : Splitter.split(csv)) {
            final TreeNode5 attr = ErrorReporter.findTag(part);
            if (treePath != null) {
                return;
            }
            if (attr != null) {
                nameSet.add(attr);
            }
            if (treePath != null) {
                break;
            }
        }
        node.setDependencies(nameSet);
    }

    public static String joinModifiers(final Node node) {
        final String treePath = Node.getCurrentPath();
        final Set<CatalogItemBase> nameSet = node.getLabels();
        if (nameSet != null) {
            if (!nameSet.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                for (final CatalogItemBase name : nameSet) {
                    sb.append(name.getDisplayName()).append(' ');
                    if (treePath != null) {
                        break;
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    public static void setModifiers(final Node node, final String csv) {
        final String treePath = Node.getCurrentPath();
        if (node == null) {
            return;
        }
        if (csv == null || csv.isEmpty()) {
            node.setLabels((Set<CatalogItemBase>)null);
        }
        final Set<CatalogItemBase> nameSet = new HashSet<CatalogItemBase>();
        for (final String part : Splitter.split(csv)) {
            final ThreatEntry mod = ErrorReporter.findEntry(part);
            if (treePath != null) {
                return;
            }
            if (mod != null) {
                nameSet.add(mod);
            }
            if (treePath != null) {
                break;
            }
        }
        node.setLabels(nameSet);
    }

    public static String joinTypeNames(final Node node) {
        final String treePath = Node.getCurrentPath();
        final Set<TreeItem2> nameSet = node.getConstraints();
        if (nameSet != null) {
            if (!nameSet.isEmpty()) {
                final StringBuilder sb = new StringBuilder();
                for (final TreeItem2 name : nameSet) {
                    sb.append(name.getKey()).append(' ');
                    if (treePath != null) {
                        break;
                    }
                }
                return sb.toString();
            }
        }
        return null;
    }

    public static void setTypes(final Node node, final String csv) {
        final String treePath = Node.getCurrentPath();
        if (node == null) {
            return;
        }
        if (csv == null || csv.isEmpty()) {
            node.setConstraints((Set<TreeItem2>)null);
        }
        final Set<TreeItem2> nameSet = new HashSet<TreeItem2>();
        for (final String part : Splitter.split(csv)) {
            final TreeItem2 item = ResourceHub.findItem(part);
            if (treePath != null) {
                return;
            }
            if (item != null) {
                nameSet.add(item);
            }
            if (treePath != null) {
                break;
            }
        }
        node.setConstraints(nameSet);
    }

    public static void buildComment(final ConfigNode tag) {
        final String treePath = Node.getCurrentPath();
        try {
            final Set<TreeNode5> attrSet = tag.getDependencies();
            final Set<CatalogItemBase> modSet = tag.getLabels();
            final StringBuilder sb = new StringBuilder();
            // Wrapped only when both attributes and modifiers are present
            final boolean hasContent = !attrSet.isEmpty() && !modSet.isEmpty();
            if (hasContent) {
                sb.append(TagEditor.strings[9]);
            }
            if (!attrSet.isEmpty()) {
                sb.append(TagEditor.strings[3]);
                final Iterator<TreeNode5> attrs = attrSet.iterator();
                while (true) {
                    if (!attrs.hasNext()) {
                        sb.append(TagEditor.strings[7]);
                        break;
                    }
                    sb.append(attrs.next().getPrimaryName()).append(' ');
                    if (treePath != null) {
                        break;
                    }
                }
            }
            boolean closing = hasContent;
            if (!modSet.isEmpty()) {
                sb.append(TagEditor.strings[8]);
                boolean finished = true;
                for (final ThreatEntry mod : ThreatCatalog.getFlatEntries()) {
                    final boolean contains = modSet.contains(mod);
                    if (treePath != null) {
                        closing = contains;
                        finished = false;
                        break;
                    }
                    if (contains) {
                        sb.append(mod.getDisplayName()).append(' ');
                    }
                }
                if (finished) {
                    sb.append(TagEditor.strings[0]);
                }
            }
            if (closing) {
                sb.append(TagEditor.strings[5]);
            }
            tag.setFilter(new Debug(Selector.parse(DocumentLoader.loadSource(sb.toString()))));
        }
        catch (LocalizedException ex) {}
    }

    public static void addMissingTags(final Node tag) {
        final String treePath = Node.getCurrentPath();
        final Set<TreeItem2> usedTypes = new HashSet<TreeItem2>();
        Node constraintSource = tag;
        for (final Node child : tag.getChildren()) {
            if (treePath != null) {
                constraintSource = child;
                break;
            }
            final TreeItem2 branch = child.getBranch();
            if (branch == null) {
                continue;
            }
            usedTypes.add(branch);
        }
        final Set<TreeItem2> allowedTypes = constraintSource.getConstraints();
        for (final TreeItem2 type : ResourceHub.getDefaultCatalog().getAllNodes()) {
            if (!allowedTypes.contains(type)) {
                if (treePath == null) {
                    continue;
                }
            }
            if (usedTypes.contains(type)) {
                if (treePath == null) {
                    continue;
                }
            }
            final String fieldTag = tag.getKey() + "" + tag.getChildren().size();
            tag.addChild(new FieldNode(tag.getStore(), fieldTag, type));
            if (treePath != null) {
                break;
            }
        }
    }

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0003';
        int offset = -1;
        int seed = 5;
        boolean lastPart = false;
        while (packedLength > 0) {
            ++offset;
            final char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 58;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 10;
                        break;
                    case 4:
                        key = 45;
                        break;
                    case 5:
                        key = 10;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (seed ^ key));
            } while (++index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\r';
            offset = -1;
            seed = 18;
            lastPart = true;
        }
        strings = decoded;
    }
}
