/*
 * Shows a frame for editing a workspace's ValueList of Adjustment points as a flat tree with one
 * row per point, under a toolbar of actions. On opening, it takes a snapshot of the points and of
 * which ones are enabled. commit refreshes every page and resets the workspace. reset puts the
 * list and the enabled flags back to the snapshot. Both remove the frame from WindowStack and
 * report 0 or 1 to the callback, and editing is off when the workspace is not active.
 */
package app.tree;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;

public class SelectionFrame
{

   /**
    * Fixed at construction from Workspace.isActive; when true, ExportAction is disabled and the
    * delete key is not bound.
    */
   private final boolean  readOnly;
   private JFrame         window;
   private final Workspace        model;
   private Callback       callback;
   private ValueList              items;
   /**
    * Snapshot taken by buildLayout of the points and of those enabled; reset restores from these,
    * so anything added later is dropped on cancel.
    */
   private List<Adjustment>        entries = new ArrayList<>();
   private Set<Adjustment>         selected = new HashSet<>();
   private FilterableTree         tree;
   /**
    * Set by actions through applyModified; isChangeable needs it true and readOnly false.
    */
   private boolean        modified = false;
   /**
    * Kept so that a rebuild can remove the old scroll pane before adding the new one.
    */
   private JScrollPane    scrollPane;
   private String         title;

   public SelectionFrame( Window owner,
                          Workspace model,
                          ValueList items,
                          Callback callback,
                          String title )
   {
      this.items = items;
      this.model = model;
      this.callback = callback;
      readOnly = !Workspace.isActive( model );
      this.title = title;
      window = TextUtil.createFrame( this.title, owner.getGraphicsConfiguration() );
      // Closing the window is routed to PreviewDialogCloseListener instead of happening directly.
      window.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
      window.addWindowListener( new PreviewDialogCloseListener( this ) );
      buildLayout();
      window.setLocationRelativeTo( owner );
   }

   private void buildLayout()
   {
      // Must run before any action changes items, since these copies are what reset restores.
      for( Adjustment item : items.getItems() )
      {
         entries.add( item );

         if( item.isEnabled() )
         {
            selected.add( item );
         }
      }

      JToolBar toolbar = new JToolBar();
      toolbar.setFloatable( false );
      toolbar.add( new ChooseGroupAction( this ) );
      toolbar.add( Box.createHorizontalGlue() );
      toolbar.add( new ExportAction( this ) );
      toolbar.add( Box.createHorizontalStrut( 10 ) );
      toolbar.add( new MarkItemsAction( this, true ) );
      toolbar.add( new MarkItemsAction( this, false ) );
      toolbar.add( Box.createHorizontalStrut( 10 ) );
      toolbar.add( new DeleteItemAction( this ) );
      toolbar.add( Box.createHorizontalGlue() );
      toolbar.add( new ReloadAction2( this ) );
      toolbar.add( ButtonFactory.create( labelKeys[0x0] ) );
      toolbar.add( new CancelAction( this ) );
      window.getContentPane().add( toolbar, TextUtil.place( labelKeys[0x2] ) );
      buildTree();
      window.setSize( Flags.sizeFor( window, 50, 50 ) );
      Flags.place( window );
      // Paired with WindowStack.pop in commit and reset.
      WindowStack.push( model, window );
   }

   /**
    * Called again after each change: it builds a new FilterableTree with a fresh renderer and
    * listeners and swaps out the previous scroll pane, so only one tree shows, and validate lays
    * out the new pane at once.
    */
   private void buildTree()
   {
      DefaultMutableTreeNode root = buildNode( items );
      tree = new FilterableTree( model, root );
      tree.setCellRenderer( new ItemCellRenderer( model ) );
      tree.addSelectionRow( 0 );
      tree.addMouseListener( new ItemMouseListener( tree ) );

      // The delete key is bound only for an editable workspace, matching the enabled state of the
      // toolbar actions.
      if( !readOnly )
      {
         DeleteItemAction action = new DeleteItemAction( this );
         KeyStroke stroke = KeyStroke.getKeyStroke( labelKeys[0x5] );
         tree.registerKeyboardAction( action,
            labelKeys[0x6], stroke, JComponent.WHEN_FOCUSED );
      }

      if( scrollPane != null )
      {
         window.getContentPane().remove( scrollPane );
      }

      scrollPane = new JScrollPane( tree );
      window.getContentPane().add( scrollPane, TextUtil.place( labelKeys[0x3] ) );
      window.validate();
   }

