package app.tree;

import java.util.Arrays;
import java.util.List;

// Candidate that forwards most of its queries to a wrapped ScenarioModel.
public class DelegatingSession extends Candidate {

    private final ModuleNode owner;
    private final ThreatEntry repository;

    private final ScenarioModel delegate;
    private final Workspace context;
    private final FlagSnapshot listener;

    DelegatingSession(ModuleNode owner, FlagSnapshot listener, ThreatEntry repository, ScenarioModel delegate) {
        this.owner = owner;
        this.listener = listener;
        this.repository = repository;
        this.delegate = delegate;
        this.context = owner.project;
    }

    @Override
    public DayCount getDayCount() { return DayCount.DEFAULT; }

    @Override
    public Scope2 getLookup() { return delegate.getKind(); }

    @Override
    public double getScore(Record record) { return 0.0; }

    @Override
    public int getCount() { return delegate.getIndexCount(); }

    @Override
    public Measure getMeasure(Record record) { return delegate.getRate(record); }

    @Override
    public Quantity getQuantity(Record record) { return delegate.getAmount(record); }

    @Override
    public Quantity getAlternateValueFor(Record record) { return delegate.findAmount(record); }

    @Override
    public Fee getBrushFor(Record record) {
        try { return (Fee) delegate.getStatsFor(record); }
        catch (Exception e) { return Fee.EMPTY; }
    }

    @Override
    public ModuleNode getModule() { return owner; }

    @Override
    public CatalogItemBase getCategory() { return repository; }

    @Override
    public ThreatEntry getKey() { return repository; }

    @Override
    public Descriptor getDescriptor() { return null; }

    @Override
    public CatalogKey getAxis() { return delegate.getSettings(); }

    @Override
    public Adjustment getAdjustment(Record record) { return null; }

    @Override
    public Measure getMeasure() {
        return delegate.getDefaultRate();
    }

    @Override
    public Quantity getQuantity() {
        return delegate.getBaseAmount();
    }

    @Override
    public Fee getBrush() {
        return delegate.getDefaultStats();
    }

    @Override
    public Quantity getAlternateValue() {
        return delegate.getZeroAmount();
    }

    @Override
    public void refresh() {}

    @Override
    public void visit(TreeNode2 node) { DebugLog.logPair(labels[1], node); }

    @Override
    public String toString() { return labels[2] + getModule().getLabel() + labels[3] + getCategory().getTitle() + labels[0] + (delegate.getSettings() != null ? delegate.getSettings().getPrefix() : ""); }

    @Override
    public List<TreeNode2> getRules() { return delegate.getTargets(); }

    @Override
    public FlagSnapshot getCell() { return listener; }

    private static final String[] labels;

    // Encrypted string table, decoded once at class load
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char pieceLength = '\u0002';
        int pos = -1;
        int key = 102;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 15;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 20;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += pieceLength) < packedLength) {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            pieceLength = '\u0015';
            pos = -1;
            key = 112;
            secondPart = true;
        }
        labels = decoded;
    }
}
