package app.tree;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;

/**
 * The item of a text's popup menu that opens the word under the mouse (a link written in the text) in the browser.
 */
class WordAction extends AbstractAction {
    final TextPopupListener owner;

    WordAction(TextPopupListener owner) {
        super("\u2197");
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JTextComponent target = TextPopupListener.getTarget(owner);
        Point point = TextPopupListener.getPressPoint(owner);
        // No press point was recorded, so there is no word to open.
        if (point == null) {
            return;
        }
        int offset = target.viewToModel2D(point);
        // Only an offset with a character under it names a word; -1 or the length itself do not.
        if (offset < 0 || offset >= target.getDocument().getLength()) {
            return;
        }
        String word = TextPopupListener.wordAtOf(owner, target, offset);
        if (word != null) {
            UrlOpener.open(word);
        }
    }
}
