package app.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ScoreCalculator {
    private final CachingRule source;
    private final NodeGroup settingsSource;
    private final Workspace scoring;
    private final Catalog scoringDetails;

    public ScoreCalculator(CachingRule source) {
        this.source = source;
        this.scoring = source.getWorkspace();
        this.settingsSource = source.getSettingsSource();
        this.scoringDetails = source.getSourceSet();
    }

    public double calculate(Record rec) {
        String userRec = Node.getCurrentPath();
        if (this.settingsSource.getEffectiveClass() == CellValue.NA) {
            return 0.0d;
        }
        Resolution lkup = Resolver2.findRule(this.scoringDetails.getName(), null);
        if (lkup == null) {
            return 0.0d;
        }
        Set<Node> setLinkedNodes = new HashSet<>();
        nodes:
        for (Node item : this.scoringDetails.getLinkedNodes()) {
            values:
            while (true) {
                Iterator it2 = lkup.getValues(item, this.source).iterator();
                while (true) {
                    if (it2.hasNext()) {
                        String id = (String) it2.next();
                        Node ref = this.scoringDetails.getItem(id);
                        item = ref;
                        if (userRec != null) {
                            break;
                        }
                        if (ref != null) {
                            setLinkedNodes.add(ref);
                        }
                        if (userRec == null) {
                            continue;
                        }
                    }
                    if (userRec != null) {
                        break values;
                    }
                    continue nodes;
                }
            }
            break;
        }
        StatsAccumulator accum = new StatsAccumulator(this.scoring);
        for (Node item2 : setLinkedNodes) {
            addScore(rec, accum, item2);
            if (userRec != null) {
                break;
            }
        }
        return accum.getAverage();
    }

    protected void addScore(Record rec, StatsAccumulator accum, Node item) {
        if (this.settingsSource.getDefaultFunction().decide(item) == Decision.NO) {
            return;
        }
        accum.accumulate(item.findMatch(this.source, rec), this.settingsSource.getEffectiveClass());
    }
}
