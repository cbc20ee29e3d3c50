/*
 * Renders tree cells on one reused JLabel. A MarkableTreeNode gets formatted text from stringTable
 * entries: a width pattern, a style chosen by mark state, the escaped user-object text and a
 * suffix. It gets a highlight background when it has a marked descendant. Any other
 * DefaultMutableTreeNode shows its user object's plain text, and any other value yields null.
 * Because the label is shared, each call must reset its text and, for markable nodes, its
 * background.
 */
package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class HtmlTreeCellRenderer implements TreeCellRenderer {
   private JLabel label_;
   /**
    * Highlight color (RGB 230, 230, 255) for nodes that have a marked descendant.
    */
   static final Color defaultBackground;
   private final Color background;
   private static final String normalText;
   private static final String disabledText;
   private static final String selectedText;
   /**
    * Built per instance from stringTable[3] and 70% of the label's preferred width; it is the
    * first format argument of every markable cell.
    */
   private String formatPattern;
   private String suffix;
   private static final String[] stringTable;

   static {
      String[] table = new String[12];
      Arrays.fill(table, "");
      int count = 0;
      String blob = "";
      int blobLength = blob.length();
      int chunkLength = 6;
      int pos = -1;
      int key = 115;
      boolean lastBlob = false;
      // Decodes the string table from length-prefixed, xor-masked chunks of two blobs.
      while (blobLength > 0) {
         // pos starts at -1 and advances once before each chunk, so every chunk after the first
         // skips the single character just before it that holds its length.
         pos++;
         char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
         int j = 0;
         do {
            int mask;
            switch (j % 7) {
               case 0:
                  mask = 54;
                  break;
               case 1:
                  mask = 95;
                  break;
               case 2:
                  mask = 41;
                  break;
               case 3:
                  mask = 124;
                  break;
               case 4:
                  mask = 34;
                  break;
               case 5:
                  mask = 102;
                  break;
               default:
                  mask = 85;
                  break;
            }
            // Each character is XORed with key ^ mask, where the mask cycles through seven values
            // by position within the chunk.
            chars[j] = (char) (chars[j] ^ (key ^ mask));
            j++;
         } while (j < chars.length);
         // Entries fill the table in order, with the first blob's chunks before the second's.
         table[count++] = new String(chars).intern();
         pos += chunkLength;
         if (pos < blobLength) {
            chunkLength = blob.charAt(pos);
            continue;
         }
         // When the first blob runs out, the loop restarts on the second blob with a new key and
         // stops after that one.
         if (lastBlob) {
            break;
         }
         blob = "";
         blobLength = blob.length();
         chunkLength = 6;
         pos = -1;
         key = 89;
         lastBlob = true;
      }

      stringTable = table;
      defaultBackground = new Color(230,230,255);
      // replaceAll takes a regex; a single space matches each space, which is replaced by
      // stringTable[10].
      normalText = stringTable[0].replaceAll(" ", stringTable[10]);
      disabledText = stringTable[7].replaceAll(" ", stringTable[10]);
      selectedText = stringTable[9].replaceAll(" ", stringTable[10]);
   }

   HtmlTreeCellRenderer() {
      int mode = FilterableTree.getMode();
      final Color foreground = Metrics.getForeground();
      background = Metrics.getBackground();
      label_ = new JLabel();
      label_.setOpaque(true);
      label_.setForeground(foreground);
      label_.setBackground(background);
      // Example: a preferred width of 200 gives 200*70/100 = 140; integer division drops
      // fractions, so 143 gives 10010/100 = 100.
      final int w = (Flags.preferredSize(label_).width*70) / 100;
      formatPattern = String.format(stringTable[3], Integer.valueOf(w));
      suffix = stringTable[8];
      if (mode == 0) {
         TextUtil.verify(new TextUtil[5]);
      }
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, final Object value,
         boolean selected, boolean expanded, boolean leaf, int row,
         final boolean focused) {
         final int g = FilterableTree.guard();
         if (value instanceof MarkableTreeNode) {
            MarkableTreeNode node = (MarkableTreeNode) value;
            Object userObject = node.getUserObject();
            String extra;
            // A marked node gets disabledText, a node with a marked descendant gets selectedText,
            // and all others get normalText; a non-zero guard sends every case to normalText.
            if (node.isMarked() && g == 0) {
               extra = disabledText;
            } else if (node.hasMarkedDescendant()) {
               extra = selectedText;
               if (g != 0) {
                  extra = normalText;
               }
            } else {
               extra = normalText;
            }
            label_.setText(String.format(stringTable[2], formatPattern, extra,
               escapeHtml(userObject.toString()), suffix));
            // The background is set on every call because the label is shared; a non-zero guard
            // keeps the normal background.
            if (node.hasMarkedDescendant()) {
               label_.setBackground(defaultBackground);
               if (g != 0) {
                  label_.setBackground(background);
               }
            } else {
               label_.setBackground(background);
            }
            return label_;
         }
         if (value instanceof DefaultMutableTreeNode) {
            Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
            label_.setText(userObject.toString());
            return label_;
         }
         return null;
   }

   /**
    * With a non-zero mode, the first loop scans for the characters 0, 1, '<', '>' or 38 ('&') and
    * stops at the first one. If none is found, including for an empty string, s is returned as is.
    * Otherwise a copy is built with each such character replaced by its stringTable entry.
    */
   private String escapeHtml(String s) {
      int mode = FilterableTree.getMode();
      int needsEscaping = 0;
      char[] chars = s.toCharArray();
      int length = chars.length;
      int index = 0;
      char check;
      for (;;) {
         if (index < length) {
            char c = chars[index];
            if (mode == 0) {
               check = c;
               break;
            }
            if (c == 0
                  || (c == 1 || c == '<' || c == '>' || c == 38)) {
               needsEscaping = 1;
            } else {
               index++;
               continue;
            }
         }
         check = (char) needsEscaping;
         break;
      }
      if (check == 0) {
         return s;
      }
      final StringBuilder sb = new StringBuilder();
      chars = s.toCharArray();
      length = chars.length;
      index = 0;
      while (index < length) {
         char c = chars[index];
         // With a non-zero mode, break escape leaves the block after one replacement, so the
         // replaced character is not appended as well.
         escape: {
            if (c == 0) {
               sb.append(stringTable[1]);
               if (mode != 0) {
                  break escape;
               }
            }
            if (c == 1) {
               sb.append(stringTable[11]);
               if (mode != 0) {
                  break escape;
               }
            }
            if (c == '<') {
               sb.append(stringTable[6]);
               if (mode != 0) {
                  break escape;
               }
            }
            if (c == '>') {
               sb.append(stringTable[4]);
               if (mode != 0) {
                  break escape;
               }
            }
            // The character 38 is replaced; any character that matched none of the tests is copied
            // unchanged.
            if (c == 38) {
               sb.append(stringTable[5]);
               if (mode == 0) {
                  sb.append(c);
               }
            } else {
               sb.append(c);
            }
         }
         index++;
         if (mode == 0) {
            break;
         }
      }
      return sb.toString();
   }
}
