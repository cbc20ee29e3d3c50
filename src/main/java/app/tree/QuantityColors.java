package app.tree;

import java.awt.Color;

/** The colour that a quantity is shown in: the colour of its level on the scale. */
final class QuantityColors {
    private QuantityColors() {
    }

    static Color colorOf(Quantity quantity) {
        // Only the rank counts, so quantities of equal rank share one colour.
        return CashFlow.color(quantity.getRank());
    }
}
