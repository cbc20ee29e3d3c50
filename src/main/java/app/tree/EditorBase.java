/*
 * Abstract JPanel base declaring the lifecycle, persistence, filtering, graphics and navigation
 * operations an editor must implement, plus a process-wide debug flag. Most abstract methods are
 * package-private, so concrete subclasses must live in app.tree to implement them; only
 * getEntries, commit and setReadOnly are public.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.LayoutManager;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;

import javax.swing.JPanel;

public abstract class EditorBase extends JPanel {

    /**
     * Static, so one value is shared by every editor instance and by any caller of the static
     * accessors.
     */
    private static boolean debugFlag;

    static {
        // The flag starts false, so class initialization always turns debug mode on; it stays on
        // until setDebugMode(false) is called.
        if (!isDebugMode())
            setDebugMode(true);
    }

    public EditorBase(LayoutManager layout) {
        super(layout);
    }

    abstract boolean isRunning();

    abstract public List<Item> getEntries();

    abstract public void commit();

    public static void setDebugMode(boolean debugMode) {
        debugFlag = debugMode;
    }

    public static boolean isDebugMode() {
        return debugFlag;
    }

    /**
     * Always the negation of the debug flag, so it is false right after class initialization.
     */
    public static boolean isReleaseMode() {
        return !isDebugMode();
    }

    abstract void setContext(TreeItem2 provider);

    abstract void setSpeed(int msDelay);

    abstract void setFrameRate(int refreshInterval);

    abstract void applyOption(CellValue info, boolean isEnabled);

    abstract void reload();

    abstract void stop();

    abstract void setActive(boolean value);

    abstract void reset();

    abstract void initGraphics(GraphicsConfiguration gc);

    abstract void start();

    abstract void close();

    abstract Record getState();

    abstract Record getDefaultState();

    abstract void pause();

    abstract void resume();

    abstract void refreshView();

    abstract void dispose();

    abstract void load(Reader source);

    /**
     * The boolean selects whether state is written along with the content.
     */
    abstract void save(PrintWriter sink, boolean saveState);

    abstract void rebuildGraphics(GraphicsConfiguration gc);

    abstract void flush();

    abstract TreeRowCollapser getOptions();

    abstract void setFilter(Cookie filter);

    abstract void removeFilter(Cookie filter);

    abstract void setShowGrid(boolean value);

    abstract NodeVisitor getModel();

    abstract public void setReadOnly(boolean value);

    abstract RowHeightTable getController();

    abstract ColumnSet2 getTheme();

    abstract void scrollUp();

    abstract void scrollDown();

    abstract void selectNext();

    abstract void selectPrevious();
}
