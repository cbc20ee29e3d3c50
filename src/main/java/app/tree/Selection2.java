/*
 * Keeps a diagram page in two forms: the text lines, and the positions and links maps built from
 * them. setText stores the lines and refresh rebuilds the maps by matching each line's first field
 * to a module serial. add works the other way: it updates the maps from a shown box and then
 * writes every line again from the maps. export either writes lines from the maps or returns the
 * stored lines unchanged.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A saved diagram page: the modules shown, where each box stands and which boxes it links to.
 * It is kept as text, one line a module: its id, x, y, width, height, then the ids it links to.
 */
public class Selection2 {
    private final Workspace owner;
    private final List<String> lines = new ArrayList<>();
    private final Map<ModuleNode, Placement> positions = new LinkedHashMap<>();
    private final Map<ModuleNode, Set<ModuleNode>> links = new LinkedHashMap<>();

    public Selection2(Workspace owner) {
        this.owner = owner;
    }

    public void setText(String text) {
        setContent(text);
        // setContent alone only replaces the lines; the maps keep their old boxes until refresh
        // runs.
        refresh();
    }

    public void setContent(String content) {
        lines.clear();
        if (content != null) {
            for (String line : content.split("\n")) {
                addLine(line);
            }
        }
    }

    public void addLine(String line) {
        // Trimming keeps a trailing carriage return or leading spaces out of the fields, since a
        // leading space would make the split yield an empty id.
        if (line != null && !line.isBlank()) {
            lines.add(line.trim());
        }
    }

    /** Rebuilds the boxes from the text; lines of modules the workspace no longer has are dropped. */
    public void refresh() {
        Map<String, ModuleNode> byId = new LinkedHashMap<>();
        for (ModuleNode module : owner.getPages().getAllItems()) {
            // Ids are serials as decimal text, so the id "7" finds the module whose serial is 7.
            byId.put(String.valueOf(module.getSerial()), module);
        }
        positions.clear();
        links.clear();
        for (String line : lines) {
            String[] parts = line.split("\\s+");
            ModuleNode module = byId.get(parts[0]);
            // A skipped line still stays in lines, so export(false) keeps writing it.
            if (module == null || parts.length < 5) {
                continue;
            }
            Placement placement = new Placement(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            placement.setSize(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]));
            positions.put(module, placement);
            Set<ModuleNode> targets = new LinkedHashSet<>();
            // For example, the line "12 40 30 100 60 7 9" places module 12 at (40, 30) with size
            // 100 by 60 and links it to modules 7 and 9; target ids the workspace lacks are
            // dropped.
            for (int i = 5; i < parts.length; i++) {
                ModuleNode target = byId.get(parts[i]);
                if (target != null) {
                    targets.add(target);
                }
            }
            links.put(module, targets);
        }
    }

    /** Takes a shown box: its module's place and the modules it links to; the text follows the boxes. */
    public void add(ModuleNode node, TypeBox view) {
        positions.put(node, new Placement(view.getBounds()));
        // Targets from an earlier add are kept and the new ones merged in, so a link is never
        // removed here.
        Set<ModuleNode> targets = links.computeIfAbsent(node, k -> new LinkedHashSet<>());
        for (TypeBox t : view.getTargets()) {
            targets.add(t.getModel());
        }
        // The lines are rebuilt only from the maps, so lines that refresh skipped are lost at this
        // point.
        lines.clear();
        for (ModuleNode m : positions.keySet()) {
            lines.add(lineOf(m));
        }
    }

    private String lineOf(ModuleNode module) {
        Placement p = positions.get(module);
        StringBuilder line = new StringBuilder().append(module.getSerial()).append(' ').append(p.getX()).append(' ')
                .append(p.getY()).append(' ').append(p.getWidth()).append(' ').append(p.getHeight());
        for (ModuleNode target : getLinkedNodes(module)) {
            line.append(' ').append(target.getSerial());
        }
        return line.toString();
    }

    /** The page as text; for an export, only the lines of modules still on it. */
    public String export(boolean exportOnly) {
        List<String> out = new ArrayList<>();
        if (exportOnly) {
            for (ModuleNode module : positions.keySet()) {
                out.add(lineOf(module));
            }
        } else {
            out.addAll(lines);
        }
        return String.join("\n", out);
    }

    public Collection<ModuleNode> getNodes() {
        return Collections.unmodifiableSet(positions.keySet());
    }

    public Collection<ModuleNode> getModules() {
        return getNodes();
    }

    public Placement getPosition(ModuleNode node) {
        return positions.get(node);
    }

    public Collection<ModuleNode> getLinkedNodes(ModuleNode node) {
        Set<ModuleNode> targets = links.get(node);
        // A module without a line of its own gets an empty collection instead of null.
        return targets == null ? Collections.emptySet() : Collections.unmodifiableSet(targets);
    }

    public Collection<ModuleNode> getChildren(ModuleNode node) {
        return getLinkedNodes(node);
    }

    /**
     * The node must be one of getNodes(), or positions.get gives null and the call fails.
     */
    public int getValueA(ModuleNode node) {
        return positions.get(node).getX();
    }

    public int getValueB(ModuleNode node) {
        return positions.get(node).getY();
    }

    public int getValueC(ModuleNode node) {
        return positions.get(node).getWidth();
    }

    public int getValueD(ModuleNode node) {
        return positions.get(node).getHeight();
    }
}
