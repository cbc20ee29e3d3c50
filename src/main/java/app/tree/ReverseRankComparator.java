/*
 * Orders ChangeEntry objects by rank, largest first: comparing an entry of rank 5 with one of rank
 * 2 gives 2 - 5 = -3, so the rank-5 entry sorts first.
 */
package app.tree;

import java.util.Comparator;

class ReverseRankComparator implements Comparator<ChangeEntry> {
    private ReverseRankComparator() {
    }

    @Override
    public int compare(ChangeEntry left, ChangeEntry right) {
        return ChangeEntry.getRank(right) - ChangeEntry.getRank(left);
    }

    ReverseRankComparator(AccessToken token) {
        this();
    }
}
