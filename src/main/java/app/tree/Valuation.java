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
}
