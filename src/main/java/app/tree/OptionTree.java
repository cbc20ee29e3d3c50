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

public class OptionTree extends JTree {
   private final List<Record> options;
   private final Workspace nameSource;
   private final Workspace valueSource;
   private final DefaultMutableTreeNode rootNode;
   private static final String[] labels;

   // Two encoded blocks, each a run of length-prefixed chunks
   static {
      String[] decoded = new String[4];
      Arrays.fill(decoded, "");
      int count = 0;
      String block = "";
      int blockLength = block.length();
      char chunkLength = '\u0004';
      int position = -1;
      int salt = 96;
      boolean lastBlock = false;
      while (blockLength > 0) {
         position++;
         decoded[count++] = decode(block.substring(position, position + chunkLength), salt);
         position += chunkLength;
         if (position < blockLength) {
            chunkLength = block.charAt(position);
         } else if (lastBlock) {
            break;
         } else {
            block = "";
            blockLength = block.length();
            chunkLength = '\u0002';
            position = -1;
            salt = 22;
            lastBlock = true;
         }
      }

      labels = decoded;
   }

   private static String decode(String chunk, int salt) {
      char[] chars = chunk.toCharArray();
      int index = 0;
      do {
         int key;
         switch (index % 7) {
            case 0:
               key = 61;
               break;
            case 1:
               key = 39;
               break;
            case 2:
               key = 80;
               break;
            case 3:
               key = 23;
               break;
            case 4:
               key = 22;
               break;
            case 5:
               key = 53;
               break;
            default:
               key = 34;
               break;
         }

         chars[index] = (char)(chars[index] ^ (salt ^ key));
         index++;
      } while (index < chars.length);

      return new String(chars).intern();
   }

   public static OptionTree create(Workspace nameSource, Workspace valueSource) {
      List<Record> options = nameSource.getBuffers().getItems();
      return new OptionTree(options, nameSource, valueSource);
   }

   private OptionTree(List<Record> options, Workspace nameSource, Workspace valueSource) {
      this.options = options;
      this.nameSource = nameSource;
      this.valueSource = valueSource;
      this.rootNode = this.buildTree();
      ((DefaultTreeModel)this.getModel()).setRoot(this.rootNode);
      TreeUtils.setAllExpanded(this, true);
      this.addMouseListener(new TreeCheckClickListener(this, this));
      this.setCellRenderer(new OptionRenderer(this, null));
   }

   private DefaultMutableTreeNode buildTree() {
      String title = String.format(labels[1], TextUtil.applyCase(labels[2], TextCase.Upper), this.nameSource.toString());
      DefaultMutableTreeNode root = new DefaultMutableTreeNode(title);
      for (Record option : this.options) {
         JCheckBox box = new JCheckBox(option.toString());
         box.setSelected(true);
         box.setBackground(Color.WHITE);
         OptionNode optionEntry = new OptionNode(this, 0, option, box);
         DefaultMutableTreeNode optionNode = new DefaultMutableTreeNode(optionEntry);
         root.add(optionNode);
         ButtonGroup group = new ButtonGroup();
         String header = String.format(labels[3], TextUtil.applyCase(labels[0], TextCase.Upper), this.valueSource.toString());
         optionNode.add(new DefaultMutableTreeNode(header));
         for (Record value : this.valueSource.getBuffers().getItems()) {
            JRadioButton button = new JRadioButton(value.toString());
            button.setSelected(value.getTitle().equals(option.getTitle()));
            button.setBackground(Color.WHITE);
            group.add(button);
            OptionNode valueEntry = new OptionNode(this, 2, value, button);
            optionNode.add(new DefaultMutableTreeNode(valueEntry));
         }
      }

      return root;
   }

   public RecordMapping collectSelection(Workspace workspace) {
      RecordMapping mapping = new RecordMapping(workspace);
      for (int i = 0; i < this.rootNode.getChildCount(); i++) {
         try {
            DefaultMutableTreeNode optionNode = (DefaultMutableTreeNode)this.rootNode.getChildAt(i);
            OptionNode option = (OptionNode)optionNode.getUserObject();
            if (option.button.isSelected()) {
               for (int j = 0; j < optionNode.getChildCount(); j++) {
                  // the header child holds plain text and is skipped by the failing cast
                  try {
                     OptionNode value = (OptionNode)((DefaultMutableTreeNode)optionNode.getChildAt(j)).getUserObject();
                     if (value.button.isSelected()) {
                        mapping.add(option.record, value.record);
                     }
                  } catch (Exception e) {
                  }
               }
            }
         } catch (Exception e) {
         }
      }

      return mapping;
   }
}
