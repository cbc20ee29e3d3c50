/*
 * Two-part key for hash maps whose hash is computed whenever the parts are set and then returned
 * by hashCode. The parts can be replaced in place with set, which lets a map owner reuse one
 * instance for lookups; a key changed that way while stored in a map would no longer be found.
 */
package app.tree;

class PairKey<K1, K2> {
   private K1 first;
   private K2 second;
   private int hash = 0;
   private static final String format;

   private PairKey() {
   }

   PairKey(K1 first, K2 second) {
      this.first = first;
      this.second = second;
      // XOR of the part hashes; a null part throws NullPointerException here, and parts with equal
      // hashes cancel, e.g. ("x", "x") hashes to 0.
      this.hash = first.hashCode() ^ second.hashCode();
   }

   void set(K1 first, K2 second) {
      this.first = first;
      this.second = second;
      this.hash = first.hashCode() ^ second.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      }

      if (other == this) {
         return true;
      }

      // Exact class match, so a subclass instance never equals a PairKey.
      if (other.getClass() != this.getClass()) {
         return false;
      }

      PairKey<?, ?> that = (PairKey<?, ?>)other;
      return this.first.equals(that.first) && this.second.equals(that.second);
   }

   @Override
   public int hashCode() {
      return this.hash;
   }

   @Override
   public String toString() {
      // Both parts are formatted with the format string built in the static block.
      return String.format(format, this.first, this.second);
   }

   /**
    * Delegates to the private constructor and ignores the marker, leaving both parts null and the
    * hash 0.
    */
   PairKey(ConstructorMarker marker) {
      this();
   }

   static {
      // Decodes the format string.
      char[] chars = "".toCharArray();
      int index = 0;

      // Each character is XORed with 79 XOR a mask chosen by its index modulo 7, e.g. index 8 uses
      // mask 118, so the character is XORed with 57.
      if (chars.length > 0) do {
         int mask;
         switch (index % 7) {
            case 0:
               mask = 17;
               break;
            case 1:
               mask = 118;
               break;
            case 2:
               mask = 75;
               break;
            case 3:
               mask = 109;
               break;
            case 4:
               mask = 113;
               break;
            case 5:
               mask = 50;
               break;
            default:
               mask = 7;
               break;
         }

         chars[index] = (char)(chars[index] ^ (79 ^ mask));
         ++index;
      } while (index < chars.length);

      format = new String(chars).intern();
   }
}
