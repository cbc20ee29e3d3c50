/*
 * Orders items in descending order for one Record group. When the workspace is editable it orders
 * by tier, and equal tiers compare equal unless tests are active, in which case price breaks the
 * tie. Otherwise it orders by price alone.
 */
package app.tree;

import java.util.Comparator;

class LessonScoreComparator implements Comparator<Item> {
    final TimetablePrinter owner;
    private final Record group;

    public LessonScoreComparator(TimetablePrinter world, Record type) {
        this.owner = world;
        this.group = type;
    }

    @Override
    public int compare(Item va, Item vb) {
        boolean testsActive = SignatureVisitor.areTestsActive();
        if (TimetablePrinter.getContext(owner).isEditable()) {
            int optionA = va.getTier(group).intValue();
            int optionB = vb.getTier(group).intValue();
            if (optionA > optionB) {
                return -1;
            }
            if (optionA < optionB) {
                return 1;
            }
            if (!testsActive) {
                return 0;
            }
        }
        // Example: prices 4.0 and 2.5 give -1, so the pricier item sorts first; a NaN price
        // compares equal to anything.
        double ca = va.getPrice(group).getDoubleValue();
        double cb = vb.getPrice(group).getDoubleValue();
        if (ca > cb) {
            return -1;
        } else if (ca < cb) {
            return 1;
        } else {
            return 0;
        }
    }
}
