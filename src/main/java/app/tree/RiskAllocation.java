package app.tree;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RiskAllocation implements Item {

    private final Workspace market;
    private final TreeNode5 currency;
    private final CatalogKey horizon;
    private final PlanNode portfolio;

    // ── Valores ────────────────────────────────────────────────────────
    private final Measure baseRate;
    private final double weight;                    // weight del nodo
    private Quantity baseAmount;                    // nominal total asignado
    private final CashFlow tier;
    private final Quantity limitAmount;             // $ absoluto (no %)

    // Cache por item
    private Measure[] rateByItem;
    private Quantity[] baseAmountByItem;
    private CashFlow[] tierByItem;
    private Quantity[] limitByItem;
    private double[] valueByItem;

    private boolean computed = false;
    private boolean logging;
    private FlagSnapshot adjustment;

    private static final String[] STRINGS;

    // Decodifica la tabla de textos ofuscados.
    static {
        String[] decoded = new String[17];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char segmentLength = '\u0003';
        int position = -1;
        int key = 46;
        boolean secondBlock = false;
        while (packedLength > 0) {
            position++;
            String segment = packed.substring(position, position + segmentLength);
            decoded[count++] = decode(segment, key);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u0002';
            position = -1;
            key = 107;
            secondBlock = true;
        }
        STRINGS = decoded;
    }

    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 28;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 72;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    // ── Construcción ───────────────────────────────────────────────────

    /**
     * Crea una asignación de riesgo para el nodo portafolio.
     *
     * @param portfolio El nodo portafolio.
     * @param horizon El periodo temporal.
     * @return La asignación, o null si alguno de los argumentos es null.
     */
    public static RiskAllocation create(PlanNode portfolio, CatalogKey horizon) {
        if (portfolio == null) {
            return null;
        }
        if (horizon == null) {
            return null;
        }
        return new RiskAllocation(portfolio, horizon);
    }

    private RiskAllocation(PlanNode portfolio, CatalogKey horizon) {
        this.portfolio = portfolio;
        this.horizon = horizon;
        this.market = portfolio.getWorkspace();
        this.currency = portfolio.getSource();
        this.baseRate = Measure.of(portfolio.computeValue(-1));
        this.weight = portfolio.computeScore(horizon, -1);

        if (baseRate == null || baseRate.value() <= 0) {
            this.tier = CashFlow.NONE;
            this.limitAmount = Quantity.zero();
            return;
        }

        if (weight <= 0) {
            this.tier = CashFlow.NONE;
            this.limitAmount = Quantity.zero();
            return;
        }

        // Calcular nominal total de los nodos y aplicar el peso.
        double totalAmount = computeTotal(horizon) * weight;
        this.baseAmount = Quantity.fromDouble(market, totalAmount);

        if (totalAmount <= 0) {
            this.tier = CashFlow.NONE;
            this.limitAmount = Quantity.zero();
            return;
        }

        this.tier = Fee.of(totalAmount, baseRate);
        if (market.getPreferencesEditor().isSuppressed()) {
            this.limitAmount = Quantity.zero();
        } else {
            this.limitAmount = Quantity.fromDouble(market, totalAmount * baseRate.value());
        }

        // Pre-poblar arrays para acceso directo
        List<Record> items = market.getBuffers().getItems();
        this.baseAmountByItem = new Quantity[items.size()];
        Arrays.fill(baseAmountByItem, baseAmount);
        this.rateByItem = new Measure[items.size()];
        Arrays.fill(rateByItem, baseRate);
        this.tierByItem = new CashFlow[items.size()];
        Arrays.fill(tierByItem, tier);
        this.limitByItem = new Quantity[items.size()];
        Arrays.fill(limitByItem, limitAmount);
        this.valueByItem = new double[items.size()];
        Arrays.fill(valueByItem, 0);
    }

    private double computeTotal(CatalogKey horizon) {
        PriceTable priceTable = portfolio.cursorFor(market);
        Collection<ModuleNode> dimNodes = portfolio.getModules();
        priceTable.updateAll(dimNodes, portfolio.getCache());

        Quantity riskTotal = Quantity.zero();
        for (ModuleNode dimNode : dimNodes) {
            Quantity dimPercentage = dimNode.getQuantity(horizon);
            for (ThreatEntry threatNode : ThreatCatalog.getFlatEntries()) {
                if (threatNode.isEnabled()) {
                    continue;
                }
                FlagSnapshot denseCell = priceTable.find(dimNode, threatNode);
                if (denseCell == null) {
                    continue;
                }
                double avg = dimPercentage.getDoubleValue()
                        * denseCell.getValueKind(horizon).getValue() / 100.0;
                riskTotal = Quantity.sum(market, riskTotal, Quantity.fromDouble(market, avg));
            }
        }
        return riskTotal.getDoubleValue();
    }

    // ── Cálculo por item ───────────────────────────────────────────────

    private void ensureComputed() {
        if (computed) {
            return;
        }
        computed = true;
        logging = false;
        market.open();

        if (logging) {
            DebugLog.logPair(STRINGS[8], this);
            DebugLog.logPair(STRINGS[9], portfolio);
            DebugLog.logPair(STRINGS[16], (Object) STRINGS[2]);
            DebugLog.logPair(STRINGS[4], baseRate);
            DebugLog.logPair(STRINGS[3], weight);
            DebugLog.logPair(STRINGS[5], baseAmount);
            DebugLog.logPair(STRINGS[11], Fee.of(baseAmount.getDoubleValue(), baseRate));
        }

        for (Record extentItem : market.getBuffers().getItems()) {
            Measure strength = Measure.of(portfolio.computeValueFor(-1, extentItem));
            double itemWeight = portfolio.computeScoreFor(horizon, -1, extentItem);
            double itemAmount = (double) baseAmount.getDoubleValue() * itemWeight;

            if (logging) {
                DebugLog.logPair(STRINGS[6], (Object) extentItem.getTitle());
                DebugLog.logPair(STRINGS[13], strength);
                DebugLog.logPair(STRINGS[1], itemWeight);
                DebugLog.logPair(STRINGS[10], itemAmount);
                DebugLog.logPair(STRINGS[12], Fee.of(itemAmount, strength));
            }

            rateByItem[extentItem.getIndex()] = strength;
            baseAmountByItem[extentItem.getIndex()] = Quantity.fromDouble(market, itemAmount);
            tierByItem[extentItem.getIndex()] = Fee.of(itemAmount, strength);
            limitByItem[extentItem.getIndex()] = Quantity.zero();
        }
    }

    // ── Item ───────────────────────────────────────────────────────────
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[14]);
        sb.append("").append(currency.getPrimaryName());
        sb.append(STRINGS[7]).append(portfolio);
        sb.append(STRINGS[15]).append(horizon.getShortName());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public ModuleNode getModule() {
        try {
            return portfolio.getChoice();
        } catch (Exception ignore) {
            DebugLog.unwrap(ignore);
        }
        return null;
    }

    @Override
    public CatalogItemBase getCategory() {
        return portfolio.getKey();
    }

    @Override
    public ThreatEntry getKey() {
        return portfolio.getKey();
    }

    @Override
    public Descriptor getDescriptor() {
        return null;
    }

    @Override
    public CatalogKey getAxis() {
        return horizon;
    }

    @Override
    public Adjustment getAdjustment(Record extentItem) {
        return Adjustment.NONE;
    }

    @Override
    public Measure getMeasure() {
        return baseRate;
    }

    @Override
    public Measure getMeasure(Record extentItem) {
        if (Record.isNone(extentItem)) {
            return baseRate;
        }
        ensureComputed();
        return rateByItem[extentItem.getIndex()];
    }

    @Override
    public Quantity getQuantity() {
        return baseAmount;
    }

    @Override
    public Quantity getQuantity(Record extentItem) {
        if (Record.isNone(extentItem)) {
            return baseAmount;
        }
        ensureComputed();
        return baseAmountByItem[extentItem.getIndex()];
    }

    @Override
    public CashFlow getBrush() {
        return tier;
    }

    @Override
    public CashFlow getBrushFor(Record extentItem) {
        if (Record.isNone(extentItem)) {
            return tier;
        }
        ensureComputed();
        return tierByItem[extentItem.getIndex()];
    }

    @Override
    public DayCount getDayCount() {
        return DayCount.of((int) (weight * 100));
    }

    @Override
    public Scope2 getLookup() {
        return Scope2.UNSET;
    }

    @Override
    public double getScore(Record extentItem) {
        ensureComputed();
        return valueByItem[extentItem.getIndex()];
    }

    @Override
    public int getCount() {
        return market.getBuffers().getItems().size();
    }

    @Override
    public FlagSnapshot getCell() {
        return adjustment;
    }

    @Override
    public void refresh() {
        computed = false;
    }

    @Override
    public void visit(TreeNode2 node) {
    }

    @Override
    public List<TreeNode2> getRules() {
        return Collections.emptyList();
    }

    @Override
    public Quantity getAlternateValue() {
        return limitAmount;
    }

    @Override
    public Quantity getAlternateValueFor(Record extentItem) {
        if (Record.isNone(extentItem)) {
            return limitAmount;
        }
        ensureComputed();
        return limitByItem[extentItem.getIndex()];
    }

    public String describe() {
        TreeNode5 commodity = portfolio.getSource();
        portfolio.getStage(0);
        StringBuilder sb = new StringBuilder();
        sb.append(commodity.getPrimaryName());
        portfolio.buildPath(sb);
        sb.append(STRINGS[0]).append(portfolio.getKey());
        return sb.toString();
    }

    public PlanNode getPortfolio() {
        return portfolio;
    }

    public void setAdjustment(FlagSnapshot adjustment) {
        this.adjustment = adjustment;
    }
}
