package app.tree;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

/**
 * The questionnaire of the page that a LoginForm edits: opens the index of its key in DocViewerDialog over the page's
 * answers to it (the page's attribute group of that key), and colours the form by whether any answer is given once
 * the viewer closes (ResultHighlighter), as SettingsDialog's ButtonAction does for the project's answers.
 */
class ResultDialog extends AbstractAction {
	final LoginForm form;

	ResultDialog(LoginForm form) {
		this.form = form;
		putValue(SMALL_ICON, IconCatalog.getEditIcon());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ModuleNode page = LoginForm.getSettings(form);
		// The key comes from ResultHighlighter, so the viewer and the highlighting read the same
		// attribute group.
		String key = ResultHighlighter.getKey();
		Map<String, String> answers = page.getAttributes().get(key);
		try {
			// The viewer opens on the screen of the clicked component.
			new DocViewerDialog(page, page.getName(), key, answers).show(LoginForm.getTitle(form),
					new ResultHighlighter(this, null), ((Component) e.getSource()).getGraphicsConfiguration());
		} catch (LoadException ex) {
			// A template that fails to load is reported in a dialog titled like the form, and is
			// not thrown out of the action.
			DialogReporter.reportError(LoginForm.getTitle(form), ex);
		}
	}
}
