/*
 * Applies the scale typed into the dialog's scale field. On Enter it parses the percentage text,
 * stores it as the dialog's scale and sets the canvas zoom to it. Unparsable text is reported as a
 * fault that includes the entered text, and any other exception as an error, both through
 * DialogReporter against the dialog's workspace.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Arrays;

class ScaleFieldListener implements ActionListener {

   final GraphDialog owner;

   /**
    * Message texts: entries 2 and 1 are looked up as report titles, and entry 0 formats the fault
    * detail with the entered text.
    */
   private static final String[] strings;

   static {
      // Decodes the packed string table
      String[] table = new String[3];
      Arrays.fill(table, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      int chunkLength = 20;
      int pos = -1;
      // Each chunk is XORed with a fixed key combined with a seven-step mask cycle, and the
      // character after a chunk gives the next chunk's length.
      while (packedLength > 0) {
         pos++;
         char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 53;
                  break;
               case 1:
                  mask = 107;
                  break;
               case 2:
                  mask = 9;
                  break;
               case 3:
                  mask = 113;
                  break;
               case 4:
                  mask = 112;
                  break;
               case 5:
                  mask = 101;
                  break;
               default:
                  mask = 11;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (86 ^ mask));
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

   ScaleFieldListener(GraphDialog master) {
      owner = master;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      String text = GraphDialog.getScaleField(owner).getText();
      try {
         // The scale is stored before the zoom is applied, so if setZoom throws, the dialog holds
         // the new scale while the canvas keeps its old zoom.
         GraphDialog.setScale(owner, HumanNumbers.parsePercent(text));
         GraphDialog.getCanvas(owner).setZoom(GraphDialog.getScale(owner));
      }
      catch (ParseException e) {
         // A parse failure leaves both the scale and the zoom unchanged.
         DialogReporter.reportFault(TextUtil.lookup(strings[2]), GraphDialog.getModel(owner),
                               TextUtil.format(strings[0], text));
      }
      catch (Exception e) {
         DialogReporter.reportError(GraphDialog.getModel(owner), TextUtil.lookup(strings[1]), e);
      }
   }
}
