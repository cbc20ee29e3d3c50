/*
 * Renders each row of the plan tree. Category nodes (NodeType values) appear as a white opaque
 * label whose text comes from the static labels table, formatted in sentence case. NodeGroup, Tag
 * and Record nodes appear as a checkbox that is ticked when the object is in the owning
 * PlanTreePanel's checked set. One label and one checkbox are reused for every row, so their text
 * and tick are overwritten on each call rather than kept per node.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

 class NodeCellRenderer implements TreeCellRenderer {

		private JLabel label;
		private JCheckBox checkBox;
		/**
		 * Owning panel; its checked set is read on every render to decide the checkbox tick.
		 */
		final PlanTreePanel treePanel;
		
		NodeCellRenderer(PlanTreePanel panel) {
			super();
			treePanel = panel;
			label = new JLabel();
			// Opaque is needed for the white background to be painted, since a non-opaque JLabel
			// does not fill its background.
			label.setOpaque(true);
			label.setBackground(Color.WHITE);

			checkBox = new JCheckBox();
			checkBox.setOpaque(true);

			checkBox.setBackground(Color.WHITE);
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, 
				boolean selected,
				boolean expanded, boolean leaf, int row, boolean focused) {
			// Assumes every node in the tree is a DefaultMutableTreeNode; any other node type
			// fails here with a ClassCastException.
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) value;
			      
			Object userObject = n.getUserObject();

			if (userObject instanceof NodeType) {
				NodeType type = (NodeType) userObject;
				// The indexes do not follow enum order: ROOT reads labels[1], PLANES labels[0],
				// SOURCES labels[2] and PHASES labels[3]. Any other NodeType keeps whatever text
				// the shared label showed last.
				switch (type) {
	             case ROOT:       
			        label.setText(TextUtil.format(labels[1], TextCase.Sentence));
			        return label;
				case PLANES:
					label.setText(TextUtil.format(labels[0], TextCase.Sentence));
					return label;
				case SOURCES:
					label.setText(TextUtil.format(labels[2], TextCase.Sentence));
					return label;
				case PHASES:
					label.setText(TextUtil.format(labels[3], TextCase.Sentence));
					return label;
				default:
					return label;
				}

			} else if (userObject instanceof NodeGroup) {
				NodeGroup kp = (NodeGroup) userObject;
				checkBox.setText(kp.toString());
				// Membership uses the group's equals/hashCode in the panel's HashSet, so a toggle
				// made through the panel shows on the next repaint.
				checkBox.setSelected(PlanTreePanel.getCheckedSet(treePanel).contains(kp));
				return checkBox;
			} else if (userObject instanceof Tag) {
				Tag tag = (Tag) userObject;
				checkBox.setText(tag.toString());
				checkBox.setSelected(PlanTreePanel.getCheckedSet(treePanel).contains(tag));
				return checkBox;
			} else if (userObject instanceof Record) {
				Record phase = (Record) userObject;
				checkBox.setText(phase.toString());
				checkBox.setSelected(PlanTreePanel.getCheckedSet(treePanel).contains(phase));

				return checkBox;
			}
			// Fallback for any other user object; a null user object fails every instanceof test
			// and throws a NullPointerException here.
			label.setText(userObject.toString());
			return label;
		}

		/**
		 * Four display strings, filled once when the class loads; slots the decoding loop does not
		 * reach keep the value set by Arrays.fill.
		 */
		private static final String[] labels;
		static {
			// Each encoded block holds length-prefixed chunks; the second block uses another key
			String[] decoded = new String[4];
			Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int length = data.length();
			int chunk = 6;
			int pos = -1;
			int key = 108;
			boolean secondBlock = false;
			// Each chunk's characters are XORed with key XOR a mask, and the mask cycles through
			// seven values by position. The result is interned into the next slot, and the
			// character right after a chunk gives the next chunk's length. When the first block
			// ends, the loop switches once to the second block and stops after that one.
			while (length > 0) {
				pos++;
				char[] chars = data.substring(pos, pos + chunk).toCharArray();
				int i = 0;
				do {
					int mask;
					switch (i % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 124;
						break;
					case 2:
						mask = 30;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = '\\';
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 'm';
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
					i++;
				} while (i < chars.length);
				decoded[count++] = new String(chars).intern();
				if ((pos += chunk) < length) {
					chunk = data.charAt(pos);
					continue;
				}
				if (secondBlock) {
					break;
				}
				secondBlock = true;
				data = "";
				length = data.length();
				chunk = 7;
				pos = -1;
				key = 24;
			}
			labels = decoded;
		}

	}
