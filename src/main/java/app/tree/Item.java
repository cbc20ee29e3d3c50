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
}
