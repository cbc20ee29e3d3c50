package app.tree;

public class ExposureHolder {
   private CatalogItemBase exposure;

   public ExposureHolder() {
      super();
   }

   public String toString() {
      return this.exposure.toString();
   }
}
