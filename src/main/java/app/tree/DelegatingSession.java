package app.tree;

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
    public DayCount getKind() { return DayCount.DEFAULT; }

    @Override
    public Scope2 getModel() { return delegate.getKind(); }

    @Override
    public double getScore(Record record) { return 0.0; }

    @Override
    public int getCount() { return delegate.getIndexCount(); }

    @Override
    public Measure getResultFor(Record record) { return delegate.getRate(record); }

    @Override
    public Quantity getSnapshot(Record record) { return delegate.getAmount(record); }

    @Override
    public Quantity getSnapshotAlt(Record record) { return delegate.findAmount(record); }

    @Override
    public Fee getStatusFor(Record record) {
        try { return (Fee) delegate.getStatsFor(record); }
        catch (Exception e) { return Fee.EMPTY; }
    }

    @Override
    public ModuleNode getOwner() { return owner; }

    @Override
    public CatalogItemBase getStore() { return repository; }

    @Override
    public ThreatEntry getRepository() { return repository; }

    @Override
    public Descriptor<?> getParentSession() { return null; }

    @Override
    public CatalogKey getHistory() { return delegate.getSettings(); }

    @Override
    public Adjustment findNode(Record record) { return null; }

    @Override
    public Measure getCurrent() {
        return delegate.getDefaultRate();
    }

    @Override
    public Quantity getDefault() {
        return delegate.getBaseAmount();
    }

    @Override
    public Fee getPending() {
        return delegate.getDefaultStats();
    }

    @Override
    public Quantity getDefaultAlt() {
        return delegate.getZeroAmount();
    }

    @Override
    public void onReset() {}

    @Override
    public void report(TreeNode2 node) { DebugLog.logPair(labels[1], node); }

    @Override
    public String toString() { return labels[2] + getOwner().getLabel() + labels[3] + getStore().getTitle() + labels[0] + (delegate.getSettings() != null ? delegate.getSettings().getPrefix() : ""); }

    @Override
    public List<TreeNode2> getItems() { return delegate.getTargets(); }

    @Override
    public FlagSnapshot getSettings() { return listener; }

    private static final String[] labels;

    // Encrypted string table, decoded once at class load
    static {
        String[] decoded = new String[4];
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
