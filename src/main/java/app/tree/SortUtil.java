package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts of items by keys held in a parallel array: the first n keys and the items are put in the same new order.
 * Whole-number keys (indexes, ranks, levels) rise, unless the method says otherwise; amounts fall, largest first.
 * The sorts are stable.
 */
final class SortUtil {

    private SortUtil() {
    }

    static int[] newIntArray(int size) {
        return new int[size];
    }

    static double[] newDoubleArray(int size) {
        return new double[size];
    }

    /**
     * Rising order: keys {3, 1, 2} with items [a, b, c] become keys {1, 2, 3} and items [b, c, a].
     */
    static void sortByInts(int n, int[] keys, List items) {
        apply(order(n, Comparator.comparingInt(i -> keys[i])), keys, items);
    }

    static void sortParallel(int n, int[] keys, List items) {
        sortByInts(n, keys, items);
    }

    static void sortByKeys(int n, int[] keys, List items) {
        sortByInts(n, keys, items);
    }

    static void sortByIntsDesc(int n, int[] keys, List items) {
        // Falling order comes from the negated key; Integer.MIN_VALUE negates to itself and so
        // sorts first.
        apply(order(n, Comparator.comparingInt(i -> -keys[i])), keys, items);
    }

    static void sortByDoubles(int n, double[] keys, List items) {
        apply(byDoubles(n, keys), keys, items);
    }

    /** Sorts the first n keys and the items of the array the same way. */
    static void sort(int n, double[] keys, Object[] items) {
        // The keys are sorted in place here; the items are moved separately below because apply
        // takes only a List.
        Integer[] order = byDoubles(n, keys);
        apply(order, keys, null);
        // Only the first n items move; items past n stay where they are.
        Object[] old = Arrays.copyOf(items, n);
        for (int i = 0; i < n; i++) {
            items[i] = old[order[i]];
        }
    }

    private static Integer[] byDoubles(int n, double[] keys) {
        // Comparing b to a gives falling order: keys {1.5, 4, 2} give the order 1, 2, 0.
        // Double.compare ranks NaN above every number, so NaN sorts first.
        return order(n, (a, b) -> Double.compare(keys[b], keys[a]));
    }

    private static Integer[] order(int n, Comparator<Integer> comparator) {
        // n must not exceed the length of the keys or the items; only the first n are reordered.
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) {
            order[i] = i;
        }
        // Arrays.sort on objects is stable, so equal keys keep their first order.
        Arrays.sort(order, comparator);
        return order;
    }

    private static void apply(Integer[] order, int[] keys, List items) {
        // The copy is needed because keys are overwritten while old positions are still being
        // read.
        int[] old = keys.clone();
        for (int i = 0; i < order.length; i++) {
            keys[i] = old[order[i]];
        }
        reorder(order, items);
    }

    private static void apply(Integer[] order, double[] keys, List items) {
        double[] old = keys.clone();
        for (int i = 0; i < order.length; i++) {
            keys[i] = old[order[i]];
        }
        reorder(order, items);
    }

    @SuppressWarnings("unchecked")
    private static void reorder(Integer[] order, List items) {
        // A null list moves only the keys.
        if (items == null) {
            return;
        }
        // The copy keeps the old positions readable while items are set; the list must support
        // set.
        List old = new ArrayList(items);
        for (int i = 0; i < order.length; i++) {
            items.set(i, old.get(order[i]));
        }
    }
}
