package app.tree;

import java.util.List;

/**
 * A priced position of a plan: a module with a category, a threat entry and an axis, and the
 * values it takes, in general and for each record. Candidates, allocations and score contexts
 * are items; valuations and rule tables read them.
 */
public interface Item {

    ModuleNode getModule();

    CatalogItemBase getCategory();

    ThreatEntry getKey();

    /** What further describes the item; its kind depends on the item. */
    Object getDescriptor();

    CatalogKey getAxis();

    /**
     * Takes null for the general adjustment, as getZone does.
     */
    Adjustment getAdjustment(Record record);

    Measure getMeasure();

    Measure getMeasure(Record record);

    Quantity getQuantity();

    Quantity getQuantity(Record record);

    CashFlow getBrush();

    CashFlow getBrushFor(Record record);

    Quantity getAlternateValue();

    Quantity getAlternateValueFor(Record record);

    DayCount getDayCount();

    Scope2 getLookup();

    double getScore(Record record);

    int getCount();

    FlagSnapshot getCell();

    /** Drops what the item computed, so that it computes it again. */
    void refresh();

    /** Notes a tree node that took part in the item's values. */
    void visit(TreeNode2 node);

    /** The tree nodes that took part in the item's values. */
    List<? extends TreeNode2> getRules();

    // ---- the names that the result table and the table exporter read the item's values by

    /** The item's quantity for the record, as a level. */
    default Quantity getTier(Record record) {
        // Every default below only forwards to a base getter, so overriding a base getter changes
        // all the names that read it, while overriding one name changes only its reader.
        return getQuantity(record);
    }

    /** The item's alternate value for the record, as an amount. */
    default Quantity getRate(Record record) {
        return getAlternateValueFor(record);
    }

    /**
     * Same value as getTier: the quantity for the record.
     */
    default Quantity getBaseMeasure(Record record) {
        return getQuantity(record);
    }

    /** The item's general quantity. */
    default Quantity getStatus() {
        return getQuantity();
    }

    /**
     * The day count depends on no record.
     */
    default DayCount getTimestamp() {
        return getDayCount();
    }

    /** The item's general adjustment. */
    default Adjustment getZone() {
        return getAdjustment(null);
    }

    default Adjustment getTime(Record record) {
        return getAdjustment(record);
    }

    /**
     * The record is ignored, and this is the general day count, not the int of getCount().
     */
    default DayCount getCount(Record record) {
        return getDayCount();
    }

    /** The item's share for the record. */
    default CashFlow getEstimate(Record record) {
        return getBrushFor(record);
    }

    /**
     * Same value as getRate: the alternate value for the record.
     */
    default Quantity getConfidence(Record record) {
        return getAlternateValueFor(record);
    }

    /** The item's rate model, which gives the share of a bucket; none (null) takes the bucket itself. */
    default FormattableValue getRateModel() {
        return null;
    }

    // ---- the names that the timetable (TimetablePrinter) reads the item's values by

    /** The item's quantity for the record, by which the timetable ranks it first. */
    default Quantity getValue(Record record) {
        return getQuantity(record);
    }

    /** The item's alternate value for the record: its price in the timetable. */
    default Quantity getPrice(Record record) {
        return getAlternateValueFor(record);
    }

    // ---- the names that the profile writer (ProfileXml) reads the item's values by

    /** The item's share for the record, written in the secondary mode. */
    default CashFlow getAltValue(Record record) {
        return getBrushFor(record);
    }

    /** The item's alternate value for the record, written in the other modes. */
    default Quantity getFallbackQuantity(Record record) {
        return getAlternateValueFor(record);
    }

    // ---- the names that the project's table (ProjectTableModel) reads a relation's item by

    /** The item's alternate value for the record, in the impact view. */
    default Quantity getRelationValueImpact(Record record) {
        return getAlternateValueFor(record);
    }

    /** The item's share for the record, where the workspace edits values. */
    default CashFlow getRelationValueStrict(Record record) {
        return getBrushFor(record);
    }

    /** The item's quantity for the record. */
    default Quantity getRelationValueDefault(Record record) {
        return getQuantity(record);
    }
}
