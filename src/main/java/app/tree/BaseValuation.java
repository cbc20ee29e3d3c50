package app.tree;

import java.util.Arrays;
import java.util.List;

public class BaseValuation implements Valuation {
   private final ModuleNode product;
   private final CatalogKey curve;
   private final Item position;
   private Quantity[] presentValues;
   private Quantity[] alternateValues;
   private CashFlow[] cashFlows;
   private Quantity presentValue;
   private Quantity alternateValue;
   private CashFlow cashFlow;
   // true when the position belongs to the valued product itself
   private final boolean ownedByProduct;
   private static final String[] MESSAGES;

   static {
      String[] decoded = new String[3];
      Arrays.fill(decoded, "");
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char chunkLength = '\u0018';
      int offset = -1;
      // chunk lengths are stored inline; each chunk is XOR-decoded in place
      while (dataLength > 0) {
         offset++;
         char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
         int key = 9;
         int pos = 0;
         boolean decodeNext = chars.length <= 1;
         while (true) {
            if (decodeNext) {
               int mask;
               switch (pos % 7) {
                  case 0:
                     mask = 117;
                     break;
                  case 1:
                     mask = 65;
                     break;
                  case 2:
                     mask = 55;
                     break;
                  case 3:
                     mask = 57;
                     break;
                  case 4:
                     mask = 49;
                     break;
                  case 5:
                     mask = 69;
                     break;
                  default:
                     mask = 113;
                     break;
               }
               chars[pos] = (char) (chars[pos] ^ (key ^ mask));
               pos++;
               decodeNext = false;
               continue;
            }

            if (chars.length <= pos) {
               break;
            }

            decodeNext = true;
         }

         decoded[count++] = new String(chars).intern();
         if ((offset += chunkLength) >= dataLength) {
            break;
         }

         chunkLength = data.charAt(offset);
      }

      MESSAGES = decoded;
   }

   public BaseValuation() {
      super();
      this.product = null;
      this.curve = null;
      this.position = null;
      this.presentValue = null;
      this.alternateValue = null;
      this.cashFlow = null;
      this.ownedByProduct = false;
   }

   public BaseValuation(ModuleNode product, CatalogKey curve, Item position) {
      super();
      int[] guard = FlowState.snapshot();
      Workspace workspace = product.project;
      this.product = product;
      this.curve = curve;
      this.position = position;
      this.ownedByProduct = product == position.getModule();
      double baseAmount;
      if (this.ownedByProduct) {
         this.presentValue = position.getQuantity();
         this.alternateValue = position.getAlternateValue();
         this.cashFlow = position.getBrush();
         if (guard == null) {
            this.refreshValues();
            return;
         }

         Marker.clear(new Marker[1]);
      }

      CatalogKey baseCurve = position.getAxis();
      BucketSet linkState = product.getResolvedRange(position.getModule());
      int bucket;
      if (linkState == null || curve == null || baseCurve == null) {
         bucket = 0;
         if (guard != null) {
            bucket = linkState.get(baseCurve, curve);
         }
      } else {
         bucket = linkState.get(baseCurve, curve);
      }

      Scope2 scope = position.getLookup();
      if (scope.getExtent() != null) {
         this.presentValue = scope.getExtent();
         baseAmount = this.presentValue.getDoubleValue();
         if (guard == null) {
            Measure factor = position.getMeasure((Record)null);
            if (workspace.isEditable()) {
               this.cashFlow = Fee.of(baseAmount, factor);
               this.alternateValue = null;
               if (guard != null) {
                  this.cashFlow = null;
                  this.alternateValue = Quantity.fromDouble(workspace, baseAmount * factor.value());
               }
            } else {
               this.cashFlow = null;
               this.alternateValue = Quantity.fromDouble(workspace, baseAmount * factor.value());
            }

            this.refreshValues();
            return;
         }
      }

      double effectiveAmount = Quantity.valueOrZero(product.getEffectiveValue(curve));
      double share;
      if (position.getRateModel() == null) {
         share = bucket;
         if (guard != null) {
            share = position.getRateModel().evaluate((double)bucket) / 100.0;
         }
      } else {
         share = position.getRateModel().evaluate((double)bucket) / 100.0;
      }
      baseAmount = effectiveAmount * share;
      this.presentValue = Quantity.fromDouble(workspace, baseAmount);
      Measure baseFactor = position.getMeasure((Record)null);
      if (workspace.isEditable()) {
         this.cashFlow = Fee.of(baseAmount, baseFactor);
         this.alternateValue = null;
         if (guard != null) {
            this.cashFlow = null;
            this.alternateValue = Quantity.fromDouble(workspace, baseAmount * baseFactor.value());
         }
      } else {
         this.cashFlow = null;
         this.alternateValue = Quantity.fromDouble(workspace, baseAmount * baseFactor.value());
      }

      this.refreshValues();
   }

