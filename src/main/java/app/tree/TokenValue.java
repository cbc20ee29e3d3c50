/*
 * Holds a token's name and value text; toString prefers the name, then the value, then a fixed
 * fallback string.
 */
package app.tree;

class TokenValue {
   String name;
   String value;
   int kind;

   TokenValue(String name, String value) {
      this.name = name;
      this.value = value;
   }

   @Override
   public String toString() {
      return this.name != null ? this.name : (this.value != null ? this.value : fallbackText);
   }

   private static final String fallbackText;


   static {
      // the constant is kept xor-encoded and unpacked once here
      char[] chars = "".toCharArray();
      int index = 0;
      // The length check keeps the do-while body from indexing into a zero-length array.
      if (chars.length > 0) do {
         int mask;
         switch (index % 7) {
         case 0:
            mask = 41;
            break;
         case 1:
            mask = 97;
            break;
         case 2:
            mask = 76;
            break;
         case 3:
            mask = 69;
            break;
         case 4:
            mask = 87;
            break;
         case 5:
            mask = 54;
            break;
         default:
            mask = 95;
            break;
         }
         // Each character is xored with 92 combined with a mask that cycles every seven positions,
         // and the result is interned.
         chars[index] = (char) (chars[index] ^ (92 ^ mask));
         ++index;
      } while (index < chars.length);

      fallbackText = new String(chars).intern();
   }

}
