package app.tree;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.UIManager;

/**
 * The program's fixed switches, which its loops and branches test (each always gives the same answer), and the sizes
 * and places of its windows, as shares of the screen that a window is on.
 */
final class Flags {
    /* Share of its screen that a window takes when it is first shown, in percent. */
    private static final int WINDOW_SHARE = 75;

    /**
     * No instances: only the static members are used.
     */
    private Flags() {
    }

    // ---- switches

    static boolean isEnabled() {
        return true;
    }

    static boolean enabled() {
        return true;
    }

    static boolean isTreeEnabled() {
        return true;
    }

    static boolean primary() {
        return true;
    }

    static boolean active() {
        return true;
    }

    static boolean strictEnabled() {
        return true;
    }

    static boolean isStrict() {
        return true;
    }

    static boolean isDense() {
        return true;
    }

    static boolean isRelease() {
        return true;
    }

    static boolean isBright() {
        return true;
    }

    static boolean isSet() {
        return true;
    }

    static boolean isLive() {
        return true;
    }

    static boolean isDisabled() {
        return false;
    }

    static boolean isSelectionEnabled() {
        return false;
    }

    static boolean secondary() {
        return false;
    }

    static boolean isCompact() {
        return false;
    }

    static boolean isHighContrast() {
        return false;
    }

    static boolean isQuiet() {
        return false;
    }

    static boolean verbose() {
        return false;
    }

    static boolean isVerbose() {
        return false;
    }

    static boolean debugEnabled() {
        return false;
    }

    static boolean isDebug() {
        return false;
    }

    static boolean isTracing() {
        return false;
    }

    static boolean isClear() {
        return false;
    }

    static boolean isTestMode() {
        return false;
    }

    static boolean isFlagSet() {
        // Reads false until setFlag(true) is called.
        return flagSet;
    }

    /* Set by the entry dialogs' guard once the text guards are in place; unset, it reads false. */
    private static boolean flagSet;

    static void setFlag(boolean on) {
        flagSet = on;
    }

    static boolean isFlagClear() {
        return true;
    }

    static int ZERO() {
        return 0;
    }

    // ---- sizes

    /** The part of the screen of c that windows may use (without task bars). */
    static Rectangle screenOf(Component c) {
        // A null component, or one not yet in a window, has no configuration, so the default
        // screen is used.
        GraphicsConfiguration gc = c == null ? null : c.getGraphicsConfiguration();
        if (gc == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        Rectangle r = gc.getBounds();
        Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        // Task bars are taken off. For example, a 1920x1080 screen at 0,0 with a 40-pixel bar at
        // the bottom gives 0,0 1920x1040.
        return new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right, r.height - in.top - in.bottom);
    }

    /** A size of widthShare and heightShare percent of the screen of c. */
    static Dimension sizeFor(Component c, int widthShare, int heightShare) {
        Rectangle s = screenOf(c);
        // Multiplied before dividing, and rounded down. At 75 percent, 1920x1040 gives 1440x780.
        return new Dimension(s.width * widthShare / 100, s.height * heightShare / 100);
    }

    /**
     * scaledSize, dialogSize and computeSize below give the same result as sizeFor.
     */
    static Dimension sizeFor(Component c, int share) {
        return sizeFor(c, share, share);
    }

    static Dimension scaledSize(Component c, int share) {
        return sizeFor(c, share, share);
    }

    static Dimension dialogSize(Component c, int widthShare, int heightShare) {
        return sizeFor(c, widthShare, heightShare);
    }

    static Dimension computeSize(Component c, int widthShare, int heightShare) {
        return sizeFor(c, widthShare, heightShare);
    }

    /** The whole size that a window may take on the screen of c. */
    static Dimension maxSize(Component c) {
        return sizeFor(c, 100, 100);
    }

    static Dimension preferredSize(Component c) {
        return maxSize(c);
    }

    /**
     * The preferred size of c with room for a scroll bar, kept within share percent of its screen: the size of a
     * scroll pane that shows c.
     */
    static Dimension preferredSize(Component c, int share) {
        Dimension d = c.getPreferredSize();
        Dimension max = sizeFor(c, share, share);
        // Room for a bar is added to both sides before the cap, because either bar may show. If no
        // ScrollBar.width is set, getInt gives 0. For example, a 500x3000 preferred size with a
        // bar of 17 + 4 = 21 and a cap of 1440x780 gives 521x780.
        int bar = UIManager.getInt("ScrollBar.width") + 4;
        return new Dimension(Math.min(d.width + bar, max.width), Math.min(d.height + bar, max.height));
    }

    static Dimension fitSize(Component c, int share) {
        return preferredSize(c, share);
    }

    // ---- places

    /** Puts the window in the middle of its screen. */
    static void center(Component window) {
        Rectangle s = screenOf(window);
        // A window of 1440x780 on 0,0 1920x1040 goes to 240,130. A window larger than the area
        // gets a negative offset.
        window.setLocation(s.x + (s.width - window.getWidth()) / 2, s.y + (s.height - window.getHeight()) / 2);
    }

    /**
     * Every method from here down to trackWindow only centres the window.
     */
    static void centerOn(Component window) {
        center(window);
    }

    static void centerOnScreen(Component window) {
        center(window);
    }

    static void place(Component window) {
        center(window);
    }

    static void placeWindow(Component window) {
        center(window);
    }

    static void position(Component window) {
        center(window);
    }

    static void markWindow(Component window) {
        center(window);
    }

    static void track(Component window) {
        center(window);
    }

    static void trackWindow(Component window) {
        center(window);
    }

    /** Gives a window its first size, a share of its screen, in the middle of that screen. */
    static void apply(Window window) {
        // The size comes first because centring reads the window's current width and height.
        window.setSize(sizeFor(window, WINDOW_SHARE));
        center(window);
    }

    /**
     * Every method from here down to fit does the same as apply.
     */
    static void applyTo(Window window) {
        apply(window);
    }

    static void install(Window window) {
        apply(window);
    }

    static void register(Window window) {
        apply(window);
    }

    static void registerWindow(Window window) {
        apply(window);
    }

    static void setUp(Window window) {
        apply(window);
    }

    static void decorate(Window window) {
        apply(window);
    }

    static void prepareWindow(Window window) {
        apply(window);
    }

    static void fit(Window window) {
        apply(window);
    }
}