   private DefaultMutableTreeNode buildNode( ValueList root )
   {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode( root );

      for( Adjustment item : root.getItems() )
      {
         node.add( new DefaultMutableTreeNode( item ) );
      }

      return node;
   }

   /**
    * Accepts the edits as they stand: every page refreshes its state, the workspace resets, the
    * frame leaves WindowStack and the callback receives 0.
    */
   private void commit()
   {
      for( ModuleNode page : model.getPages().getAllItems() )
      {
         page.refreshModernState();
      }

      model.reset();
      WindowStack.pop( model );

      if( callback != null )
      {
         callback.onResult( 0 );
      }
   }

   /**
    * Refills the live list from entries in their original order and sets each point's enabled flag
    * from selected, undoing changes to membership, order and enabled flags; a point added through
    * ExportAction is not in entries and disappears. The callback receives 1.
    */
   private void reset()
   {
      List list = items.getItems();
      list.clear();

      for( Adjustment item : entries )
      {
         list.add( item );
         item.setEnabled( selected.contains( item ) );
      }

      WindowStack.pop( model );

      if( callback != null )
      {
         callback.onResult( 1 );
      }
   }

   /**
    * True only for an editable workspace with unsaved changes.
    */
   private boolean isChangeable()
   {
      return !readOnly && modified;
   }

   private void setModified( boolean modified )
   {
      this.modified = modified;
   }

   static boolean isReadOnly( SelectionFrame frame )
   {
      return frame.readOnly;
   }

   static JFrame getWindow( SelectionFrame frame )
   {
      return frame.window;
   }

   static String getTitle( SelectionFrame frame )
   {
      return frame.title;
   }

   static ValueList getItems( SelectionFrame frame )
   {
      return frame.items;
   }

   static FilterableTree getTree( SelectionFrame frame )
   {
      return frame.tree;
   }

   static void applyModified( SelectionFrame frame, boolean modified )
   {
      frame.setModified( modified );
   }

   static void rebuildTree( SelectionFrame frame )
   {
      frame.buildTree();
   }

   static void commitOf( SelectionFrame frame )
   {
      frame.commit();
   }

   static void resetOf( SelectionFrame frame )
   {
      frame.reset();
   }

   static boolean isChangeableOf( SelectionFrame frame )
   {
      return frame.isChangeable();
   }

   /** The answers of the question whether a point is removed: yes, no. */
   static String[] getDecodedKeys()
   {
      // Returns the shared static array itself, so a caller's change affects later calls.
      return decodedKeys;
   }

   /** Adds a point that the user names by its number to the list. */
   static class ExportAction extends AbstractAction
   {
      private final SelectionFrame owner;

      ExportAction( SelectionFrame owner )
      {
         this.owner = owner;
         TextUtil.localize( this, labelKeys[0x1] );
         setEnabled( !owner.readOnly );
      }

      @Override
      public void actionPerformed( ActionEvent event )
      {
         Adjustment point = Adjustment.parse( JOptionPane.showInputDialog( owner.window, null, owner.title,
            JOptionPane.QUESTION_MESSAGE ) );
         // When parse yields null, nothing is added and the modified flag is left as it was.
         if( point == null )
         {
            return;
         }
         // The point goes into items only, not into entries, so Cancel removes it again; the tree
         // is rebuilt to show it.
         owner.items.addOrFind( point );
         owner.setModified( true );
         owner.buildTree();
      }
   }

   /** Leaves the list as it was and closes the window. */
   static class CancelAction extends AbstractAction
   {
      private final SelectionFrame owner;

      CancelAction( SelectionFrame owner )
      {
         this.owner = owner;
         TextUtil.localize( this, labelKeys[0x4] );
      }

      @Override
      public void actionPerformed( ActionEvent event )
      {
         // reset restores the opening snapshot and reports 1 to the callback.
         owner.reset();
      }
   }

   private static final String[] labelKeys = { "" , "" , "" , "" , "" , "" , ""  };
   /**
    * Resolved once during class initialization; labelKeys must be declared above, since static
    * fields initialize in textual order.
    */
   private static final String primaryText = TextUtil.resolve( labelKeys[0x4] );
   private static final String secondaryText = TextUtil.resolve( labelKeys[0x1] );
   /**
    * The array returned by getDecodedKeys, built from the two resolved texts.
    */
   private static final String[] decodedKeys = { primaryText, secondaryText };

}
