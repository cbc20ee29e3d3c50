package app.tree;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The cells of the matrix of a class report (see ClassReportWriter.writeMatrix): the value of a group of the
 * workspace for a field or at a step, and the value of the workspace's whole tree of groups at a step.
 */
class MatrixCells {
    private final Workspace workspace;

    /** The groups that a TreeTableWindow linked pages to, kept until it commits them. */
    private final Map<ModuleNode, Set<NodeGroup>> links = new LinkedHashMap<>();

    MatrixCells(Workspace workspace) {
        this.workspace = workspace;
    }

    Quantity cellFor(NodeGroup group, CatalogKey field) {
        return group.getValueFor(field);
    }

    Quantity cellFor(Adjustment step) {
        return workspace.getDocuments().getRoot().getValueAt(step);
    }

    Workspace getWorkspace() {
        return workspace;
    }

    /** Whether the module holds a value under the key. */
    boolean hasEntry(ModuleNode module, CatalogKey key) {
        return !Slot.isNoneOrNull(module.getValue(key));
    }

    /** The module's value at the step, or null. */
    Slot getSlot(ModuleNode module, Adjustment step) {
        return module.getPositionValue(step);
    }

    void setSlot(ModuleNode module, Adjustment step, Slot slot) {
        module.setPositionValue(step, slot);
    }

    void clearSlot(ModuleNode module, Adjustment step) {
        module.clearPosition(step);
    }

    /** The value of the group at the step. */
    Quantity getGroupValue(NodeGroup group, Adjustment step) {
        return group.getValueAt(step);
    }

    /** The value of the workspace's whole tree of groups at the step. */
    Quantity getHeaderValue(Adjustment step) {
        return cellFor(step);
    }

    /** The pages of the root type (ModuleNode.matchesAllTags), folders left out: the rows of a TreeTableWindow. */
    List<ModuleNode> getRowModules() {
        List<ModuleNode> rows = new ArrayList<>();
        for (ModuleNode page : workspace.getPages().getAllItems()) {
            if (!page.hasChildrenList() && page.matchesAllTags()) {
                rows.add(page);
            }
        }
        return rows;
    }

    /** The groups a page is in: its profile, its extra profiles and the links not yet committed. */
    Set<NodeGroup> getGroupsOf(ModuleNode page) {
        Set<NodeGroup> groups = new LinkedHashSet<>();
        groups.add(page.getProfile());
        if (page.getExtraProfiles() != null) {
            groups.addAll(page.getExtraProfiles());
        }
        groups.addAll(links.getOrDefault(page, Set.of()));
        return groups;
    }

    /** The workspace's groups, its whole tree of documents flattened. */
    List<NodeGroup> getAllGroups() {
        return workspace.getDocumentList();
    }

    /** The rows that are in the group. */
    List<ModuleNode> getModulesOf(NodeGroup group) {
        List<ModuleNode> members = new ArrayList<>();
        for (ModuleNode page : getRowModules()) {
            if (getGroupsOf(page).contains(group)) {
                members.add(page);
            }
        }
        return members;
    }

    /** Puts the page into the group once the links are committed. */
    void link(ModuleNode page, NodeGroup group) {
        links.computeIfAbsent(page, p -> new LinkedHashSet<>()).add(group);
    }

    /** Makes each group linked an extra profile of its page. */
    void commit() {
        for (Map.Entry<ModuleNode, Set<NodeGroup>> entry : links.entrySet()) {
            for (NodeGroup group : entry.getValue()) {
                entry.getKey().addExtraProfile(group);
            }
        }
        links.clear();
    }

    // ---- a profile file's entries (ProfileXml.readKeys/readProfileEntries/writeKeys): the modules that carry the
    // workspace's reserved tags, their values, and the groups read for them, which finish() gives to the modules

    private final Map<ModuleNode, Set<NodeGroup>> readGroups = new LinkedHashMap<>();

    /** The modules that a profile file holds entries of: those that carry the reserved tags. */
    List<ModuleNode> getDefaults() {
        List<ModuleNode> modules = new ArrayList<>();
        for (ModuleNode module : workspace.getPages().getAllItems()) {
            if (module.hasReservedTag()) {
                modules.add(module);
            }
        }
        return modules;
    }

    boolean contains(ModuleNode module, CatalogKey key) {
        return hasEntry(module, key);
    }

    Slot getValue(ModuleNode module, Adjustment step) {
        return getSlot(module, step);
    }

    void setAttr(ModuleNode module, Adjustment step, Slot slot) {
        setSlot(module, step, slot);
    }

    void setValue(ModuleNode module, CatalogKey key, Slot slot) {
        module.setValue(key, slot);
    }

    /** The module's groups: its profile first, then those read for it or else its extra profiles. */
    List<NodeGroup> getCellsFor(ModuleNode module) {
        List<NodeGroup> groups = new ArrayList<>();
        groups.add(module.getProfile());
        Set<NodeGroup> extra = readGroups.containsKey(module) ? readGroups.get(module) : module.getExtraProfiles();
        if (extra != null) {
            for (NodeGroup group : extra) {
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    void addGroup(ModuleNode module, NodeGroup group) {
        readGroups.computeIfAbsent(module, m -> new LinkedHashSet<>()).add(group);
    }

    /** Gives the modules the groups read for them, as their extra profiles. */
    void finish() {
        for (Map.Entry<ModuleNode, Set<NodeGroup>> entry : readGroups.entrySet()) {
            entry.getKey().setExtraProfiles(new ArrayList<>(entry.getValue()));
        }
        readGroups.clear();
        workspace.reset();
    }
}
