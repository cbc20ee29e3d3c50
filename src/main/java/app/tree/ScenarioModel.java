package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A scenario of a project: a module, the threat entries it is combined with and the dimension it applies to, with
 * the rate and amount that it assumes for each record where it sets one and by default elsewhere. Each
 * combination of the module with one of the entries is an item that the project values.
 * It is saved as a scenario element with the name, module, dimension, rate and amount as attributes, a threat
 * element for each entry and a record element for each record that has its own rate and amount.
 */
public class ScenarioModel {
    private final Workspace context;
    private final String name;
    private final ModuleNode module;
    private final List<ThreatEntry> entries = new ArrayList<>();
    private CatalogKey settings;
    /**
     * Until loaded, the default rate and base amount are zero.
     */
    private Measure defaultRate = Measure.of(0.0);
    private Quantity baseAmount = Quantity.zero();
    /**
     * rates and amounts are filled together under the same records; writeTo reads an amount for
     * every rated record.
     */
    private final Map<Record, Measure> rates = new HashMap<>();
    private final Map<Record, Quantity> amounts = new HashMap<>();
    /**
     * Built on first use by createCombinations; null means it has to be built again.
     */
    private List<Item> combinations;

    ScenarioModel(Workspace context, String name, ModuleNode module) {
        this.context = context;
        this.name = name;
        this.module = module;
    }

    /** The scenario that the element describes, or null when its module is unknown. */
    public static ScenarioModel load(Workspace context, Node2 node) {
        // An unknown module drops the whole scenario, so callers must handle null.
        ModuleNode module = ErrorReporter.findItem(context, node.getAttr("module"));
        if (module == null) {
            return null;
        }
        ScenarioModel scenario = new ScenarioModel(context, node.getAttr("name"), module);
        // May be null; writeTo then leaves out the dimension attribute.
        scenario.settings = NameRegistry.find(node.getAttr("dimension"));
        // A missing rate or amount attribute reads as 0.
        scenario.defaultRate = Measure.of(node.getFloatAttr("rate", 0f));
        scenario.baseAmount = Quantity.fromDouble(context, node.getFloatAttr("amount", 0f));
        for (Node2 child : node.getElementsByTag("threat")) {
            // Threats and records with unknown names are skipped, so a reloaded scenario may hold
            // fewer than its element.
            ThreatEntry entry = ErrorReporter.findEntry(child.getAttr("name"));
            if (entry != null) {
                scenario.entries.add(entry);
            }
        }
        for (Node2 child : node.getElementsByTag("record")) {
            Record record = ErrorReporter.findRecord(context, child.getAttr("key"));
            if (record != null) {
                // Rate and amount go in under the same record, keeping the keys of both maps
                // equal.
                scenario.rates.put(record, Measure.of(child.getFloatAttr("rate", 0f)));
                scenario.amounts.put(record, Quantity.fromDouble(context, child.getFloatAttr("amount", 0f)));
            }
        }
        return scenario;
    }

    public void writeTo(CompactXmlWriter writer, boolean keep) {
        writer.name("scenario");
        writer.stringProperty("name", name);
        writer.stringProperty("module", module.getName());
        if (settings != null) {
            writer.stringProperty("dimension", settings.getKey());
        }
        // Rate and amount are always written, even at zero; the dimension only when set.
        writer.doubleProperty("rate", defaultRate.value());
        writer.doubleProperty("amount", baseAmount.getDoubleValue());
        // Each child is written as name, properties, then beginObject; the scenario's own
        // beginObject comes last, after all its children.
        for (ThreatEntry entry : entries) {
            writer.name("threat");
            writer.stringProperty("name", entry.getKey());
            writer.beginObject();
        }
        // HashMap order: records may come out in a different order from one save to the next.
        for (Map.Entry<Record, Measure> rate : rates.entrySet()) {
            writer.name("record");
            writer.stringProperty("key", rate.getKey().getKey());
            writer.doubleProperty("rate", rate.getValue().value());
            // Never null for a record read by load, which puts rate and amount together.
            writer.doubleProperty("amount", amounts.get(rate.getKey()).getDoubleValue());
            writer.beginObject();
        }
        writer.beginObject();
    }

    public String getName() {
        return name;
    }

    /** The module whose tab the scenario lives in. */
    public ModuleNode getFirstItem() {
        return module;
    }

    /** One item for the module combined with each entry. */
    public List<Item> createCombinations() {
        // The cached list itself is returned, so the same items come back until invalidate is
        // called.
        if (combinations == null) {
            combinations = new ArrayList<>();
            for (ThreatEntry entry : entries) {
                combinations.add(new DelegatingSession(module, new FlagSnapshot(module, entry), entry, this));
            }
        }
        return combinations;
    }

    public void invalidate() {
        combinations = null;
    }

    public CatalogKey getSettings() {
        return settings;
    }

    public Measure getDefaultRate() {
        return defaultRate;
    }

    public Measure getRate(Record record) {
        // A record without its own rate falls back to the default rate.
        return rates.getOrDefault(record, defaultRate);
    }

    public Quantity getBaseAmount() {
        return baseAmount;
    }

    public Quantity getAmount(Record record) {
        // Unlike findAmount, falls back to the base amount rather than zero.
        return amounts.getOrDefault(record, baseAmount);
    }

    /** The amount set on the record itself, zero where it sets none. */
    public Quantity findAmount(Record record) {
        return amounts.getOrDefault(record, Quantity.zero());
    }

    public Quantity getZeroAmount() {
        return Quantity.zero();
    }

    public Fee getDefaultStats() {
        return Fee.of(baseAmount.getDoubleValue(), defaultRate);
    }

    public Fee getStatsFor(Record record) {
        // A record loaded with its own values takes both from them; any other record takes both
        // defaults.
        return Fee.of(getAmount(record).getDoubleValue(), getRate(record));
    }

    public double getValue(Record record) {
        return getRate(record).value();
    }

    /** The compounding of the scenario's items: the default day count. */
    public Scope2 getKind() {
        return Scope2.of(DayCount.DEFAULT);
    }

    /** The tree nodes that the scenario's items report: a scenario sets values, it scores no nodes. */
    public List<TreeNode2> getTargets() {
        // A new empty list on each call.
        return new ArrayList<>();
    }

    public int getIndexCount() {
        // Counts every record of the workspace, not only those that have their own rate.
        return context.getBuffers().getItems().size();
    }
}
