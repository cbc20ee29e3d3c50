/*
 * Splits text shaped like "[key] value" into the trimmed text inside the first bracket pair and
 * the trimmed text after it; the static getters read these two parts back.
 */
package app.tree;

class BracketedLabel {
   private String key;
   private String value;

   public BracketedLabel(String text) {
      this.key = "";
      this.value = "";

      try {
         int open = text.indexOf(91);
         int close = text.indexOf(93, open);
         // Without a closing bracket, close is -1 and substring throws, so both parts stay empty.
         this.key = text.substring(open + 1, close).trim();
         this.value = text.substring(close + 1).trim();
      } catch (Exception e) {
      }
   }

   static String getKey(BracketedLabel label) {
      return label.key;
   }

   static String getValue(BracketedLabel label) {
      return label.value;
   }
}
