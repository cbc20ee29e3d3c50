/*
 * Keeps the items with the largest stats amounts at one date, up to a limit, with ties at the
 * boundary kept. The first limit offers are always accepted and can only lower threshold. After
 * that, an item below threshold is dropped and one equal to it is appended. A larger item triggers
 * a descending sort and a cut that keeps every item at least as large as the one at position
 * limit.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps top items.
 *
 */
class TopKeeper {
    private int limit;
    private final Record date;
    List<Item> top = new ArrayList<>();
    /**
     * Lowest amount still kept; the fill phase only lowers it with Math.min, so it stays 1000 if
     * every amount is larger.
     */
    int threshold = 1000;

    TopKeeper(int limit, Record date) {
        this.limit = limit;
        this.date = date;
    }

    void offer(Item item) {
        int key = item.getBrushFor(date).getAmount();
        if (top.size() < limit) {
            top.add(item); // Always welcome.
            threshold = Math.min(threshold, key);
            return;
        }
        if (key < threshold) {
            return; // Not worth it.
        }
        top.add(item);
        if (key == threshold) {
            return;
        }
        // Sort and cut the surplus.
        while (true) {
            boolean sorted = true;
            for (int j = 1; j < top.size(); j++) {
                Item left = top.get(j - 1);
                Item right = top.get(j);
                int sortLeft = left.getBrushFor(date).getAmount();
                int sortRight = right.getBrushFor(date).getAmount();
                if (sortLeft < sortRight) {
                    top.set(j - 1, right);
                    top.set(j, left);
                    sorted = false;
                }
            }
            if (sorted) {
                break;
            }
        }
        List<Item> array = new ArrayList<>();
        // With limit 2 and sorted amounts 9, 7, 7, 5, threshold becomes 7 and only the 5 is
        // removed, so the tie at the boundary survives.
        threshold = top.get(limit - 1).getBrushFor(date).getAmount();
        for (int j = limit; j < top.size(); j++) {
            Item item2 = top.get(j);
            int sort = item2.getBrushFor(date).getAmount();
            if (sort < threshold) {
                array.add(item2);
            }
        }
        top.removeAll(array);
    }
}
