/*
 * Orders Items by a list of sort keys for one Workspace and one Record date. compare tries the
 * keys in order and returns the first nonzero result, so later keys only break ties. Each key is
 * matched case-insensitively against the empty string or entries of the names table built in the
 * static block. The match selects a comparison by names of the item's key, by its axis alias, or
 * by numeric values read at the given date or at Record.SENTINEL. Numeric comparisons put larger
 * values first, and the Workspace's editable flag chooses between integer and double values.
 */
package app.tree;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares items.
 *
 */
public class ItemComparator implements Comparator<Item> {
    /**
     * Its isEditable flag decides, for the quantity, count and value keys, whether integer ranks
     * and amounts or double values are compared.
     */
    private final Workspace context;
    private final Record date;
    /**
     * Sort keys in priority order; an empty list makes every pair compare equal.
     */
    private final List<String> keys;

    public ItemComparator(Workspace context, Record date, List<String> keys) {
        this.context = context;
        this.date = date;
        this.keys = keys;
    }

    @Override
    public int compare(Item item1, Item item2) {
        // With keys [a, b], two items that tie on a are ordered by b; if b also ties, the loop
        // ends and 0 is returned.
        for (String key : keys) {
            int result = compareBy(item1, item2, key);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * Branches are tested top to bottom and the first matching one decides; a key that matches
     * none of them returns 0, so it never changes the order.
     */
    private int compareBy(Item item1, Item item2, String field) {
        if ("".equalsIgnoreCase(field)) {
            return item1.getKey().getName().compareTo(item2.getKey().getName());
        } else if (names[5].equalsIgnoreCase(field)) {
            return item1.getKey().getParent().getName().
                    compareTo(item2.getKey().getParent().getName());
        } else if (names[1].equalsIgnoreCase(field)) {
            return item1.getKey().getMethodology().
                    compareTo(item2.getKey().getMethodology());
        } else if ("".equalsIgnoreCase(field)) {
            return item1.getAxis().getFirstAlias().
                    compareTo(item2.getAxis().getFirstAlias());
        } else if ("".equalsIgnoreCase(field)) {
            return compareByDate(item1, item2);
        } else if (names[3].equalsIgnoreCase(field)) {
            return compareByDateOnly(item1, item2);
        } else if ("".equalsIgnoreCase(field)) {
            return compareByAmount(item1, item2);
        } else if (names[7].equalsIgnoreCase(field)) {
            return compareByTotal(item1, item2);
        } else if ("".equalsIgnoreCase(field)) {
            return compareByCount(item1, item2);
        } else if (names[2].equalsIgnoreCase(field)) {
            return compareByValue(item1, item2);
        } else if ("".equalsIgnoreCase(field)) {
            return item1.getKey().getDisplayName().compareTo(item2.getKey().getDisplayName());
        } else if (names[6].equalsIgnoreCase(field)) {
            return item1.getKey().getRoot().getDisplayName().
                    compareTo(item2.getKey().getRoot().getDisplayName());
        } else {
            return 0;
        }
    }

    /**
     * Reads quantities at the date given to the constructor; compareByDateOnly does the same at
     * Record.SENTINEL.
     */
    private int compareByDate(Item item1, Item item2) {
        // Editable workspaces compare the quantity's integer rank, others its double value; both
        // paths sort the larger value first.
        if (context.isEditable()) {
            int sort1 = item1.getQuantity(date).getRank();
            int sort2 = item2.getQuantity(date).getRank();
            return compareInts(sort1, sort2);
        } else {
            double turnTo1 = item1.getQuantity(date).getDoubleValue();
            double turnTo2 = item2.getQuantity(date).getDoubleValue();
            return compareDoubles(turnTo1, turnTo2);
        }
    }

    private int compareByDateOnly(Item item1, Item item2) {
        if (context.isEditable()) {
            int sort1 = item1.getQuantity(Record.SENTINEL).getRank();
            int sort2 = item2.getQuantity(Record.SENTINEL).getRank();
            return compareInts(sort1, sort2);
        } else {
            double turnTo1 = item1.getQuantity(Record.SENTINEL).getDoubleValue();
            double turnTo2 = item2.getQuantity(Record.SENTINEL).getDoubleValue();
            return compareDoubles(turnTo1, turnTo2);
        }
    }

    /**
     * Measures at the constructor's date, larger first; compareByTotal below reads them at
     * Record.SENTINEL instead.
     */
    private int compareByAmount(Item item1, Item item2) {
        double rate1 = item1.getMeasure(date).value();
        double rate2 = item2.getMeasure(date).value();
        return compareDoubles(rate1, rate2);
    }

    private int compareByTotal(Item item1, Item item2) {
        double rate1 = item1.getMeasure(Record.SENTINEL).value();
        double rate2 = item2.getMeasure(Record.SENTINEL).value();
        return compareDoubles(rate1, rate2);
    }

    /**
     * In an editable workspace compares stats amounts at the date, otherwise alternate values at
     * the date, larger first in both cases.
     */
    private int compareByCount(Item item1, Item item2) {
        if (context.isEditable()) {
            int sort1 = item1.getBrushFor(date).getAmount();
            int sort2 = item2.getBrushFor(date).getAmount();
            return compareInts(sort1, sort2);
        } else {
            double max1 = item1.getAlternateValueFor(date).getDoubleValue();
            double max2 = item2.getAlternateValueFor(date).getDoubleValue();
            return compareDoubles(max1, max2);
        }
    }

    /**
     * Same choice as compareByCount, but with values read at Record.SENTINEL.
     */
    private int compareByValue(Item item1, Item item2) {
        if (context.isEditable()) {
            int sort1 = item1.getBrushFor(Record.SENTINEL).getAmount();
            int sort2 = item2.getBrushFor(Record.SENTINEL).getAmount();
            return compareInts(sort1, sort2);
        } else {
            double max1 = item1.getAlternateValueFor(Record.SENTINEL).getDoubleValue();
            double max2 = item2.getAlternateValueFor(Record.SENTINEL).getDoubleValue();
            return compareDoubles(max1, max2);
        }
    }

    /**
     * Reversed subtraction gives descending order: compareInts(3, 7) returns 4, so the item with 7
     * sorts ahead of the one with 3.
     */
    private static int compareInts(int int1, int int2) {
        return int2 - int1;
    }

    /**
     * The arguments are swapped for descending order; Double.compare counts NaN as greater than
     * any other value, so an item with NaN sorts first.
     */
    private static int compareDoubles(double double1, double double2) {
        return Double.compare(double2, double1);
    }

    /**
     * Eight labels built once when the class loads; compareBy matches sort keys against indices 1,
     * 2, 3, 5, 6 and 7, and the print helpers use indices 0 and 4 as printf formats.
     */
    private static final String[] names;

    static {
        // Decodes the string table.
        String[] values = new String[8];
        // Every slot starts filled so that a slot the loop does not reach is never null.
        Arrays.fill(values, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunk = 5;
        int pos = -1;
        int key = 59;
        boolean lastPart = false;
        while (length > 0) {
            char[] chars = encoded.substring(++pos, pos + chunk).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 106;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 26;
                        break;
                    case 5:
                        mask = 13;
                        break;
                    default:
                        mask = 9;
                        break;
                }
                // Each character is XORed with the current key combined with a mask chosen by the
                // character's position modulo 7.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            values[count++] = new String(chars).intern();
            // If more input remains, the character at pos gives the length of the next chunk;
            // otherwise the loop switches once to a second part with its own key and chunk length,
            // and stops after that part.
            if ((pos += chunk) < length) {
                chunk = encoded.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            length = encoded.length();
            chunk = 2;
            pos = -1;
            key = 74;
            lastPart = true;
        }
        names = values;
    }

    private static void printLabelFour(Double d) {
        System.out.printf(names[4], d);
    }

    /**
     * Boxed form of compareDoubles with the same descending order; unboxing a null argument
     * throws.
     */
    private static int compareDescending(Double double1, Double double2) {
        return compareDoubles(double1.doubleValue(), double2.doubleValue());
    }

    private static void printLabelZero(Double d) {
        System.out.printf(names[0], d);
    }

    private static int compareIntegersDescending(Integer integer1, Integer integer2) {
        return compareInts(integer1.intValue(), integer2.intValue());
    }
}
