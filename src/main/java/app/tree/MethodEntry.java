package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a report's table of valuations: the valuations that a rule chain routes to it (see
 * {@link ForwardRuleChain}), alike in the product, the exposure and the threat that the chain compares. The row
 * shows those of its first valuation and the totals of all, per record.
 */
public class MethodEntry {

    private final Workspace context;
    private final Valuation valuation;
    /**
     * The first valuation is not put in this list. Only what apply adds is counted in the totals.
     */
    private final List<Valuation> valuations = new ArrayList<>();

    public MethodEntry(Workspace context, Valuation valuation) {
        this.context = context;
        this.valuation = valuation;
    }

    /** Adds a valuation to the row. */
    public void apply(Valuation item) {
        valuations.add(item);
    }

    /** The first valuation of the row. */
    public Valuation getValuation() {
        return valuation;
    }

    /** The product that the row's valuations value. */
    public ModuleNode getSource() {
        // The row shows this from its first valuation only.
        return valuation.getProduct();
    }

    /** The exposure of the row's valuations. */
    public CatalogItemBase getLabel() {
        return valuation.getExposure();
    }

    /** The threat of the row's valuations. */
    public ThreatEntry getKey() {
        return valuation.getSchedule();
    }

    /**
     * Empty text where the first valuation has no exposure.
     */
    public String getDetail() {
        CatalogItemBase exposure = getLabel();
        return exposure == null ? "" : exposure.getDisplayName();
    }

    /** The total present value for the record. */
    public Quantity getBaseValue(Record record) {
        // A row that nothing was applied to totals zero.
        Quantity total = Quantity.zero();
        for (Valuation item : valuations) {
            total = Quantity.sum(context, total, item.getPresentValueFor(record));
        }
        return total;
    }

    /** The total of the shares for the record, where the project edits shares. */
    public CashFlow getEditValue(Record record) {
        // Starts from Fee.ZERO, so a row with no applied valuations gives zero.
        CashFlow total = Fee.ZERO;
        for (Valuation item : valuations) {
            total = Fee.add(total, item.getCashFlowFor(record));
        }
        return total;
    }

    /** The total alternate value for the record. */
    public Quantity getResultValue(Record record) {
        // Added up in the same way as the present value, starting from zero.
        Quantity total = Quantity.zero();
        for (Valuation item : valuations) {
            total = Quantity.sum(context, total, item.getAlternateValueFor(record));
        }
        return total;
    }
}
