package app.tree;

import java.util.Arrays;
import java.util.BitSet;
import java.util.Iterator;

public class ModifierSource {
   private final String label;
   private final CatalogKey source;
   private static final String[] strings;
   private static final ModifierSource[] instances;

   // Decodes the string table from two encoded blocks of length-prefixed chunks, then builds the instances.
   static {
      String[] decoded = new String[5];
      Arrays.fill(decoded, "");
      int count = 0;
      String encoded = "";
      int encodedLength = "".length();
      char chunkLength = '\u0003';
      int position = -1;
      int key = 111;
      boolean secondBlock = false;

      while (encodedLength > 0) {
         position++;
         char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
               case 0:
                  mask = 84;
                  break;
               case 1:
                  mask = 105;
                  break;
               case 2:
                  mask = 7;
                  break;
               case 3:
                  mask = 23;
                  break;
               case 4:
                  mask = 43;
                  break;
               case 5:
                  mask = 77;
                  break;
               default:
                  mask = 54;
                  break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            index++;
         } while(index < chars.length);

         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < encodedLength) {
            chunkLength = encoded.charAt(position);
            continue;
         }

         if (secondBlock) {
            break;
         }

         encoded = "";
         encodedLength = "".length();
         chunkLength = '\r';
         position = -1;
         key = 80;
         secondBlock = true;
      }

      strings = decoded;
      instances = new ModifierSource[5];
      instances[0] = new ModifierSource("", NameRegistry.getNoneEntry());
      instances[1] = new ModifierSource("", NameRegistry.getEmptyEntry());
      instances[2] = new ModifierSource("", NameRegistry.getBlankEntry());
      instances[3] = new ModifierSource(strings[1], NameRegistry.getNullEntry());
      instances[4] = new ModifierSource(strings[2], NameRegistry.getUnsetEntry());
   }

   private ModifierSource(String label, CatalogKey source) {
      this.label = label;
      this.source = source;
   }

   public String getLabel() {
      return this.label;
   }

   public static void readInto(BitSet destination, Node2 node) {
      boolean flag = CatalogItemBase.isUnflagged();
      if (node.hasAttr(strings[0])) {
         destination.clear();
         Iterator iterator = Splitter.split(node.getAttr(strings[4])).iterator();

         do {
            if (!iterator.hasNext()) {
               return;
            }

            String axisName = (String)iterator.next();
            CatalogKey axis = fromName(axisName);
            if (axis == null) {
               LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[3] + axisName);
               if (!flag) {
                  continue;
               }
            }

            destination.set(axis.getIndex());
         } while(!flag);
      }

   }

   public static CatalogKey fromName(String label) {
      boolean flag = CatalogItemBase.getFlag();
      ModifierSource[] sources = getInstances();
      int length = sources.length;

      for(int index = 0; index < length; ++index) {
         ModifierSource modSource = sources[index];
         if (label.equalsIgnoreCase(modSource.getLabel())) {
            return modSource.source;
         }

         if (!flag) {
            break;
         }
      }

      return null;
   }

   private static ModifierSource[] getInstances() {
      return instances;
   }
}
