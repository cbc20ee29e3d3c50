package app.tree;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens the answer of a question of DocViewerDialog's page for editing when its link is followed: the link names the
 * question, one of the page's topics. The page shows the answer given once it is set.
 */
class LinkListener implements HyperlinkListener {
    private final DocViewerDialog owner;
    private final JEditorPane pane;
    private final String key;

    LinkListener(DocViewerDialog owner, JEditorPane pane, String key) {
        this.owner = owner;
        this.pane = pane;
        this.key = key;
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only a followed link counts. Entering and leaving a link, and links without a
        // description, are ignored.
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getDescription() == null) {
            return;
        }
        HelpIndex index = DocViewerDialog.getIndex(owner);
        String id = null;
        // The longest child name that ends the description wins, so "b" never takes a link meant
        // for "ab".
        for (String child : index.getChildren(key)) {
            if (e.getDescription().endsWith(child) && (id == null || child.length() > id.length())) {
                id = child;
            }
        }
        // The link names none of this page's topics.
        if (id == null) {
            return;
        }
        String current = DocViewerDialog.getSettings(owner).get(id);
        // The field starts with the answer given so far, or with the topic's detail where none is
        // given yet.
        Object answer = JOptionPane.showInputDialog(pane, index.getLabel(id), DocViewerDialog.getTitle(owner),
                JOptionPane.PLAIN_MESSAGE, null, null, current == null ? index.getDetail(id) : current);
        // A cancelled dialog returns null and leaves the settings unchanged.
        if (answer != null) {
            DocViewerDialog.getSettings(owner).put(id, answer.toString());
            // The page is rebuilt so that it shows the new answer.
            pane.setText(DocViewerDialog.buildHtmlFor(owner, key));
        }
    }
}
