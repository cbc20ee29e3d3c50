/*
 * Picks which of an array of Items are shown for a date, as set by a FilterState. The constructor
 * seeds the selection with the items whose key is shown. select rebuilds the selection in three
 * steps. It keeps visible, enabled items that the config accepts. It can then keep only items
 * above a cut-off on quantity, measure or stats amount. Last, it can cut the selection to a
 * TopKeeper's kept items. removeItems shrinks the array that select works from.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ItemFilter2 {
    private final Workspace context;
    private Item[] items;
    private final FilterState config;
    private final List<Item> selected = new ArrayList<>();

    public ItemFilter2(Workspace context, Item[] items, FilterState config) {
        this.context = context;
        this.items = items;
        this.config = config;
        for (Item item : items) {
            boolean show = item.getKey().isShown();
            if (show) {
                selected.add(item);
            }
        }
    }

    Item[] getItems() {
        return items;
    }

    /**
     * Removes values.
     *
     * @param data discarded values
     */
    public void removeItems(Collection<Item> data) {
        // removeAll drops every element equal to one in data, duplicates included; a new array
        // replaces the field, so an array returned earlier by getItems is left unchanged.
        List<Item> list = new ArrayList<>(items.length);
        Collections.addAll(list, items);
        list.removeAll(data);
        items = list.toArray(new Item[0]);
    }

    /**
     * Selects items.
     *
     * @param date date
     */
    public void select(Record date) {
        selected.clear();
        // Minima start at the largest values so the first item sets them; maxima start at 0, so
        // with only negative values a maximum stays 0.
        double minTurnTo = Double.MAX_VALUE;
        double minRate = Double.MAX_VALUE;
        int minKey = Integer.MAX_VALUE;
        double maxTurnTo = 0.0;
        double maxRate = 0.0;
        int maxKey = 0;
        TopKeeper top = null;
        if (config.isIndented()) {
            top = new TopKeeper(config.getIndent(), date);
        }
        // Prepare items
        for (Item item : items) {
            double turnTo = item.getQuantity(date).getDoubleValue();
            double rate = item.getMeasure(date).value();
            int key = item.getBrushFor(date).getAmount();
            maxTurnTo = Math.max(maxTurnTo, turnTo);
            minTurnTo = Math.min(minTurnTo, turnTo);
            maxRate = Math.max(maxRate, rate);
            minRate = Math.min(minRate, rate);
            maxKey = Math.max(maxKey, key);
            minKey = Math.min(minKey, key);
            boolean hidden = item.getKey().isHidden();
            if (!hidden && context.isRuleEnabled(item.getKey())) {
                CatalogKey source = item.getAxis();
                if (context.isIssueEnabled(source) && config.accepts(item)) {
                    selected.add(item);
                    if (top != null) {
                        top.offer(item);
                    }
                }
            }
        }
        // Organize items
        if (config.isLocked() || config.isEnabled()) {
            // Each cut-off sits a fraction of the range below the top: with quantities from 10 to
            // 110 and origin X 0.25, maxTurnToTo = 10 + 100 * 0.75 = 85, so only quantities above
            // 85 pass on that axis.
            double maxTurnToTo = minTurnTo + (maxTurnTo - minTurnTo) * (1.0 - config.getOriginX());
            double maxRateTo = minRate + (maxRate - minRate) * (1.0 - config.getOriginY());
            double maxKeyTo = minKey + (maxKey - minKey) * (1.0 - config.getZoom());
            List<Item> list = new ArrayList<>();
            for (Item item : selected) {
                double turnTo = item.getQuantity(date).getDoubleValue();
                double rate = item.getMeasure(date).value();
                double key = item.getBrushFor(date).getAmount();
                // Locked mode keeps items above either the quantity or the measure cut-off;
                // enabled mode also keeps items above the stats cut-off. Locked takes precedence
                // when both are set.
                if (config.isLocked()) {
                    boolean toKey = turnTo > maxTurnToTo;
                    boolean toRate = rate > maxRateTo;
                    if (toKey || toRate) {
                        list.add(item);
                    }
                } else if (config.isEnabled()) {
                    boolean toKey = turnTo > maxTurnToTo;
                    boolean toRate = rate > maxRateTo;
                    boolean toSort = key > maxKeyTo;
                    if (toKey || toRate || toSort) {
                        list.add(item);
                    }
                }
            }
            selected.clear();
            selected.addAll(list);
            if (top != null) {
                // The TopKeeper is rebuilt from the survivors so that items dropped by the cut-off
                // cannot remain among the top items.
                top = new TopKeeper(config.getIndent(), date);
                for (Item item : list) {
                    top.offer(item);
                }
            }
        }
        // Cut to top items
        if (config.isIndented()) {
            selected.clear();
            selected.addAll(top.top);
        }
    }

    public List<Item> getSelected() {
        // Returns the live list, which the next select call clears and refills.
        return selected;
    }

    public FilterState getConfig() {
        return config;
    }

}
