/*
 * Opens a modeless dialog that shows a GraphViewPanel for one Workspace in a scroll pane, under a
 * toolbar. The toolbar holds a zoom percent field and a close button, plus ZoomOutButton,
 * ZoomInButton and FitButton when not in the simple mode. The dialog becomes visible as the
 * constructor's last step. Package-level static accessors let the toolbar's helpers, such as
 * ZoomFieldListener, read the field, view, document and dialog and change the zoom, which is kept
 * here as a plain double.
 */
package app.tree;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class GraphDialog2
{
	private final boolean simpleToolbar;
	
	private final Workspace document;
	private final GraphViewPanel view;
	private final JDialog dialog;
	
	private JTextField zoomField;
	/**
	 * Starts at 1.0 and is put in the field through formatPercent; setZoom changes only this
	 * number, so the view has to be updated separately.
	 */
	private double zoom = 1.0;
	
	public GraphDialog2(Workspace sheet, String title, Window win, MainFrame i)
	{
		// Must be set before buildToolBar runs, because that method reads it to decide whether the
		// three extra buttons are added.
		this.simpleToolbar = Display.isUnlicensed();
		this.document = sheet;
		
		// The dialog must exist before buildToolBar, which hands it to CloseButton.
		// JDialog(Window) creates a modeless dialog, so the later setVisible call does not block
		// the constructor.
		dialog = new JDialog(win);
		dialog.setTitle(title);
		
		// The buttons and field listener receive this object before view is assigned below.
		JToolBar toolbar = buildToolBar();
		dialog.getContentPane().add(toolbar, TextUtil.place(TOOLBAR_CONSTRAINT));
		
		view = new GraphViewPanel(sheet, i, 0);
		dialog.getContentPane().add(new JScrollPane(view));
		
		dialog.setSize(Flags.computeSize(dialog, 80, 100));
		Flags.center(dialog);
		dialog.setVisible(true);
	}
	private JToolBar buildToolBar()
	{
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		
		if (!simpleToolbar)
		{
			toolbar.add(new ZoomOutButton(this));
			toolbar.add(new ZoomInButton(this));
			toolbar.add(new FitButton(this));
		}
		
		zoomField = new JTextField();
		zoomField.setColumns(5);
		Dimension preferred = zoomField.getPreferredSize();
		zoomField.setMaximumSize(preferred);
		zoomField.setText(HumanNumbers.formatPercent(zoom));
		zoomField.addActionListener(new ZoomFieldListener(this));
		toolbar.add(zoomField);
		
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(Box.createHorizontalGlue());
		
		toolbar.add(new CloseButton(dialog));
		
		return toolbar;
	}
	

	public void setDialogVisible(boolean visible) {
		dialog.setVisible(visible);
	}
	
	static JTextField getZoomField(GraphDialog2 owner)
	{
		return owner.zoomField;
	}
	
	static double setZoom(GraphDialog2 owner, double zoom)
	{
		owner.zoom = zoom;
		return zoom;
	}
	
	static double getZoom(GraphDialog2 owner)
	{
		return owner.zoom;
	}
	
	static GraphViewPanel getView(GraphDialog2 owner)
	{
		return owner.view;
	}
	
	static Workspace getDocument(GraphDialog2 owner)
	{
		return owner.document;
	}
	
	static JDialog getDialog(GraphDialog2 owner)
	{
		return owner.dialog;
	}
	
	private static final String TOOLBAR_CONSTRAINT = unmask("".toCharArray());
	
	/** Reverses the XOR masking of an embedded string constant */
	private static String unmask(char[] chars)
	{
		int index = 0;
		if (chars.length > 0) do
		{
			int key;
			switch (index % 7)
			{
				case 0:
					key = 110;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 11;
					break;
				case 4:
					key = 102;
					break;
				case 5:
					key = 63;
					break;
				default:
					key = 9;
					break;
			}
			chars[index] = (char) (chars[index] ^ (58 ^ key));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
}
