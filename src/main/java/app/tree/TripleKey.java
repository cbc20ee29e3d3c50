/*
 * Three-part key: the hash is the XOR of the three part hashes, computed whenever the parts are
 * set and returned by hashCode, and equality needs the exact same class and equal parts. The
 * public no-argument constructor leaves the parts null and the hash 0 for a lookup instance that
 * set fills later.
 */
package app.tree;

class TripleKey<K1, K2, K3> {
   private K1 first;
   private K2 second;
   private K3 third;
   private int hash = 0;

   public TripleKey() {
   }

   TripleKey(K1 first, K2 second, K3 third) {
      this.first = first;
      this.second = second;
      this.third = third;
      // A null part throws NullPointerException; two parts with equal hashes cancel, so (a, a, b)
      // hashes like b alone.
      this.hash = first.hashCode() ^ second.hashCode() ^ third.hashCode();
   }

   void set(K1 first, K2 second, K3 third) {
      this.first = first;
      this.second = second;
      this.third = third;
      this.hash = first.hashCode() ^ second.hashCode() ^ third.hashCode();
   }

   @Override
   public boolean equals(Object obj) {
      if (obj == null) {
         return false;
      }

      if (obj == this) {
         return true;
      }

      if (obj.getClass() != this.getClass()) {
         return false;
      }

      TripleKey<?, ?, ?> other = (TripleKey<?, ?, ?>)obj;
      return this.first.equals(other.first) && this.second.equals(other.second) && this.third.equals(other.third);
   }

   @Override
   public int hashCode() {
      return this.hash;
   }
}
