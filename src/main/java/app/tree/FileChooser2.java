/*
 * Lets the user pick documents and files through reusable file chooser dialogs, and remembers the
 * directories and files picked in a preference store. An instance holds the current document
 * source and a working directory. The constructors seed that directory from the stored preference,
 * from the source's file, or from an open dialog shown at once. The open and save choosers are
 * created on first use and then kept, so later dialogs reuse them. The save-style methods loop
 * until the user picks a new file or confirms an overwrite. Preference keys and dialog texts come
 * from a string table filled by the static block at the end.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JOptionPane;

public class FileChooser2 {
	/**
	 * The document this instance stands for; it may be null, which toString and forwardMessage
	 * allow for.
	 */
	private DocumentHandler source;

	/**
	 * Start directory for new choosers; after each dialog it takes the chooser's last directory,
	 * and it may be null if the chooser reports none.
	 */
	private File directory;
	/**
	 * Created on first use and then reused by the open, save-source, saveFile and openFile
	 * dialogs.
	 */
	private FileChooser openChooser;
	/**
	 * Built with the directory of the first call that needs it; later calls steer it only through
	 * preselect.
	 */
	private FileChooser saveChooser;

	/**
	 * Shows the open dialog at once; an IOException is reported against gc and yields null, so
	 * callers must check the result.
	 */
	public static FileChooser2 forFile(File file, GraphicsConfiguration gc) {
		try {
			return new FileChooser2(file, gc);
		} catch (IOException e) {
			DialogReporter.reportError(gc, "", e);
			return null;
		}
	}
	/**
	 * The given file becomes the chooser's start; the directory the user ends in is then stored as
	 * a canonical path under strings[11].
	 */
	private FileChooser2(File file, GraphicsConfiguration gc) throws IOException {
		this.directory = file;
		if (openChooser == null) {
			openChooser = new FileChooser(this.directory);
		}
		this.openChooser.useDirectory(this.directory);
		this.source = FileDocument.chooseOpenFile(TextUtil.getChooserParent(gc), this.openChooser);
		this.directory = this.openChooser.lastDirectory();
		if (this.directory != null) {
			PreferenceStore.putString(strings[11], this.directory.getCanonicalPath());
		}
	}

	/**
	 * Falls back to the default directory when the stored path is missing or empty, does not
	 * exist, or is not a directory.
	 */
	public FileChooser2() {
		String path = PreferenceStore.getString(strings[11], null);
		if (path != null && !path.isEmpty()) {
			this.directory = new File(path);
		}
		if (this.directory == null || !this.directory.exists() || !this.directory.isDirectory()) {
			this.directory = TextUtil.getDefaultDirectory();
		}
	}

	public FileChooser2(DocumentHandler source) {
		this();
		this.source = source;
		// Exact class equality means subclasses of FileDocument keep the directory from the
		// preference.
		if (source.getClass() == FileDocument.class) {
			this.directory = ((FileDocument)source).getFile().getParentFile();
		}
	}

	/**
	 * Returns null for an unknown type, a remote type with no display, a missing document, or any
	 * exception, which is reported together with the key.
	 */
	static FileChooser2 forKey(String key) {
		try {
			// strings[21] is the type assumed when the record holds none.
			String type = PreferenceStore.getStringInNode(key, strings[3], strings[21]);
			
			DocumentHandler doc = null;
			// A file record's type begins with its mark; where the type and the path have one key, the path stands there.
			if (type.startsWith(strings[9]))
			{
				doc = FileDocument.fromRecentPath(key);
			}
			else if (type.equals(strings[2])) {
				if (Display.isAvailable()) {
					doc = RemoteDocument.fromKey(key);
				} else {
					return null;
				}
			} else {
				return null;
			}
			
			if (doc == null) {
				return null;
			}
			
			return new FileChooser2(doc);
		} catch (Exception e) {
			DialogReporter.reportError(strings[14] + key + "", (Throwable) e);
			return null;
		}
	}
	
	/**
	 * Does nothing when there is no source.
	 */
	void forwardMessage(String message) {
		if (source != null) {
			source.setTitle(message);
		}
	}

	/**
	 * saveMode 0 opens a local file through the shared chooser, 1 opens a remote document, and any
	 * other value returns null.
	 */
	public DocumentHandler chooseSource(int saveMode, GraphicsConfiguration gc) throws IOException, ConnectionException {
		DocumentHandler result = null;
		if (saveMode == 0) {
			if (this.openChooser == null) {
				this.openChooser = new FileChooser(this.directory);
			}
			this.openChooser.useDirectory(this.directory);
			result = FileDocument.chooseOpenFile(TextUtil.getChooserParent(gc), this.openChooser);
			this.directory = this.openChooser.lastDirectory();
			if (this.directory != null) {
				PreferenceStore.putString(strings[5], this.directory.getCanonicalPath());
			}
		} else if (saveMode == 1) {
			result = RemoteDocument.chooseOpen(gc);
		}
		return result;
	}
	
	public DocumentHandler chooseSourceNamed(int saveMode, String suggestedName, GraphicsConfiguration gc) throws IOException, ConnectionException {
		DocumentHandler result = null;
		if (saveMode == 0) {
			if (this.openChooser == null) {
				this.openChooser = new FileChooser(this.directory);
			}
			
			// Preselects the current file so the save dialog starts on it.
			if (this.source != null && this.source instanceof FileDocument) {
				FileDocument fileDoc = (FileDocument)this.source;
				openChooser.preselect(fileDoc.getFile());
			}
			
			result = FileDocument.chooseSaveFile(TextUtil.getChooserParent(gc), this.openChooser);
			this.directory = this.openChooser.lastDirectory();
			if (this.directory != null) {
				PreferenceStore.putString(strings[11], this.directory.getCanonicalPath());
			}
		} else if (saveMode == 1) {
			result = RemoteDocument.chooseSave(suggestedName, gc);
		}
		return result;
	}
	
	/**
	 * Shows a single-file dialog filtered by type and ext, and accepts only a file that already
	 * exists.
	 */
	public File saveFile(Workspace workspace, String msg, String type, String ext, GraphicsConfiguration gc) throws IOException {
		if (this.openChooser == null) {
			this.openChooser = new FileChooser(this.directory);
		}
		
		this.openChooser.clearFilters();
		FileChooserConfigurer.apply(this.openChooser, type, ext);
		this.openChooser.setTitle(String.format(strings[19], msg, TextUtil.getText(strings[12])));
		
		// The key is a prefix plus ext, so each extension remembers its own last file for the
		// workspace.
		String candidatePath = PreferenceStore.getStringFor(workspace, strings[4] + ext, null);
		if (candidatePath != null) {
			this.openChooser.preselect(new File(candidatePath));
		}
		// Any result other than 0 counts as cancel.
		if (this.openChooser.runOpenDialog(TextUtil.getChooserParent(gc)) != 0) {
			return null;
		}
		
		File newFile = this.openChooser.chosenFile();
		if (newFile == null || !newFile.exists()) {
			return null;
		}
		
		PreferenceStore.putStringFor(workspace, strings[17] + ext, newFile.getCanonicalPath());
		return newFile;
	}
	/**
	 * Picks a target file, adding ext when the name has no dot and asking before reusing an
	 * existing file.
	 */
	public File openFile(String msg, String type, String ext, GraphicsConfiguration gc) {
		if (this.openChooser == null) {
			this.openChooser = new FileChooser(this.directory);
		}
		
		this.openChooser.clearFilters();
		FileChooserConfigurer.apply(this.openChooser, type, ext);
		this.openChooser.setTitle(String.format(strings[19], msg, TextUtil.getText(strings[0])));
		
		File resultFile = null;
		do {
			int openResult = this.openChooser.runSaveDialog(TextUtil.getChooserParent(gc));
			if (openResult != 0) {
				return null;
			}
			
			resultFile = this.openChooser.chosenFile();
			if (resultFile == null) {
				return null;
			}
			
			String resultFileName = resultFile.getName();
			// The extension is appended as given, so "notes" with ext ".txt" becomes "notes.txt",
			// while a name such as "v1.2draft" is left unchanged.
			if (resultFileName.lastIndexOf('.') < 0) {
				resultFileName = resultFileName + "" + ext;
				File dir = resultFile.getParentFile();
				resultFile = new File(dir, resultFileName);
			}
			// In the overwrite prompt, Yes (0) keeps the file and ends the loop, No (1) clears it
			// so the dialog shows again, and Cancel or closing returns null.
			if (resultFile.exists()) {
				int confirmation = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(gc), TextUtil.formatMessage(strings[7], resultFile.getName()), msg, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (confirmation != 0) {
					if (confirmation != 1) {
						return null;
					}
					resultFile = null;
				}
			}
		} while (resultFile == null);
		return resultFile;
	}
	
	/**
	 * Asks for a save target named msg, starting from the workspace's stored directory if there is
	 * one, and stores the directory finally used.
	 */
	public File chooseSaveFile(Workspace workspace, String msg, GraphicsConfiguration gc) throws IOException {
		String fallbackPath = PreferenceStore.getStringForNode(workspace, strings[13], strings[8], null);
		File directory = this.directory;
		if (fallbackPath != null) {
			directory = new File(fallbackPath);
		}
			
		if (this.saveChooser == null) {
			this.saveChooser = new FileChooser(directory);
		}
		
		this.saveChooser.clearFilters();
		
		// The test is > 0, so ".profile" gets no filter, "a.b.csv" is filtered on "csv" and
		// "report." is skipped because its extension is empty.
		int extIndex = msg.lastIndexOf('.');
		if (extIndex > 0) {
			String ext = msg.substring(extIndex + 1);
			if (!ext.isEmpty()) {
				this.saveChooser.addFilter(new FileChooserConfigurer(ext));
			}
		} 
		
		// Preselecting a full path puts the dialog in the chosen directory even when saveChooser
		// was built on another.
		File initial = new File(directory, msg);
		this.saveChooser.preselect(initial);
		
		String saveTitle = String.format(strings[16],
				TextUtil.getText(strings[20]), TextUtil.getText(strings[22]));
		this.saveChooser.setTitle(saveTitle);
		
		File resultFile = null;
		do {
			int openResult = this.saveChooser.runSaveDialog(TextUtil.getChooserParent(gc));
			if (openResult != 0) {
				return null;
			}
			
			resultFile = this.saveChooser.chosenFile();
			if (resultFile == null) {
				return null;
			}
			
			if (resultFile.exists()) {
				int confirmation = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(gc), TextUtil.formatMessage(strings[6], resultFile.getName()), saveTitle, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (confirmation != 0) {
					if (confirmation != 1) {
						return null;
					}
					resultFile = null;
				}
			}
		} while (resultFile == null);
		
		File resultDir = resultFile.getParentFile();
		// exportFile and pickFile read this same node and key as their start directory.
		PreferenceStore.putStringForNode(workspace, strings[20], strings[23], resultDir.getCanonicalPath());
		
		return resultFile;
	}
	
	/**
	 * Picks an existing file, filtered by fileName's extension, and remembers its directory.
	 */
	public File exportFile(Workspace workspace, String fileName, GraphicsConfiguration gc) throws IOException {
		String fallbackPath = PreferenceStore.getStringForNode(workspace, strings[20], strings[23], null);
		File directory = this.directory;
		if (fallbackPath != null) {
			directory = new File(fallbackPath);
		}
					
		if (this.saveChooser == null) {
			this.saveChooser = new FileChooser(directory);
		}
		
		this.saveChooser.clearFilters();
		
		int extIndex = fileName.lastIndexOf('.');
		if (extIndex > 0) {
			String ext = fileName.substring(extIndex + 1);
			if (!ext.isEmpty()) {
				this.saveChooser.addFilter(new FileChooserConfigurer(ext));
			}
		}
		
		this.saveChooser.preselect(new File(directory, fileName));
		
		StringBuilder titleBuilder = new StringBuilder();
		titleBuilder.append(TextUtil.getText(strings[20]));
		// strings[15] is appended as is, without going through getText.
		titleBuilder.append(strings[15]);
		String title = titleBuilder.toString();
		this.saveChooser.setTitle(title);
		
		if (this.saveChooser.runOpenDialog(TextUtil.getChooserParent(gc)) != 0) {
			return null;
		}
		
		File resultFile = this.saveChooser.chosenFile();
		// A chosen path that does not exist gives null, and no preference is written.
		if (resultFile == null || !resultFile.exists()) {
			return null;

		}
		
		File resultDir = resultFile.getParentFile();
		PreferenceStore.putStringForNode(workspace, strings[20], strings[23], resultDir.getCanonicalPath());

		return resultFile;
	}
	
	/**
	 * Picks a target file under an open filter, preselecting the last file picked, and stores the
	 * new choice.
	 */
	public File pickFile(Workspace workspace, GraphicsConfiguration gc) throws IOException {
		String msg = strings[10];
		String node = strings[20];
		String key = strings[23];
		String fallback = strings[18];
		String pref = strings[1];
		
		String fallbackPath = PreferenceStore.getStringForNode(workspace, node, key, null);
		File directory = this.directory;
		if (fallbackPath != null) {
			directory = new File(fallbackPath);
		}
					
		if (this.saveChooser == null) {
			this.saveChooser = new FileChooser(directory);
		}
		
		this.saveChooser.clearFilters();
		this.saveChooser.addFilter(new FileTypeFilter(null));
		
		String title = String.format(strings[19], TextUtil.getText(msg), TextUtil.getText(strings[0]));
		this.saveChooser.setTitle(title);
		
		// pickFile reads strings[18] but writes strings[1], so the two keys can differ.
		String candidatePath = PreferenceStore.getStringFor(workspace, fallback, null);
		if (candidatePath != null) {
			this.saveChooser.preselect(new File(candidatePath));
		}
		
		File resultFile = null;
		do {
			int openResult = this.saveChooser.runSaveDialog(TextUtil.getChooserParent(gc));
			if (openResult != 0) {
				return null;
			}
			
			resultFile = this.saveChooser.chosenFile();
			if (resultFile == null) {
				return null;
			}
			
			if (resultFile.exists()) {
				int confirmation = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(gc), TextUtil.formatMessage(strings[7], resultFile.getName()), title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
				if (confirmation != 0) {
					if (confirmation != 1) {
						return null;
					}
					resultFile = null;
				}
			}
		} while (resultFile == null);
		
		PreferenceStore.putStringFor(workspace, pref, resultFile.getCanonicalPath());
		return resultFile;
	}
	
	@Override
	public String toString() {
		// With no source the text is empty.
		if (this.source == null) {
			return "";
		}
		
		return this.source.toString();
	}
	
	public DocumentHandler getSource() {
		return source;
	}
	public void setSource(DocumentHandler source) {
		this.source = source;
	}
	public File getDirectory() {
		return directory;
	}

	/**
	 * Preference keys and message texts, used by index throughout the class.
	 */
	private static final String[] strings;
	static {
		// The table has 24 slots, prefilled so that a slot no chunk reaches holds "" rather than
		// null.
		String[] decoded = new String[24];
		Arrays.fill(decoded, "");
		int count = 0;

		// Two packed sources, each a run of chunks; every chunk after the first (4 chars)
		// is preceded by a char holding its length.
		String string = "";
		int len = string.length();
		// The first chunk is 4 chars long; next starts at -1 because each pass first steps over a
		// length char, so the first pass reads chars 0 to 3, char 4 gives the next length n, and
		// the next chunk starts at 5.
		int n = 4;
		int next = -1;
		int seed = 93;
		boolean lastSource = false;
		while (len > 0) {
			next++;
		
			String substring = string.substring(next, next + n);
			char[] array = substring.toCharArray();
			int i = 0;
			do {
				// Each char is XORed with the seed and with a key that repeats every 7 positions,
				// so positions 0 and 7 use the same key.
				array[i] ^= seed ^ (i % 7 == 0 ? 72 :
					i % 7 == 1 ? 36 :
					i % 7 == 2 ? 104 :
					i % 7 == 3 ? 87 :
					i % 7 == 4 ? 85 :
					i % 7 == 5 ? 88 :
					122);
				i++;
			} while (i < array.length);
			
			decoded[count++] = new String(array).intern();
			next += n;
			// If data remains, the char at next is the length of the following chunk.
			if (next < len) {
				n = string.charAt(next);
				continue;
			}
			// After the first source ends, the loop moves once to the second source with seed 28,
			// and it stops when that source ends too.
			if (lastSource) {
				break;
			}
			string = "";
			len = string.length();
			n = 4;
			next = -1;
			seed = 28;
			lastSource = true;
		}
		
		strings = decoded;		
	}
}
