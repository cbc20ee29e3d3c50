package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public class TreeNodeRenderer extends JLabel implements TreeCellRenderer
{
	private Set<ModuleNode> selectedNodes;
	private Map<ModuleNode, Color> nodeColors;
	private Color selectedForeground;
	private Color selectedBackground;
	private static final String[] tooltipTexts;

	static
	{
		// Decode the string table
		String[] local = new String[3];
		Arrays.fill(local, "");
		int localIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char segmentLength = '\u0007';
		int encodedIndex = -1;

		while (encodedLength > 0)
		{
			encodedIndex++;
			char[] chars = encoded.substring(encodedIndex, encodedIndex + segmentLength).toCharArray();
			int charIndex = 0;

			do
			{
				int maskKey;

				switch (charIndex % 7)
				{
					case 0:
						maskKey = 53;
						break;
					case 1:
						maskKey = 118;
						break;
					case 2:
						maskKey = 11;
						break;
					case 3:
						maskKey = 119;
						break;
					case 4:
						maskKey = 103;
						break;
					case 5:
						maskKey = 77;
						break;
					default:
						maskKey = 33;
						break;
				}

				chars[charIndex] = (char) (chars[charIndex] ^ (47 ^ maskKey));
				charIndex++;
			}
			while (charIndex < chars.length);

			local[localIndex++] = new String(chars).intern();

			if ((encodedIndex += segmentLength) >= encodedLength)
				break;

			segmentLength = encoded.charAt(encodedIndex);
		}

		tooltipTexts = local;
	}

	TreeNodeRenderer()
	{
		selectedNodes = new HashSet<ModuleNode>();
		nodeColors = new HashMap<ModuleNode, Color>();
	}

	public void clearSelections()
	{
		selectedNodes.clear();
		nodeColors.clear();
	}

	void setNodeColor(ModuleNode module, Color color)
	{
		nodeColors.put(module, color);
	}

	void setSelectionColors(Color foreground, Color background)
	{
		selectedForeground = foreground;
		selectedBackground = background;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object obj, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		ModuleNode module = null;

		applyStateColors(this, selected);

		final TreeItem tree_item = (TreeItem) obj;
		String toolTipText = null;

		setIcon(tree_item.icon);
		setText(tree_item.getLabel());

		if (tree_item instanceof ItemNode)
		{
			module = (ModuleNode) tree_item.getValue();

			if (module.hasChildrenList())
				setIcon(IconCatalog.getCheckIcon(expanded));
		}
		else if (tree_item instanceof CachedItem)
			toolTipText = ((VariantWeights) tree_item.getValue()).getNote();
		else if (tree_item instanceof SimpleItem)
			toolTipText = ((FlagSnapshot) tree_item.getValue()).getText();

		if ((toolTipText != null) && (toolTipText.length() > 0))
		{
			// Build the tooltip, replacing each line feed with a separator string.

			StringBuilder buf = new StringBuilder(TreeNodeRenderer.tooltipTexts[2]);

			for (int pos = 0; pos < toolTipText.length(); pos++)
			{
				final char c = toolTipText.charAt(pos);

				if (c == '\n')
				{
					buf.append(TreeNodeRenderer.tooltipTexts[1]);
				}
				else
					buf.append(c);
			}

			buf.append(TreeNodeRenderer.tooltipTexts[0]);

			setToolTipText(buf.toString());
		}
		else
			setToolTipText(null);

		setOpaque(false);
		setForeground(Color.DARK_GRAY);

		if ((module != null) && (selectedNodes.contains(module)))
		{
			setOpaque(true);
			setBackground(selectedBackground);
			setForeground(selectedForeground);
		}

		if ((module != null) && (nodeColors.containsKey(module)))
		{
			setOpaque(true);
			setBackground(nodeColors.get(module));
			setForeground(Color.DARK_GRAY);
		}

		if (selected)
		{
			setOpaque(true);
			setBackground(Color.BLUE);
			setForeground(Color.WHITE);
		}

		return this;
	}

	private void applyStateColors(JComponent component, boolean selected)
	{
		if (selected)
		{
			component.setBackground(Color.blue);
			component.setForeground(Color.white);
		}
		else
		{
			component.setBackground(Color.white);
			component.setForeground(Color.darkGray);
		}
	}

}
