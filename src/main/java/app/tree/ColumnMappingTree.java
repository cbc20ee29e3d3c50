/*
 * Lets the user map each document group of a source workspace to one group of a target workspace.
 * Under the root, each source group gets a row with a checkbox that starts checked. Under that row
 * come a text node and one radio button per target group, all in one ButtonGroup, so at most one
 * target is chosen per source. The radio whose group name equals the source's name starts
 * selected. collectSelection then reads the boxes back and links each checked source to its chosen
 * target in a ReverseLinkMap.
 */
package app.tree;

import java.awt.Color;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class ColumnMappingTree extends JTree {
	private final List<NodeGroup> items;
	private final Workspace source;
	private final Workspace target;
	private final DefaultMutableTreeNode rootNode;
	/**
	 * Four format and text slots filled by the static initializer; slots no segment reaches stay
	 * empty strings.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[4];
		Arrays.fill(decoded, "");
		// The returned count is the next free slot, so the second call continues after the first
		// call's segments.
		int count = decodeSegments("", 2, 47, decoded, 0);
		decodeSegments("", 4, 89, decoded, count);
		labels = decoded;
	}

	// Splits length-prefixed segments off the data and unmasks each one into the target array
	private static int decodeSegments(String data, int length, int key, String[] target, int count) {
		// The first segment's length is the parameter, and each later length is the char code
		// after the previous segment. The method returns the next free slot.
		int pos = 0;
		while (data.length() > 0) {
			target[count++] = unmask(data.substring(pos, pos + length), key);
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * XORs each character with the key and a mask that cycles every seven positions, then interns
	 * the result.
	 */
	private static String unmask(String segment, int key) {
		char[] chars = segment.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 54;
					break;
				case 1:
					mask = 110;
					break;
				case 2:
					mask = 2;
					break;
				case 3:
					mask = 97;
					break;
				case 4:
					mask = 41;
					break;
				case 5:
					mask = 110;
					break;
				default:
					mask = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	public static ColumnMappingTree create(Workspace source, Workspace target) {
		// The source's document tree is flattened into the list of groups shown, one top-level row
		// each.
		final List<NodeGroup> items=source.getDocuments().flatten();
		return new ColumnMappingTree(items, source, target);
	}
	
	private ColumnMappingTree(List<NodeGroup> items,Workspace source, Workspace target) {
		this.items=items;
		this.source=source;
		this.target=target;
		rootNode=buildTree();
		((DefaultTreeModel)getModel()).setRoot(rootNode);
		// All rows are opened so each source's choices show without expanding.
		TreeUtils.setAllExpanded(this, true);
		addMouseListener(new CheckRowToggleListener(this));
		setCellRenderer(new ItemCellRenderer());
	}
	
	private DefaultMutableTreeNode buildTree() {
        boolean prim=Flags.primary();
        // The root text uses labels[3] as a format, filled with labels[0] in upper case and the
        // source's name.
        DefaultMutableTreeNode currentRoot=new DefaultMutableTreeNode(String.format(labels[3],TextUtil.convertCase(labels[0],TextCase.Upper),source.toString()));

        for(NodeGroup item:items){
            JCheckBox sourceCheckbox=new JCheckBox(item.toString());
            sourceCheckbox.setSelected(true);
            sourceCheckbox.setBackground(Color.WHITE);

            CheckRow row=new CheckRow(0,item,sourceCheckbox);
            DefaultMutableTreeNode tryLevel=new DefaultMutableTreeNode(row);
            currentRoot.add(tryLevel);

            ButtonGroup targetGroup=new ButtonGroup();

            String targetLabel=String.format(labels[1],TextUtil.convertCase(labels[2],TextCase.Upper),target.toString());
            if(!prim)
                return tryLevel;
            tryLevel.add(new DefaultMutableTreeNode(targetLabel));
            // The target list is flattened once per source, so each source row owns its own radio
            // buttons.
            List<NodeGroup> targetItems=target.getDocuments().flatten();

            for(NodeGroup resItem:targetItems){
                JRadioButton radio=new JRadioButton(resItem.toString());
                // The radio is selected before it joins the group; if several target names match,
                // ButtonGroup.add keeps the first selected one and clears the later ones.
                radio.setSelected(resItem.getName().equals(item.getName()));
                radio.setBackground(Color.WHITE);

                targetGroup.add(radio);
                CheckRow resRow=new CheckRow(2,resItem,radio);
                DefaultMutableTreeNode resNode=new DefaultMutableTreeNode(resRow);
                tryLevel.add(resNode);
            }
        }

        return currentRoot;
    }

	
	/**
	 * Walks each source row. For a checked row, every selected radio under it links the source
	 * group to that target group in a map over the result workspace. The text node under each row
	 * holds a String, so its cast to CheckRow fails and the inner catch skips it. A failure on a
	 * source row skips that whole row.
	 */
	public ReverseLinkMap collectSelection(Workspace resultWorkspace) {
        boolean second=Flags.secondary();
        final ReverseLinkMap map=new ReverseLinkMap(resultWorkspace);
        for(int i=0;i<rootNode.getChildCount();i++){  // nodegroup lar
            try {
                DefaultMutableTreeNode tryNode = (DefaultMutableTreeNode) rootNode.getChildAt(i); // nodegroup
                CheckRow tryRow = (CheckRow) tryNode.getUserObject();
                if (tryRow.box.isSelected() || second) {
                    for(int j=0;j<tryNode.getChildCount();j++){
                        try {
                            DefaultMutableTreeNode resNode = (DefaultMutableTreeNode) tryNode.getChildAt(j);
                            CheckRow resRow = (CheckRow) resNode.getUserObject();
                            boolean resSelected = resRow.box.isSelected();
                            if(second)
                                break;
                            if (resSelected) {
                                map.link(tryRow.item, resRow.item);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }catch(Exception hata){}
            if(second)
                break;
        }
        return map;
    }
	
	
}
