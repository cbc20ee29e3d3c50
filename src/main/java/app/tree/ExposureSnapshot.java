package app.tree;

public class ExposureSnapshot {
   private CatalogItemBase exposure;

   public ExposureSnapshot() {
      super();
   }

   public String toString() {
      return this.exposure.toString();
   }
}
