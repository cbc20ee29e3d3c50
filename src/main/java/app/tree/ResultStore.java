/*
 * Holds one category's plan-node entries, their bindings and their cells in three lists that
 * buildStore fills in step, one binding and one cell per entry. Static accessors return the live
 * lists for CandidateSolver to fill and read.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

class ResultStore {
    private final ArrayList<FlagSnapshot> pairs;
    private final List<PlanNode> entries = new ArrayList<>();
    private final List<NodeBinding> wrappers;

    private ResultStore() {
        pairs = new ArrayList<>();
        wrappers = new ArrayList<>();
    }

    /**
     * The tag argument is ignored; all three lists start empty.
     */
    ResultStore(AccessTag tag) {
        this();
    }

    static List<PlanNode> getEntryList(ResultStore fm) {
        return fm.entries;
    }

    static List getWrapperList(ResultStore fm) {
        return fm.wrappers;
    }

    static ArrayList getPairList(ResultStore fm) {
        return fm.pairs;
    }
}
