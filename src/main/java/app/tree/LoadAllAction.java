/*
 * Lets the user pick a file, parses entries from it for the host's selected item, adds them to the
 * current document, then clears and refreshes open documents and shows the file path on success.
 * The result of Node.getCurrentPath() sets the mode: when it is non-null, at most one entry is
 * added and at most one refresh runs before the method returns. The busy marker set before parsing
 * is cleared in finally on every exit.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.AbstractAction;

class LoadAllAction extends AbstractAction {

    /**
     * Name and enabled state are taken from the string table and the feature flag lookup once, at
     * construction.
     */
    LoadAllAction(final MainFrame value) {
        super();
        host = value;
        TextUtil.setActionName(this, strings[0]);
        setEnabled(FeatureFlags.isEnabled(strings[1]));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String entered = Node.getCurrentPath();
        // stopEarly is captured once in a local, so both loops below see the same mode even if the
        // current path changes while they run.
        boolean stopEarly = entered != null;
        Reader r = null;
        // closeReader is cleared only on the early return inside the refresh loop; finally then
        // skips closing the reader, while every other exit closes it.
        boolean closeReader = true;
        try {
            // The chooser gets a key built from a fixed string and the selection's name; a null
            // result skips all work, and only the finally block runs.
            final File f = MainFrame.getContext(host).getFileChooser().chooseFile(MainFrame.getContext(host), ElementWriter
                    .sanitizeKey(new String[]{strings[3], MainFrame.getSelection(host).getName()}),
                    MainFrame.getFrame(host).getGraphicsConfiguration());
            if (f != null) {
                r = new DetectingFileReader(f);
                ActiveWindows.markBusy(MainFrame.getFrame(host));
                Iterator iterator = new ListingParser(MainFrame.getContext(host), r).entriesFor(MainFrame
                        .getSelection(host)).iterator();
                // allAdded stays true when every entry was added, including when the parser yields
                // no entries, and that routes the second loop to the documents.
                boolean allAdded = true;
                while (iterator.hasNext()) {
                    final ConfigNode ni = (ConfigNode) iterator.next();

                    host.getCurrentDocument().addItem(ni);
                    if (stopEarly) {
                        allAdded = false;
                        break;
                    }
                }

                // after an early stop the rest of the entries is walked instead of the documents
                if (allAdded) {
                    iterator = MainFrame.getDocuments(host).values().iterator();
                }
                // Each pass empties the item list before refreshing. With stopEarly set and three
                // entries, one entry is added, then this body runs once on the second entry and
                // returns, so the success dialog is skipped.
                while (iterator.hasNext()) {
                    final ColumnInfoSource ctx = (ColumnInfoSource) iterator.next();

                    ctx.getItems().clear();
                    ctx.refresh();
                    if (stopEarly) {
                        closeReader = false;
                        return;
                    }
                }

                DialogReporter.showInfo(MainFrame.getContext(host), TextUtil.translate(strings[2]), f.getAbsolutePath());
            }
        } catch (final IOException ex) {
            DialogReporter.reportError(MainFrame.getContext(host), MainFrame.getErrorTitle(host), ex);
        } catch (final Exception ex) {
            DialogReporter.reportError(MainFrame.getErrorTitle(host), (Throwable) ex);
        } finally {
            if (closeReader) {
                // Close failures are ignored, so clearBusy is always reached afterwards.
                try {
                    r.close();
                } catch (final Exception f0) {
                    // ignored
                }
            }
            ActiveWindows.clearBusy(MainFrame.getFrame(host));
        }
    }

    final MainFrame host;


    private static final String[] strings;

    // Decodes the string table when the class is loaded.
    static {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0015';
        int position = -1;
        int salt = 49;
        boolean lastBlock = false;
        // Each part is read from encoded at position with partLength chars, each char XORed with
        // salt combined with a key picked by index modulo 7, then interned. The char after a part
        // gives the next part's length. When the first block ends, the variables reset for a
        // second block with a new salt, and lastBlock ends the loop after it.
        while (encodedLength > 0) {
            position++;
            final char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mod = index % 7;
                chars[index] = (char) (chars[index] ^ (salt ^ (mod == 0
                        ? 1
                        : mod == 1 ? 34
                        : mod == 2 ? 87
                        : mod == 3 ? 101
                        : mod == 4 ? 20
                        : mod == 5 ? 77 : 47)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0015';
            position = -1;
            salt = 18;
            lastBlock = true;
        }
        strings = decoded;
    }

}
