/*
 * Holds one queued list change: a kind code and up to two records. replace gives kind 0, remove
 * gives kind 1 with no second record, and swap gives kind 2.
 */
package app.tree;

class PendingChange {
   int kind;
   Record first;
   Record second;

   private PendingChange(int kind, Record first, Record second) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   static PendingChange replace(Record a, Record b) {
      return new PendingChange(0, a, b);
   }

   static PendingChange remove(Record a) {
      return new PendingChange(1, a, (Record)null);
   }

   static PendingChange swap(Record a, Record b) {
      return new PendingChange(2, a, b);
   }
}
