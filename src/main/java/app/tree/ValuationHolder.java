package app.tree;

public class ValuationHolder {
   private ThreatEntry schedule;
   private Valuation valuation;

   public ValuationHolder() {
      super();
   }

   public String toString() {
      return this.schedule.toString();
   }

   public Valuation getValuation() {
      return this.valuation;
   }
}
