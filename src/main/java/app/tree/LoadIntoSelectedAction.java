/*
 * Loads a user-chosen file into the host's current document, but only while a LoadGuard built for
 * the selection is acquired. The guard is created before the try so that finally can release it on
 * every path. After that, finishEdit runs on whichever document is current at that moment, and the
 * reader is closed if it was opened. Failures are reported through DialogReporter.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

import javax.swing.AbstractAction;

class LoadIntoSelectedAction extends AbstractAction {

    LoadIntoSelectedAction(final MainFrame value) {
        super();
        host = value;
        TextUtil.setActionName(this, strings[0]);
        // Enabled only when the host is not loading and the feature flag is on; both are checked
        // once, when the action is built.
        setEnabled(!MainFrame.isLoading(value) && FeatureFlags.isEnabled(strings[1]));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final LoadGuard lg = new LoadGuard(MainFrame.getContext(host), MainFrame.getSelection(host));
        Reader r = null;
        try {
            final ColumnInfoSource bi = host.getCurrentDocument();
            // Without a current document no chooser is shown and only the finally block runs.
            if (bi != null) {
                final File f = MainFrame.getContext(host).getFileChooser().chooseFile(MainFrame.getContext(host), CsvWriter
                        .toIdentifier(new String[]{strings[2], MainFrame.getSelection(host).getName(), strings[3]}),
                        MainFrame.getFrame(host).getGraphicsConfiguration());
                if (f != null) {
                    r = new DetectingFileReader(f);
                    // If tryAcquire returns false, the file has been opened but is not loaded, and
                    // the reader is still closed in finally.
                    if (lg.tryAcquire(MainFrame.getFrame(host), false)) {
                        bi.load(r);
                    }
                }
            }
        } catch (final IOException ex) {
            DialogReporter.reportError(MainFrame.getContext(host), MainFrame.getErrorTitle(host), ex);
        } catch (final Exception ex) {
            DialogReporter.reportError(MainFrame.getErrorTitle(host), (Throwable) ex);
        } finally {
            lg.release();
            // The document is fetched again because bi is scoped to the try. finishEdit therefore
            // also runs after a failed or skipped load.
            final ColumnInfoSource current = host.getCurrentDocument();
            if (current != null) {
                current.finishEdit();
            }
            if (r != null) {
                try {
                    r.close();
                } catch (final IOException ex) {
                    // A close failure is only logged, not shown in a dialog.
                    LogConsole.logThrowable(ex);
                }
            }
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
        char partLength = '\n';
        int position = -1;
        int salt = 38;
        boolean lastBlock = false;
        // The loop decodes the table in the same way: parts of partLength chars are XORed with
        // salt and a key chosen by index modulo 7. A second block with a new salt follows, and
        // lastBlock stops the loop after it.
        while (encodedLength > 0) {
            position++;
            final char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mod = index % 7;
                chars[index] = (char) (chars[index] ^ (salt ^ (mod == 0
                        ? 66
                        : mod == 1 ? 114
                        : mod == 2 ? 18
                        : mod == 3 ? 86
                        : mod == 4 ? 21
                        : mod == 5 ? 61 : 86)));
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
            partLength = '\b';
            position = -1;
            salt = 47;
            lastBlock = true;
        }
        strings = decoded;
    }

}
