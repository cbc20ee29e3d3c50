/*
 * Refreshes a view and restores its panel's visibility from a stored preference each time the
 * watched component is shown. The preference key is built once, in the static block, before any
 * listener runs.
 */
package app.tree;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {
   final Workspace schematic;
   final Catalog preferences;
   final Refreshable view;
   /**
    * Built by the static block and combined with the catalog's name in the lookup.
    */
   private static final String preferenceKey;

   ShownListener(Refreshable view, Workspace schematic, Catalog preferences) {
      this.view = view;
      this.schematic = schematic;
      this.preferences = preferences;
   }

   /**
    * The refresh happens before the lookup, and setVisible runs only if both succeed. Any
    * exception is discarded, so a failure leaves the panel's visibility unchanged.
    */
   @Override
   public void componentShown(ComponentEvent event) {
      try {
         Refreshable.stateOf(this.view).refresh();
         // The stored-value check decides whether the panel is shown, using the workspace, the key
         // and the catalog name.
         boolean shown = PreferenceStore.isStoredValue(this.schematic, preferenceKey, this.preferences.getName(), "", "");
         this.view.getPanel().setVisible(shown);
      } catch (Exception e) {
      }
   }

   // Decodes the preference key.
   static {
      // Transforms the characters of the literal in place with the loop below and interns the
      // result as preferenceKey.
      char[] chars = "".toCharArray();
      int charCount = chars.length;
      int charIndex = 0;
      int remaining = charCount;
      char[] buffer = chars;
      int key = 78;
      int step;
      if (charCount == 1) {
         step = 0;
      } else {
         step = 1;
      }

      while(true) {
         if (step == 0) {
            int mask = key;
            char[] target = buffer;
            int targetIndex = charIndex;

            while(true) {
               char current = target[targetIndex];
               int salt;
               switch (charIndex % 7) {
                  case 0:
                     salt = 37;
                     break;
                  case 1:
                     salt = 93;
                     break;
                  case 2:
                     salt = 31;
                     break;
                  case 3:
                     salt = 94;
                     break;
                  case 4:
                     salt = 40;
                     break;
                  case 5:
                     salt = 22;
                     break;
                  default:
                     salt = 64;
                     break;
               }

               // Each character is XORed with the key combined with a salt chosen by its position
               // modulo 7, so equal characters at different positions change differently.
               target[targetIndex] = (char)(current ^ (mask ^ salt));
               ++charIndex;
               if (key != 0) {
                  break;
               }

               mask = key;
               target = buffer;
               targetIndex = key;
            }

            step = 1;
            continue;
         }

         // The loop switches between the bounds check and the character step until every position
         // is transformed; only then is the key assigned.
         if (remaining <= charIndex) {
            preferenceKey = new String(buffer).intern();
            break;
         }

         step = 0;
      }
   }
}
