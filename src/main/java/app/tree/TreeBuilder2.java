/*
 * Builds a Swing tree for a workspace: the root wraps the pages category, with a child per group
 * and a node per shown module, nested along module children. Under each module, for every
 * workspace link key, the monitor's matching cell and the pairs the printer and renderer find for
 * each Category become TreeItem5 nodes. Each pair's plan node chain hangs beneath it, one level
 * per parent. Several loops also check flags read once per method from CatalogItemBase.
 */
package app.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class TreeBuilder2 {

    /**
     * The returned root wraps project.getPages().
     */
    public static DefaultMutableTreeNode buildTree(Workspace project) {
        return buildCategoryNode(project.getPages(), project);
    }

    private static DefaultMutableTreeNode buildCategoryNode(Context2 category, Workspace project) {
        boolean looped = CatalogItemBase.getFlag();
        // lastNode is never reassigned, so every group node attaches directly to the category
        // node.
        DefaultMutableTreeNode lastNode = new DefaultMutableTreeNode(category);
        DefaultMutableTreeNode ret = lastNode;
        List<Bookmark> groups = category.getGroups();
        for (Bookmark group : groups) {
            if (!looped) {
                return ret;
            }
            lastNode.add(buildGroupNode(group, project));
            if (looped) {
                continue;
            }
            break;
        }
        return ret;
    }

    private static MutableTreeNode buildGroupNode(Bookmark group, Workspace project) {
        boolean broken = CatalogItemBase.isUnflagged();
        DefaultMutableTreeNode ret = new DefaultMutableTreeNode(group);
        boolean looped = broken;
        List<ModuleNode> items = group.getPages();
        for (ModuleNode item : items) {
            // A hidden module is left out together with its whole subtree, since recursion only
            // starts from buildItemNode.
            if (item.isShown()) {
                ret.add(buildItemNode(item, project));
            }
            if (looped) {
                break;
            }
        }
        return ret;
    }

    private static MutableTreeNode buildItemNode(ModuleNode item, Workspace project) {
        PriceTable handler = project.getMonitor();
        boolean looped = CatalogItemBase.isUnflagged();
        DefaultMutableTreeNode ret = new DefaultMutableTreeNode(item);
        boolean should = looped;
        // Child modules are recursed into first, with isShown filtering each child as at group
        // level.
        if (item.hasChildrenList()) {
            List<ModuleNode> children = item.getChildren();
            for (ModuleNode child : children) {
                if (should) {
                    return ret;
                }
                if (child.isShown()) {
                    ret.add(buildItemNode(child, project));
                }
                if (should) {
                    break;
                }
            }
            if (!looped) {
                return ret;
            }
        }
        // Cells are collected per link key: the monitor's own cell plus the pairs from each
        // Category, in enum order.
        List<ThreatEntry> eventKeys = project.getLinks();
        for (ThreatEntry key : eventKeys) {
            // May be null, in which case addCellNodes adds only the rows.
            FlagSnapshot cell = handler.find(item, key);
            List<FlagSnapshot> rows = new ArrayList<>();
            for (Category category : Category.values()) {
                collectEntries(category, rows, item, key);
                if (looped) {
                    return ret;
                }
            }
            addCellNodes(ret, cell, rows);
            if (looped) {
                break;
            }
        }
        return ret;
    }

    private static void collectEntries(Category category, List<FlagSnapshot> rows, ModuleNode item, ThreatEntry key) {
        boolean continued = CatalogItemBase.isUnflagged();
        Workspace project2 = item.project;
        boolean looped = continued;
        // Categories without a channel in the workspace add nothing.
        if (!project2.hasChannel(category)) {
            return;
        }
        // The printer is consulted only when Display.isPro() is true.
        if (Display.isPro()) {
            rows.addAll(project2.getPrinter().findPairs(category, item, key));
            if (!looped) {
                return;
            }
        }
        rows.addAll(project2.getRenderer().findPairs(category, item, key));
    }

    private static void addCellNodes(DefaultMutableTreeNode parent, FlagSnapshot cell, List<FlagSnapshot> rows) {
        boolean looped = CatalogItemBase.getFlag();
        // The monitor cell comes first and gets no reference chain; each row that follows gets its
        // own.
        if (cell != null) {
            DefaultMutableTreeNode cellNode = new DefaultMutableTreeNode(new TreeItem5(cell));
            parent.add(cellNode);
        }
        if (rows == null || rows.isEmpty()) {
            return;
        }
        for (FlagSnapshot row : rows) {
            addCellNode(parent, row);
            if (!looped) {
                break;
            }
        }
    }

    private static void addCellNode(DefaultMutableTreeNode parent, FlagSnapshot cell) {
        DefaultMutableTreeNode cellNode = new DefaultMutableTreeNode(new TreeItem5(cell));
        parent.add(cellNode);
        PlanNode reference = cell.getEvaluator();
        addReferenceNode(cellNode, reference);
    }

    /**
     * Nests each plan node under the previous one along the parent chain and stops at the first
     * node with no branch, which itself is not added: for a chain A, B, C where only C lacks a
     * branch, this gives cell, A, B.
     */
    private static void addReferenceNode(DefaultMutableTreeNode parent, PlanNode reference) {
        if (reference == null) {
            return;
        }
        if (reference.getBranch() == null) {
            return;
        }
        DefaultMutableTreeNode refNode = new DefaultMutableTreeNode(new TreeItem5(reference));
        parent.add(refNode);
        addReferenceNode(refNode, reference.getParent());
    }
}
