/*
 * Lets the user pick a file, then loads it either as a profile or as a parsed document whose
 * top-level elements are routed to importers and readers by their lowercased tag. Extensions, tag
 * names, message formats and the chooser title all come from the string table that the static
 * initializer builds when the class loads, so every method depends on that table. The test-mode
 * and live flags from SignatureVisitor decide whether the flow goes on after a step has run.
 * Failures while opening are shown in dialogs, with separate messages for I/O, localized and other
 * errors.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FileOpener
{

    /**
     * Entry point for opening. A null file from the chooser ends the call quietly. A file whose
     * extension matches strings[8] goes to ProfileLoader, and in test mode it is then also loaded
     * and dispatched as a document.
     */
    public static void openFile(Workspace host, GraphicsConfiguration gc)
    {
        // The flag is read once, before any I/O, so one call keeps one behaviour even if test mode
        // changes while the dialog is open.
        boolean flag = SignatureVisitor.isTestMode();
        try
        {
            // Exceptions thrown by the chooser are handled by the same catch blocks as errors from
            // loading.
            File file = chooseFile(host, gc);
            if(file == null)
                return;
            String filename = file.getName();
            // The extension keeps its leading dot and is compared case-insensitively, so
            // "Data.XML" yields ".XML" and matches an entry of ".xml".
            if(extensionOf(filename).equalsIgnoreCase(strings[8]))
            {
                ProfileLoader.load(host, filename, ContentLoader.parse(file));
                if(!flag)
                    return;
            }
            // May throw IOException or LocalizedException, and each of these gets its own message
            // below.
            Node2 root = DocumentLoader.loadFile(file);
            dispatchByType(host, file, root);
        }
        catch(IOException e)
        {
            // I/O failures from choosing or reading the file are reported against the host using
            // strings[7].
            DialogReporter.reportError(host, strings[7], e);
        }
        catch(LocalizedException e)
        {
            // This block sits before the generic Exception block, so localized errors keep the
            // host-bound report and the strings[3] message.
            DialogReporter.reportError(host, strings[3], e);
        }
        catch(Exception e)
        {
            // Anything else uses the overload without a host, so this dialog is not tied to the
            // workspace.
            DialogReporter.reportError(strings[3], (Throwable)e);
        }
    }

    /**
     * Returns the part from the last dot onward. It returns "" when the name has no dot or only a
     * leading one. For example, "a.tar.gz" gives ".gz", and ".profile" gives "" because lastDot is
     * 0.
     */
    private static String extensionOf(String name)
    {
        int lastDot = name.lastIndexOf('.');
        if(lastDot <= 0)
            return "";
        return name.substring(lastDot);
    }

    // Hands the document to the reader that matches the tag of each top-level element
    public static void dispatchByType(Workspace host, File file, Node2 root)
    {
        // When the flag is on, every element is examined, and a matching branch leaves the
        // labelled block. When it is off, only the first element is handled.
        boolean flag = SignatureVisitor.isLive();
        // A missing document is ignored with no report.
        if(root == null)
            return;
        for(Node2 element : root.getElements())
        {
            String tagName = element.getTagName();
            // An element without a tag name ends the whole loop, so any later elements are skipped
            // as well.
            if(tagName == null)
                return;
            String lowerTag = tagName.toLowerCase();
            String originName = file.getName();
// Each test below runs its reader and then, when live, breaks out of the block. When not live,
// control falls through to the later tests and finally reaches the else that reports.
handled:
            {
                if(lowerTag.equals(strings[4]))
                {
                    // Two different tags, strings[4] and strings[6], both lead to the same source
                    // import of this element.
                    SourceImporter.importSource(host, element, file);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[6]))
                {
                    SourceImporter.importSource(host, element, file);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[10]))
                {
                    // MatrixCells buffers entries read from the whole root, not just this element,
                    // and finish() has to run after the read so they are applied to the host.
                    MatrixCells cells = new MatrixCells(host);
                    ProfileXml.readProfileEntries(root, cells, originName);
                    cells.finish();
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[0]))
                {
                    // This reader and the ones below are given the root document, not the matched
                    // element, plus the file name for their messages.
                    ProfileXml.readBindings(root, host, originName);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[2]))
                {
                    MatrixCells cells = new MatrixCells(host);
                    ProfileXml.readKeys(root, cells, originName);
                    cells.finish();
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[14]))
                {
                    ProfileXml.readTable(root, host, originName);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[13]))
                {
                    // The trailing null is passed for the reader's last parameter in both mapping
                    // and variant reads.
                    ProfileXml.readMappings(root, host, originName, null);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[12]))
                {
                    ProfileXml.readVariants(root, host, originName, null);
                    if(flag)
                        break handled;
                }
                if(lowerTag.equals(strings[5]))
                {
                    ProfileXml.readSection(root, host, originName);
                    if(flag)
                        break handled;
                }
                // This is the only test with an else. Any tag not matched before this point gets a
                // fault report naming the tag. When live, a match here loads the indexer with no
                // report.
                if(lowerTag.equals(strings[9]))
                {
                    host.getIndexer().load(root);
                    if(!flag)
                    {
                        // When the flag is off, the report appears even after the index load.
                        String message = TextUtil.format(strings[1], lowerTag);
                        DialogReporter.reportFault(originName, host, message);
                    }
                } else
                {
                    String message = TextUtil.format(strings[1], lowerTag);
                    DialogReporter.reportFault(originName, host, message);
                }
            }
            // Without the live flag, the loop stops after the first top-level element.
            if(!flag)
                break;
        }
    }

    /**
     * Shows the workspace's source-holder chooser through its saveFile method. The translated
     * strings[15] is used for both title arguments and strings[11] for the third. IOException
     * passes up to openFile.
     */
    private static File chooseFile(Workspace host, GraphicsConfiguration gc)
        throws IOException
    {
        FileChooser2 chooser = host.getSourceHolder();
        String title = TextUtil.translate(strings[15]);
        return chooser.saveFile(host, title, title, strings[11], gc);
    }

    /**
     * Filled once by the static initializer. The indices 0 to 15 are used by the methods above.
     */
    private static final String strings[];

    /**
     * Builds the sixteen-entry table. Each segment's length is held in the character just before
     * it. Each character of a segment is XORed with the seed and a mask chosen by its index mod 7.
     * The first pass uses seed 16 and mode -1, and when its data runs out a second pass starts
     * with seed 36 and mode 0.
     */
    static
    {
        // Decode the string table
        String decoded[] = new String[16];
        // Every slot starts as "", so unused entries are never null, and the equals calls made on
        // them cannot throw.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        // This is the length of the first segment. Later lengths are read from the data at the
        // current offset.
        char chunk = '\u0012';
        int offset = -1;
outer:
        while (dataLength > 0)
        {
            int seed = 16;
            offset++;
            String piece = data.substring(offset, offset + chunk);
            int mode = -1;
            while(true)
            {
                int currentMode = mode;
                char chars[] = piece.toCharArray();
                int end = chars.length;
                int index = 0;
                int key = seed;
                int pending;
                // The pending flag alternates between checking for the end of the piece and
                // transforming one character. With more than one character it starts in the check
                // state.
                if(end <= 1)
                    pending = 0;
                else
                    pending = 1;
                while(true)
                {
                    if(pending != 0)
                    {
                        if(end <= index)
                        {
                            String value = (new String(chars)).intern();
                            // Mode -1 goes to default: it stores the value and either continues
                            // with the next segment or switches to the second data set. Mode 0
                            // stores the value and leaves the outer loop when the data ends.
                            switch(currentMode)
                            {
                            case 0:
                                decoded[count++] = value;
                                if((offset += chunk) < dataLength)
                                {
                                    chunk = data.charAt(offset);
                                    break;
                                }
                                break outer;

                            default:
                                decoded[count++] = value;
                                if((offset += chunk) < dataLength)
                                {
                                    chunk = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunk = '\u0016';
                                offset = -1;
                                break;
                            }
                            // The second data set is decoded with seed 36, and mode 0 makes its
                            // end stop the whole initializer.
                            seed = 36;
                            offset++;
                            piece = data.substring(offset, offset + chunk);
                            mode = 0;
                            break;
                        }
                        pending = 0;
                        continue;
                    }
                    int mixKey = key;
                    int position = index;
                    // Since the key is the seed and is nonzero, this loop changes exactly one
                    // character per entry and then hands control back to the end check.
                    while(true)
                    {
                        char original = chars[position];
                        int mask;
                        switch(index % 7)
                        {
                        case 0:
                            mask = 28;
                            break;

                        case 1:
                            mask = 103;
                            break;

                        case 2:
                            mask = 58;
                            break;

                        case 3:
                            mask = 95;
                            break;

                        case 4:
                            mask = 125;
                            break;

                        case 5:
                            mask = 125;
                            break;

                        default:
                            mask = 49;
                            break;
                        }
                        // Worked example for the first pass at index 8: 8 % 7 is 1, so the mask is
                        // 103, and 16 ^ 103 gives 119 as the value XORed into the character.
                        chars[position] = (char)(original ^ (mixKey ^ mask));
                        index++;
                        if(key != 0)
                        {
                            pending = 1;
                            break;
                        }
                        mixKey = key;
                        position = key;
                    }
                }
            }
        }
        strings = decoded;
    }
}
