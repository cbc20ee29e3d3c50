/*
 * Holds the tree view's display flags and three sets of allowed pages, kinds and facets, filled
 * from the workspace when the object is built. accepts() tests an item against those sets, but
 * only for the filters whose flags are on. setFlag switches the flags by numeric index. A separate
 * list of date schedules can be added to, looked up by page and range identity, and written out in
 * insertion order.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// بتحفظ حالة الفلاتر والمجموعات المسموح بيها من مساحة الشغل
public class FilterState {
    /**
     * Read by the three loaders; loadFacets is public, so it can read the workspace again after
     * construction.
     */
    private final Workspace source;

    private boolean expandAll     = false;
    private boolean filterSelectable = false;
    private boolean filterKinds   = false;
    private boolean filterFacets  = false;
    private boolean locked        = false;
    private boolean enabled       = false;
    private int     indent        = 0;
    private double  zoom;
    private double  originX;
    private double  originY;

    private Set<ModuleNode>      chosen     = new HashSet<ModuleNode>();
    private Set<ModuleNode>      selectable = new HashSet<ModuleNode>();
    private Set<CatalogItemBase> kinds      = new HashSet<CatalogItemBase>();
    private Set<CatalogKey>      facets     = new HashSet<CatalogKey>();
    private final List<DateSchedule> schedules = new ArrayList<DateSchedule>();

    public FilterState(Workspace source) {
        this.source = source;
        // Fills the sets before any call to accepts, so a filter that is switched on later tests
        // against populated sets.
        initSelectable();
        loadKinds();
        loadFacets();
    }

    /**
     * Maps indexes 0 to 6 onto the flags. Any other index changes nothing and gives no error.
     * Index 6 stores a width rather than a boolean, so setFlag(6, true) makes indent 20.
     */
    public void setFlag(int index, boolean value) {
        switch (index) {
            case 0: expandAll     = value;
                    break;
            case 1: filterSelectable = value;
                    break;
            case 2: filterKinds   = value;
                    break;
            case 3: filterFacets  = value;
                    break;
            case 4: locked        = value;
                    break;
            case 5:
                    enabled       = value;
                    break;
            case 6:  indent       = value ? 20 : 0;
                    break;
        }
    }

    public int getIndent() {
        return indent;
    }

    // بتجمع الصفحات الظاهرة والدائمة، وبتتخطى اللي ليها قايمة أولاد
    private void initSelectable() {
        // Nodes with a children list are always left out, even when they are shown and persistent.
        // Only leaf nodes that are both shown and persistent become selectable.
        for(ModuleNode e  : source.getPages().getAllItems()) {
            if(e.hasChildrenList()) {
                continue;
            }
            if(e.isShown() && e.isPersistent()) {
                selectable.add(e);
            }
        }
    }

    private void loadKinds() {
        // This is a set, so repeated links are kept once.
        kinds.addAll(source.getLinks());
    }

    public void loadFacets() {
        // A repeat call only adds entries and never removes stale ones, because the set is not
        // cleared first.
        facets.addAll(source.getVisibleIssues());
    }

    /**
     * Returns the live set, so a caller that changes it also changes what accepts() allows.
     */
    public Set<ModuleNode> getSelectable() {
        return selectable;
    }

    public Set<CatalogItemBase> getKinds() {
        return kinds;
    }

    public Set<CatalogKey> getFacets() {
        return facets;
    }

    /**
     * Each test applies only when its flag is set, so with all three flags off every item passes.
     * For example, with filterKinds on and the item's kind missing from kinds, the result is
     * false.
     */
    public boolean accepts(Item item) {
        ModuleNode page   = item.getModule();
        CatalogItemBase   kind   = item.getCategory();
        CatalogKey    facet  = item.getAxis();
        if (filterSelectable && !selectable.contains(page))   return false;
        if (filterKinds   && !kinds.contains(kind))     return false;
        if (filterFacets  && !facets.contains(facet))   return false;
        return true;
    }

    public void setOrigin(double ox, double oy) {
        this.originX = ox;
        this.originY = oy;
    }

    public double getOriginX() {
        return originX;
    }

    public double getOriginY() {
        return originY;
    }

    public double getZoom() {
        return zoom;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIndented() {
        // Because indent is only ever 0 or 20, this is true exactly after setFlag(6, true).
        return indent > 0;
    }

    public void add(DateSchedule schedule) {
        // Duplicates are not checked, so findSchedule returns whichever matching schedule was
        // added first.
        schedules.add(schedule);
    }

    public List<DateSchedule> schedules() {
        return schedules;
    }

    /** The schedule of the page and threat, or null. */
    public DateSchedule findSchedule(ModuleNode rule, ThreatEntry range) {
        for (DateSchedule schedule : schedules) {
            // Matches by reference (==), not equals(), so an equal but distinct page or range
            // object does not match.
            if (schedule.getRule() == rule && schedule.getRange() == range) {
                return schedule;
            }
        }
        return null;
    }

    public void writeTo(CompactXmlWriter writer, boolean compact) {
        for (DateSchedule schedule : schedules) {
            schedule.write(writer, compact);
        }
    }
}
