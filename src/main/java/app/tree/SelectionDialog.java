/*
 * Builds and shows a split dialog at once. The left side is a tree built from the workspace, and
 * its node set decides which pages take part. The right side is a tree of the workspace's buffer
 * items plus a sentinel entry, and the chosen entries are kept in the selected set. The chosen
 * items and the chosen non-transient pages define a table whose cells a subclass supplies through
 * lookupValue. buildResult turns that table into a ChartSpec with a numeric scale, writeSelection
 * writes it as CSV rows, and actions and listeners reach the private state through the static
 * package-level helpers.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

abstract class SelectionDialog
{

	/**
	 * Read once per dialog; when true, the constructor leaves the ExtrasAction button off the
	 * toolbar.
	 */
	private final boolean       hideExtras = Display.isUnlicensed();
	private final Workspace             model;
	private final Callback      listener;
	private final JDialog       dialog;
	private final String        dialogTitle;
	protected final String             name;
	private SelectableTree      itemList;
	private JTree               tree;
	/**
	 * Items chosen in the right-hand tree, with Record.SENTINEL standing for the entry that
	 * getSelectedItems turns into null; getSelected hands out this set itself, so changes made
	 * through it are what the next chart or export sees.
	 */
	private final Set<Record>           selected = new HashSet<Record>();

	/**
	 * Builds the whole window and shows it before returning; since this is a superclass
	 * constructor, all of it runs before any subclass constructor body.
	 */
	SelectionDialog( Workspace model, Callback listener,
	                 String headerTitle, JFrame parent, String templateName )
	{
		this.name = headerTitle;
		this.model = model;
		this.listener = listener;
		dialogTitle = DialogReporter.formatDetail( templateName, name );
		dialog = new JDialog( parent, dialogTitle );
		// Closing the window does nothing by itself; TaskDialogCloseListener receives the event
		// instead.
		dialog.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		dialog.addWindowListener( new TaskDialogCloseListener( this ) );
		Container rootPane = dialog.getContentPane();
		JPanel pnl1 = buildListPanel();
		JPanel pnl2 = buildTreePanel();
		JSplitPane split = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, pnl1, pnl2 );
		rootPane.add( split, labelKeys[0x2] );
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );
		toolbar.add( Box.createHorizontalGlue() );

		if( !hideExtras )
		{
			toolbar.add( new ExtrasAction( this ) );
		}

		toolbar.add( new ConfirmAction( this ) );
		toolbar.add( Box.createHorizontalGlue() );
		rootPane.add( toolbar, labelKeys[0x0] );
		Flags.fit( dialog );
		// Uses the width that Flags.fit has just set, so it must follow it; a dialog 900 pixels
		// wide puts the divider at 600.
		split.setDividerLocation( dialog.getWidth() * 2 / 3 );
		dialog.setVisible( true );
	}

	/**
	 * Creates itemList from the workspace and wraps it in a scroll pane under a toolbar; the node
	 * set of itemList later decides which pages reach the chart and the CSV.
	 */
	private JPanel buildListPanel()
	{
		DefaultMutableTreeNode root = TreeNodeBuilder.buildTree( model );
		itemList = new SelectableTree( root );
		itemList.applyToSelection( 1 );
		CollapsibleArea collapsible = new CollapsibleArea( 1, 1 );
		collapsible.setMaximumSize( collapsible.getPreferredSize() );
		collapsible.addListener( new ItemStateListener( this, collapsible ) );
		JPanel palette = new JPanel( new BorderLayout() );
		JToolBar menuBar = new JToolBar();
		menuBar.setFloatable( false );
		menuBar.add( new SelectAllAction( this, collapsible, 1 ) );
		menuBar.add( collapsible );
		menuBar.add( Box.createHorizontalGlue() );
		menuBar.add( new JButton( new RefreshChoiceAction( this ) ) );
		menuBar.add( Box.createHorizontalGlue() );
		palette.add( menuBar, labelKeys[0x1] );
		JScrollPane scroller = new JScrollPane( itemList );
		palette.add( scroller, labelKeys[0x4] );
		return palette;
	}

	/**
	 * Creates the right-hand tree from the buffer items and starts with every entry chosen,
	 * because the sentinel and each buffer item are put into selected.
	 */
	private JPanel buildTreePanel()
	{
		ToolbarModel buffers = model.getBuffers();
		DefaultMutableTreeNode node = buildTreeNode( buffers );
		tree = new JTree( node );
		// Expands the root so the sentinel and item rows are visible at once.
		tree.expandRow( 0 );
		tree.setCellRenderer( new CheckTreeCellRenderer( this ) );
		tree.addTreeSelectionListener( new CheckTreeSelectionListener( this, null ) );
		tree.addTreeWillExpandListener( new ExpandGuard() );
		selected.add( Record.SENTINEL );
		selected.addAll( buffers.getItems() );
		JPanel root = new JPanel( new BorderLayout() );
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable( false );
		toolbar.add( Box.createHorizontalGlue() );
		toolbar.add( new SelectNoneAction( this ) );
		toolbar.add( new InvertAction( this ) );
		toolbar.add( Box.createHorizontalGlue() );
		root.add( toolbar, labelKeys[0x5] );
		JScrollPane sp = new JScrollPane( tree );
		root.add( sp, labelKeys[0x4] );
		return root;
	}

	/**
	 * The sentinel child comes first, then the items in getItems order, which is the same order
	 * getSelectedItems uses.
	 */
	private DefaultMutableTreeNode buildTreeNode( ToolbarModel modules )
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode( modules );
		root.add( new DefaultMutableTreeNode( Record.SENTINEL ) );

		for( Record item : modules.getItems() )
		{
			root.add( new DefaultMutableTreeNode( item ) );
		}

		return root;
	}

	/**
	 * Returns the chosen entries in tree order rather than HashSet order: null for the sentinel
	 * first, then buffer items in buffer order, and a set member no longer in the buffers is left
	 * out; with selected {SENTINEL, b} and buffers [a, b] the result is [null, b].
	 */
	private List<Record> getSelectedItems()
	{
		List<Record> result = new ArrayList<>();

		if( selected.contains( Record.SENTINEL ) )
		{
			result.add( null );
		}

		for( Record item : model.getBuffers().getItems() )
		{
			if( selected.contains( item ) )
			{
				result.add( item );
			}
		}

		return result;
	}

	/**
	 * Reverses the null that getSelectedItems uses for the sentinel, so that column is labelled
	 * with the sentinel's key.
	 */
	private String getLabel( Record modules )
	{
		return modules == null ?
			Record.SENTINEL.getKey() :
			modules.getKey();
	}

	/**
	 * Disposes before calling back and reports 0; a null listener just skips the callback.
	 */
	private void closeDialog()
	{
		dialog.dispose();

		if( listener != null )
		{
			listener.onResult( 0 );
		}
	}

	/**
	 * Writes a header row holding the resolved label and one column per chosen item, then one row
	 * per non-transient page found in itemList, in workspace order, holding the raw lookupValue
	 * per item; two chosen items and three such pages give four rows of three cells.
	 */
	private void writeSelection( CsvWriter csv )
	{
		csv.writeString( TextUtil.resolve( labelKeys[0x6] ) );
		List<Record> selectableItems = getSelectedItems();

		for( Record item : selectableItems )
		{
			csv.writeString( getLabel( item ) );
		}

		csv.endRow();
		List<ModuleNode> pageNodes = new ArrayList<ModuleNode>();

		// Same page filter as buildResult, so the CSV and the chart cover the same pages.
		for( ModuleNode page : model.getPages().getAllItems() )
		{
			if( page.isTransient() )
				continue;

			if( itemList.getNodes().contains( page ) )
			{
				pageNodes.add( page );
			}
		}

		for( ModuleNode pageNode : pageNodes )
		{
			csv.writeString( pageNode.toString() );

			for( Record item : selectableItems )
			{
				csv.writeValue( lookupValue( item, pageNode ) );
			}

			csv.endRow();
		}
	}

	/**
	 * Locks the dialog while building and unlocks it in finally; any exception is reported and the
	 * method returns null instead of a chart.
	 */
	private ChartSpec buildResult()
	{
		ActiveWindows.lock( dialog );

		try
		{
			List<ModuleNode> activePages = new ArrayList<ModuleNode>();

			for( ModuleNode page : model.getPages().getAllItems() )
			{
				if( page.isTransient() )
					continue;

				if( itemList.getNodes().contains( page ) )
				{
					activePages.add( page );
				}
			}

			// Categories are keyed by qualified name and labelled by toString; each ScoreRow takes
			// these keys, so its values line up with activePages by position.
			Categories categories = new Categories( "" );

			for( ModuleNode page : activePages )
			{
				categories.add( page.getQualifiedName(), page.toString() );
			}

			SeriesList seriesElement = new SeriesList();
			// minValue starts at Double.MAX_VALUE so the first nonzero value replaces it, while
			// maxValue starts at 0, so all-negative data leaves it at 0; with no chosen item the
			// loop never runs and createScale receives MAX_VALUE and 0.
			double minValue = Double.MAX_VALUE;
			double maxValue = 0;
			List<Record> items = getSelectedItems();

			for( Record item : items )
			{
				ScoreRow series = new ScoreRow( getLabel( item ), categories.getKeys() );
				boolean hasValues = false;

				for( ModuleNode page : activePages )
				{
					double value = computeValue( item, page );
					series.add( value );

					// zero values do not widen the scale range
					if( value == 0 )
						continue;

					hasValues = true;

					if( value < minValue )
					{
						minValue = value;
					}

					if( value > maxValue )
					{
						maxValue = value;
					}
				}

				// A series without any nonzero value sets minValue to 0 for the whole chart, and
				// later positive values cannot raise it again: series with 5 and 10, then all
				// zeros, then 3 end with min 0 and max 10.
				if( !hasValues )
				{
					minValue = 0.0;
				}

				seriesElement.add( series );
			}

			OptionMap axis = createScale( minValue, maxValue );
			return new ChartSpec( dialogTitle, categories, axis, seriesElement );
		}
		catch( Exception err )
		{
			DialogReporter.reportError( labelKeys[0x3], err );
		}
		finally
		{
			ActiveWindows.unlock( dialog );
		}

		return null;
	}

	/**
	 * Default scale built from the workspace and the observed bounds; subclasses can override it
	 * to change the axis.
	 */
	protected OptionMap createScale( double minValue, double maxValue )
	{
		return OptionMap.create( model, minValue, maxValue, true );
	}

	/**
	 * Turns a raw cell into a number: a Quantity goes through Quantity.valueOrZero, a Fee goes
	 * from cents to units with non-positive amounts as 0 (1250 becomes 12.5), and any other type
	 * gives 0; lookup failures are logged at debug level and also give 0, so one bad cell does not
	 * stop the chart.
	 */
	private double computeValue( Record item, ModuleNode page )
	{
		try
		{
			Object value = lookupValue( item, page );

			if( value instanceof Quantity )
			{
				return Quantity.valueOrZero( (Quantity) value );
			}
			else if( value instanceof Fee )
			{
				double centValue = ((Fee) value).getAmount();
				return centValue <= 0 ? 0 : centValue / 100;
			}
		}
		catch( Exception err )
		{
			DebugLog.debug( err );
		}

		return 0;
	}

	/**
	 * Supplies the raw cell for an item and a page; item is null for the sentinel column, and any
	 * type may come back, since computeValue maps unknown types to 0 and writeSelection passes the
	 * value straight to writeValue.
	 */
	abstract Object lookupValue( Record item, ModuleNode page );

	/**
	 * These static helpers give the package's actions and listeners the dialog's private state as
	 * live objects, not copies.
	 */
	static Set<Record> getSelected( SelectionDialog owner )
	{
		return owner.selected;
	}

	static JTree getTree( SelectionDialog owner )
	{
		return owner.tree;
	}

	static Workspace getModel( SelectionDialog owner )
	{
		return owner.model;
	}

	static SelectableTree getItemList( SelectionDialog owner )
	{
		return owner.itemList;
	}

	static JDialog getDialog( SelectionDialog owner )
	{
		return owner.dialog;
	}

	static void close( SelectionDialog owner )
	{
		owner.closeDialog();
	}

	static ChartSpec resultOf( SelectionDialog owner )
	{
		return owner.buildResult();
	}

	static void writeSelectionTo( SelectionDialog owner, CsvWriter csv )
	{
		owner.writeSelection( csv );
	}

	/** Picks every page of the list, whatever level the level chooser shows. */
	static class SelectAllAction extends AbstractAction
	{
		private final SelectionDialog owner;

		SelectAllAction( SelectionDialog owner, CollapsibleArea levels, int level )
		{
			this.owner = owner;
			TextUtil.setActionName( this, "Select all" );
		}

		@Override
		public void actionPerformed( ActionEvent event )
		{
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) owner.itemList.getModel().getRoot();
			owner.itemList.getNodes().addAll( SelectableTree.collectLeavesOf( owner.itemList, root ) );
			// Repaints after the node set grows, so the tree is drawn with the new members.
			owner.itemList.repaint();
		}
	}

	private static final String[] labelKeys = { "" , "" , "" , "" , "" , "" , ""  };

}
