package app.tree;

public class ProductHolder {
   private ModuleNode product;

   public ProductHolder() {
      super();
   }

   public ModuleNode getProduct() {
      return this.product;
   }

   public String toString() {
      return this.product.toString();
   }
}
