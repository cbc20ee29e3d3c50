/*
 * Applies the zoom typed into a GraphDialog2's field when the field fires its action, which a
 * JTextField does on Enter. The text is parsed as a percentage, stored in the dialog and then
 * passed to the view. A ParseException is reported as a fault whose message includes the entered
 * text, and any other exception as an error against the dialog's document.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Arrays;

class ZoomFieldListener implements ActionListener
{
	ZoomFieldListener(GraphDialog2 dialog)
	{
		this.owner = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String text = GraphDialog2.getZoomField(owner).getText();
		try {
			// Stored in the dialog before the view is told, so the dialog keeps the new value even
			// if the view's setZoom throws.
			GraphDialog2.setZoom(owner, HumanNumbers.parsePercent(text));
			GraphDialog2.getView(owner).setZoom(GraphDialog2.getZoom(owner));
		}
		catch (ParseException exc2) {
			// labels[0] is used as a format applied to the entered text, while labels[1] and
			// labels[2] are passed through TextUtil.lookup.
			DialogReporter.reportFault(TextUtil.lookup(labels[1]), GraphDialog2.getDocument(owner), TextUtil.format(labels[0], text));
		}
		catch (Exception exc3) {
			DialogReporter.reportError(GraphDialog2.getDocument(owner), TextUtil.lookup(labels[2]), exc3);
		}
	}

	final GraphDialog2 owner;
	
	private static final String[] labels = unmaskTable("", 3, 20);
	
	/**
	 * Splits the packed constant into its length-prefixed parts and unmasks each of them
	 */
	private static String[] unmaskTable(String packed, int count, int firstLength)
	{
		String[] result = new String[count];
		Arrays.fill(result, "");
		int slot = 0;
		int length = packed.length();
		int chunkLength = firstLength;
		// The same length-prefixed scan as in GraphNode: the first part has firstLength characters
		// and each later part is preceded by one character holding its length.
		int start = -1;
		while (length > 0)
		{
			start++;
			result[slot++] = unmask(packed.substring(start, start + chunkLength).toCharArray());
			start += chunkLength;
			if (start >= length)
				return result;
			chunkLength = packed.charAt(start);
		}
		return result;
	}
	
	/** Reverses the XOR masking of an embedded string constant */
	private static String unmask(char[] chars)
	{
		int index = 0;
		do
		{
			int key;
			switch (index % 7)
			{
				case 0:
					key = 123;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 18;
					break;
				case 4:
					key = 98;
					break;
				case 5:
					key = 72;
					break;
				default:
					key = 23;
					break;
			}
			chars[index] = (char) (chars[index] ^ (37 ^ key));
			index++;
		}
		while (index < chars.length);
		return new String(chars).intern();
	}
}
