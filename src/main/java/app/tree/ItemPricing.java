/*
 * Computes a request item's value as seen from one module: the quantity in the item's adjustment
 * slot is scaled by the percentage that the module's resolved range gives for the item's own
 * module, then turned into either a Fee summary (editable workspace) or a total of value times the
 * measure. The constructor fills the scalar values used when no record is given. fillValues
 * repeats the same calculation for each record of the workspace buffers into per-record arrays,
 * which the ...For lookups index by Record.getIndex(). The many getters under two naming sets
 * return these same few values.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

public class ItemPricing implements Valuation {
   private final ModuleNode account;
   private final Item request;
   /**
    * Scalar results for the none record, set by the constructor; fillValues also copies them into
    * every array slot first.
    */
   private Quantity unitValue;
   private Quantity totalValue;
   private Fee summary;
   /**
    * Per-record results, null until fillValues runs and then sized to request.getCount().
    */
   private Quantity[] unitValues;
   private Quantity[] totals;
   private Fee[] summaries;
   private static final String[] strings;

   // Decodes the packed string table.
   static {
      // Sized for the two entries that the logging fallback in getSummaryFor reads.
      String[] decoded = new String[2];
      Arrays.fill(decoded, "");
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      char segmentLength = '\u001f';
      int pos = -1;
      while (packedLength > 0) {
         pos++;
         char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
         int index = 0;
         do {
            int key;
            switch (index % 7) {
               case 0:
                  key = 34;
                  break;
               case 1:
                  key = 33;
                  break;
               case 2:
                  key = 8;
                  break;
               case 3:
                  key = 91;
                  break;
               case 4:
                  key = 60;
                  break;
               case 5:
                  key = 56;
                  break;
               default:
                  key = 90;
                  break;
            }
            chars[index] = (char) (chars[index] ^ (19 ^ key));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         if ((pos += segmentLength) >= packedLength) {
            break;
         }
         segmentLength = packed.charAt(pos);
      }
      strings = decoded;
   }

   /**
    * Works out the scalar values with no record, using the request's adjustment and measure for a
    * null Record.
    */
   ItemPricing(ModuleNode ac, Item rq) {
      Workspace workspace = ac.project;
      // Any nonzero mode code changes the branches below: values are always rebuilt as new
      // Quantity objects and the total is always computed.
      boolean modeFlag = MainWindow.getModeCode() != 0;
      workspace.getController();
      this.account = ac;
      ModuleNode base = rq.getModule();
      this.request = rq;
      int percent = 100;
      // Only a module other than the request's own is scaled. Its share is the range's entry for
      // the none key pair, and with no resolved range (mode code 0) the share is 0.
      if (ac != base) {
         CatalogKey none = NameRegistry.getNoneEntry();
         BucketSet link = ac.getResolvedRange(base);
         if (link == null) {
            percent = modeFlag ? link.get(none, none) : 0;
         } else {
            percent = link.get(none, none);
         }
      }

      Slot slot = ac.getValueAtPosition(rq.getAdjustment((Record)null));
      // An empty slot counts as a zero quantity.
      Quantity quantity = slot == null ? Quantity.zero() : slot.pickMagnitude();
      double value;
      // At 100 percent the slot quantity is reused unchanged; otherwise value = quantity × percent
      // / 100, so 40.0 at 25 percent gives 10.0, wrapped as a new Quantity.
      if (percent == 100) {
         value = Quantity.valueOrZero(quantity);
         this.unitValue = quantity;
         if (modeFlag) {
            value = Quantity.valueOrZero(quantity) * percent / 100.0D;
            this.unitValue = Quantity.fromDouble(workspace, value);
         }
      } else {
         value = Quantity.valueOrZero(quantity) * percent / 100.0D;
         this.unitValue = Quantity.fromDouble(workspace, value);
      }

      Measure measure = rq.getMeasure((Record)null);
      // Editable workspaces keep a Fee and no total, and return early. Otherwise, or with a
      // nonzero mode code, summary is null and total is value × measure, so 10.0 × 3.0 = 30.0.
      if (workspace.isEditable()) {
         this.summary = Fee.of(value, measure);
         this.totalValue = null;
         if (!modeFlag) {
            return;
         }
      }

      this.summary = null;
      this.totalValue = Quantity.fromDouble(workspace, value * measure.value());
   }

   public Fee getSummary() {
      return this.getSummaryFor((Record)null);
   }

   public Quantity getTotal() {
      return this.getTotalFor((Record)null);
   }

   public Item getRequest() {
      return this.request;
   }

   public ModuleNode getAccount() {
      return this.account;
   }

   public CatalogKey getCurrency() {
      return NameRegistry.getNoneEntry();
   }

   public ModuleNode getPeriod() {
      return this.request.getModule();
   }

   public CatalogItemBase getRequestParams() {
      return this.request.getCategory();
   }

   public Measure getRateFor(Record index) {
      return this.request.getMeasure(index);
   }

   public CatalogKey getBaseCurrency() {
      return NameRegistry.getNoneEntry();
   }

   public Adjustment getLineRequest(Record index) {
      return this.request.getAdjustment(index);
   }

   public Quantity getUnitValue() {
      return this.unitValue;
   }

   public CatalogKey getCurrencyInfo() {
      return NameRegistry.getNoneEntry();
   }

   public DayCount getHolder() {
      return this.request.getDayCount();
   }

   /**
    * The none record reads the scalar; any other record indexes the arrays, so fillValues must
    * have run first or the lookup fails.
    */
   public Quantity getUnitValueFor(Record index) {
      return Record.isNone(index) ? this.unitValue : this.unitValues[index.getIndex()];
   }

   /**
    * Unlike the other ...For lookups, a failed array read here (arrays not filled or index out of
    * range) is logged and falls back to the scalar summary.
    */
   public Fee getSummaryFor(Record index) {
      try {
         if (Record.isNone(index)) {
            return this.summary;
         }
      } catch (RuntimeException e) {
         throw passThrough(e);
      }

      Fee result;
      try {
         result = this.summaries[index.getIndex()];
      } catch (Exception e) {
         DebugLog.logPair(strings[0], (Object)strings[1]);
         result = this.summary;
      }

      return result;
   }

   public Quantity getTotalFor(Record index) {
      return Record.isNone(index) ? this.totalValue : this.totals[index.getIndex()];
   }

   /**
    * Recomputes per-record values for the first request.getCount() records of the workspace
    * buffers, which must hold at least that many.
    */
   public void fillValues() {
      boolean modeFlag = MainWindow.getModeCode() != 0;
      Workspace workspace = this.account.project;
      List records = workspace.getBuffers().getItems();
      workspace.getController();
      ModuleNode base = this.request.getModule();
      int count = this.request.getCount();
      // Arrays are reused when the count is unchanged and reallocated otherwise.
      if (this.unitValues == null || this.unitValues.length != count) {
         this.unitValues = new Quantity[count];
         this.totals = new Quantity[count];
         this.summaries = new Fee[count];
      }

      // Prefilling with the scalars means any slot the loop does not write keeps the no-record
      // value.
      Arrays.fill(this.unitValues, this.unitValue);
      Arrays.fill(this.totals, this.totalValue);
      Arrays.fill(this.summaries, this.summary);
      int percent = 100;
      // Same share rule as the constructor, resolved once for all records.
      if (this.account != base) {
         CatalogKey none = NameRegistry.getNoneEntry();
         BucketSet link = this.account.getResolvedRange(base);
         if (link == null) {
            percent = modeFlag ? link.get(none, none) : 0;
         } else {
            percent = link.get(none, none);
         }
      }

      for(int i = 0; i < count; ++i) {
         Record record = (Record)records.get(i);
         Adjustment adjustment = this.request.getAdjustment(record);
         Slot slot = this.account.getValueAtPosition(adjustment);
         Quantity quantity = slot == null ? Quantity.zero() : slot.pickMagnitude();
         double value;
         if (percent == 100) {
            value = Quantity.valueOrZero(quantity);
            this.unitValues[i] = quantity;
            if (modeFlag) {
               value = Quantity.valueOrZero(quantity) * percent / 100.0D;
               this.unitValues[i] = Quantity.fromDouble(workspace, value);
            }
         } else {
            value = Quantity.valueOrZero(quantity) * percent / 100.0D;
            this.unitValues[i] = Quantity.fromDouble(workspace, value);
         }

         Measure measure = this.request.getMeasure(record);
         // In an editable workspace with mode code 0, only the Fee is written and the total keeps
         // its prefilled value.
         if (workspace.isEditable()) {
            this.summaries[i] = Fee.of(value, measure);
            if (!modeFlag) {
               continue;
            }

            this.totals[i] = Quantity.fromDouble(workspace, value * measure.value());
         } else {
            this.totals[i] = Quantity.fromDouble(workspace, value * measure.value());
         }

         // With a nonzero mode code only the first record is computed; the rest keep the prefilled
         // scalars.
         if (modeFlag) {
            break;
         }
      }

   }

   public ThreatEntry getConfig() {
      return this.request.getKey();
   }

   public CashFlow getSummaryForKey(Record index) {
      return this.getSummaryFor(index);
   }

   public CashFlow getDefaultSummary() {
      return this.getSummary();
   }

   // ---- the valuation's names for the same values: the unit value is the present value, the total the alternate one

   public ModuleNode getProduct() {
      return this.getAccount();
   }

   public ModuleNode getUnderlying() {
      return this.getPeriod();
   }

   public CatalogKey getMarket() {
      return this.getCurrency();
   }

   public ThreatEntry getSchedule() {
      return this.getConfig();
   }

   public Quantity getPresentValue() {
      return this.getUnitValue();
   }

   public Quantity getPresentValueFor(Record record) {
      return this.getUnitValueFor(record);
   }

   public Quantity getAlternateValue() {
      return this.getTotal();
   }

   public Quantity getAlternateValueFor(Record record) {
      return this.getTotalFor(record);
   }

   public Measure getFactorFor(Record record) {
      return this.getRateFor(record);
   }

   public Item getPosition() {
      return this.getRequest();
   }

   public CatalogItemBase getExposure() {
      return this.getRequestParams();
   }

   /** The share is the linked percentage itself, as the constructor applies it. */
   public FormattableValue getRateModel() {
      return bucket -> bucket;
   }

   public CatalogKey getBaseCurve() {
      return this.getBaseCurrency();
   }

   public CashFlow getCashFlow() {
      return this.getDefaultSummary();
   }

   public CashFlow getCashFlowFor(Record record) {
      return this.getSummaryForKey(record);
   }

   public Adjustment getAdjustment(Record record) {
      return this.getLineRequest(record);
   }

   public void refreshValues() {
      this.fillValues();
   }

   public CatalogKey getCurve() {
      return this.getCurrencyInfo();
   }

   /**
    * Returns its argument, so callers can write throw passThrough(e) and rethrow the same
    * exception.
    */
   private static RuntimeException passThrough(RuntimeException e) {
      return e;
   }
}
