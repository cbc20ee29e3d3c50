/*
 * Draws one JTree row as a JTable cell by looking up the tree path for the table row and
 * rebuilding a shared horizontal box from an indent strut, an expand or collapse icon, a node icon
 * and a wrapping text area. The text area is sized to whatever column width the struts and icons
 * leave, and its wrapped height is pushed back into the table as that row's height. The box,
 * labels and text area are single instances reused on every call, so each call clears the box and
 * resets colours, font and text before returning it.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Renderer that can draw a {@link JTree} inside a {@link JTable} cell.
 */
public class TreeTableCellRenderer implements TableCellRenderer {
	private final TableCellRenderer defaultRenderer;
	private final JTree tree;
	private final RowHeightTable table;
	/**
	 * Width of one indent level, also used as the spacer that stands in for the toggle icon on
	 * leaves.
	 */
	private final int indentStep;
	private final Box rowBox;
	private final JLabel collapsedLabel;
	private final JLabel expandedLabel;
	private final JLabel nodeIconLabel;
	private final JTextArea textArea;
	/**
	 * When non-null, a Node row whose store name equals this key is painted with highlightColor.
	 */
	private String highlightKey;
	private Color highlightColor;
	
	/**
	 * Creates a renderer that can draw a {@link JTree} inside a {@link JTable} cell.
	 * 
	 * @param tree the tree to draw
	 * @param table the table containing the tree
	 */
	public TreeTableCellRenderer(JTree tree, RowHeightTable table) {
		this.tree = tree;
		this.table = table;
		defaultRenderer = new DefaultTableCellRenderer();
		rowBox = Box.createHorizontalBox();
		collapsedLabel = new JLabel(UIManager.getIcon(strings[0]));
		expandedLabel = new JLabel(UIManager.getIcon(strings[2]));
		// Indent is measured from the expanded icon, so with a 16-pixel icon a depth of 2 gives 32
		// pixels.
		indentStep = expandedLabel.getPreferredSize().width;
		nodeIconLabel = new JLabel();
		// Zero alignment pins every child to the top of the box, so icons stay beside the first
		// line of wrapped text.
		collapsedLabel.setAlignmentY(0);
		expandedLabel.setAlignmentY(0);
		nodeIconLabel.setAlignmentY(0);
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setAlignmentY(0);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable
			table, Object value, boolean isSelected, 
			boolean hasFocus, int row, int column) {
		final TreePath treePath= tree.getPathForRow(row);
		// Path count minus two: for root/a/b the count is 3, so the depth is 1 and a child of the
		// root sits at depth 0.
		final int depth = treePath.getPathCount() - 2;
		final int indentPixels = depth * indentStep;
		final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath
				.getLastPathComponent();
		final Object userObject = treeNode.getUserObject();
		final int mode = ModeFlags.primary();
		
		// the default renderer supplies the border and font
		JComponent nodeComponent = (JComponent)defaultRenderer.getTableCellRendererComponent(this.table, userObject, isSelected, 
				hasFocus, row, column);

		// Sums the pixels taken by struts and icons before the text, which is subtracted from the
		// column width below.
		int textAvailableWidth = 0;
		rowBox.removeAll();
		
		if (depth > 0){
			rowBox.add(Box.createHorizontalStrut(indentPixels));
			textAvailableWidth += indentPixels;
		}
		
		if (treeNode.isLeaf()){
			// A leaf gets a strut in place of the toggle icon, so its text lines up with sibling
			// branches that show one.
			rowBox.add(Box.createHorizontalStrut(indentStep));
			textAvailableWidth += indentStep;
			if (mode != 0) {
				TextUtil.setInstances(new TextUtil[4]);
			}
		}
		if (!treeNode.isLeaf() || mode != 0){
			if (tree.isCollapsed(row)){
				rowBox.add(collapsedLabel);
				textAvailableWidth += collapsedLabel.getPreferredSize().width;
				
				if (mode != 0) {
					rowBox.add(expandedLabel);
					textAvailableWidth += expandedLabel.getPreferredSize().width;
				}
			}
			else{
				rowBox.add(expandedLabel);
				textAvailableWidth += expandedLabel.getPreferredSize().width;
			}
		}
		
		if (userObject instanceof Node) {
			// Node and TreeItem2 both set the icon on the one shared nodeIconLabel, which is why
			// it is re-set on every call.
			JLabel cutImageLabel = createIconLabel((Node) userObject);
			rowBox.add(cutImageLabel);
			textAvailableWidth += cutImageLabel.getPreferredSize().width;
		}
		
		if (userObject instanceof TreeItem2){
			JLabel imageLabel = createIconLabel((TreeItem2) userObject);
			rowBox.add(imageLabel);
			textAvailableWidth += imageLabel.getPreferredSize().width;
		}
		
		rowBox.add(textArea);

		// Selection is read from the tree rather than from the isSelected argument.
		if(tree.isRowSelected(row)){
			textArea.setBackground(this.table.getSelectionBackground());
			textArea.setForeground(this.table.getSelectionForeground());
			if (mode != 0)
			{
				textArea.setBackground(TextUtil.rowBackgrounds[row & 1]);
				textArea.setForeground(this.table.getForeground());
			}
		}
		else{
			// Unselected rows alternate colours by row parity, so row 5 uses rowBackgrounds[1].
			textArea.setBackground(TextUtil.rowBackgrounds[row & 1]);
			textArea.setForeground(this.table.getForeground());
		}
		
		textArea.setBorder(nodeComponent.getBorder());
		textArea.setFont(nodeComponent.getFont());
		textArea.setText(userObject.toString());
		
		// Highlight the item whose key matches highlightKey
		if (highlightKey != null && userObject instanceof Node) {
			Node treeItem = (Node) userObject;
			if (treeItem.getStore().getName().equals(highlightKey)) {
				// Set after the selection colours, so a highlighted row keeps its highlight even
				// when selected.
				textArea.setBackground(highlightColor);
			}
		}	
		
		// Limit the text width to what is left of the column after indentation and icons
		TableColumnModel columnModel = this.table.getColumnModel();
		final int columnWidth = columnModel.getColumn(column).getWidth();
		// The huge height leaves the width as the only limit, so the preferred height covers all
		// wrapped lines; a 300-pixel column with 48 pixels of icons gives 252.
		textArea.setSize(columnWidth - textAvailableWidth, 100000);

		// The row height follows the wrapped text, but never drops below the minimum height
		int preferredCellHeight = Math.max(Metrics.minimumRowHeight(), (int) textArea.getPreferredSize().getHeight());
		// The table is only updated when the height differs, so repaints of an unchanged row make
		// no update call.
		if (preferredCellHeight != this.table.getRowHeight(row)) {
			this.table.updateRowHeight(row, preferredCellHeight);
		}
		
		// Row 0 is drawn as the bare text area, without indent or icons.
		return row > 0 ? rowBox : textArea;
	}
	
