/*
 * Builds a Swing tree model of the workspace in its constructor. The root node holds the pages
 * context, and each admitted item becomes a child of the root. Under each item go an optional node
 * of its cell values across the link entries, then one node per scope it links to, with that
 * link's valuations grouped by entry. Items that are admitted are also collected for getItems.
 * Several steps read a mode from FilterableTree, which decides what is filtered out and whether a
 * loop stops after its first element.
 */
package app.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeBuilder
{
  private final Workspace project;
  private final Context2 root;
  private final MultiScoreSource rows;
  /**
   * Filled by buildRoot during construction, so it is complete once the constructor returns.
   * getItems hands out this same list.
   */
  private final List<ModuleNode> items = new ArrayList<>();
  private final DefaultMutableTreeNode rootNode;

  public TreeBuilder(final Workspace $project)
  {
    this.project = $project;
    this.root = project.getPages();
    this.rows = project.getPrinterContext();
    // Must come after project, root and rows are set, because the build methods read those fields.
    rootNode = buildRoot(root);
  }

  public List<ModuleNode> getItems()
  {
    return items;
  }
  
  public DefaultMutableTreeNode getRootNode()
  {
    return rootNode;
  }

  private DefaultMutableTreeNode buildRoot(Context2 $root)
  {
    // With guard zero, hidden items and items with a child list are skipped. Otherwise nothing is
    // skipped, but the loop ends after the first item, so the root gets at most one child.
    final int flag = FilterableTree.guard();
    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode($root);
    for (final ModuleNode $item:listVisibleItems())
    {
      boolean drop = ($item.isHidden() && flag == 0)
        ||
        ($item.hasChildrenList() && flag == 0);
      if (drop)
        continue;
      items.add($item);
      DefaultMutableTreeNode valueNode = buildItemNode($item);
      rootNode.add(valueNode);
      if (flag != 0)
        break;
    }

    return rootNode;
  }

  private DefaultMutableTreeNode buildItemNode(ModuleNode $item)
  {
    final int flag = FilterableTree.guard();

    DefaultMutableTreeNode itemNode = new DefaultMutableTreeNode($item);
    DefaultMutableTreeNode valueNode = buildValueNodes($item);
    if (valueNode != null)
      itemNode.add(valueNode);

    // Each scope of the pages context may add one detail node. Hidden scopes are always passed
    // over. With guard zero, transient scopes, child-list scopes and scopes this item has no
    // resolved link to are passed over as well.
    for (ModuleNode scope:root.getAllItems())
    {
      boolean drop = scope.isHidden()
        ||
        (scope.isTransient() && flag == 0)
        ||
        (scope.hasChildrenList() && flag == 0);
      if (drop)
        continue;
      
      ResolvedLink $link = $item.getResolvedLink(scope);
      if ($link == null && flag == 0)
        continue;

      DefaultMutableTreeNode detailNode = buildDetailNodes($link);
      if (detailNode != null)
        itemNode.add(detailNode);
      if (flag != 0)
        break;
    }
    return itemNode;
  }

  private DefaultMutableTreeNode buildValueNodes(ModuleNode $item)
  {
    final int flag = FilterableTree.getMode();

    final PriceTable cube = project.getMonitor();
    DefaultMutableTreeNode valueNode = null;
    // The value node is made on the first entry with a cell, so an item with no cells yields null
    // and gets no value child. With mode zero only the first link entry is checked.
    for (ThreatEntry axis:project.getLinks())
    {
      FlagSnapshot $cell = cube.find($item,axis);
      if ($cell != null)
      {
        if (valueNode == null)
        {
          // The marker link points from the item to itself.
          ResolvedLink mark = new ResolvedLink($item,$item);
          valueNode = new DefaultMutableTreeNode(mark);
        }

        ItemRelation $edge = new ItemRelation($item,$cell);
        DefaultMutableTreeNode dimNode = new DefaultMutableTreeNode($edge);
        valueNode.add(dimNode);
      }
      if (flag == 0)
        break;
    }
    return valueNode;
  }
  
  private DefaultMutableTreeNode buildDetailNodes(ResolvedLink $link)
  {
    DefaultMutableTreeNode $node = null;

    final int flag = FilterableTree.getMode();

    // group the valuations of this link by their entry
    Map<ThreatEntry,List<Valuation>> cache = new HashMap<>();
    // Grouping runs only when the mode is nonzero. A valuation belongs to this link only when its
    // product and underlying are the very objects, by identity, of the link's source and target.
    Iterator<Valuation> idx = rows.getValuations().iterator();
    while (flag != 0 && idx.hasNext())
    {
      Valuation reader = idx.next();
      if ($link.getSource() != reader.getProduct() || $link.getTarget() != reader.getUnderlying())
        continue;

      ThreatEntry axis = reader.getSchedule();
      List<Valuation> buffer = cache.get(axis);
      if (buffer == null)
      {
        buffer = new ArrayList<>();
        cache.put(axis,buffer);
      }
      buffer.add(reader);
    }

    // Children follow the workspace's link order, not the map's order.
    Iterator<ThreatEntry> coords = project.getLinks().iterator();
    while (coords.hasNext())
    {
      ThreatEntry coord = coords.next();
      List<Valuation> buffer = cache.get(coord);
      if (buffer == null && flag != 0)
        continue;
      
      if ($node == null)
      {
        $node = new DefaultMutableTreeNode($link);
      }

      // An entry with exactly one valuation gets it as a direct child of the link node. With a
      // nonzero mode, no entry node is made for it.
      if (buffer.size() == 1)
      {
        Valuation reader = buffer.get(0);
        $node.add(new DefaultMutableTreeNode(reader));
        if (flag != 0)
          continue;
      }
      
      // Otherwise an entry node wraps the entry and holds its valuations, only the first of them
      // when the mode is zero.
      DefaultMutableTreeNode dimNode = new DefaultMutableTreeNode(new ValueWrapper(coord));
      $node.add(dimNode);
      for (Valuation reader:buffer)
      {
        dimNode.add(new DefaultMutableTreeNode(reader));
        if (flag == 0)break;
      }
    }
    return $node;
  }
  
  private List<ModuleNode> listVisibleItems()
  {
    final int flag = FilterableTree.guard();

    List<ModuleNode> $items = new ArrayList<>();
    // An item is listed only when active. With guard zero, disabled items are skipped first. With
    // a nonzero guard, only the first item is considered.
    for (ModuleNode j:root.getAllItems())
    {
      if (!j.isEnabled() && flag == 0)
        continue;

      if (j.isActive())
      {
        $items.add(j);
      }

      if (flag != 0)
        break;
    }
    return $items;
  }
}
