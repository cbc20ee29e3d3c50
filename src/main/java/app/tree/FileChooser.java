package app.tree;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** The file dialog of the program: a JFileChooser that remembers its folder and keeps only the filters set on it. */
public class FileChooser extends JFileChooser {
    public FileChooser() {
        super();
    }

    public FileChooser(File directory) {
        super(directory);
    }

    /** Forgets the chosen file and the filters before the chooser is set up for a new dialog. */
    public void reset() {
        // Call before reusing the chooser so the last dialog's file and filters do not carry over.
        // The current folder is kept.
        setSelectedFile(null);
        clearFilters();
    }

    public void clearFilters() {
        // Also takes away the accept-all filter when it is offered.
        for (FileFilter filter : getChoosableFileFilters()) {
            removeChoosableFileFilter(filter);
        }
    }

    /** Offers the filter and selects it. */
    public void addFilter(FileFilter filter) {
        addChoosableFileFilter(filter);
        // Selecting it as well means the last filter added is the one shown.
        setFileFilter(filter);
    }

    public void setTitle(String title) {
        setDialogTitle(title);
    }

    public void useDirectory(File directory) {
        setCurrentDirectory(directory);
    }

    public File lastDirectory() {
        return getCurrentDirectory();
    }

    public void preselect(File file) {
        setSelectedFile(file);
    }

    public File chosenFile() {
        return getSelectedFile();
    }

    public int runOpenDialog(Component parent) {
        return showOpenDialog(parent);
    }

    public int runSaveDialog(Component parent) {
        return showSaveDialog(parent);
    }
}
