/*
 * Builds a white, left-aligned panel holding a JTree whose root has one child per Catalog from
 * ResourceHub.getFilteredItems(), and seeds the selected set from a given collection, limited by a
 * maximum count. The tree's renderer and selection listener are given this panel. The static
 * package accessors expose its current item, limit, selected set, list and tree to them.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Presents a selectable tree.
 */
public class ItemTreePanel extends JPanel
  {
	private static final String rootLabel;
	static
	  {
		// Each char is XORed with 60 combined with a key that cycles over seven positions; the
		// guard skips the loop when there are no chars.
		final char[] chars = "".toCharArray();
		int index = 0;

		if (chars.length > 0) do
		  {
			final int key;

			switch( index % 7 )
			  {
				case 0:
					key = 19;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 15;
					break;
				case 3:
					key = 28;
					break;
				case 4:
					key = 42;
					break;
				case 5:
					key = 120;
					break;
				default:
					key = 21;
					break;
			  }

			chars[index] = ( char )( chars[index] ^ ( 60 ^ key ) );
			index++;
		  }
		while( index < chars.length );

		rootLabel = new String( chars ).intern();
	  }
	private final JTree tree;
	private final Set<Catalog> selectedItems;
	/**
	 * Stays null unless maxCount is above 1.
	 */
	private ArrayList<Catalog> selectedList;
	/**
	 * Ends as the last element of items, in list order, that is also in the given selection.
	 */
	private Catalog current = null;
	private final ArrayList<Catalog> items;
	private final int maxSelection;

	/**
	 * Initializes the panel.
	 *
	 * @param selection selected elements
	 * @param maxCount maximum number of selected items
	 */
	public ItemTreePanel(final Collection<Catalog> selection, final int maxCount )
	  {
		super( new FlowLayout( FlowLayout.LEFT ) );
		maxSelection = maxCount;
		setBackground( Color.WHITE );
		items = new ArrayList<Catalog>( ResourceHub.getFilteredItems() );
		tree = new JTree( buildTree( items ) );
		//noinspection MagicNumber
		tree.expandRow( 0 );
		tree.setCellRenderer( new FilterCheckTreeRenderer( this ) );
		tree.addTreeSelectionListener( new TreeSelectionSync( this, null ) );
		tree.addTreeWillExpandListener( new ExpandGuard() );
		add( tree );

		// the last selected item becomes the current one
		for( final Catalog item : items )
		  {
			if( selection.contains( item ) )
			  {
				current = item;
			  }
		  }

		selectedItems = new HashSet<Catalog>( selection );

		// With a limit of 1, the set keeps only current, or is empty when no item matched; a limit
		// of 0 or less keeps the whole selection.
		if( maxCount == 1 )
		  {
			selectedItems.clear();
		  }

		if( current != null )
		  {
			selectedItems.add( current );
		  }

		if( maxCount > 1 )
		  {
			selectedList = new ArrayList<Catalog>();

			for( final Catalog item : items )
			  {
				if( selection.contains( item ) )
				  {
					selectedList.add( item );
				  }
			  }

			// keep only the last maxCount selections
			while( selectedList.size() > maxCount )
			  {
				// Drops the earliest matches in items order: with limit 2 and matches A, B, C, the
				// list becomes B, C.
				selectedList.remove( 0 );
			  }

			// Replacing the set also discards selection members that are not among items.
			selectedItems.clear();
			selectedItems.addAll( selectedList );
		  }
	  }

	/**
	 * The user-selected items.
	 *
	 * @return the selected items
	 */
	public Set<Catalog> getSelectedItems()
	  {
		// Returns the live set, not a copy.
		return selectedItems;
	  }

	static void setCurrent( final ItemTreePanel panel, final Catalog item )
	  {
		panel.current = item;
	  }

	static Catalog getCurrent( final ItemTreePanel panel )
	  {
		return panel.current;
	  }

	static int getMaxSelection( final ItemTreePanel panel )
	  {
		return panel.maxSelection;
	  }

	static Set<Catalog> selectedItemsOf( final ItemTreePanel panel )
	  {
		return panel.selectedItems;
	  }

	static ArrayList<Catalog> getSelectedList( final ItemTreePanel panel )
	  {
		return panel.selectedList;
	  }

	static JTree getTree( final ItemTreePanel panel )
	  {
		return panel.tree;
	  }

	private DefaultMutableTreeNode buildTree( final ArrayList<Catalog> items )
	  {
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode( TextUtil.localize( rootLabel ) );

		for( final Catalog item : items )
		  {
			final DefaultMutableTreeNode node = new DefaultMutableTreeNode( item );
			root.add( node );
		  }

		return root;
	  }
  }