   @Override
   public void refreshValues() {
      int[] guard = FlowState.snapshot();
      if (!this.ownedByProduct) {
         Workspace workspace = this.product.project;
         Compounder compounder = workspace.getCompounder();
         List records = workspace.getBuffers().getItems();
         int size = records.size();
         if (this.presentValues == null || this.presentValues.length != size) {
            this.presentValues = new Quantity[size];
            if (workspace.isEditable()) {
               this.cashFlows = new Fee[size];
               if (guard != null) {
                  this.alternateValues = new Quantity[size];
               }
            } else {
               this.alternateValues = new Quantity[size];
            }
         }

         Arrays.fill(this.presentValues, this.presentValue);
         if (workspace.isEditable()) {
            Arrays.fill(this.cashFlows, this.cashFlow);
            if (guard != null) {
               Arrays.fill(this.alternateValues, this.alternateValue);
            }
         } else {
            Arrays.fill(this.alternateValues, this.alternateValue);
         }

         for(int index = 0; index < size; ++index) {
            Record record = (Record)records.get(index);
            Measure factor = this.position.getMeasure(record);
            double amount = this.presentValue.getDoubleValue();
            double rate = this.position.getScore(record);
            if (rate == 0.0D) {
               double totalValue = this.position.getQuantity().getDoubleValue();
               double recordValue = this.position.getQuantity(record).getDoubleValue();
               if (totalValue > 0.0D) {
                  rate = 1.0D - recordValue / totalValue;
                  if (guard != null) {
                     DebugLog.logPair(MESSAGES[0], (Object) MESSAGES[1]);
                  }
               } else {
                  DebugLog.logPair(MESSAGES[0], (Object) MESSAGES[1]);
               }
            }

            if (rate > 0.0D) {
               amount = compounder.compound(amount, rate);
               this.presentValues[index] = Quantity.fromDouble(workspace, amount);
            }

            if (workspace.isEditable()) {
               this.cashFlows[index] = Fee.of(amount, factor);
               if (guard != null) {
                  double alternateAmount = amount * factor.value();
                  this.alternateValues[index] = Quantity.fromDouble(workspace, alternateAmount);
               }
            } else {
               double alternateAmount = amount * factor.value();
               this.alternateValues[index] = Quantity.fromDouble(workspace, alternateAmount);
            }

            if (guard != null) {
               break;
            }
         }

      }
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
      return this.position.getModule();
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
   public Quantity getPresentValueFor(Record record) {
      try {
         if (this.ownedByProduct) {
            return this.position.getQuantity(record);
         }

         if (Record.isNone(record)) {
            return this.getPresentValue();
         }

         try {
            int index = record.getIndex();
            if (this.presentValues[index] == null) {
               return Quantity.zero();
            }

            return this.presentValues[index];
         } catch (Exception e) {
            if (this.presentValues[0] == null) {
               return Quantity.zero();
            }

            return this.presentValues[0];
         }
      } catch (Exception failure) {
         throw rethrowUnchecked(unwrapException(failure));
      }
   }

   @Override
   public Quantity getPresentValue() {
      return this.presentValue == null ? Quantity.zero() : this.presentValue;
   }

   @Override
   public Quantity getAlternateValueFor(Record record) {
      try {
         if (this.ownedByProduct) {
            return this.position.getAlternateValueFor(record);
         }

         if (Record.isNone(record)) {
            return this.getAlternateValue();
         }

         try {
            int index = record.getIndex();
            if (this.alternateValues[index] == null) {
               return Quantity.zero();
            }

            return this.alternateValues[index];
         } catch (Exception e) {
            if (this.alternateValues[0] == null) {
               return Quantity.zero();
            }

            return this.alternateValues[0];
         }
      } catch (Exception failure) {
         throw rethrowUnchecked(unwrapException(failure));
      }
   }

   @Override
   public Quantity getAlternateValue() {
      return this.alternateValue == null ? Quantity.zero() : this.alternateValue;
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
      return this.position.getAxis();
   }

   @Override
   public CashFlow getCashFlowFor(Record record) {
      try {
         if (this.ownedByProduct) {
            return this.position.getBrushFor(record);
         }

         if (Record.isNone(record)) {
            return this.cashFlow;
         }

         try {
            return this.cashFlows[record.getIndex()];
         } catch (Exception e) {
            DebugLog.unwrap(e);
            return this.cashFlows[0];
         }
      } catch (Exception failure) {
         throw rethrowUnchecked(unwrapException(failure));
      }
   }

   @Override
   public CashFlow getCashFlow() {
      return this.cashFlow;
   }

   @Override
   public Adjustment getAdjustment(Record record) {
      return null;
   }

   @Override
   public CatalogKey getCurve() {
      return this.curve;
   }

   @Override
   public String toString() {
      return String.format(MESSAGES[2], this.getProduct().getLabel(), this.getPosition());
   }

   private static Exception unwrapException(Exception exception) {
      return (Exception) exception;
   }

   // rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
