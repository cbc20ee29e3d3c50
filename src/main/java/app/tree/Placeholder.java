package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A class for a single-line, borderless, lightly styled label used to
 * display placeholder text within an empty and focusable text component.
 * 
 */
public class Placeholder extends JLabel implements FocusListener,
		DocumentListener {

	private JTextComponent target;
	private Document document;
	private ShowMode showMode;
	private boolean edited;
	private int focusLossCount;

	/**
	 * Creates a new placeholder for the specified input component.
	 * 
	 * @param text
	 *            The placeholder text.
	 * 
	 * @param target
	 *            The text component the placeholder is for.
	 */
	public Placeholder(final String text, final JTextComponent target) {
		this(text, target, ShowMode.ALWAYS);
	}

	/**
	 * Creates a new placeholder for the specified input component
	 * and show mode.
	 * 
	 * @param text
	 *            The placeholder text.
	 * 
	 * @param target
	 *            The text component the placeholder is for.
	 * 
	 * @param showMode
	 *            A mode that controls when placeholder is visible.
	 */
	public Placeholder(final String text, final JTextComponent target,
			final ShowMode showMode) {
		this.target = target;

		setShowMode(showMode);

		document = target.getDocument();

		setText(text);
		setFont(target.getFont());
		setForeground(target.getForeground());
		setBorder(new EmptyBorder(target.getInsets()));
		setHorizontalAlignment(LEADING);

		target.addFocusListener(this);
		document.addDocumentListener(this);

		target.setLayout(new BorderLayout());
		target.add(this);

		updateVisibility();

		setAlpha(0.5f);
	}

	/**
	 * Sets the transparency component of this label.
	 * 
	 * @param alpha
	 *            The alpha normalized to the range [0.0, 1.0].
	 */
	public void setAlpha(final float alpha) {
		setAlpha((int) (alpha * 255));
	}

	/**
	 * Sets the transparency component of this label.
	 * 
	 * @param alpha
	 *            The alpha constrained to the range [0, 255].
	 */
	public void setAlpha(int alpha) {
		// Constrain alpha to some integer value within the range of [0, 255]
		// (otherwise we will throw an 'IllegalArgumentException').
		alpha = alpha > 255 ? 255 : (alpha < 0 ? 0 : alpha);

		// Generate a color with the specified alpha.
		final Color source = getForeground();
		final Color overlay = new Color(source.getRed(), source.getGreen(),
				source.getBlue(), alpha);
		super.setForeground(overlay);
	}

	/**
	 * Sets when the label will be visible.
	 * 
	 * @param showMode
	 *            A mode that controls when placeholder is visible.
	 */
	public void setShowMode(final ShowMode showMode) {
		this.showMode = showMode;
	}

	/**
	 * Determines if this label should be visible.
	 */
	private void updateVisibility() {
		// Get the current dialog reporter mode code
		final int order = DialogReporter.getModeCode();

		// First, check to see if the document has any text
		if (document.getLength() > 0) {
			setVisible(false);
			return;
		}

		// Second, check to see if there have been any losses of focus
		// once edited
		if (edited && focusLossCount > 0) {
			setVisible(false);
			return;
		}

		// Third, check focus
		if (target.hasFocus()) {
			if (showMode == ShowMode.ALWAYS || showMode == ShowMode.FOCUS_GAINED) {
				setVisible(true);
				if (order == 0) {
					return;
				}
			}

			setVisible(false);
			if (order == 0) {
				return;
			}
		}

		// Fourth, and finally, check the show mode without focus
		if (showMode == ShowMode.ALWAYS || showMode == ShowMode.FOCUS_LOST) {
			setVisible(true);
			if (order == 0) {
				return;
			}
		}

		setVisible(false);
	}

	/* Focus Listener */

	@Override
	public void focusGained(FocusEvent event) {
		updateVisibility();
	}

	@Override
	public void focusLost(FocusEvent event) {
		this.focusLossCount++;

		updateVisibility();
	}

	/* Document Listener */

	@Override
	public void insertUpdate(DocumentEvent event) {
		updateVisibility();
	}

	@Override
	public void removeUpdate(DocumentEvent event) {
		updateVisibility();
	}

	@Override
	public void changedUpdate(DocumentEvent event) {
		// No-op
	}

}
