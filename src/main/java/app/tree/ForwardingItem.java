/*
 * Adapts a ScenarioModel to the Item interface for one module and threat pair. The module and
 * category passed to the constructor are returned as they are. Every rate, amount, stats,
 * day-count, lookup and target query, with or without a date, is forwarded to the rule.
 * getCategory and getKey both return the same ThreatEntry. Descriptor and adjustment queries
 * return null, and visit does nothing.
 */
package app.tree;

import java.util.List;

public class ForwardingItem implements Item {
    /**
     * Module this item belongs to, returned by getModule and paired with category to build a
     * FlagSnapshot.
     */
    private ModuleNode key;
    private ThreatEntry category;
    private ScenarioModel rule;

    public ForwardingItem(ModuleNode key, ThreatEntry category, ScenarioModel rule) {
        this.key = key;
        this.category = category;
        this.rule = rule;
    }

    @Override
    public ModuleNode getModule() {
        return key;
    }

    @Override
    public CatalogItemBase getCategory() {
        return category;
    }

    @Override
    public ThreatEntry getKey() {
        return category;
    }

    @Override
    public Descriptor getDescriptor() {
        // Not supported.
        return null;
    }

    @Override
    public CatalogKey getAxis() {
        return rule.getSettings();
    }

    @Override
    public Adjustment getAdjustment(Record date) {
        // Not supported.
        return null;
    }

    @Override
    public Measure getMeasure() {
        return rule.getDefaultRate();
    }

    @Override
    public Measure getMeasure(Record date) {
        return rule.getRate(date);
    }

    @Override
    public Quantity getQuantity() {
        return rule.getBaseAmount();
    }

    @Override
    public Quantity getQuantity(Record date) {
        return rule.getAmount(date);
    }

    @Override
    public Fee getBrush() {
        return rule.getDefaultStats();
    }

    @Override
    public CashFlow getBrushFor(Record date) {
        return rule.getStatsFor(date);
    }

    @Override
    public Quantity getAlternateValue() {
        return rule.getZeroAmount();
    }

    @Override
    public Quantity getAlternateValueFor(Record date) {
        return rule.findAmount(date);
    }

    @Override
    public DayCount getDayCount() {
        // The day count is read from the rule's kind, and getLookup returns that same kind object.
        return rule.getKind().getKind();
    }

    @Override
    public Scope2 getLookup() {
        return rule.getKind();
    }

    @Override
    public double getScore(Record date) {
        return rule.getValue(date);
    }

    @Override
    public int getCount() {
        return rule.getIndexCount();
    }

    @Override
    public FlagSnapshot getCell() {
        // A cell needs both the module and the category, so a missing one yields null instead of a
        // snapshot with an empty part.
        if (key == null || category == null) {
            return null;
        }
        return new FlagSnapshot(key, category);
    }

    @Override
    public void refresh() {
        // Invalidates the shared rule rather than anything held here, because this item keeps no
        // values of its own and reads them all from the rule.
        rule.invalidate();
    }

    @Override
    public void visit(TreeNode2 visitor) {
        // Not supported.
    }

    @Override
    public List<TreeNode2> getRules() {
        return rule.getTargets();
    }

}
