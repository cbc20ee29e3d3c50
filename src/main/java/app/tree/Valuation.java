package app.tree;

public interface Valuation {
   ModuleNode getProduct();

   ModuleNode getUnderlying();

   CatalogKey getMarket();

   ThreatEntry getSchedule();

   Quantity getPresentValue();

   Quantity getPresentValueFor(Record record);

   Quantity getAlternateValue();

   Quantity getAlternateValueFor(Record record);

   Measure getFactorFor(Record record);

   Item getPosition();

   CatalogItemBase getExposure();

   FormattableValue getRateModel();

   CatalogKey getBaseCurve();

   CashFlow getCashFlow();

   CashFlow getCashFlowFor(Record record);

   Adjustment getAdjustment(Record record);

   void refreshValues();

   CatalogKey getCurve();

   // ---- the names that the table exporter reads a valuation's values by

   default ModuleNode getFirst() {
      return getProduct();
   }

   default ModuleNode getLast() {
      return getUnderlying();
   }

   default CatalogKey getFirstKey() {
      return getMarket();
   }

   default CatalogKey getLastKey() {
      return getCurve();
   }

   /** The day count of the valuation's position. */
   default DayCount getDayCount() {
      return getPosition().getDayCount();
   }

   default DayCount getId() {
      return getDayCount();
   }

   default Adjustment getZone(Record record) {
      return getAdjustment(record);
   }

   default Adjustment getCategory(Record record) {
      return getAdjustment(record);
   }

   default Quantity getQuantity(Record record) {
      return getPresentValueFor(record);
   }

   default CashFlow getEstimate(Record record) {
      return getCashFlowFor(record);
   }

   default Quantity getConfidence(Record record) {
      return getAlternateValueFor(record);
   }

   default Quantity getBaseAmount(Record record) {
      return getPresentValueFor(record);
   }

   default CashFlow getCashFlow(Record record) {
      return getCashFlowFor(record);
   }

   // ---- the names that the profile writer (ProfileXml) reads a valuation's values by

   default ModuleNode getSource() {
      return getProduct();
   }

   default ModuleNode getTarget() {
      return getUnderlying();
   }

   default CatalogKey getAxis() {
      return getMarket();
   }

   default CatalogItemBase getCategory() {
      return getExposure();
   }

   default Measure getMeasure(Record record) {
      return getFactorFor(record);
   }

   default CashFlow getAltValue(Record record) {
      return getCashFlowFor(record);
   }

   default Quantity getFallbackQuantity(Record record) {
      return getAlternateValueFor(record);
   }
}
