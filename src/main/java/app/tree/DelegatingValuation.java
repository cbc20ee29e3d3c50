package app.tree;

class DelegatingValuation extends BaseValuation {
   private final ModuleNode product;
   private final CatalogKey curve;
   private final Item position;

   DelegatingValuation(ModuleNode product, CatalogKey curve, Item position) {
      super();
      this.product = product;
      this.curve = curve;
      this.position = position;
   }

   @Override
   public Item getPosition() {
      return this.position;
   }

   @Override
   public ModuleNode getProduct() {
      return this.product;
   }

   @Override
   public ModuleNode getUnderlying() {
      return this.product;
   }

   @Override
   public CatalogKey getMarket() {
      return this.curve;
   }

   @Override
   public CatalogItemBase getExposure() {
      return this.position.getCategory();
   }

   @Override
   public ThreatEntry getSchedule() {
      return this.position.getKey();
   }

   @Override
   public Quantity getPresentValue() {
      return this.position.getQuantity();
   }

   @Override
   public Quantity getPresentValueFor(Record record) {
      return this.position.getQuantity(record);
   }

   @Override
   public Quantity getAlternateValue() {
      return this.position.getAlternateValue();
   }

   @Override
   public Quantity getAlternateValueFor(Record record) {
      return this.position.getAlternateValueFor(record);
   }

   @Override
   public CashFlow getCashFlow() {
      return this.position.getBrush();
   }

   @Override
   public CashFlow getCashFlowFor(Record record) {
      return this.position.getBrushFor(record);
   }

   @Override
   public Measure getFactorFor(Record record) {
      return this.position.getMeasure(record);
   }

   @Override
   public FormattableValue getRateModel() {
      return this.position.getRateModel();
   }

   @Override
   public CatalogKey getBaseCurve() {
      return this.curve;
   }

   @Override
   public CatalogKey getCurve() {
      return this.curve;
   }

   @Override
   public String toString() {
      return this.position.toString();
   }

   @Override
   public void refreshValues() {
   }
}
