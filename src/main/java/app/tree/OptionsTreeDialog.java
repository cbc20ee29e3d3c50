/*
 * Builds a tree of check boxes from the evaluator's sources and the current DialogSettings, shows
 * it in a modal OK/Cancel dialog from the constructor, and records whether OK was pressed. The
 * boxes are kept in per-group maps keyed by item, setting key, bracketed tag, hierarchy name or
 * field name. CheckBoxToggleListener flips a box when its node is selected, and
 * CheckBoxTreeRenderer paints the box itself. Once the dialog has closed, callers can ask
 * hasChanges, which compares the boxes against the snapshot taken while the tree was built, and
 * saveSelections, which rewrites the settings from the boxes only after OK.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

//dialog showing a tree of check boxes for the selectable options
public class OptionsTreeDialog {
    /**
     * Its reader items, setting keys, storage keys, extras and name decide which groups appear in
     * the tree.
     */
    private final ScoreEvaluator2 context;
    /**
     * Supplies the starting selection of the boxes and receives the selections back in
     * saveSelections.
     */
    private final DialogSettings settings;

    /**
     * A group map stays null when its group is not built, which is why saveSelections,
     * snapshotState and hasChanges test for null before using one.
     */
    private Map<Tag,JCheckBox> itemBoxes;
    private Map<String,JCheckBox> collectionBoxes;
    private Map<String,JCheckBox> tagBoxes;
    private Map<String,JCheckBox> hierarchyBoxes;
    private Map<String,JCheckBox> fieldBoxes;
    private JCheckBox firstOptionBox;
    private JCheckBox secondOptionBox;
    private JTree tree;

    //initial selection state of every check box, used to detect changes
    private Map<Object,Boolean> originalStates;

    /**
     * Set once from the dialog result, so later calls to isConfirmed and saveSelections all see
     * the same answer.
     */
    private final boolean confirmed;

    /**
     * Group heading texts, read by index when the tree's group nodes are created.
     */
    private static final String[] labels;

    //decodes the packed label table
    static {
        String[] decoded=new String[8];
        Arrays.fill(decoded, "");
        int count=0;
        String packed="";
        int packedLength=packed.length();
        int segmentLength=5;
        int key=36;
        boolean lastBlock=false;
        int position=-1;
        while (packedLength > 0) {
            position++;
            char[] chars=packed.substring(position,position+segmentLength).toCharArray();
            int index=0;
            do {
                int mask;
                switch(index%7) {
                    case 0:
                        mask=109;
                        break;
                    case 1:
                        mask=47;
                        break;
                    case 2:
                        mask=36;
                        break;
                    case 3:
                        mask=21;
                        break;
                    case 4:
                        mask=40;
                        break;
                    case 5:
                        mask=102;
                        break;
                    default:
                        mask=123;
                        break;
                }
                chars[index]=(char)(chars[index]^(key^mask));
                index++;
            } while(index<chars.length);
            decoded[count++]=new String(chars).intern();
            position+=segmentLength;
            if(position<packedLength) {
                segmentLength=packed.charAt(position);
                continue;
            }
            if(lastBlock) {
                break;
            }
            packed="";
            packedLength=packed.length();
            segmentLength=13;
            position=-1;
            key=81;
            lastBlock=true;
        }
        labels=decoded;
    }

    /**
     * The dialog is shown and blocks inside the constructor, so by the time the object is returned
     * the user has already closed it. The panel, its boxes and their snapshot are built before it
     * is shown.
     */
    public OptionsTreeDialog(String title,ScoreEvaluator2 c,DialogSettings cfg,GraphicsConfiguration cfg2) {
        this.settings=cfg;
        this.context=c;
        JPanel p=addTagCheckBoxes();
        SizedPanelScrollPane sp=new SizedPanelScrollPane(this,p,p);

        // showConfirmDialog returns OK_OPTION only for the OK button; Cancel, closing the window
        // or any other result leaves confirmed false.
        int option=JOptionPane.showConfirmDialog(TextUtil.ownerFor(cfg2),sp,title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.PLAIN_MESSAGE);
        this.confirmed=(option==JOptionPane.OK_OPTION);
    }

    /**
     * Starts the root with a fixed group holding the two option boxes, then adds a group only when
     * its source is non-empty, creating that group's map at the same moment. Boxes go into their
     * maps before the JTree is built, so snapshotState can record them, and the listener and
     * renderer are attached to the finished tree.
     */
    private JPanel addTagCheckBoxes() {
        JPanel ptree=new JPanel(new FlowLayout(FlowLayout.LEFT));
        ptree.setBackground(Color.WHITE);

        DefaultMutableTreeNode root=new DefaultMutableTreeNode(TextUtil.plain(labels[2]));
        final boolean testing=Flags.debugEnabled();

        DefaultMutableTreeNode nameRoot=new DefaultMutableTreeNode(TextUtil.styled(labels[6],TextCase.Sentence));
        {
            root.add(nameRoot);
            firstOptionBox=new JCheckBox(TextUtil.plain(labels[5]));
            firstOptionBox.setBackground(Color.WHITE);
            firstOptionBox.setSelected(settings.isFirstOptionSelected());
            nameRoot.add(new DefaultMutableTreeNode(firstOptionBox));
            secondOptionBox=new JCheckBox(TextUtil.plain(labels[7]));
            secondOptionBox.setBackground(Color.WHITE);
            secondOptionBox.setSelected(settings.isSecondOptionSelected());
            nameRoot.add(new DefaultMutableTreeNode(secondOptionBox));
        }

        // Item boxes appear only on a standard display and only when the reader holds at least one
        // item.
        if(Display.isStandard()) {
            if(context.getRoot().getReader().size()>0) {
                DefaultMutableTreeNode mroot=new DefaultMutableTreeNode(TextUtil.styled(labels[3],TextCase.Sentence));
                root.add(mroot);

                itemBoxes=new HashMap<>();
                for(Tag item:context.getRoot().getReader().getItems()) {
                    JCheckBox cb=new JCheckBox(item.toString());
                    cb.setBackground(Color.WHITE);
                    if(testing) {
                        break;
                    }
                    itemBoxes.put(item,cb);
                    cb.setSelected(settings.isItemSelected(item));
                    mroot.add(new DefaultMutableTreeNode(cb));
                }
            }
        }

        // Setting keys map one to one onto boxes, with the key serving both as the label and as
        // the map key.
        Collection<String> ckeys=context.getSourceSet().getSettingKeys();
        if(ckeys.size()>0) {
            DefaultMutableTreeNode mroot=new DefaultMutableTreeNode(TextUtil.styled(labels[0],TextCase.Sentence));
            root.add(mroot);

            collectionBoxes=new HashMap<>();
            for(String key:ckeys) {
                JCheckBox cb=new JCheckBox(key);
                if(testing) {
                    break;
                }
                collectionBoxes.put(key,cb);
                cb.setBackground(Color.WHITE);
                cb.setSelected(settings.isCollectionSelected(key));
                mroot.add(new DefaultMutableTreeNode(cb));
            }
        }

        Collection<String> skeys=context.getSourceSet().getStorageKeys();
        if(skeys.size()>0) {
            DefaultMutableTreeNode mroot=new DefaultMutableTreeNode(context.getSourceSet().getBaseName());
            root.add(mroot);

            tagBoxes=new HashMap<>();
            for(String key:skeys) {
                // The box shows the whole storage key but is filed, and looked up in settings, by
                // its bracketed part: for "main [abc]" the map key is "abc". Two keys with the
                // same bracketed part share one map entry, the later box replacing the earlier one
                // in the map while both stay in the tree.
                String tag=extractBracketed(key);
                JCheckBox cb=new JCheckBox(key);
                cb.setBackground(Color.WHITE);
                if(testing) {
                    break;
                }
                tagBoxes.put(tag,cb);
                cb.setSelected(settings.isTagSelected(tag));
                mroot.add(new DefaultMutableTreeNode(cb));
            }
        }

        if(context.getSourceSet().getExtras().size()>0) {
            DefaultMutableTreeNode mroot=new DefaultMutableTreeNode(TextUtil.styled(labels[4],TextCase.Sentence));
            root.add(mroot);

            hierarchyBoxes=new HashMap<>();
            // Extras are added through addHierarchyNode, which recurses into their children and
            // fills hierarchyBoxes.
            for(TreeItem3 base:context.getSourceSet().getExtras()) {
                if(testing) {
                    break;
                }
                addHierarchyNode(mroot,base);
            }
        }

        String key=context.getSourceSet().getName();
        // Field boxes come from MetaRegistry, and only when it has an entry for the source set's
        // name.
        if(MetaRegistry.hasEntry(key)) {
            DefaultMutableTreeNode croot=new DefaultMutableTreeNode(TextUtil.styled(labels[1],TextCase.Sentence));
            root.add(croot);

            fieldBoxes=new HashMap<>();
            for(String item:MetaRegistry.getNames(key)) {
                JCheckBox cb=new JCheckBox(item);
                cb.setBackground(Color.WHITE);
                fieldBoxes.put(item,cb);
                cb.setSelected(settings.isFieldSelected(item));
                croot.add(new DefaultMutableTreeNode(cb));
                if(testing) {
                    return ptree;
                }
            }
        }

        // Taken after the groups are filled and before the tree exists, so the snapshot holds the
        // values read from settings, not anything the user has toggled.
        snapshotState();

        tree=new JTree(root);
        tree.setCellRenderer(new CheckBoxTreeRenderer());
        // The listener gets this dialog rather than the tree, and reaches the tree later through
        // getTree.
        tree.addTreeSelectionListener(new CheckBoxToggleListener(this));
        tree.addTreeWillExpandListener(new ExpandGuard());

        collapseLeaves(root);
        ptree.add(tree);
        return ptree;
    }

    //leaf items become check boxes, other items plain nodes holding their children
    private void addHierarchyNode(DefaultMutableTreeNode root,TreeItem3 node) {
        final boolean strict=Flags.strictEnabled();

        //leaf
        if(node.getChildren().isEmpty()) {
            // A leaf is filed under getName but labelled with toString, so the map key and the
            // shown text can differ.
            String key=node.getName();
            JCheckBox cb=new JCheckBox(node.toString());
            cb.setBackground(Color.WHITE);
            hierarchyBoxes.put(key,cb);
            cb.setSelected(settings.isHierarchySelected(key));
            root.add(new DefaultMutableTreeNode(cb));
            if(strict) {
                return;
            }
        }

        // A non-leaf item is stored as the node's user object itself, so the renderer shows it as
        // a label with its toString text.
        DefaultMutableTreeNode mroot=new DefaultMutableTreeNode(node);
        root.add(mroot);

        for(TreeItem3 child:node.getChildren()) {
            addHierarchyNode(mroot,child);
            if(!strict) {
                break;
            }
        }
    }

    //returns the text between '[' and ']', or the whole item if that fails
    private String extractBracketed(String item) {
        // indexOf gives -1 when '[' is missing, so the search for ']' then starts at 0. For "a[b]"
        // the result is "b"; for "x]y" opening is -1, closing is 1 and the result is "x". When ']'
        // is missing, closing is -1, substring throws and the whole item is returned.
        try {
            int opening=item.indexOf('[');
            int closing=item.indexOf(']',opening);
            return item.substring(opening+1,closing);
        } catch(Exception ex) {
            return item;
        }
    }

    private void collapseLeaves(DefaultMutableTreeNode root) {
        final boolean strict=Flags.strictEnabled();
        // Preorder visits the root first and each parent before its children, and the path of
        // every leaf met is passed to collapsePath.
        Enumeration<?> em=root.preorderEnumeration();
        while(em.hasMoreElements()) {
            DefaultMutableTreeNode node=(DefaultMutableTreeNode)em.nextElement();
            if(node.isLeaf()) {
                TreePath path=new TreePath(node.getPath());
                tree.collapsePath(path);
            }
            if(!strict) {
                break;
            }
        }
    }

    //OK button (true) vs Cancel button (false)
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Does nothing unless OK was pressed. Otherwise it clears the settings with reset and writes
     * back only the boxes that are selected, so an unchecked box is recorded by its absence;
     * commit at the end stores the result.
     */
    public void saveSelections() {
        final boolean testing=Flags.debugEnabled();
        if(!confirmed) {
            return;
        }

        settings.reset();

        // Both option flags are written in one call whatever their values, unlike the groups
        // below, which write only selected entries.
        settings.setOptions(firstOptionBox.isSelected(),secondOptionBox.isSelected());

        if(itemBoxes!=null) {
            for(Tag item:itemBoxes.keySet()) {
                JCheckBox cb=itemBoxes.get(item);
                if(testing) {
                    if(!cb.isSelected()) {
                        settings.commit();
                    }
                    return;
                }
                if(cb.isSelected()) {
                    settings.setItemSelected(item);
                }
            }
        }

        if(collectionBoxes!=null) {
            for(String key:collectionBoxes.keySet()) {
                JCheckBox cb=collectionBoxes.get(key);
                if(testing) {
                    if(!cb.isSelected()) {
                        settings.commit();
                    }
                    return;
                }
                if(cb.isSelected()) {
                    settings.setCollectionSelected(key);
                }
            }
        }

        if(tagBoxes!=null) {
            // The key here is the bracketed part taken by extractBracketed, matching the key the
            // box's starting state was read with.
            for(String key:tagBoxes.keySet()) {
                JCheckBox cb=tagBoxes.get(key);
                if(testing) {
                    if(!cb.isSelected()) {
                        settings.commit();
                    }
                    return;
                }
                if(cb.isSelected()) {
                    settings.setTagSelected(key);
                }
            }
        }

        if(hierarchyBoxes!=null) {
            for(String item:hierarchyBoxes.keySet()) {
                JCheckBox cb=hierarchyBoxes.get(item);
                if(testing) {
                    if(!cb.isSelected()) {
                        settings.commit();
                    }
                    return;
                }
                if(cb.isSelected()) {
                    settings.setHierarchySelected(item);
                }
            }
        }

        if(fieldBoxes!=null) {
            for(String item:fieldBoxes.keySet()) {
                JCheckBox cb=fieldBoxes.get(item);
                if(testing) {
                    return;
                }
                if(cb.isSelected()) {
                    settings.setFieldSelected(item);
                }
            }
        }

        settings.commit();
    }

    //records the initial state of every check box
    private void snapshotState() {
        final boolean strict=Flags.strictEnabled();

        // A new map replaces any earlier snapshot. The boxes themselves are the keys, compared by
        // identity because JCheckBox inherits equals from Object.
        originalStates=new HashMap<>();
        originalStates.put(firstOptionBox,firstOptionBox.isSelected());
        originalStates.put(secondOptionBox,secondOptionBox.isSelected());

        skipToFields: {
            skipToHierarchies: {
                skipToTags: {
                    if(itemBoxes!=null) {
                        for(JCheckBox box:itemBoxes.values()) {
                            originalStates.put(box,box.isSelected());
                            if(!strict) {
                                break skipToTags;
                            }
                        }
                    }

                    if(collectionBoxes!=null) {
                        for(JCheckBox box:collectionBoxes.values()) {
                            originalStates.put(box,box.isSelected());
                            if(!strict) {
                                break skipToHierarchies;
                            }
                        }
                    }
                }

                if(tagBoxes!=null) {
                    for(JCheckBox box:tagBoxes.values()) {
                        originalStates.put(box,box.isSelected());
                        if(!strict) {
                            break skipToFields;
                        }
                    }
                }
            }

            if(hierarchyBoxes!=null) {
                for(JCheckBox box:hierarchyBoxes.values()) {
                    originalStates.put(box,box.isSelected());
                    if(!strict) {
                        return;
                    }
                }
            }
        }

        if(fieldBoxes!=null) {
            for(JCheckBox box:fieldBoxes.values()) {
                originalStates.put(box,box.isSelected());
                if(!strict) {
                    break;
                }
            }
        }
    }

    /**
     * Returns true at the first box whose selection differs from the snapshot, checking the two
     * option boxes first and then the groups in the order they were built; groups whose maps are
     * null are skipped.
     */
    public boolean hasChanges() {
        if(isChanged(firstOptionBox)) {
            return true;
        }
        if(isChanged(secondOptionBox)) {
            return true;
        }
        if(itemBoxes!=null&&anyChanged(itemBoxes.values())) {
            return true;
        }
        if(collectionBoxes!=null&&anyChanged(collectionBoxes.values())) {
            return true;
        }
        if(tagBoxes!=null&&anyChanged(tagBoxes.values())) {
            return true;
        }
        if(hierarchyBoxes!=null&&anyChanged(hierarchyBoxes.values())) {
            return true;
        }
        if(fieldBoxes!=null&&anyChanged(fieldBoxes.values())) {
            return true;
        }
        return false;
    }

    private boolean anyChanged(Collection<JCheckBox> boxes) {
        final boolean testing=Flags.debugEnabled();
        for(JCheckBox cb:boxes) {
            boolean result=isChanged(cb);

            if(result) {
                return true;
            }

            if(testing) {
                return result;
            }
        }
        return false;
    }

    private boolean isChanged(JCheckBox cb) {
        // The stored Boolean is unboxed for the comparison, so cb must have been recorded by
        // snapshotState; otherwise get returns null and the unboxing throws a
        // NullPointerException.
        return cb.isSelected()!=originalStates.get(cb);
    }

    /**
     * Package-private so CheckBoxToggleListener can clear the selection and repaint; it returns
     * null until addTagCheckBoxes creates the tree.
     */
    JTree getTree() {
        return tree;
    }
}
