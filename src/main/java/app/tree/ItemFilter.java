/*
 * Narrows the source context's items to the ones that match every criterion the context supplies.
 * resolveItems starts from a name list read from the attributes, or from all items when there is
 * none. It then passes the list through six filters in a fixed order: depth range, owner ids,
 * keys, categories, groups and labels. Each filter returns its input unchanged when its criterion
 * is absent. The result is cached on the instance, so the context is read only on the first call.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Helper class to filter items based on criteria
class ItemFilter {
    private final ActionContext source;
    /**
     * Holds the result of the first resolveItems call; later changes to the context's attributes
     * are not picked up.
     */
    private List<ModuleNode> cachedItems;
    private static final String[] messages;

    static {
        // Messages are stored encoded as a run of length-prefixed chunks
        String[] decoded = new String[3];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int offset = 0;
        // The first chunk is 11 chars long; each later length is the char code stored right after
        // the previous chunk.
        int chunkLength = 11;
        while (blob.length() > 0) {
            decoded[count++] = decode(blob.substring(offset, offset + chunkLength), 46);
            offset += chunkLength;
            if(offset >= blob.length()) break;
            chunkLength = blob.charAt(offset);
            offset++;
        }
        messages = decoded;
    }

    private static String decode(String chunk, int key) {
        int[] masks = {77, 31, 51, 111, 3, 24, 44};
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            // Each char is XORed with the key combined with a mask picked by position modulo 7;
            // the chunk must not be empty.
            chars[index] = (char)(chars[index] ^ (key ^ masks[index % 7]));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }

    ItemFilter(ActionContext source) {
        this.source = source;
    }

    List<ModuleNode> resolveItems() {
        if(this.cachedItems != null) {
            return this.cachedItems;
        }

        // Read attributes for name-based filtering
        this.cachedItems = SettingsReader.readNameList(this.source, this.source.getAttributes());
        if(this.cachedItems == null) {
            // With no name list in the attributes, filtering starts from every item in the
            // context.
            this.cachedItems = this.source.allItems();
        }

        // Apply range filter
        this.cachedItems = this.filterByRange(this.cachedItems);

        // Apply IDs filter
        this.cachedItems = this.filterByIds(this.cachedItems);

        // Apply keys filter
        this.cachedItems = this.filterByKeys(this.cachedItems);

        // Apply categories filter
        this.cachedItems = this.filterByCategories(this.cachedItems);

        // Apply groups filter
        this.cachedItems = this.filterByGroups(this.cachedItems);

        // Apply labels filter
        this.cachedItems = this.filterByLabels(this.cachedItems);

        return this.cachedItems;
    }

    private List<ModuleNode> filterByRange(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        // Looks up the range setting under either of two attribute names and takes the first value
        // found.
        String rangeSpec = SettingsReader.findFirstValue(this.source.getAttributes(), messages[0], messages[1]);
        if(rangeSpec == null) return items;

        // Defaults of 0 to 100 apply to any bound that is missing or fails to parse.
        int startLevel = 0;
        int endLevel = 100;

        // A hyphen splits the setting into start and end, so "2-5" keeps depths 2 to 5 inclusive
        // and "-4" keeps 0 to 4 because the empty start fails to parse.
        int dashIndex = rangeSpec.indexOf(45);
        if(dashIndex >= 0) {
            try {
                startLevel = Integer.parseInt(rangeSpec.substring(0, dashIndex));
            } catch (Exception ignored) {}
            try {
                endLevel = Integer.parseInt(rangeSpec.substring(dashIndex + 1));
            } catch (Exception ignored) {}
        } else {
            try {
                // A single number such as "3" keeps only that depth; if it fails to parse, the
                // full 0 to 100 range stays.
                startLevel = Integer.parseInt(rangeSpec);
                endLevel = startLevel;
            } catch (Exception ignored) {}
        }

        // A null input falls back to every item in the context; the same fallback appears in each
        // filter below.
        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            int depth = item.getDepth();
            if(depth >= startLevel && depth <= endLevel) {
                filtered.add(item);
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    private List<ModuleNode> filterByIds(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        Collection<Bookmark> ids = this.source.ids();
        // A null collection means no id criterion, but an empty one matches nothing and yields an
        // empty list.
        if(ids == null) return items;
        if(ids.isEmpty()) return Collections.emptyList();

        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            // An item is kept when its owner is one of the given ids.
            if(ids.contains(item.getOwner())) {
                filtered.add(item);
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    private List<ModuleNode> filterByKeys(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        // Keys are resolved to named groups first, and an item is kept when its profile is one of
        // them.
        List<NodeGroup> keys = this.source.scopesNamed(this.source.getKeys());
        if(keys == null) return items;
        if(keys.isEmpty()) return Collections.emptyList();

        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            if(keys.contains(item.getProfile())) {
                filtered.add(item);
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    private List<ModuleNode> filterByCategories(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        List<TreeNode5> tagIds = this.source.itemIds();
        if(tagIds == null) return items;
        if(tagIds.isEmpty()) return Collections.emptyList();

        // The ids are copied into a hash set before the per-item check, which requires an item to
        // carry every one of them.
        HashSet<TreeNode5> tagSet = new HashSet<>(tagIds);
        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            if(item.hasAllTags(tagSet)) {
                filtered.add(item);
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    private List<ModuleNode> filterByGroups(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        List<Tag> groups = this.source.getTags();
        // Unlike the other filters, an empty group list means no restriction rather than no match.
        if(groups == null || groups.isEmpty()) return items;

        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            // One shared tag is enough: the item is added once and the inner loop stops so it is
            // not added again.
            for(Tag group : item.getItemSet()) {
                if(tmp == null) break;
                if(groups.contains(group)) {
                    filtered.add(item);
                    break;
                }
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    private List<ModuleNode> filterByLabels(List<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        // Labels come from one attribute, are split into names, and each name is resolved to an
        // item.
        String labels = SettingsReader.findFirstValue(this.source.getAttributes(), messages[2]);
        if(labels == null) return items;

        Set<ModuleNode> linked = new HashSet<>();
        boolean interrupted = false;
        for(String label : Splitter.split(labels)) {
            ModuleNode item = this.source.findItem(label);
            if(tmp == null) {
                interrupted = true;
                break;
            }
            if(label != null) {
                linked.add(item);
            }
        }
        // When no label resolves to any item, the filter returns an empty list.
        if(!interrupted && linked.isEmpty()) return Collections.emptyList();

        List<ModuleNode> sourceList = items != null? items : this.source.allItems();
        List<ModuleNode> filtered = new ArrayList<>();
        for(ModuleNode item : sourceList) {
            if(this.matchesAny(item, linked)) {
                filtered.add(item);
            }
            if(tmp == null) break;
        }
        return filtered;
    }

    /**
     * Reports whether any of the linked items appears among the item's dependents; this is how the
     * label filter keeps items tied to a named item.
     */
    private boolean matchesAny(ModuleNode item, Set<ModuleNode> items) {
        String[] tmp = ActionContext.getGuards();
        Set<ModuleNode> itemDeps = item.getDependents();
        for(ModuleNode parent : items) {
            boolean found = itemDeps.contains(parent);
            if(tmp == null) return found;
            if(found) return true;
            if(tmp == null) break;
        }
        return false;
    }
}
