/*
 * Reads and writes a workspace document at a URL. Open streams it, parses it with DocumentLoader
 * and loads its settings into the workspace; save streams the ReportWriter7 report over a URL
 * connection. setTitle stores the URL in a preference node and fromKey reads it back. Failures are
 * shown in a dialog and make open and save return false.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

/**
 * A workspace document kept at a URL: it is read from the URL and written back to it as the document that
 * ReportWriter7 writes. The recent-files list keeps its URL.
 */
public class RemoteDocument extends DocumentHandler {
    private final String location;

    public RemoteDocument(String location) {
        this.location = location;
    }

    /**
     * Gives null when the node under the key has no url value; the type value is not checked.
     */
    static RemoteDocument fromKey(String key) {
        String location = PreferenceStore.getStringInNode(key, "url", null);
        return location == null ? null : new RemoteDocument(location);
    }

    static RemoteDocument chooseOpen(GraphicsConfiguration gc) {
        return choose("", gc);
    }

    static RemoteDocument chooseSave(String suggestedName, GraphicsConfiguration gc) {
        return choose(suggestedName, gc);
    }

    /**
     * Used by both choosers. A cancelled dialog or a blank answer gives null, and the answer is
     * trimmed before use.
     */
    private static RemoteDocument choose(String suggestion, GraphicsConfiguration gc) {
        DialogReporter.setupDialogDefaults();
        Object answer = JOptionPane.showInputDialog(TextUtil.parentOf(gc), "URL", Display.getTitle(),
                JOptionPane.QUESTION_MESSAGE, Display.getIcon(), null, suggestion);
        return answer == null || answer.toString().trim().isEmpty() ? null : new RemoteDocument(answer.toString().trim());
    }

    /** The name of the document: the last part of its URL's path. */
    public String getDocumentName() {
        // Everything from the first ? or # is cut, then the part after the last slash is kept.
        // Example: a/b/plan.xml?v=2 becomes a/b/plan.xml, and index 3 + 1 gives plan.xml. With no
        // slash the whole path is the name.
        String path = location.replaceAll("[?#].*$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void setTitle(String key) {
        // The type value marks the node as holding a URL document, and fromKey reads the url value
        // back.
        PreferenceStore.putStringInNode(key, "type", "url");
        PreferenceStore.putStringInNode(key, "url", location);
    }

    @Override
    public boolean open(Workspace workspace, boolean resetFilters, GraphicsConfiguration gc) throws ConnectionException {
        try (InputStream in = new URL(location).openStream()) {
            Attributes document = DocumentLoader.loadStream(getDocumentName(), in);
            // The workspace is suspended only while SettingsLoader applies the parsed document.
            workspace.setSuspended(true);
            SettingsLoader.load(document, workspace);
            workspace.setSuspended(false);
            return true;
        } catch (Exception e) {
            DialogReporter.reportError(gc, location, (Throwable) e);
            return false;
        }
    }

    @Override
    public boolean save(Workspace workspace, GraphicsConfiguration gc) {
        CompactXmlWriter out = null;
        try {
            URLConnection connection = new URL(location).openConnection();
            // setDoOutput(true) must come before getOutputStream for the connection to accept a
            // body.
            connection.setDoOutput(true);
            OutputStream stream = connection.getOutputStream();
            out = new CompactXmlWriter(stream, "UTF-8", workspace);
            ReportWriter7.writeReport(out, workspace, false);
            out.endArray();
            // Clearing out after endArray stops the finally block from ending the document a
            // second time.
            out = null;
            // Opening the response stream makes the connection finish the request, so an error
            // response throws here and is reported.
            connection.getInputStream().close();
            return true;
        } catch (Exception e) {
            DialogReporter.reportError(gc, location, (Throwable) e);
            return false;
        } finally {
            // out is still set only when writing failed after the writer was made.
            if (out != null) {
                out.endArray();
            }
        }
    }

    /** A document at a URL carries no marker of another user editing it. */
    @Override
    public String readText() {
        return null;
    }

    /** No marker file is kept beside a document at a URL. */
    @Override
    public void writeMarker(GraphicsConfiguration gc) {
    }

    @Override
    public void deleteMarker(GraphicsConfiguration gc) {
    }

    @Override
    public String getName() {
        return getDocumentName();
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public String toString() {
        return location;
    }
}