	private JLabel createIconLabel(Node treeItem) {
		Icon icon = treeItem.getIcon();
		nodeIconLabel.setIcon(icon);
		return nodeIconLabel;
	}
	
	private JLabel createIconLabel(TreeItem2 treeItem) {
		nodeIconLabel.setIcon(treeItem.getIcon());
		return nodeIconLabel;
	}
	
	/**
	 * Applies the line-wrap setting stored in the workspace.
	 * 
	 * @param workspace the persisted settings to check
	 * @param label used to find stored preferences
	 */
	public void showNotice(Workspace workspace, Catalog label) {
		// Reads a stored boolean preference keyed by the catalog's name and turns wrapping on or
		// off from it.
		setWrap(PreferenceStore.isStoredValue(
			       workspace, strings[1], label.getName(), "", ""));
	}

	/**
	 * Because the text area is shared, this changes wrapping for every row drawn afterwards.
	 */
	public void setWrap(boolean wrap) {
		textArea.setLineWrap(wrap);
		textArea.setWrapStyleWord(wrap);

	}

	/**
	 * Lookup keys: entries 0 and 2 name UIManager icons, entry 1 names the wrap preference.
	 */
	private static final String[] strings;

	static {
		String data = "";
		String[] decoded = new String[3];
		// Slots are filled with empty strings first so no entry is ever null, even if the loop
		// stores nothing.
		Arrays.fill(decoded, "");
		int count = 0;
		int segmentLength = 18;
		int position = -1;
		while (data.length() > 0) {
			position++;
			// The first segment is 18 characters long; each later length comes from the character
			// just before that segment.
			decoded[count++] = decode(data.substring(position, position + segmentLength), 61);
			position += segmentLength;
			if (position >= data.length()) {
				break;
			}
			// each following segment is preceded by its length
			segmentLength = data.charAt(position);
		}
		strings = decoded;
	}

	/**
	 * Each character is XORed with the key combined with one of seven masks picked by index modulo
	 * 7, and the result is interned.
	 */
	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 106;
					break;
				case 3:
					mask = 50;
					break;
				case 4:
					mask = 44;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 2;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		} while (++index < chars.length);
		return new String(chars).intern();
	}
}
