package app.tree;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.AbstractAction;

class ImportFileAction extends AbstractAction {

    ImportFileAction(final MainFrame value) {
        super();
        host = value;
        TextUtil.setActionName(this, strings[1]);
        setEnabled(FeatureFlags.isEnabled(strings[2]));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final String entered = Node.getCurrentPath();
        boolean stopEarly = entered != null;
        Reader r = null;
        try {
            final File f = MainFrame.getContext(host).getFileChooser().chooseFile(MainFrame.getContext(host), CsvWriter
                    .toIdentifier(new String[]{strings[4], MainFrame.getSelection(host).getName(), strings[3]}),
                    MainFrame.getFrame(host).getGraphicsConfiguration());
            if (f != null) {
                r = new DetectingFileReader(f);
                ActiveWindows.markBusy(MainFrame.getFrame(host));
                new ColumnImporter(MainFrame.getContext(host), r).importSelection(MainFrame.getSelection(host));
                DialogReporter.showInfo(MainFrame.getContext(host), TextUtil.translate(strings[0]), f.getAbsolutePath()
                );
            }
        } catch (final IOException ex) {
            DialogReporter.reportError(MainFrame.getContext(host), MainFrame.getErrorTitle(host), ex);
        } catch (final Exception ex) {
            DialogReporter.reportError(MainFrame.getErrorTitle(host), (Throwable) ex);
        } finally {
            try {
                r.close();
            } catch (final Exception f0) {
                // ignored
            }
            ActiveWindows.clearBusy(MainFrame.getFrame(host));
            for (ColumnInfoSource ctx : (Collection<ColumnInfoSource>) MainFrame.getDocuments(host).values()) {

                ctx.reload();
                if (stopEarly) {
                    break;
                }
            }
        }
    }

    final MainFrame host;


    private static final String[] strings;

    // Decodes the string table when the class is loaded.
    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u000f';
        int position = -1;
        int salt = 116;
        boolean lastBlock = false;
        while (encodedLength > 0) {
            position++;
            final char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                final int mod = index % 7;
                chars[index] = (char) (chars[index] ^ (salt ^ (mod == 0
                        ? 98
                        : mod == 1 ? 31
                        : mod == 2 ? 119
                        : mod == 3 ? 20
                        : mod == 4 ? 48
                        : mod == 5 ? 75 : 112)));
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
            salt = 58;
            lastBlock = true;
        }
        strings = decoded;
    }

}
