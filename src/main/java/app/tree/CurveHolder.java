package app.tree;

public class CurveHolder {
   private CatalogKey curve;

   public CurveHolder() {
      super();
   }

   public CatalogKey getCurve() {
      return this.curve;
   }

   public String toString() {
      return this.curve.toString();
   }
}
