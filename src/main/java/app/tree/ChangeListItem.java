/*
 * Wraps a Record for display in a Swing list and turns it into one line of text. A record with no
 * tags fills a single format. Otherwise the text is the record's own text, a separator and the tag
 * names joined by a second separator. Its format strings come from a table that the static
 * initializer builds once at class load, through the XOR routine below.
 */
package app.tree;

import java.util.Arrays;
import java.util.Iterator;

class ChangeListItem {
   /**
    * Read directly by the review window when it applies the list or reads a selection.
    */
   final Record item;
   private static final String[] strings;

   ChangeListItem(Record item) {
      this.item = item;
   }

   public String toString() {
      boolean flag = Flags.primary();
      // A record with no tags takes the single-format path, and the record's own toString fills
      // the format.
      if (this.item.getData().isEmpty()) {
         return String.format(strings[0], this.item);
      } else {
         StringBuilder sb = new StringBuilder(this.item.toString());
         sb.append(strings[1]);
         boolean first = true;
         Iterator tags = this.item.getData().iterator();

         while(true) {
            if (tags.hasNext()) {
               Tag t = (Tag)tags.next();
               if (!flag) {
                  break;
               }

               if (first) {
                  first = false;
               } else {
                  // The separator goes before each name after the first, so three tags give name,
                  // separator, name, separator, name.
                  sb.append(strings[2]);
               }

               sb.append(t.getName());
               continue;
            }

            sb.append("");
            break;
         }

         return sb.toString();
      }
   }

   // Decodes the string table from length-prefixed chunks.
   static {
      String[] decoded = new String[3];
      Arrays.fill(decoded, "");
      int count = 0;
      String blob = "";
      int blobLength = "".length();
      char chunkLength = 5;
      int pos = -1;

      // The first chunk spans positions 0 to 4. Position 5 holds the next chunk's length as a
      // char, and pos steps past it to 6 before the next substring.
      while (blobLength > 0) {
         ++pos;
         String chunk = blob.substring(pos, pos + chunkLength);
         decoded[count++] = decode(48, chunk).intern();
         pos += chunkLength;
         if (pos >= blobLength) {
            break;
         }

         chunkLength = blob.charAt(pos);
      }

      strings = decoded;
   }

   // XORs each character with the key and a mask that repeats every seven characters.
   private static String decode(int key, String chunk) {
      char[] chars = chunk.toCharArray();

      for(int i = 0; i < chars.length; ++i) {
         int index = i % 7;
         char mask;
         switch (index) {
            case 0:
               mask = 15;
               break;
            case 1:
               mask = 46;
               break;
            case 2:
               mask = 25;
               break;
            case 3:
               mask = 18;
               break;
            case 4:
               mask = 94;
               break;
            case 5:
               mask = 19;
               break;
            default:
               mask = 37;
         }

         // XOR with key ^ mask is its own inverse. With key 48, the ninth character (i = 8) uses
         // the index-1 mask.
         chars[i] = (char)(chars[i] ^ (key ^ mask));
      }

      return new String(chars);
   }
}
