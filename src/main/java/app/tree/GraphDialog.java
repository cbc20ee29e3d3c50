/*
 * Builds and shows a dialog holding a layered graph canvas in a scroll pane, under a toolbar. The
 * toolbar carries zoom and fit actions, which are left out when Display reports unlicensed, plus a
 * scale text field, a grid checkbox and a close button. The dialog keeps the current scale and
 * exposes its parts through static accessors, which the action and listener classes use to read
 * and change the scale, canvas and model. The constructor makes the dialog visible at once, and
 * refresh and showNodes hand their work straight to the canvas.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class GraphDialog {

   private final Workspace model;
   private JTextField scaleField;
   private double scale;
   private LayeredGraphPanel canvas;
   private JCheckBox gridCheckBox;
   private JDialog dialog;

   private final boolean readOnly = Display.isUnlicensed();

   /**
    * Label texts for this dialog: entry 0 is the grid checkbox caption and entry 1 gives the
    * toolbar's layout position; the static block below fills them.
    */
   private static final String[] strings;

   static {
      // Decodes the packed string table
      String[] table = new String[2];
      Arrays.fill(table, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 4;
      int pos = -1;
      // Walks the packed text chunk by chunk: each chunk is XORed character by character with a
      // fixed key combined with a mask that cycles every seven positions, and is stored as the
      // next table entry. The character right after a chunk gives the length of the next chunk.
      while (packedLength > 0) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 15;
                  break;
               case 1:
                  mask = 50;
                  break;
               case 2:
                  mask = 55;
                  break;
               case 3:
                  mask = 1;
                  break;
               case 4:
                  mask = 59;
                  break;
               case 5:
                  mask = 36;
                  break;
               default:
                  mask = 15;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (66 ^ mask));
            index++;
         } while (index < chars.length);
         table[count++] = new String(chars).intern();
         if ((pos += chunkLength) >= packedLength) {
            break;
         }
         chunkLength = packed.charAt(pos);
      }
      strings = table;
   }

   public GraphDialog(Workspace model, String title, Window owner) {
      // Scale starts at 1.0, which the scale field shows as a percentage through HumanNumbers.
      scale = 1.0;
      this.model = model;

      dialog = new JDialog(owner);
      dialog.setTitle(title);

      JToolBar toolBar = buildToolBar();
      // TextUtil.place turns the table entry into the content pane position that receives the
      // toolbar.
      dialog.getContentPane().add(toolBar, TextUtil.place(strings[1]));

      canvas = new LayeredGraphPanel(model);
      canvas.setActive(true);

      dialog.getContentPane().add(new JScrollPane(canvas));
      // Size and centring are set before setVisible, so the dialog first appears at its final size
      // and place.
      dialog.setSize(Flags.dialogSize(dialog, 80, 100));
      Flags.centerOn((Component) dialog);
      dialog.setVisible(true);
   }

   private JToolBar buildToolBar() {
      JToolBar bar = new JToolBar();
      bar.setFloatable(false);

      // In read-only mode the zoom and fit buttons are left out, while the scale field and the
      // grid toggle stay.
      if (!readOnly) {
         bar.add(new ZoomInAction2(this));
         bar.add(new ZoomOutAction2(this));
         bar.add(new FitToViewAction(this));
      }

      scaleField = new JTextField();
      scaleField.setColumns(5);

      // Capping the maximum size at the preferred size keeps the toolbar from stretching the
      // field; the glue around the checkbox takes the spare width instead.
      Dimension size = scaleField.getPreferredSize();
      scaleField.setMaximumSize(size);
      scaleField.setText(HumanNumbers.formatPercent(scale));
      // Pressing Enter in the field parses the text and applies it as the canvas zoom.
      scaleField.addActionListener(new ScaleFieldListener(this));
      bar.add(scaleField);
      bar.add(Box.createHorizontalGlue());

      gridCheckBox = new JCheckBox(strings[0]);
      gridCheckBox.addActionListener(new GridToggleAction(this));
      bar.add(gridCheckBox);
      bar.add(Box.createHorizontalGlue());

      bar.add(new CloseButton(dialog));
      return bar;
   }

   public void setDialogVisible(boolean visible) {
      dialog.setVisible(visible);
   }

   public void refresh() {
      canvas.rebuild();
   }

   public void showNodes(List<Object> nodes) {
      canvas.setItems(nodes);
   }

   static JCheckBox getGridCheckBox(GraphDialog panel) {
      return panel.gridCheckBox;
   }

   static Workspace getModel(GraphDialog panel) {
      return panel.model;
   }

   static double getScale(GraphDialog panel) {
      return panel.scale;
   }

   /**
    * Only stores and returns the new scale; it touches neither the canvas nor the field, so
    * callers apply the zoom themselves.
    */
   static double setScale(GraphDialog panel, double newScale) {
      return panel.scale = newScale;
   }

   static JDialog getDialog(GraphDialog panel) {
      return panel.dialog;
   }

   static LayeredGraphPanel getCanvas(GraphDialog panel) {
      return panel.canvas;
   }

   static JTextField getScaleField(GraphDialog panel) {
      return panel.scaleField;
   }
}
