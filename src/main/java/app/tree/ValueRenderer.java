package app.tree;

import java.awt.Color;

public class ValueRenderer {
   public static void renderCell(HtmlReportWriter writer, Object value) {
      int[] guard = FlowState.snapshot();
      if (value == null || value.toString().isEmpty()) {
         writer.writeCell(writer.paramName(1));
         if (guard == null) {
            return;
         }
      }

      if (value instanceof CashFlow) {
         CashFlow cashFlow = (CashFlow)value;
         writer.writeStyledCell(cashFlow.toString(), cashFlow.getColor(), cashFlow.getBorderColor());
         if (guard == null) {
            return;
         }
      }

      if (value instanceof Quantity) {
         Quantity quantity = (Quantity)value;
         writer.writeStyledCell(quantity.toString(), QuantityColors.colorOf(quantity), Color.BLACK);
         if (guard == null) {
            return;
         }
      }

      writer.writeCell(value.toString());
   }
}
