/*
 * Renders each category tree node as one reused label, using the set that CategoryTree.selectedOf
 * gives for the owning tree. Group nodes get a state word from describeSelection, formatted with
 * their name. Attribute nodes get a selected or unselected marker, formatted with their name. The
 * patterns and words come from the strings table, which is filled once when the class loads.
 */
package app.tree;

import java.awt.Component;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

class GroupTreeCellRenderer extends JLabel implements TreeCellRenderer
{
	private static final String[] strings;

	/*
	 * The constants come from two packed texts with different seeds. Every
	 * chunk of a packed text but the first is preceded by its length.
	 */
	static
	{
		// Slots the packed texts never reach keep the empty fill. The offset starts at -1 because
		// each pass first skips a length character: the first chunk spans 0 to 6, the character at
		// 7 gives the next length, and that chunk starts at 8.
		final String[] decoded = new String[7];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 7;
		int offset = -1;
		int seed = 115;
		boolean lastPart = false;
		while (packedLength > 0)
		{
			offset++;
			decoded[count++] = decode(packed.substring(offset, offset + chunkLength), seed);
			offset += chunkLength;
			if (offset < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastPart) break;

			packed = "";
			packedLength = "".length();
			chunkLength = 4;
			offset = -1;
			seed = 13;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Decodes a string constant stored in masked form.
	 */
	private static String decode(final String encoded, final int seed)
	{
		final char[] chars = encoded.toCharArray();
		int index = 0;
		do
		{
			// The mask repeats every seven positions, so index 9 uses the same value as index 2.
			chars[index] = (char) (chars[index] ^ (seed ^ mask(index)));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}

	private static int mask(final int index)
	{
		switch (index % 7)
		{
			case 0:
				return 94;
			case 1:
				return 27;
			case 2:
				return 56;
			case 3:
				return 23;
			case 4:
				return 36;
			case 5:
				return 56;
			default:
				return 76;
		}
	}

	final CategoryTree	owner;
	


	GroupTreeCellRenderer(final CategoryTree owner)
	{
		this.owner = owner;

		setOpaque(true);
	}

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean isSelected, final boolean isExpanded, final boolean isLeaf, final int row, final boolean isFocused)
	{
		final boolean flag = Flags.isDisabled();


		try
		{
			final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
			final Object nodeObject = treeNode.getUserObject();

			// The plain name is set first, so if a later step throws, the empty catch leaves at
			// least that text.
			setText(nodeObject.toString());
			if (nodeObject instanceof Group)
			{
				final Group category = (Group) nodeObject;
				// A group with no list here makes describeSelection fail, and the plain name
				// stays.
				final List<ItemAttribute> indexList = CategoryTree.getItemsByCategory().get(category);
				final Set<ItemAttribute> categorySet = CategoryTree.selectedOf(this.owner);

				String state = describeSelection(categorySet, indexList);
				
				setText(String.format(strings[5], state, nodeObject.toString())); 
				if (flag == false) return(this);
			}

			if ((nodeObject instanceof ItemAttribute) == false) return(this);

			/*
			 * Everything has to be an attribute to get down here...
			 */
			
			final ItemAttribute attribute = (ItemAttribute) nodeObject;

			String displayFlag;

			if (CategoryTree.selectedOf(this.owner).contains(attribute))
			{
				// When Flags.isDisabled() is true, every attribute gets strings[1], selected or
				// not.
				displayFlag = strings[6];
				if (flag) displayFlag = strings[1];
			}
			else
			{
				displayFlag = strings[1];
			}

			setText(String.format(strings[4], displayFlag, nodeObject.toString()));
		}
		catch (Exception error)
		{
		}

		return(this);
	}

	/**
	 * Maps the number of selected items to a word: none or an empty list gives strings[2], all
	 * gives strings[3], and some gives strings[0]. For example, 2 of 3 selected gives strings[0].
	 * If Flags.isDisabled() is true, the loop stops after the first item, so result is that item's
	 * 0 or 1 and count stays 0.
	 */
	private String describeSelection(final Set<ItemAttribute> categorySet, final List<ItemAttribute> indexList)
	{
		final boolean flag = Flags.isDisabled();
		int count = 0;
		
		/*
		 * Number of selected attributes.
		 */
		int result;
		final Iterator<ItemAttribute> iterator = indexList.iterator();
		while (true)
		{
			if (iterator.hasNext())
			{
				result = categorySet.contains(iterator.next()) ? 1 : 0;
				if (flag) break;
				if (result != 0)
				{
					++count;
				}
				continue;
			}
			result = count;
			break;
		}
		
		if (result == 0) return(strings[2]);

		if (count == indexList.size()) return(strings[3]);

		return(strings[0]);
	}	
}
