/*
 * Exports a workspace's pages as CSV rows when asked by command type, and otherwise hands off to a
 * config report. handle logs the type; a matching type triggers exportFile, which writes a file
 * under the base directory named by a settings attribute, reporting failures in a dialog. All
 * messages, keys and the command type come from a string table built once in the static
 * initializer.
 */
package app.tree;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;

public class ProjectExporter {


    private final Workspace project;
    private final ProfileLoader outputDir;
    private final Node2 settings;

    /**
     * Indexed by use: 0 is the file-name attribute key, 1 the log label, 2 the export command
     * type, and 3 and 4 the error messages.
     */
    private static final String[] strings;

    static {
        // Decodes the string table from two blocks of length-prefixed, XOR-masked chunks.
        String[] decoded = new String[5];
        // Pre-filling keeps every slot non-null even if fewer than five strings are decoded.
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = 4;
        int position = -1;
        int mask = 87;
        boolean secondBlock = false;
        while (dataLength > 0) {
            position++;
            // position was advanced past the length character, so the chunk starts right after it.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 125;
                    break;
                case 4:
                    key = 54;
                    break;
                case 5:
                    key = 44;
                    break;
                default:
                    key = 15;
                    break;
                }
                // Each character is XORed with the block mask combined with a key cycling through
                // seven values by index.
                chars[index] = (char) (chars[index] ^ (mask ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The character following a chunk gives the next chunk's length.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 11;
            position = -1;
            mask = 5;
            secondBlock = true;
        }
        strings = decoded;
    }

    public ProjectExporter(Workspace pj, ProfileLoader dir, Node2 s) {
        this.project = pj;
        this.outputDir = dir;
        this.settings = s;
    }

    public void handle(String type) {
        boolean skipCheck = LayerLookup.needsInit();
        DebugLog.logPair(strings[1], (Object) type);

        // The hash is a quick reject; equals confirms the match.
        if (type.hashCode() == -297950477 && type.equals(strings[2])) {
            exportFile();
            if (!skipCheck) {
                return;
            }
        }
        // Reached for any other type, and after an export when skipCheck is true.
        ConfigLoader2.reportConfig(outputDir, settings);
    }

    private void exportFile() {
        boolean ready = LayerLookup.isReady();

        // With no file-name attribute, no file is created.
        String fn = settings.getAttr(strings[0]);
        if (fn == null) {
            return;
        }

        Writer writer = null;
        try {
            File file = new File(outputDir.getBaseDir(), fn);
            if (file == null) {
                return; 
            }

            writer = new FileWriter(file);
            CsvWriter csv = new CsvWriter(new PrintWriter(writer), project);

            // Each page gives one row: name, category, then every ref value.
            for (ModuleNode page : project.getPages().getAllItems()) {
                csv.toIdentifier(page.getName());
                csv.toIdentifier(page.getCategory());
                if (!ready) {
                    return;
                }

                for (Tag tag : page.getRefs()) {
                    csv.toIdentifier(tag.getValue());
                }
                csv.endRow();
            }

        } catch (IOException e) {
            // I/O failures are reported with the project; any other exception with no project.
            DialogReporter.reportError(project, strings[3], e);
        } catch (Exception e) {
            DialogReporter.reportError(strings[4], (Throwable) e);
        } finally {
            // writer stays null if opening failed, so there is nothing to close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    DebugLog.unwrap(e);
                }
            }
        }
    }

}
