/*
 * Pairs a module node with a threat entry as a hash key, comparing both fields by equals and
 * caching their combined hash. One instance can be reused as a lookup probe through set, while the
 * copy constructor makes a separate key to store.
 */
package app.tree;

class ItemStatKey {
   private ModuleNode item;
   private ThreatEntry stat;
   private int hashCache;

   private ItemStatKey() {
   }

   ItemStatKey(ModuleNode item, ThreatEntry stat) {
      this.set(item, stat);
   }

   ItemStatKey(ItemStatKey other) {
      this.set(other.item, other.stat);
   }

   void set(ModuleNode item, ThreatEntry stat) {
      this.item = item;
      this.stat = stat;
      // Resetting to zero makes hashCode recompute for the new pair.
      this.hashCache = 0;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && this.getClass() == o.getClass()) {
         ItemStatKey that = (ItemStatKey)o;
         if (this.item != null) {
            if (!this.item.equals(that.item)) {
               return false;
            }
         } else if (that.item != null) {
            return false;
         }

         if (this.stat != null) {
            if (!this.stat.equals(that.stat)) {
               return false;
            }
         } else if (that.stat != null) {
            return false;
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Zero means not yet computed, so a pair whose real hash is zero is recomputed on every
      // call.
      if (this.hashCache == 0) {
         this.hashCache = this.item != null ? this.item.hashCode() : 0;
         this.hashCache = 31 * this.hashCache + (this.stat != null ? this.stat.hashCode() : 0);
      }

      return this.hashCache;
   }

   /**
    * Leaves both fields null until set is called.
    */
   ItemStatKey(ConstructorMarker2 constructorMarker2) {
      this();
   }

   static ModuleNode getItem(ItemStatKey instance) {
      return instance.item;
   }

   static ThreatEntry getStat(ItemStatKey instance) {
      return instance.stat;
   }
}
