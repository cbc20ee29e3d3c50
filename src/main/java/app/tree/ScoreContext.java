/*
 * Item for one module and threat entry on one axis key, holding per-record score values. set
 * stores a detail, low, peak and high value in a ScoreHolder for each record, and the Measure,
 * Quantity and CashFlow getters read them back. A null record is stored and read under
 * Record.SENTINEL, so the no-argument getters see what was set for a null record. Every getter
 * returns null when no value was set for the record, because the null holder's field access throws
 * and is caught. Scoring, rules and visiting do no work here.
 */
package app.tree;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreContext implements Item {
    private final FlagSnapshot store;
    private final CatalogKey query;
    /**
     * Keyed by record; the key is Record.SENTINEL for a null record, and each holder is created on
     * the first set for its record.
     */
    private final Map<Record, ScoreHolder> slots = new HashMap();
    private static final String traceMessage;

    // decodes the obfuscated text
    static {
        char[] chars = "".toCharArray();
        int pos = 0;
        // XORs each character with a key chosen by position modulo 7 combined with a constant,
        // then interns the string.
        if (chars.length > 0) do {
            int key;
            switch (pos % 7) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 35;
                    break;
                case 4:
                    key = 33;
                    break;
                case 5:
                    key = 118;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (91 ^ key));
            pos++;
        } while (pos < chars.length);
        traceMessage = new String(chars).intern();
    }

    ScoreContext(ModuleNode tree, ThreatEntry prof, CatalogKey x) {
        this.store = new FlagSnapshot(tree, prof);
        this.query = x;
    }

    /**
     * A new holder already stores the values through its constructor, so when the checked flag is
     * false the following set repeats them; an existing holder is overwritten in place.
     */
    public void set(Record rec, Measure detail, Quantity low, CashFlow peak, Quantity high) {
        boolean guard = CandidateSolver.isChecked();
        if (rec == null) {
            rec = Record.SENTINEL;
        }
        ScoreHolder argOf = this.slots.get(rec);
        if (argOf == null) {
            argOf = new ScoreHolder(this, detail, low, peak, high, null);
            this.slots.put(rec, argOf);
            if (guard) {
                return;
            }
        }
        argOf.set(detail, low, peak, high);
    }

    @Override // app.tree.Item
    public ModuleNode getModule() {
        return this.store.getOwner();
    }

    @Override // app.tree.Item
    public ThreatEntry getKey() {
        return this.store.getKey();
    }

    /**
     * Returns the same snapshot key as getKey.
     */
    @Override // app.tree.Item
    public CatalogItemBase getCategory() {
        return this.store.getKey();
    }

    @Override // app.tree.Item
    public Extras getDescriptor() {
        return null;
    }

    @Override // app.tree.Item
    public CatalogKey getAxis() {
        return this.query;
    }

    /**
     * Counts the items in the buffers of the owning module's project, independent of the axis and
     * of any record.
     */
    @Override // app.tree.Item
    public int getCount() {
        return this.store.getOwner().project.getBuffers().getItems().size();
    }

    @Override // app.tree.Item
    public Adjustment getAdjustment(Record obj) {
        return null;
    }

    @Override // app.tree.Item
    public FlagSnapshot getCell() {
        return this.store;
    }

    /**
     * Both this and getLookup query the snapshot by the axis key given at construction.
     */
    @Override // app.tree.Item
    public DayCount getDayCount() {
        return this.store.getValueKind(this.query);
    }

    @Override // app.tree.Item
    public Scope2 getLookup() {
        return this.store.getValue(this.query);
    }

    /**
     * Always 0.0 for any record.
     */
    @Override // app.tree.Item
    public double getScore(Record obj) {
        return 0.0d;
    }

    /**
     * Reads the value set for a null record; with none set, the null holder throws and null is
     * returned.
     */
    @Override // app.tree.Item
    public Measure getMeasure() {
        try {
            return ScoreHolder.getDetail(this.slots.get(Record.SENTINEL));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public Measure getMeasure(Record obj) {
        try {
            return ScoreHolder.getDetail(this.slots.get(obj == null ? Record.SENTINEL : obj));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public Quantity getQuantity() {
        try {
            return ScoreHolder.getLowValue(this.slots.get(Record.SENTINEL));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public Quantity getQuantity(Record obj) {
        try {
            return ScoreHolder.getLowValue(this.slots.get(obj == null ? Record.SENTINEL : obj));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public CashFlow getBrush() {
        try {
            return ScoreHolder.getPeakValue(this.slots.get(Record.SENTINEL));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public CashFlow getBrushFor(Record obj) {
        try {
            return ScoreHolder.getPeakValue(this.slots.get(obj == null ? Record.SENTINEL : obj));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public Quantity getAlternateValue() {
        try {
            return ScoreHolder.getHighValue(this.slots.get(Record.SENTINEL));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public Quantity getAlternateValueFor(Record obj) {
        try {
            return ScoreHolder.getHighValue(this.slots.get(obj == null ? Record.SENTINEL : obj));
        } catch (Exception e) {
            return null;
        }
    }

    @Override // app.tree.Item
    public void refresh() {
    }

    /**
     * Only writes the trace message; the node is not used.
     */
    @Override // app.tree.Item
    public void visit(TreeNode2 n) {
        DebugLog.trace(traceMessage);
    }

    @Override // app.tree.Item
    public List<TreeNode2> getRules() {
        return Collections.emptyList();
    }
}
