/*
 * Binds a workspace to one file on disk. Opening either imports the file as JSON, when its name
 * has a particular ending, or reads it through a KeyFile and loads settings from it. Saving writes
 * a report through a CompactXmlWriter over that KeyFile's output stream. The KeyFile field r is
 * shared by open, save and hasUnsavedChanges, and is created on first use with either the given
 * key or a new KeyVault. A sibling marker file is written, read back by readText for the inherited
 * promptForChanges check, and deleted; static helpers run the file chooser dialogs that produce
 * new instances.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FileDocument extends DocumentHandler {

	/**
	 * Lookup table filled once by the static block and indexed by fixed positions throughout the
	 * class.
	 */
	private static final String[] STRINGS;

	private final File file;
	/**
	 * May be null when built through the single-argument constructor; save then decides between a
	 * new KeyVault and a null key.
	 */
	private final char[] key;
	/**
	 * Stays null until open or save first needs it and is reused afterwards, so hasUnsavedChanges
	 * reports false before then.
	 */
	private KeyFile r;

	// The strings are stored encrypted in length-prefixed chunks, in two parts with different seeds.
	static {
		String[] strings = new String[27];
		Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int chunkLength = '\r';
		int index = -1;
		while (length > 0) {
			index++;
			strings[count++] = decode(data.substring(index, index + chunkLength), 66);
			index += chunkLength;
			if (index >= length) {
				break;
			}
			chunkLength = data.charAt(index);
		}
		data = "";
		length = data.length();
		chunkLength = '\t';
		index = -1;
		while (length > 0) {
			index++;
			strings[count++] = decode(data.substring(index, index + chunkLength), 39);
			index += chunkLength;
			if (index >= length) {
				break;
			}
			chunkLength = data.charAt(index);
		}
		STRINGS = strings;
	}

    public FileDocument(File file)
    {
        this(file, null);
    }

    public FileDocument(File file, char[] key)
    {
        this.file = file;
        this.key = key;
    }

    public static DocumentHandler fromRecentPath(String path)
    {
        // Returns null only when no location is stored; the file itself is not checked for
        // existence.
        String location = PreferenceStore.getStringInNode(path, STRINGS[8], null);
        if (location == null)
            return null;
        File file = new File(location);
        return new FileDocument(file);
    }

    @Override
    public void setTitle(String key)
    {
        PreferenceStore.putStringInNode(key, STRINGS[18], STRINGS[14]);
        // The second value is the canonical path from toString, which is empty if resolving it
        // failed.
        PreferenceStore.putStringInNode(key, STRINGS[12], this.toString());
    }

    @Override
    public boolean open(Workspace workspace, boolean clearSelection, GraphicsConfiguration gc) throws ConnectionException
    {
        try {
            LogConsole.logFormatted(LogLevel.INFO, STRINGS[26], file.getAbsolutePath());
            File f = file;
            String name = f.getName();
            // The JSON branch never touches r, so hasUnsavedChanges keeps its previous answer and
            // the workspace editing flag is left unchanged.
            if (TextUtil.hasEnding(name.toLowerCase(), STRINGS[1])) {
                JsonObject o = ResponseParser.parse(f);
                workspace.setSuspended(true);
                workspace.setName(STRINGS[0]);
                workspace.setLabel(f.getName());
                WorkspaceImporter.apply(workspace, o);
                workspace.setSuspended(false);
                return true;
            }
            // Reusing r keeps the key state from the first open or save for later calls.
            if (r == null) {
                r = new KeyFile(f, key, 0);
            }
            InputStream in = r.openInput(gc);
            Attributes result = DocumentLoader.loadStream(f.getName(), in);
            in.close();
            workspace.setSuspended(true);
            SettingsLoader.load(result, workspace);
            workspace.setSuspended(false);
            // Editing mirrors hasUnsavedChanges, that is, whether r is using a key vault.
            workspace.setEditing(hasUnsavedChanges());
            return true;
        } catch (IOException e) {
            DialogReporter.reportError(gc, file.getName(), e);
        } catch (LocalizedException e) {
            DialogReporter.reportError(gc, file.getName(), (Throwable) new ArchiveException());
        } catch (DefaultLookup e) {
            DialogReporter.reportError(gc, file.getName(), e);
            throw new ConnectionException();
        } catch (ErrorNameKey e) {
            DialogReporter.showInfo(gc, file.getName(), TextUtil.localize(STRINGS[15]));
            throw new ConnectionException();
        } catch (BaseKey e) {
            DialogReporter.reportError(gc, file.getName(), e);
        } catch (Exception e) {
            DialogReporter.reportError(gc, file.getName(), (Throwable) e);
        }
        return false;
    }

    @Override
    public boolean save(Workspace workspace, GraphicsConfiguration gc)
    {
        // The flag is read before r exists, so it only matters on the call that creates r.
        int flag = Workspace.getFlag();
        int queryId = workspace.getPreferencesEditor().getId();
        SaveValidator.validate(queryId, file);
        if (r == null) {
            // a reader with a fresh key vault is kept only while the flag is set
            boolean created = false;
            // Traced: with key null and flag 0, created stays false and the vault-backed reader is
            // replaced with KeyFile(file, null, 0); with key null and flag 1 the vault reader
            // stays; with a key, r always uses it.
            if (key == null) {
                r = new KeyFile(file, new KeyVault(), 0);
                created = flag != 0;
            }
            if (!created) r = new KeyFile(file, key, 0);
        }
        CompactXmlWriter out = null;
        // Fallback name for the error dialog if r.getName() itself throws.
        String name = STRINGS[16];
        try {
            name = r.getName();
            OutputStream stream = r.openOutput(gc);
            out = new CompactXmlWriter(stream, STRINGS[5], workspace);
            ReportWriter7.writeReport(out, workspace, false);
            return true;
        } catch (ErrorNameKey e) {
        } catch (IOException e) {
            DialogReporter.reportError(gc, name, e);
        } catch (Exception e) {
            DialogReporter.reportError(gc, name, (Throwable) e);
        } finally {
            // Runs on success and on failure alike, after the return value is already decided.
            if (out != null) out.endArray();
        }
        return false;
    }

    void writeBackup(Workspace workspace)
    {
        CompactXmlWriter out = null;
        try {
            // Writes straight to the file, bypassing r and its KeyFile, and passes true to
            // writeReport where save passes false.
            out = new CompactXmlWriter(file, STRINGS[6], workspace);
            ReportWriter7.writeReport(out, workspace, true);
        } catch (Exception e) {
            DialogReporter.reportError(workspace, file.getName(), e);
        } finally {
            if (out != null) out.endArray();
        }
    }

    @Override
    public String readText()
    {
        int flag = Workspace.getDepth();
        // Each null return makes promptForChanges answer 2 without asking.
        if (file == null) return null;
        if (!file.exists()) return null;
        if (Display.isUnlicensed()) return null;
        File markerFile = getMarkerFile();
        if (!markerFile.exists()) return null;
        try {
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(new FileInputStream(markerFile), StandardCharsets.UTF_8));
            StringBuilder message = new StringBuilder();
            // The message starts with the quoted file name and a localized text, followed by the
            // marker lines.
            message.append('\'').append(file.getName()).append("").append(" ")
            	.append((TextUtil.localize(STRINGS[4]))).append(STRINGS[11]);
            // With a depth of 0 every marker line is appended until readLine returns null; with
            // any other depth the body runs once, so only the first line is read.
            do {
                String text = in.readLine();
                if (text == null) {
                    if (flag != 0) continue;
                    break;
                }
                message.append(text).append("\n");
            } while (flag == 0);
            in.close();
            return message.toString();
        } catch (IOException e) {
            LogConsole.logThrowable(e);
            return null;
        }
    }

    @Override
    public void writeMarker(GraphicsConfiguration gc)
    {
        try {
            // Any failure, including a missing directory, is only logged, and no marker is left
            // behind.
            PrintWriter writer = new PrintWriter(getMarkerFile(), STRINGS[5]);
            String propertyValue;
            propertyValue = TextUtil.lookupOrDefault(STRINGS[21], STRINGS[22]);
            writer.printf(STRINGS[23], propertyValue, System.currentTimeMillis());
            writer.close();
        } catch (Exception e) {
            LogConsole.logThrowable(e);
        }
    }

    @Override
    public void deleteMarker(GraphicsConfiguration gc)
    {
        try {
            File markerFile = getMarkerFile();
            // The result of delete is ignored, so a marker that is already gone is not an error.
            markerFile.delete();
        } catch (Exception e) {
            LogConsole.logThrowable(e);
        }
    }

    private File getMarkerFile()
    {
        String name = file.getName();
        if (name.endsWith(STRINGS[10])) name = name.substring(0, name.length() - 4);
        name = name + STRINGS[13];
        return new File(file.getParentFile(), name);
    }

    @Override
    public String getName()
    {
        return file.getName();
    }

    @Override
    public boolean hasUnsavedChanges()
    {
        // True only once r exists and reports that it is using a key vault.
        return r != null && r.isUsingKeyVault();
    }

    @Override
    public String toString()
    {
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            LogConsole.logThrowable(e);
        }
        return "";
    }

    public static FileDocument chooseOpenFile(JFrame frame, FileChooser chooser)
    {
        chooser.reset();
        String localized = TextUtil.localize(STRINGS[20]);
        FileChooserConfigurer.configure(chooser, localized, STRINGS[8]);
        chooser.setDialogTitle(String.format(STRINGS[17], TextUtil.localize(STRINGS[19]), TextUtil.localize(STRINGS[8])));
        // Null both when the dialog is dismissed and when the chosen file does not exist.
        if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return null;
        File file = chooser.getSelectedFile();
        if (file == null || !file.exists()) return null;
        return new FileDocument(file);
    }

    public static FileDocument chooseSaveFile(JFrame frame, FileChooser chooser)
    {
        chooser.reset();
        String localized = TextUtil.localize(STRINGS[24]);
        FileChooserConfigurer.configure(chooser, localized, STRINGS[8]);
        String title = String.format(STRINGS[3], TextUtil.localize(STRINGS[20]), TextUtil.localize(STRINGS[9]));
        chooser.setDialogTitle(title);
        // Traced for an existing target: YES keeps it and overwrites, NO clears file so the dialog
        // reappears, and cancel or closing the prompt returns null.
        loop:
        while (true) {
            if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION) return null;
            File file = chooser.getSelectedFile();
            if (file == null) return null;
            // The suffix is added before the existence check, so the overwrite prompt asks about
            // the path that will actually be written.
            file = toDocumentFile(file);
            if (file.exists()) {
                switch ((JOptionPane.showConfirmDialog(frame, TextUtil.formatLocalized(STRINGS[25], file.getName()),
                        title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE))) {

                case JOptionPane.YES_OPTION: {
                    break;
                }

                case JOptionPane.NO_OPTION: {
                    file = null;
                    break;
                }

                default: {
                    return null;
                }
                }
            }
            if (file == null) continue loop;
            return new FileDocument(file);
        }
    }

    private static File toDocumentFile(File file)
    {
    	try {
    		String name = file.getName().toLowerCase();
            // Matching uses the lower-cased name, so mixed-case endings are kept, while an
            // appended suffix goes after the original name with its case intact.
            if (name.endsWith(STRINGS[2])) return file;
            if (name.endsWith(STRINGS[7])) return file;
            return new File(file.getParentFile(), file.getName() + STRINGS[10]);
        } catch (Exception e){
            // On failure the unchanged input file is returned.
            DebugLog.unwrap(e);
        }
        return file;
    }

    public File getFile()
    {
        return file;
    }

    public String getBaseName()
    {
        String name = file.getName();
        try {
            // For "a.b.c" this gives "a.b"; a name without a dot makes substring throw on index
            // -1, and the whole name is returned.
            int dot = name.lastIndexOf('.');
            return name.substring(0, dot);
        } catch (Exception ignored) {
        }
        return name;
    }

	/**
	 * Each char is XORed with seed ^ mask, where the mask cycles through seven values by position;
	 * at position 9 (9 % 7 = 2) with seed 66 the char is XORed with 66 ^ 63 = 125, and applying
	 * the same step twice restores the input.
	 */
	private static String decode(String chunk, int seed) {
		char[] chars = chunk.toCharArray();
		int pos = 0;
		do {
			int mask;
			switch (pos % 7) {
			case 0:
				mask = 64;
				break;
			case 1:
				mask = 98;
				break;
			case 2:
				mask = 63;
				break;
			case 3:
				mask = 103;
				break;
			case 4:
				mask = 90;
				break;
			case 5:
				mask = 34;
				break;
			default:
				mask = 35;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ (seed ^ mask));
			pos++;
		} while (pos < chars.length);
		return new String(chars).intern();
	}
}
