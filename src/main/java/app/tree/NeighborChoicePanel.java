package app.tree;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Panel of radio buttons that choose, for two settings, between the
 * neighbouring node group and the default.
 */
public class NeighborChoicePanel extends JPanel
  {
	private static final String[] labels;
	private static int firstChoice;
	private static int secondChoice;
	private JRadioButton firstOptionRadio;
	static
	  {
		final String[] decoded = new String[8];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0006';
		int position = -1;
		int mask = 35;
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
						key = 90;
						break;
					case 1:
						key = 94;
						break;
					case 2:
						key = 10;
						break;
					case 3:
						key = 91;
						break;
					case 4:
						key = 63;
						break;
					case 5:
						key = 14;
						break;
					default:
						key = 65;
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
			partLength = '\u0006';
			position = -1;
			mask = 23;
			secondPass = true;
		  }

		labels = decoded;
		firstChoice = 0;
		secondChoice = 1;
	  }
	private JRadioButton secondDefaultRadio;
	private JRadioButton firstDefaultRadio;
	private JRadioButton secondOptionRadio;

	/**
	 * Initializes the panel.
	 *
	 * @param node to use for identification of current file
	 */
	NeighborChoicePanel( final NodeGroup node )
	  {
		super( new BorderLayout() );
		String neighborName = null;
		NodeGroup neighborGroup = node.getParent();

		if( neighborGroup == null )
		  {
			try
			  {
				final List<NodeGroup> groups = node.context.getDocuments().getChildren();
				final int index = groups.indexOf( node );

				if( index > 0 )
				  {
					neighborGroup = groups.get( index - 1 );
				  }
				else
				  {
					neighborGroup = groups.get( index + 1 );
				  }
			  }
			catch( final Exception e )
			  {
				// no neighbouring group
			  }
		  }

		if( neighborGroup != null )
		  {
			neighborName = TextUtil.format( labels[3], neighborGroup.getName() );
		  }

		add( new JLabel( TextUtil.format( labels[2], node.toString() ), JLabel.LEFT ), labels[4] );
		firstDefaultRadio = new JRadioButton( TextUtil.localize( labels[0] ) );

		if( neighborGroup == null )
		  {
			firstDefaultRadio.setSelected( true );
			firstDefaultRadio.setEnabled( false );
		  }
		else
		  {
			final ButtonGroup firstGroup = new ButtonGroup();
			firstOptionRadio = new JRadioButton( neighborName );
			firstGroup.add( firstOptionRadio );
			firstGroup.add( firstDefaultRadio );

			switch( firstChoice )
			  {
				case 1:
					firstDefaultRadio.setSelected( true );
					break;
				default:
					firstOptionRadio.setSelected( true );
			  }
		  }

		secondDefaultRadio = new JRadioButton( TextUtil.localize( labels[1] ) );

		if( neighborGroup == null )
		  {
			secondDefaultRadio.setSelected( true );
			secondDefaultRadio.setEnabled( false );
		  }
		else
		  {
			final ButtonGroup secondGroup = new ButtonGroup();
			secondOptionRadio = new JRadioButton( neighborName );
			secondGroup.add( secondOptionRadio );
			secondGroup.add( secondDefaultRadio );

			switch( secondChoice )
			  {
				case 1:
					secondDefaultRadio.setSelected( true );
					break;
				default:
					secondOptionRadio.setSelected( true );
			  }
		  }

		final JPanel firstPanel = new JPanel( new GridLayoutHelper( 1, 2 ) );

		if( neighborGroup != null )
		  {
			firstPanel.add( firstOptionRadio );
		  }

		firstPanel.add( firstDefaultRadio );
		final JPanel secondPanel = new JPanel( new GridLayoutHelper( 1, 2 ) );

		if( neighborGroup != null )
		  {
			secondPanel.add( secondOptionRadio );
		  }

		secondPanel.add( secondDefaultRadio );
		final LayoutSpecs specs = new LayoutSpecs();
		add( specs, labels[7] );
		specs.addRow( TextUtil.localize( labels[6] ), firstPanel );
		specs.addRow( TextUtil.localize( labels[5] ), secondPanel );
	  }

	/**
	 * Queries the selection for the first choice.
	 *
	 * @return first choice value, 0 or 1
	 */
	public int getFirstChoice()
	  {
		if( firstDefaultRadio.isSelected() )
		  {
			firstChoice = 1;
		  }
		else
		  {
			firstChoice = 0;
		  }

		return firstChoice;
	  }

	/**
	 * Reports the selection for the second choice.
	 *
	 * @return second choice, 0 or 1
	 */
	public int getSecondChoice()
	  {
		if( this.secondDefaultRadio.isSelected() )
		  {
			secondChoice = 1;
		  }
		else
		  {
			secondChoice = 0;
		  }

		return secondChoice;
	  }
  }
