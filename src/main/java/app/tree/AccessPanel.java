package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * An access panel. It displays check boxes for the buffers and the access
 * options and applies the selected ones to the nodes of a {@link Catalog}.
 */
public class AccessPanel extends JPanel
  {
	private static final String[] labels;

	static
	  {
		final String[] decoded = new String[7];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0007';
		int position = -1;
		int mask = 75;
		boolean secondPass = false;

		while (dataLength > 0)
		  {
			position++;
			final char[] chars = data.substring( position, position + partLength ).toCharArray();
			int index = 0;

			do
			  {
				final int key;

				switch( index % 7 )
				  {
					case 0:
						key = 105;
						break;
					case 1:
						key = 43;
						break;
					case 2:
						key = 63;
						break;
					case 3:
						key = 68;
						break;
					case 4:
						key = 65;
						break;
					case 5:
						key = 24;
						break;
					default:
						key = 74;
						break;
				  }

				chars[index] = ( char )( chars[index] ^ ( mask ^ key ) );
				index++;
			  }
			while( index < chars.length );

			decoded[count++] = new String( chars ).intern();

			if( ( position += partLength ) < dataLength )
			  {
				partLength = data.charAt( position );
				continue;
			  }

			if( secondPass )
			  {
				break;
			  }

			// the second encoded block uses another mask
			data = "";
			dataLength = "".length();
			partLength = '\u0007';
			position = -1;
			mask = 19;
			secondPass = true;
		  }

		labels = decoded;
	  }

	private final Workspace applyChanges;
	private final Catalog project;
	private final ScoreEvaluator2 host;
	private JTree tree;
	private final Map<Record, JCheckBox> checkBoxes = new HashMap<Record, JCheckBox>();
	private final JCheckBox allBox;
	private final JCheckBox editBox;
	private final JCheckBox grantBox;
	private final JCheckBox revokeBox;
	private final JCheckBox shareBox;

	/**
	 * Constructs the panel.
	 *
	 * @param host source of the workspace and the catalog
	 */
	public AccessPanel( final ScoreEvaluator2 host )
	  {
		super( new FlowLayout( FlowLayout.LEFT ) );
		setBackground( Color.WHITE );
		this.host = host;
		this.applyChanges = host.getRoot();
		this.project = host.getSourceSet();
		final List<Record> buffers = new ArrayList<Record>();
		buffers.add( Record.SENTINEL );
		buffers.addAll( applyChanges.getBuffers().getItems() );
		final JCheckBox[] arr = new JCheckBox[buffers.size()];

		for( int i = 0; i < buffers.size(); i++ )
		  {
			final Record buffer = buffers.get( i );
			final JCheckBox checkBox = new JCheckBox( buffer.toString() );
			arr[i] = checkBox;
			checkBoxes.put( buffer, checkBox );
		  }

		allBox = new JCheckBox( labels[6] );
		editBox = new JCheckBox( labels[0] );
		grantBox = new JCheckBox( labels[4] );
		revokeBox = new JCheckBox( labels[1] );
		shareBox = new JCheckBox( labels[2] );
		final String prompt = String.format( labels[5], host.getSourceSet().toString() );
		final DefaultMutableTreeNode node = new DefaultMutableTreeNode( prompt );
		final DefaultMutableTreeNode bufferNode = new DefaultMutableTreeNode( TextUtil.localize( labels[3] ) );
		node.add( bufferNode );
		JCheckBox[] boxes = arr;
		int count = arr.length;

		for( int index = 0; index < count; ++index )
		  {
			final JCheckBox checkBox = boxes[index];
			final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode( checkBox );
			bufferNode.add( childNode );
		  }

		node.add( new DefaultMutableTreeNode( this.allBox ) );
		node.add( new DefaultMutableTreeNode( this.editBox ) );
		node.add( new DefaultMutableTreeNode( this.revokeBox ) );
		node.add( new DefaultMutableTreeNode( this.grantBox ) );
		node.add( new DefaultMutableTreeNode( this.shareBox ) );
		this.tree = new JTree( node );
		this.tree.setCellRenderer( new CheckTreeCellRenderer2() );
		this.tree.addTreeSelectionListener( new CheckTreeSelectionListener2( this, null ) );
		this.tree.addTreeWillExpandListener( new ExpandGuard() );
		add( this.tree );
	  }

	/**
	 * Applies changes to the access settings.
	 */
	public void apply()
	  {
		final AccessManager manager = this.applyChanges.getZones();
		Iterator itr = this.project.getItems().iterator();

		while( itr.hasNext() )
		  {
			final TreeNode2 treeNode = ( TreeNode2 )itr.next();

			if( this.grantBox.isSelected() )
			  {
				this.host.applyWithFlag( this.host.getScope().getDefaultFunction(), treeNode, true );
			  }
		  }

		for( itr = this.project.getItems().iterator(); itr.hasNext(); )
		  {
			final TreeNode2 node = ( TreeNode2 )itr.next();

			if( this.allBox.isSelected() )
			  {
				host.invalidate( node );
			  }

			if( this.editBox.isSelected() )
			  {
				host.getChildren( node ).getTitle();
			  }
		  }

		for( itr = this.checkBoxes.keySet().iterator(); itr.hasNext(); )
		  {
			final Record buffer = ( Record )itr.next();
			final JCheckBox checkBox = this.checkBoxes.get( buffer );

			if( checkBox == null || !checkBox.isSelected() )
			  {
				continue;
			  }

			for( TreeNode2 root : project.getItems() )
			  {
				boolean selected = this.revokeBox.isSelected();

				if( selected )
				  {
					manager.register( host.getScope(), root, buffer, null );
				  }

				if( this.shareBox.isSelected() )
				  {
					root.applyResult( host, buffer, CellValue.ANY );
				  }
			  }
		  }
	  }

	static JTree getTree( final AccessPanel panel )
	  {
		return panel.tree;
	  }
  }
