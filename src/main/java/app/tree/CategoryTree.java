/*
 * Builds a three-level Swing tree of a root node, three group nodes, and under each group the
 * attribute leaves listed for it. It also keeps a set of chosen attributes, which the attached
 * renderer and selection listener can reach through package-level accessors. The static
 * initializer fills the label table first. The groups and the group-to-attributes map are then
 * built from those labels, so they exist before any tree is created. Labels come from
 * length-prefixed segments that are unmasked character by character.
 */
package app.tree;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A JTree showing attributes categorized into groups.
 */
public class CategoryTree extends JTree{
	private static final Group firstCategory;
	private static final Group secondCategory;
	private static final Group thirdCategory;
	/**
	 * Maps each of the three groups to its attribute list; buildCategory reads it for each group
	 * the root adds.
	 */
	private static final Map<Group,List<ItemAttribute>> itemsByCategory;
	private final Set<ItemAttribute> selected;
	/**
	 * Four slots; any slot that no decoded segment reaches keeps the empty string put there by
	 * Arrays.fill.
	 */
	private static final String[] labels;
	
	static{
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        // The returned count is the next free slot, so the second call appends its segments after
        // the first call's.
        int count = decodeSegments("", 6, 10, decoded, 0);
        decodeSegments("", 14, 36, decoded, count);
        labels = decoded;
        firstCategory =new Group(labels[3]);
        secondCategory=new Group(labels[0]);
        thirdCategory=new Group(labels[2]);
        itemsByCategory=new HashMap<>();
		itemsByCategory.put( firstCategory,ItemAttribute.group1());
		itemsByCategory.put(secondCategory,ItemAttribute.group2());
		itemsByCategory.put( thirdCategory,ItemAttribute.group3());
    }

    // Splits length-prefixed segments off the data and unmasks each one into the target array
    private static int decodeSegments(String data, int length, int key, String[] target, int count) {
        // Only the first segment's length comes from the parameter; each later length is the char
        // code stored right after the previous segment. The method returns the index just past the
        // last slot written.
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
     * Each character is XORed with the key combined with a mask that cycles every seven positions,
     * so masking twice with the same key restores the input; the result is interned.
     */
    private static String unmask(String segment, int key) {
        char[] chars = segment.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 7;
                    break;
                case 2:
                    mask = 110;
                    break;
                case 3:
                    mask = 31;
                    break;
                case 4:
                    mask = 59;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
	
	/**
	 * The given set is copied, so later changes by the caller do not reach the tree; an empty set
	 * means every attribute value starts chosen.
	 */
	public CategoryTree(Set<ItemAttribute> selected) {
		super(buildRoot());
		// Opens the root so the three group nodes show at once.
		expandRow(0);
		setCellRenderer(new GroupTreeCellRenderer(this));
		addTreeSelectionListener(new CategorySelectionListener(this));
		addTreeWillExpandListener(new ExpandGuard());
		setBackground(Color.WHITE);
		this.selected=new HashSet<>(selected);
		if(this.selected.isEmpty())
			Collections.addAll(this.selected,ItemAttribute.values());
	}
	
	private static DefaultMutableTreeNode buildRoot(){
		// The root's text is labels[1] converted to sentence case.
		final DefaultMutableTreeNode firstLevelNode=new DefaultMutableTreeNode(TextUtil.convertCase(labels[1],TextCase.Sentence));
		
		firstLevelNode.add(buildCategory(firstCategory));
		firstLevelNode.add(buildCategory(secondCategory));
		firstLevelNode.add(buildCategory(thirdCategory));
		
		return firstLevelNode;
	}
	
	private static MutableTreeNode buildCategory(Group Group){
        boolean second=Flags.primary();
		final DefaultMutableTreeNode catNode=new DefaultMutableTreeNode(Group);
		
		// One leaf per attribute, in the order the group's list gives.
		for(ItemAttribute attr:itemsByCategory.get(Group)){
            if(!second)
                break;
			catNode.add(new DefaultMutableTreeNode(attr));
		}
		
		return catNode;
	}
	
	/**
	 * Returns the tree's own set, not a copy; a caller that changes it changes the tree's choice.
	 */
	public Set<ItemAttribute> getSelected(){
		return selected;
	}

	static Map<Group,List<ItemAttribute>> getItemsByCategory(){
		return itemsByCategory;
	}

	static Set<ItemAttribute> selectedOf(CategoryTree tree){
		return tree.selected;
	}
}
