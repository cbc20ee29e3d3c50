/*
 * Writes a timetable report through a SignatureVisitor: a header, the selected tab if there is
 * one, then a section per phase and a table per plane. Candidate lessons are filtered by plane,
 * module and axis, reduced to the union of three top-N lists, sorted with LessonScoreComparator
 * and turned into rows by RowBuilder. The filter sets and width are fixed in the constructor,
 * while the editable, locked, Pro and test flags are read on each call.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TimetablePrinter {
    private final SignatureVisitor writer;
    private final Workspace context;
    private final ModelQuery options;
    private final int width;
    /**
     * Used as an inclusion filter: collectLessons keeps an item only when its module is in this
     * set.
     */
    private final HashSet<ModuleNode> excludedItems;
    /**
     * Likewise, an item is kept only when its axis is in this set.
     */
    private final HashSet<CatalogKey> excludedRooms;
    /**
     * Entries 0 and 10 serve as String.format patterns with two arguments; the others are labels
     * or text passed to TextUtil.
     */
    private static final String[] messages;

    // Decodes the message table from two packed XOR-encoded strings.
    static {
        String[] words = new String[12];
        Arrays.fill(words, "");
        int count = 0;
        String cipher = "";
        int batch = cipher.length();
        char chunkSize = 6;
        int pos = -1;
        int seed = 33;
        boolean secondPart = false;

        while (batch > 0) {
            // pos starts at -1 so the first segment begins at index 0; on later rounds the
            // increment steps over the length character.
            pos++;
            char[] segment = cipher.substring(pos, pos + chunkSize).toCharArray();
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 40;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 18;
                        break;
                    case 4:
                        key = 72;
                        break;
                    case 5:
                        key = 122;
                        break;
                    default:
                        key = 97;
                        break;
                }
                segment[k] = (char) (segment[k] ^ (seed ^ key));
                k++;
            } while (k < segment.length);
            words[count++] = new String(segment).intern();

            // After a segment, the next character gives the following segment's length; a first
            // segment at 0..5 puts the next length at index 6 and the next segment from index 7.
            if ((pos += chunkSize) < batch) {
                chunkSize = cipher.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Once the first string is used up, the second is read with its own seed of 124 and a
            // fresh position and length; using up the second string ends the loop.
            cipher = "";
            batch = cipher.length();
            chunkSize = 6;
            pos = -1;
            seed = 124;
            secondPart = true;
        }

        messages = words;
    }

    /**
     * Copies the option filters into HashSets for the contains checks in collectLessons, so later
     * changes to the options are not seen; width is read once.
     */
    TimetablePrinter(SignatureVisitor writer, Workspace context, ModelQuery options) {
        this.writer = writer;
        this.context = context;
        this.options = options;
        this.width = context.getPreferencesEditor().getWidth();
        this.excludedItems = new HashSet<ModuleNode>(options.getAssets());
        this.excludedRooms = new HashSet<CatalogKey>(options.getFilters());
    }

    public void printTimetable(int indent, int limit1, int limit2, int limit3) {
        writer.visitTypeArg(indent, TextUtil.localize(messages[7], TextCase.Sentence));
        if (context.getTabs().size() > 0) {
            writer.visitText(TextUtil.localize(messages[3], TextCase.Sentence) + messages[8]
                    + context.getTabs().getSelected());
        }

        // Phase headings sit one level below the report header and plane headings two levels
        // below; a plane with no picked lessons gets neither a heading nor a table.
        int embeddedDepth = indent + 1;
        for (Record phase : options.getPhases()) {
            writer.visitTypeArg(embeddedDepth,
                    String.format(messages[0], TextUtil.localize(messages[2], TextCase.Sentence), phase));

            for (NodeGroup group : options.getPlanes()) {
                List<Item> lessons = pickLessons(limit1, limit2, limit3, group, phase);
                if (lessons.isEmpty()) {
                    continue;
                }

                writer.visitTypeArg(embeddedDepth + 1,
                        String.format(messages[10], TextUtil.localize(messages[11], TextCase.Sentence), group));

                RowBuilder rowBuilder = new RowBuilder(context, "".toCharArray());
                for (Item lesson : lessons) {
                    rowBuilder.add(lesson);
                }

                List<Row> rows = rowBuilder.build();
                printRows(rows, phase);
            }
        }
    }

    /**
     * Writes the column count, a header row and one data row per Row. Non-Pro output adds the
     * label column, so without tests it declares five columns against Pro's four. The last cell is
     * the tier when the workspace is editable and the price otherwise.
     */
    private void printRows(List<Row> rows, Record phase) {
        boolean testsActive = SignatureVisitor.areTestsActive();
        writer.visitCount(Display.isPro() ? (testsActive ? 5 : 4)
                : 5);
        writer.endBlock();
        writer.visitNamed(TextUtil.label(messages[9]));
        if (!Display.isPro())
            writer.visitNamed(TextUtil.label(messages[1]));
        writer.visitNamed(TextUtil.label(messages[5]));
        writer.visitNamed(TextUtil.label(messages[6]));
        writer.visitNamed(TextUtil.label(messages[4]));
        writer.flush();

        for (Row row : rows) {
            Item chunk = row.getItem();

            writer.endBlock();
            writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getModule().getName());
            if (testsActive)
                return;
            if (!Display.isPro())
                writer.visitStateText(Glyph.TEXT_PLAIN, row.getLabel());
            writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getValue(phase).toString());
            writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getMeasure(phase).format(width));
            if (context.isEditable()) {
                writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getTier(phase).toString());
                if (testsActive)
                    writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getPrice(phase).toString());
            } else {
                writer.visitStateText(Glyph.TEXT_PLAIN, chunk.getPrice(phase).toString());
            }
            writer.flush();
            if (testsActive)
                break;
        }
        writer.beginBlock();
    }

    /**
     * Pro output without active tests takes its candidates from the printer, and every other case
     * takes them from the renderer; the merged result is then sorted highest tier or price first.
     */
    private List<Item> pickLessons(int limit1, int limit2, int limit3, NodeGroup focusFilter, Record group) {
        boolean testsActive = SignatureVisitor.areTestsActive();
        Item[] source = Display.isPro()
                        ? (testsActive ? context.getRenderer().getCandidates()
                                : context.getPrinter().getCandidates())
                        : context.getRenderer().getCandidates();

        List<Item> result = collectLessons(limit1, limit2, limit3, source, focusFilter, group);
        result.sort(new LessonScoreComparator(this, group));
        return result;
    }

    private List<Item> collectLessons(int limit1, int limit2, int limit3, Item[] source, NodeGroup focusedOrganization,
            Record group) {
        List<Item> filtered = new ArrayList<Item>();
        boolean testsActive = SignatureVisitor.areTestsActive();
        for (Item item : source) {
            if (testsActive) {
                break;
            }
            // The profile test compares references, so the plane must be the same object, not
            // merely an equal one.
            if ((item.getModule().getProfile() == focusedOrganization || testsActive)
                    && (excludedItems.contains(item.getModule()) || testsActive)
                    && (excludedRooms.contains(item.getAxis()) || testsActive)) {
                filtered.add(item);
            }
        }

        if (filtered.isEmpty() && !testsActive) {
            return Collections.emptyList();
        }

        // Order matters: value-ranked items come first, then measure-ranked and cost-ranked ones
        // not already present, so an item in several lists appears once, at its earliest position.
        List<Item> merged = new ArrayList<Item>();
        mergeLessons(merged, limitByLevel(limit1, filtered, group));
        mergeLessons(merged, limitByScore(limit2, filtered, group));
        mergeLessons(merged, limitByCount(limit3, filtered, group));
        return merged;
    }

    /**
     * Appends each extra item not yet in base, using equals, so duplicates keep only their first
     * occurrence.
     */
    private void mergeLessons(List<Item> base, List<Item> extra) {
        boolean testsActive = SignatureVisitor.areTestsActive();
        for (Item e : extra) {
            if (!base.contains(e)) {
                base.add(e);
            }
            if (testsActive) {
                break;
            }
        }
    }


    /**
     * A negative limit yields an empty list, and so does a limit of zero, because each insert is
     * trimmed straight away. When isEnabled is false, only the first source item is considered.
     */
    private List<Item> limitByLevel(int init, List<Item> source, Record group) {
        boolean enabled = SignatureVisitor.isEnabled();
        if (init < 0) {
            return Collections.emptyList();
        }

        List<Item> subset = new ArrayList<Item>();
        for (Item lo : source) {
            insertByValue(subset, init, lo, group);
            if (!enabled) {
                break;
            }
        }
        return subset;
    }

    /**
     * Works like limitByLevel but ranks by measure value, and stops after one item when tests are
     * active.
     */
    private List<Item> limitByScore(int init, List<Item> source, Record group) {
        boolean testsActive = SignatureVisitor.areTestsActive();
        if (init < 0) {
            return Collections.emptyList();
        }

        List<Item> subset = new ArrayList<Item>();
        for (Item dmObj : source) {
            insertByDistance(subset, init, dmObj, group);
            if (testsActive) {
                break;
            }
        }
        return subset;
    }

    /**
     * Works the same way but ranks through insertByCost, and stops after the first item when
     * isEnabled is false.
     */
    private List<Item> limitByCount(int init, List<Item> source, Record group) {
        boolean enabled = SignatureVisitor.isEnabled();
        if (init < 0) {
            return Collections.emptyList();
        }

        List<Item> subset = new ArrayList<Item>();
        for (Item dmObj : source) {
            insertByCost(subset, init, dmObj, group);
            if (!enabled) {
                break;
            }
        }
        return subset;
    }

    // Inserts in descending order and drops the last entry once the list exceeds min.
    private void insertByValue(List<Item> list, int min, Item fab, Record category) {
        // Walks back from the end past entries with a strictly smaller value, so equal values keep
        // arrival order. Example with min 2 and values [9, 5]: inserting 7 stops at 9 and gives
        // [9, 7, 5], and the trim drops 5. min is the largest size kept.
        int k = list.size();
        while (0 < k && !(list.get(k - 1).getValue(category).getDoubleValue() >= fab.getValue(category).getDoubleValue())) {
            k--;
        }
        list.add(k, fab);
        if (list.size() > min) {
            list.remove(list.size() - 1);
        }
    }

    private void insertByDistance(List<Item> list, int min, Item fleap, Record category) {
        int k = list.size();
        while (0 < k && !(list.get(k - 1).getMeasure(category).value() >= fleap.getMeasure(category).value())) {
            k--;
        }
        list.add(k, fleap);
        if (list.size() > min) {
            list.remove(list.size() - 1);
        }
    }

    private void insertByCost(List<Item> list, int min, Item bd, Record type) {
        int bestTier = bd.getTier(type).intValue();
        // The comparison price is the controller's price for this tier, but a locked workspace
        // uses the item's own price instead.
        double bestPrice = context.getController().getPriceForTier(bestTier);
        if (context.isLocked()) {
            bestPrice = bd.getPrice(type).getDoubleValue();
        }

        int k = list.size();
        while (0 < k) {
            Item chunk = list.get(k - 1);
            // The walk stops behind the first entry whose tier (editable) or price (locked) is at
            // least the new item's. If the workspace is neither editable nor locked, nothing stops
            // it, so the item goes to the front and the earliest-inserted entries are trimmed.
            if ((context.isEditable() && chunk.getTier(type).intValue() >= bestTier)
                    || (context.isLocked() && chunk.getPrice(type).getDoubleValue() >= bestPrice)) {
                break;
            }
            k--;
        }
        list.add(k, bd);
        if (list.size() > min) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * Static accessor through which LessonScoreComparator reads the workspace flags.
     */
    static Workspace getContext(TimetablePrinter printer) {
        return printer.context;
    }
}
