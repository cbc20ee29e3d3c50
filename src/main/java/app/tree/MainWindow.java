/*
 * Builds one top-level Swing window around a Workspace, or around none. Each constructor first
 * runs buildWindow, which creates the frame, menus, two tool bars and the actions, and then
 * installs a workspace through loadDocument or setDocument. Both setDocument and onResult end in
 * refreshLayout, which rebuilds the central ActionTree in a new scroll pane, sets which actions
 * are enabled and finishes with packAndShow. The nested actions call the window's private methods
 * through their owner, and the static bridges give the same reach to the rest of the package. A
 * static point cascades new windows, and a static mode steers several branches.
 */
package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.IntStream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class MainWindow implements Callback {

    /**
     * The open workspace, or null for an empty window. refreshLayout builds a page view and
     * enables workspace actions only while it is set. The page-view builders read it without a
     * null check, so they run only when it is non-null.
     */
    private Workspace document;
    /**
     * Rebuilt by setDocument, and by onResult when titleStale is set, from the display title, a
     * separator, the workspace text and the reporter's suffix. It is also passed as the heading of
     * error and choice dialogs.
     */
    private String title;
    private JFrame frame;

    private JToolBar toolBar;
    /**
     * Replaced by a fresh tree on every refreshLayout. Before that, the old tree's expanded paths
     * are saved so the new one opens the same way.
     */
    private ActionTree pageView;
    /**
     * The current centre view. refreshLayout removes it first, so clearing the workspace leaves
     * the centre empty.
     */
    private JScrollPane scrollPane;

    /**
     * Holds the recent-file entries, built once in buildWindow and exposed through getRecentMenu.
     */
    private JMenu recentMenu;
    /**
     * Left side of the bottom tool bar. It shows the source name, shortened past 20 characters,
     * with the handler's full text as tooltip, and is set by showFileName.
     */
    private JLabel fileLabel;
    /**
     * Right side of the top tool bar, pushed there by horizontal glue. It shows the preferences
     * editor's message and is refreshed by updateInfoLabel.
     */
    private final JLabel infoLabel = new JLabel();

    /**
     * Shared by every window. It is set by the static initialiser and by the public setMode, and
     * read through getMode and getModeCode.
     */
    private static int mode;
    /**
     * Returned by getSelf, so a caller holding this window through a bridge gets the same
     * reference.
     */
    private final MainWindow self = this;
    /**
     * Set from the background task's visibility callback, and back to true by onResult; readable
     * through isShown.
     */
    private boolean shown = true;
    /**
     * Marks that the title must be rebuilt. onResult rebuilds the title and clears the flag, so
     * the flag must be set before onResult runs.
     */
    private boolean titleStale = false;

    /**
     * One point shared by all windows. nextLocation moves it before each new frame, cascading
     * windows from the start at 100,50.
     */
    private static final Point initialLocation;
    /**
     * Fixed-size text table read by index throughout. Menu names, labels, separators and format
     * strings all come from it, mostly passed through the localisation helpers.
     */
    private static final String[] strings;

    /**
     * Actions of the page view and some menus. Each is created once in buildWindow and reused
     * whenever createPageView rebuilds the tree, so their state survives a refresh.
     */
    private Action newAction;
    private Action exportAction;
    private Action printAction;
    private Action settingsAction;
    private Action aboutAction;
    private Action helpAction;
    private Action updateAction;
    private Action copyAction;
    private Action refreshAction;
    private Action editAction;
    private Action undoAction;
    private Action redoAction;
    private Action saveAction;
    private Action saveAsAction;
    private Action closeAction;
    private Action startAction;
    private Action stopAction;
    private Action resetAction;
    private Action clearAction;
    private Action pasteAction;
    private Action findAction;
    private Action cutAction;
    private Action zoomInAction;
    private Action zoomOutAction;
    private Action selectAllAction;
    private Action deselectAllAction;
    private Action firstPageAction;
    private Action previousPageAction;
    private Action nextPageAction;
    private Action lastPageAction;
    private Action rotateAction;
    private Action flipAction;
    private Action languageAction;
    private Action styleAction;
    private Action fontAction;
    private Action colorAction;
    private Action lineAction;
    private Action sizeAction;
    private Action layoutAction;
    private Action selectionAction;
    private Action previewAction;
    private Action exportPreviewAction;
    private Action importAction;
    private Action recentAction;
    private Action pinAction;
    private Action advancedAction;
    private Action debugAction;

    /**
     * Actions whose enabled state refreshLayout sets. Several are created only in the Pro build or
     * past a version check and stay null otherwise, which is why refreshLayout null-checks each
     * one.
     */
    private DocumentAction documentAction;
    private ItemNavigationAction previousItemAction;
    private ItemNavigationAction nextItemAction;
    private BookmarkAction bookmarkAction;
    private ExportAllAction exportAllAction;
    private LockAction lockAction;
    private LockAction unlockAction;
    private VisibilityAction showAction;
    private VisibilityAction hideAction;
    private TransferAction leftPanelToggle;
    private TransferAction rightPanelToggle;
    private StepAction prevStepAction;
    private StepAction nextStepAction;
    private ViewModeAction viewModeAction;

    // Decodes the string table from two blocks of length-prefixed chunks.
    static {
        // Every slot starts as an empty string, so an index that no chunk fills yields "" rather
        // than null.
        final String[] decoded = new String[114];
        Arrays.fill(decoded, "");
        int count = 0;
        // Sets the shared mode before any window exists. While the mode stays non-zero,
        // getModeCode returns 0.
        setMode(46);
        String data = "";
        int dataLength = "".length();
        // The first block begins with a chunk length of 2 and seed 37; the second block, set up
        // below, begins with 3 and 74.
        int chunkLength = 2;
        int seed = 37;
        boolean secondBlock = false;
        // Starts at -1 because the loop increments first, landing on index 0.
        int position = -1;
        while (dataLength > 0) {
            position++;
            // Copies one chunk starting at position. Its length comes from the character just
            // before the chunk, except for each block's first chunk, which uses the starting
            // length.
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by the character's index within the chunk,
                // and each character is XORed with seed XOR mask.
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 34;
                        break;
                    case 3:
                        mask = 14;
                        break;
                    case 4:
                        mask = 79;
                        break;
                    case 5:
                        mask = 12;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            // Chunks fill the table in order, so slot numbers follow chunk order across both
            // blocks. intern makes equal texts share one instance.
            decoded[count++] = new String(chars).intern();
            // After the chunk, position sits on the next chunk's length character. The increment
            // at the top of the loop then steps past it to that chunk's first character.
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            // The end of the second block ends the loop. The end of the first switches the data,
            // chunk length and seed to the second block and restarts at -1.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = 3;
            seed = 74;
            position = -1;
            secondBlock = true;
        }
        // Assigned only after both blocks are read, so strings is never seen half-filled.
        strings = decoded;
        initialLocation = new Point(100, 50);
    }

    /**
     * Opens a window for a document source. It builds the frame and then runs loadDocument with
     * the handler, which may prompt the user. A ConnectionException closes the window silently;
     * any other exception is reported under the title before the window closes.
     */
    public MainWindow(final DocumentHandler io, final GraphicsConfiguration graphicsConfiguration) {
        super();
        final int modeCode = getModeCode();
        try {
            this.buildWindow(graphicsConfiguration);
            // With no handler the window starts empty, through setDocument(null).
            if (io == null) {
                this.setDocument(null);
                if (modeCode == 0) {
                    return;
                }
            }
            this.loadDocument(io, graphicsConfiguration);
        }
        catch (ConnectionException paException) {
            WindowUtils.close(this.frame);
        }
        catch (Exception ex) {
            DialogReporter.reportError(this.title, ex);
            WindowUtils.close(this.frame);
        }
    }

    /**
     * Opens a window directly on a workspace that is already loaded, skipping the prompt in
     * loadDocument. A failure is reported and closes the window.
     */
    private MainWindow(final Workspace workspace, final GraphicsConfiguration graphicsConfiguration) {
        super();
        try {
            this.buildWindow(graphicsConfiguration);
            this.setDocument(workspace);
        }
        catch (Exception ex) {
            DialogReporter.reportError(this.title, ex);
            WindowUtils.close(this.frame);
        }
    }

    /**
     * Creates the frame and everything in it. It must run before setDocument, which needs the
     * frame, the tool bar and the action fields. Any exception closes the frame, and the failure
     * is reported only when checks ended above zero.
     */
    private void buildWindow(final GraphicsConfiguration graphicsConfiguration) {
        final int mode = getModeCode();
        int checks = 0;
        try {
            // Close operation 0 is Swing's do-nothing constant, so the close button by itself does
            // not close the frame.
            this.frame = TextUtil.createFrame(Display.getTitle(), graphicsConfiguration);
            this.frame.setDefaultCloseOperation(0);
            this.frame.addWindowListener(new ActivationWindowListener(this, null));
            WindowUtils.register(this.frame);
            final Container contentPane = this.frame.getContentPane();
            if (Display.isPro()) {
                // Pro build only: each passing feature adds a bit, and checks becomes 1024 divided
                // by the sum. For example 1024/64 = 16, 1024/128 = 8 and 1024/192 = 5. Outside Pro
                // it stays 0, so a later failure closes the window without a report.
                checks += ConfigReader.hasFeatureC(Versions.getVersion()) ? 64 : 0;
                checks += ConfigReader.hasFeatureD(Versions.getVersion()) ? 128 : 0;
                // Divides by zero when neither check passes; the window is then closed without a report.
                checks = 1024 / checks;
            }
            // Actions are built before the menus because one instance goes into both a menu and a
            // tool bar, so both show the same enabled state.
            final OpenDocumentAction openAction = new OpenDocumentAction(this);
            final SaveDocumentAction primarySaveAction = new SaveDocumentAction(this, 0);
            final SaveDocumentAction secondarySaveAction = new SaveDocumentAction(this, 1);
            // Actions that refreshLayout toggles go into fields, the others stay local. The 0 and
            // 1 arguments pick two variants of one class.
            this.previousItemAction = new ItemNavigationAction(this, 0);
            this.nextItemAction = new ItemNavigationAction(this, 1);
            this.documentAction = new DocumentAction(this);
            this.prevStepAction = new StepAction(this, 0);
            this.nextStepAction = new StepAction(this, 1);
            final PrintDocumentAction printDocumentAction = new PrintDocumentAction(this);
            final ToggleAction showToggle = new ToggleAction(this, true);
            final ToggleAction hideToggle = new ToggleAction(this, false);
            final PanelToggleAction panelToggle = new PanelToggleAction(this, true);
            this.viewModeAction = new ViewModeAction(this);
            // createPageView reuses these instances rather than making new ones.
            this.newAction = new AboutDialogHelper(this);
            this.exportAction = new ExportAction(this);
            this.printAction = new PrintAction2(this);
            this.settingsAction = new SettingsAction(this);
            this.aboutAction = new AboutAction(this);
            this.helpAction = new HelpAction(this);
            this.updateAction = new UpdateAction(this);
            this.copyAction = new MainFrame3LaunchAction(this);
            this.refreshAction = new RefreshAction(this);
            this.editAction = new EditAction(this);
            this.undoAction = new UndoAction(this);
            this.redoAction = new RedoAction(this);
            this.saveAction = new SaveAction(this);
            this.saveAsAction = new SaveAsAction(this);
            this.closeAction = new CloseAction(this);
            this.startAction = new StartAction(this);
            this.stopAction = new StopAction(this);
            this.resetAction = new ResetAction(this);
            this.clearAction = new ClearAction(this);
            this.pasteAction = new ItemListLaunchAction(this);
            this.findAction = new SearchDialogLaunchAction(this);
            this.cutAction = new CutAction(this);
            this.zoomInAction = new ZoomInAction(this);
            this.zoomOutAction = new ZoomOutAction(this);
            this.selectAllAction = new SelectAllAction(this);
            this.firstPageAction = new TableWindowLaunchAction(this);
            this.previousPageAction = new DualPanelLaunchAction(this);
            this.nextPageAction = new ChangeReviewLaunchAction(this);
            this.deselectAllAction = new DeselectAllAction(this);
            this.lastPageAction = new ProjectFrameLaunchAction(this);
            this.rotateAction = new GraphicsLaunchAction(this);
            this.flipAction = new FlipAction(this);
            this.languageAction = new LanguageAction(this);
            this.styleAction = new StyleAction(this);
            this.fontAction = new FontAction(this);
            this.colorAction = new ColorAction(this);
            this.lineAction = new LineAction(this);
            this.sizeAction = new SizeAction(this);
            this.layoutAction = new LayoutAction(this);
            this.selectionAction = new SelectionAction(this);
            this.previewAction = new PrintPreviewAction(this);
            this.exportPreviewAction = new ExportPreviewAction(this);
            this.importAction = new ImportAction(this);
            this.recentAction = new RecentAction(this);
            this.pinAction = new OpenOrPromptAction(this);
            this.advancedAction = new AdvancedAction(this);
            this.debugAction = new SaveOrPromptAction(this);
            final JMenuBar menuBar = new JMenuBar();
            this.frame.setJMenuBar(menuBar);
            // Menu titles are table texts put into sentence case by localize.
            this.recentMenu = new JMenu(this.localize(MainWindow.strings[104], TextCase.Sentence));
            final Iterator iterator = RecentFiles.getRecent().iterator();
            while (true) {
                if (iterator.hasNext()) {
                    final Object entry = iterator.next();
                    this.recentMenu.add(new RecentItemAction(this, entry));
                    if (mode != 0) {
                        break;
                    }
                    continue;
                }
                this.recentMenu.add(new EmptyRecentAction(this));
                break;
            }
            final JMenu fileMenu = new JMenu(this.localize(MainWindow.strings[66], TextCase.Sentence));
            // Pro-only entries. Outside Pro, bookmarkAction, exportAllAction, the lock and
            // visibility actions and the two transfer actions stay null.
            if (Display.isPro()) {
                fileMenu.add(openAction);
            }
            fileMenu.add(this.recentMenu);
            if (Display.isPro()) {
                fileMenu.add(printDocumentAction);
                fileMenu.add(this.documentAction);
                fileMenu.addSeparator();
                fileMenu.add(this.bookmarkAction = new BookmarkAction(this));
                fileMenu.add(this.exportAllAction = new ExportAllAction(this));
                final JMenu transferMenu = new JMenu(TextUtil.translate(MainWindow.strings[58]));
                fileMenu.add(transferMenu);
                // Lock and visibility entries exist only when the version check passes. The two
                // settings-transfer entries below are added either way.
                if (Versions.isAtLeast(2021, 2)) {
                    transferMenu.add(this.lockAction = new LockAction(this, MainWindow.strings[26]));
                    transferMenu.add(this.showAction = new VisibilityAction(this, MainWindow.strings[94]));
                    transferMenu.add(this.unlockAction = new LockAction(this, MainWindow.strings[44]));
                    transferMenu.add(this.hideAction = new VisibilityAction(this, MainWindow.strings[19]));
                }
                // These two actions get their workspace later, from refreshLayout through
                // setWorkspace, because none is set yet.
                transferMenu.add(this.leftPanelToggle = SettingsTransfer.newImportAction(this.frame));
                transferMenu.add(this.rightPanelToggle = SettingsTransfer.newExportAction(this.frame));
            }
            fileMenu.addSeparator();
            fileMenu.add(showToggle);
            if (Display.isPro()) {
                fileMenu.add(panelToggle);
            }
            menuBar.add(fileMenu);
            // The primary and secondary menus, and their tool bar buttons below, appear only when
            // their feature flags are on.
            if (FeatureFlags.isPrimaryEnabled()) {
                final JMenu primaryMenu = new JMenu(this.localize(MainWindow.strings[85], TextCase.Sentence));
                primaryMenu.add(primarySaveAction);
                primaryMenu.add(this.previousItemAction);
                if (Display.isPro()) {
                    primaryMenu.add(this.prevStepAction);
                }
                if (Display.isPro()) {
                    primaryMenu.add(this.viewModeAction);
                }
                menuBar.add(primaryMenu);
            }
            if (FeatureFlags.isSecondaryEnabled()) {
                final JMenu secondaryMenu = new JMenu(this.localize(MainWindow.strings[57], TextCase.Sentence));
                secondaryMenu.add(secondarySaveAction);
                secondaryMenu.add(this.nextItemAction);
                secondaryMenu.add(new ToggleItemAction(this, false));
                if (Display.isPro()) {
                    secondaryMenu.add(this.nextStepAction);
                    secondaryMenu.add(new FlagAction(this, true));
                    secondaryMenu.add(new FlagAction(this, false));
                }
                menuBar.add(secondaryMenu);
            }
            final JMenu supportMenu = new JMenu(this.localize(MainWindow.strings[50], TextCase.Sentence));
            supportMenu.add(new SupportAction(this));
            supportMenu.add(new FeedbackAction(this));
            menuBar.add(supportMenu);
            // Its three entries are made with empty texts.
            final JMenu placeholderMenu = new JMenu(TextUtil.translateWithCase(MainWindow.strings[60], TextCase.Sentence));
            placeholderMenu.add(new PlaceholderAction(this, ""));
            placeholderMenu.add(new PlaceholderAction(this, ""));
            placeholderMenu.add(new PlaceholderAction(this, ""));
            menuBar.add(placeholderMenu);
            final JMenu helpMenu = new JMenu(this.localize(MainWindow.strings[24], TextCase.Sentence));
            helpMenu.add(ButtonFactory.create(MainWindow.strings[9]));
            helpMenu.add(new AboutAction2(this.frame));
            // Release notes are offered only while this flag is off.
            if (!FeatureFlags.isEnabled(MainWindow.strings[82])) {
                helpMenu.add(new ReleaseNotesAction(this.frame));
            }
            helpMenu.add(new HelpMenuAction(this));
            menuBar.add(helpMenu);
            this.toolBar = new JToolBar();
            // The colour follows the workspace level through backgroundColor. No workspace is set
            // yet, so it starts grey and refreshLayout recolours it later.
            this.toolBar.setBackground(this.backgroundColor());
            this.toolBar.setFloatable(false);
            if (Display.isPro()) {
                this.toolBar.add(openAction);
            }
            if (FeatureFlags.isPrimaryEnabled()) {
                this.toolBar.add(primarySaveAction);
            }
            if (FeatureFlags.isSecondaryEnabled()) {
                this.toolBar.add(secondarySaveAction);
            }
            if (Display.isPro()) {
                this.toolBar.add(this.documentAction);
            }
            // No workspace is set yet, so updateInfoLabel hits a null document, swallows the
            // exception and leaves the label empty.
            this.updateInfoLabel();
            this.toolBar.add(Box.createHorizontalGlue());
            this.toolBar.add(this.infoLabel);
            // The layout constraint comes from place with a table text. The centre view added by
            // refreshLayout uses another table text the same way.
            contentPane.add(this.toolBar, TextUtil.place(MainWindow.strings[106]));
            // The bottom bar, held in a local that shadows the field. It holds the file label on
            // the left, then glue, then the restore toggle and the other buttons.
            final JToolBar toolBar = new JToolBar();
            toolBar.setFloatable(false);
            this.fileLabel = new JLabel();
            toolBar.add(this.fileLabel);
            toolBar.add(Box.createHorizontalGlue());
            toolBar.add(hideToggle);
            toolBar.add(ButtonFactory.create(MainWindow.strings[38]));
            if (Display.isPro()) {
                toolBar.add(new PanelToggleAction(this, false));
            }
            contentPane.add(toolBar, TextUtil.place(MainWindow.strings[28]));
            // Each new window sits 30 pixels right of and below the one before.
            this.frame.setLocation(this.nextLocation());
        }
        catch (Exception ex) {
            // checks is 0 outside Pro and whenever the failure came before it was assigned. So
            // only failures after a Pro check had set it get a report.
            if (checks > 0) {
                DialogReporter.reportError(this.title, ex);
            }
            WindowUtils.close(this.frame);
        }
    }

    /**
     * Runs the action on a BackgroundTask titled with the window title. The task's visibility
     * callback records shown and registers or unregisters the frame with ActiveWindows.
     */
    private void executeTask(final ThrowingAction throwingAction) {
        new BackgroundTask(this.title, visible -> {
            final int mode = getModeCode();
            this.shown = visible;
            if (visible) {
                ActiveWindows.activate(this.frame);
                if (mode == 0) {
                    return;
                }
            }
            ActiveWindows.deactivate(this.frame);
        }, throwingAction).execute();
    }

    /**
     * Builds a short text naming where an action came from: '[', the workspace name and a
     * separator. For a TooltipItem source it then adds the group and item texts with numbering
     * stripped. Any failure, such as a null event or a source of another type, falls back to the
     * action command plus the translated extra texts.
     */
    private String describeEvent(final ActionEvent actionEvent, final String... array) {
        final int mode = getMode();
        final StringBuilder sb = new StringBuilder();
        sb.append('[');
        if (this.document != null && this.document.getName2() != null) {
            sb.append(this.document.getName2());
        }
        sb.append(MainWindow.strings[0]);
        try {
            final TooltipItem source = (TooltipItem) actionEvent.getSource();
            if (source.getGroup() != null) {
                String substring = this.stripNumbering(source.getGroup().toString());
                // Group texts longer than 25 characters are cut to their first 25 plus a table
                // suffix, so a 40-character group keeps 25 characters and gains the suffix.
                if (substring.length() > 25) {
                    substring = substring.substring(0, 25) + MainWindow.strings[22];
                }
                sb.append(substring).append(MainWindow.strings[99]);
            }
            sb.append(this.stripNumbering(source.toString()));
            return sb.toString();
        }
        catch (Exception ex) {
            if (actionEvent != null && actionEvent.getActionCommand() != null) {
                sb.append(actionEvent.getActionCommand());
            }
            for (int i = 0; i < array.length; ++i) {
                // Each extra text gets a separator before it, except the first when there is no
                // event, so the text after the command never starts with one.
                if (actionEvent != null || i > 0) {
                    sb.append(MainWindow.strings[111]);
                }
                sb.append(' ').append(TextUtil.translate(array[i]));
                // With mode 0, only the first extra text is added.
                if (mode == 0) {
                    break;
                }
            }
            return sb.toString();
        }
    }

    /**
     * Removes numbered marks. From each occurrence of the marker text up to the next ')', the part
     * is dropped when everything between is digits and kept otherwise, and recursion handles the
     * rest. For a marker m, "am12)b" becomes "ab", while "amx)b" stays as it is.
     */
    private String stripNumbering(String substring) {
        if (substring.isEmpty()) {
            return substring;
        }
        final int index = substring.indexOf(MainWindow.strings[95]);
        if (index < 0) {
            return substring;
        }
        try {
            // 41 is the character code of ')'. The search starts at the marker, so a ')' before
            // the marker does not count.
            final int index2 = substring.indexOf(41, index);
            if (index2 < 0) {
                return substring;
            }
            final String substring2 = substring.substring(0, index);
            final String substring3 = substring.substring(index2 + 1);
            // An empty run, where the marker is directly followed by ')', also counts as digits,
            // because allMatch is true on an empty range.
            if (this.isDigitRange(substring, index + MainWindow.strings[95].length(), index2)) {
                return this.stripNumbering(substring2 + substring3);
            }
            return substring.substring(0, index2 + 1) + this.stripNumbering(substring3);
        }
        catch (Exception ex) {
            // Any failure returns the text unchanged.
            return substring;
        }
    }

    /**
     * Checks the half-open range from n up to, but not including, n2.
     */
    private boolean isDigitRange(final String s, final int n, final int n2) {
        return IntStream.range(n, n2).allMatch(index -> Character.isDigit(s.charAt(index)));
    }

    /**
     * Level 2 gives green, 1 gives yellow and 0 gives red. Any other level, and no workspace at
     * all, give grey.
     */
    private Color backgroundColor() {
        if (this.document == null) {
            return StatusColors.grayColor;
        }
        switch (this.document.getPreferencesEditor().getLevel()) {
            case 2: {
                return StatusColors.greenColor;
            }
            case 1: {
                return StatusColors.yellowColor;
            }
            case 0: {
                return StatusColors.redColor;
            }
            default: {
                return StatusColors.grayColor;
            }
        }
    }

    /**
     * Moves the shared point 30 right and 30 down, then returns it. The first window lands at
     * 130,80, the next at 160,110, and so on with no upper bound; packAndShow moves a frame back
     * when it runs off the screen.
     */
    private Point nextLocation() {
        MainWindow.initialLocation.translate(30, 30);
        return MainWindow.initialLocation;
    }

    /**
     * Asks the handler first. Answer 0 cancels and leaves the window as it is, 1 opens the
     * workspace read-only, and any other value opens it writable. The workspace is reloaded from
     * its source before setDocument, so the first page view shows the loaded content.
     */
    private void loadDocument(final DocumentHandler io, final GraphicsConfiguration graphicsConfiguration) throws ConnectionException {
        final int answer = io.promptForChanges(MainWindow.strings[43], graphicsConfiguration);
        if (answer == 0) {
            return;
        }
        final Workspace workspace = new Workspace(io, false, graphicsConfiguration);
        workspace.setReadOnly((answer == 1) ? true : false);
        // documentAction is enabled only for an active workspace.
        this.documentAction.setEnabled(Workspace.isActive(workspace));
        workspace.reloadSource(graphicsConfiguration);
        this.showFileName(io);
        this.setDocument(workspace);
    }

    /**
     * Names over 20 characters go through a table format string with the full name as argument.
     * The tooltip shows the handler's full text.
     */
    private void showFileName(final DocumentHandler documentHandler) {
        final int mode = getMode();
        if (documentHandler == null) {
            this.fileLabel.setText("");
            this.fileLabel.setToolTipText(null);
            if (mode != 0) {
                return;
            }
        }
        String b = documentHandler.getName();
        if (b.length() > 20) {
            b = String.format(MainWindow.strings[13], b);
        }
        this.fileLabel.setText(b);
        this.fileLabel.setToolTipText(documentHandler.toString());
    }

    /**
     * Installs the workspace, or null, and makes the frame follow it: the title, then the page
     * view and enabled actions through refreshLayout, which also shows the frame. Only then is the
     * workspace pushed on WindowStack and given the frame to show its warning on.
     */
    private void setDocument(final Workspace workspace) {
        this.document = workspace;
        this.title = Display.getTitle();
        if (workspace != null) {
            this.title = this.title + MainWindow.strings[75] + workspace;
        }
        this.title += DialogReporter.getTitle();
        // frame is null when creating it failed in buildWindow.
        if (this.frame != null) {
            this.frame.setTitle(this.title);
        }
        this.refreshLayout();
        if (workspace != null) {
            WindowStack.push(workspace, this.frame);
            workspace.showWarning(this.frame);
        }
    }

    /**
     * Swaps the centre view for a new one built from the workspace and resets the enabled states.
     * It ends in packAndShow, so each refresh repacks and shows the frame. With no workspace the
     * old view is removed and nothing replaces it.
     */
    private void refreshLayout() {
        // Keeps the outgoing pane so that ColorAction.keepLook gets both the old and the new one.
        final JScrollPane shown = this.scrollPane;
        if (this.scrollPane != null) {
            this.frame.getContentPane().remove(this.scrollPane);
        }
        if (this.document != null) {
            this.toolBar.setBackground(this.backgroundColor());
            this.updateInfoLabel();
            final ArrayList list = new ArrayList<>();
            if (this.pageView != null) {
                // Expanded paths are read from the old tree before it is replaced, and restored
                // once the new tree exists. The first build has no old tree and restores nothing.
                TreeUtils.saveExpandedPaths(this.pageView.getTree(), list);
            }
            this.pageView = this.createPageView();
            (this.scrollPane = new JScrollPane(this.pageView.createView(Display.getLabel()))).setBackground(Color.WHITE);
            this.scrollPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            TreeUtils.restoreExpandedPaths(this.pageView.getTree(), list);
            this.frame.getContentPane().add(this.scrollPane, TextUtil.place(MainWindow.strings[45]));
            ColorAction.keepLook(shown, this.scrollPane);
        }
        if (this.previousItemAction != null) {
            // Some actions need an active workspace plus their flag. The step, lock and visibility
            // actions need only a workspace.
            this.previousItemAction.setEnabled(this.isEnabledFor(MainWindow.strings[46]));
        }
        if (this.prevStepAction != null) {
            this.prevStepAction.setEnabled(this.document != null);
        }
        if (this.viewModeAction != null) {
            this.viewModeAction.setEnabled(this.isEnabledFor(MainWindow.strings[25]));
        }
        if (this.nextItemAction != null) {
            this.nextItemAction.setEnabled(this.isEnabledFor(MainWindow.strings[110]));
        }
        if (this.nextStepAction != null) {
            this.nextStepAction.setEnabled(this.document != null);
        }
        if (this.bookmarkAction != null) {
            this.bookmarkAction.setEnabled(this.isEnabledFor(MainWindow.strings[61]));
        }
        if (this.exportAllAction != null) {
            this.exportAllAction.setEnabled(this.document != null && FeatureFlags.isEnabled(MainWindow.strings[93]));
        }
        if (this.showAction != null) {
            this.showAction.setEnabled(this.document != null);
        }
        if (this.lockAction != null) {
            this.lockAction.setEnabled(this.document != null);
        }
        if (this.hideAction != null) {
            this.hideAction.setEnabled(this.document != null);
        }
        if (this.unlockAction != null) {
            this.unlockAction.setEnabled(this.document != null);
        }
        // The transfer actions receive the workspace itself, null included, rather than an enabled
        // state.
        if (this.leftPanelToggle != null) {
            this.leftPanelToggle.setWorkspace(this.document);
        }
        if (this.rightPanelToggle != null) {
            this.rightPanelToggle.setWorkspace(this.document);
        }
        this.packAndShow();
    }

    /**
     * True only when a workspace is set, is active, and the named flag is on.
     */
    private boolean isEnabledFor(final String s) {
        return this.document != null && Workspace.isActive(this.document) && FeatureFlags.isEnabled(s);
    }

    /**
     * Builds a new tree each time, so the counts in labels are current. It holds the view section,
     * the edit section, one item for cutAction and then the Pro tool groups.
     */
    private ActionTree createPageView() {
        final ActionTree pageView = new ActionTree(this.document);
        this.addViewItems(pageView);
        this.addEditItems(pageView);
        pageView.addItem(new StringBuilder().append(MainWindow.strings[70]).append(this.localize(MainWindow.strings[1], TextCase.Sentence)).toString(), this.cutAction);
        if (Display.isPro()) {
            this.addToolItems(pageView);
        }
        return pageView;
    }

    /**
     * Reads the preferences editor's message. Any exception, a null document included, leaves the
     * label as it was.
     */
    private void updateInfoLabel() {
        final int mode = getMode();
        try {
            final String message = this.document.getPreferencesEditor().getMessage();
            if (!message.isEmpty()) {
                this.infoLabel.setText(message);
                if (mode != 0) {
                    return;
                }
            }
            this.infoLabel.setText("");
        }
        catch (Exception ex) {}
    }

    /**
     * Re-lays out the frame while keeping its size, unless it is maximised; state 6 is Swing's
     * MAXIMIZED_BOTH, and a maximised frame is left as it is. A width of 0 means the frame was
     * never sized, so it gets a default placement.
     */
    private void packAndShow() {
        final int mode = getModeCode();
        if (this.frame == null) {
            return;
        }
        if (this.frame.getExtendedState() != 6) {
            final Dimension size = this.frame.getSize();
            this.frame.pack();
            if (size.getWidth() == 0.0) {
                ScreenUtils.placeDefault(this.frame);
                if (mode != 0) {
                    this.frame.setSize(size);
                    this.frame.setPreferredSize(size);
                }
            }
            else {
                this.frame.setSize(size);
                this.frame.setPreferredSize(size);
            }
            // A frame whose bottom-right corner passes the screen limit is moved back. At 160,110
            // with a size of 800 by 600 and a limit of 900,700, the right edge at 960 exceeds 900,
            // so the frame moves.
            final int width = this.frame.getWidth();
            final int height = this.frame.getHeight();
            final Point location = this.frame.getLocation();
            final Point limit = ScreenUtils.getScreenLimit(this.frame);
            if (location.getX() + width > limit.getX() || location.getY() + height > limit.getY()) {
                ScreenUtils.moveOnScreen(this.frame);
            }
        }
        // WindowStack is told before the frame becomes visible.
        WindowStack.closeMainWindow();
        this.frame.setVisible(true);
    }

    /**
     * For an active workspace the user must confirm, and a refusal leaves everything open;
     * otherwise the workspace is saved. Any workspace then has its view disposed and its monitor
     * stopped before the frame closes. With no workspace the method only closes the frame.
     */
    private void resetDocument(final GraphicsConfiguration graphicsConfiguration) {
        if (this.document != null) {
            if (Workspace.isActive(this.document)) {
                if (!this.document.confirmClose(graphicsConfiguration)) {
                    return;
                }
                this.document.saveSource(graphicsConfiguration);
            }
            this.document.getView().dispose();
            this.document.getMonitor().setActive(false);
        }
        WindowUtils.close(this.frame);
    }

    /**
     * Saves without asking and disposes the view, leaving the monitor as it is, then closes the
     * frame.
     */
    private void refreshDocument() {
        if (this.document != null) {
            this.document.saveSource(this.frame.getGraphicsConfiguration());
            this.document.getView().dispose();
        }
        WindowUtils.close(this.frame);
    }

    /**
     * Decides how to close. An inactive workspace closes at once, a clean one is saved and closed
     * by refreshDocument, and a dirty one asks the user. Answer 0 goes to resetDocument, 1 goes to
     * refreshDocument, and anything else keeps the window open.
     */
    private void confirmClose(final GraphicsConfiguration graphicsConfiguration) {
        final int mode = getModeCode();
        if (!Workspace.isActive(this.document)) {
            WindowUtils.close(this.frame);
            return;
        }
        if (!this.isDocumentEditable()) {
            this.refreshDocument();
            return;
        }
        final int ask = DialogReporter.askChoice(this.title, graphicsConfiguration);
        if (ask == 0) {
            this.resetDocument(graphicsConfiguration);
            if (mode == 0) {
                return;
            }
        }
        if (ask == 1) {
            this.refreshDocument();
        }
    }

    /**
     * True only for an active workspace that has unsaved changes.
     */
    private boolean isDocumentEditable() {
        if (this.document == null) {
            return false;
        }
        if (Workspace.isActive(this.document)) {
            if (this.document.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when a child window reports back. It marks the window shown, refreshes the info
     * label, rebuilds the title if it was marked stale, rebuilds the page view and tells
     * ActiveWindows the current workspace.
     */
    @Override
    public void onResult(final int n) {
        this.shown = true;
        this.updateInfoLabel();
        if (this.titleStale) {
            this.title = Display.getTitle();
            if (this.document != null) {
                this.title = this.title + MainWindow.strings[34] + this.document;
            }
            this.title += DialogReporter.getTitle();
            if (this.frame != null) {
                this.frame.setTitle(this.title);
            }
            this.titleStale = false;
        }
        this.refreshLayout();
        ActiveWindows.update(this.document);
    }

    private boolean isBlank(final String s) {
        return s == null || s.isEmpty();
    }

    private String localize(final String s, final TextCase textCase) {
        return TextUtil.translateWithCase(s, textCase);
    }

    private String localizeSentence(final String s) {
        return TextUtil.translate(s);
    }

    /**
     * When the version check passes, the label is returned alone. Otherwise a count of 0 or less
     * adds a table suffix, and a positive count adds a separator and the number, so 3 gives the
     * label, the separator and "3".
     */
    private String localizeCount(final String s, final int n) {
        final String localize = this.localize(s, TextCase.Sentence);
        if (Versions.isAtLeast(2021, 2)) {
            return localize;
        }
        if (n <= 0) {
            return localize + MainWindow.strings[112];
        }
        return localize + MainWindow.strings[30] + n + "";
    }

    /**
     * n is set from level 1 up and n2 from level 2 up. At level 1 in Pro the section gets the
     * settings and about items, the update item only with unsaved changes, and no help item.
     */
    private void addViewItems(final ActionTree qa) {
        final int n = ((this.document.getPreferencesEditor().getLevel() >= 1) ? 1 : 0);
        final int n2 = ((this.document.getPreferencesEditor().getLevel() >= 2) ? 1 : 0);
        qa.beginSection("", this.localize(MainWindow.strings[77], TextCase.Sentence));
        qa.addItem(this.localize(MainWindow.strings[54], TextCase.Sentence), this.newAction);
        // Display.isFull gates this item, while Display.isPro gates the level-dependent items
        // below.
        if (n != 0 && Display.isFull()) {
            qa.addItem(this.localizeCount(MainWindow.strings[91], this.document.getPages().getGroups().size()), this.exportAction);
        }
        qa.addItem(this.localizeCount(MainWindow.strings[107], this.document.getPages().getItemCount()), this.refreshAction);
        qa.addItem(this.localize(MainWindow.strings[67], TextCase.Sentence), this.printAction);
        if (n != 0 && Display.isPro()) {
            qa.addItem(this.localize(MainWindow.strings[11], TextCase.Sentence), this.settingsAction);
        }
        if (n != 0 && Display.isPro()) {
            qa.addItem(this.localize(MainWindow.strings[76], TextCase.Sentence), this.aboutAction);
        }
        if (n2 != 0 && Display.isPro()) {
            qa.addItem(this.localize(MainWindow.strings[48], TextCase.Sentence), this.helpAction);
        }
        if (n != 0 && Display.isPro()) {
            if (this.document.isDirty()) {
                qa.addItem(this.localize(MainWindow.strings[14], TextCase.Sentence), this.updateAction);
            }
        }
        qa.addItem(this.localizeCount(MainWindow.strings[41], this.document.getReader().getItems().size()), this.pasteAction);
        qa.addItem(String.format(MainWindow.strings[36], this.localizeSentence(MainWindow.strings[68]), this.localizeSentence(MainWindow.strings[96])), this.copyAction);
        // The only close in this method, matching the beginSection above.
        qa.endGroup();
    }

    private void addEditItems(final ActionTree qa) {
        final int n = ((this.document.getPreferencesEditor().getLevel() >= 1) ? 1 : 0);
        final int n2 = ((this.document.getPreferencesEditor().getLevel() >= 2) ? 1 : 0);
        qa.beginSection("", this.localize(MainWindow.strings[8], TextCase.Sentence));
        qa.beginGroup(this.localize(MainWindow.strings[52], TextCase.Sentence));
        qa.addItem(this.localizeCount(MainWindow.strings[10], this.document.getTabs().size()), this.editAction);
        if (n != 0 && Display.isFull()) {
            qa.addItem(this.localizeSentence(MainWindow.strings[87]), this.undoAction);
        }
        qa.addItem(this.localizeSentence(MainWindow.strings[20]), this.redoAction);
        // The preferences mode picks the save items. Mode 1 gives the first only, 0 the second
        // only and 2 both; any other value gives neither.
        final int g = this.document.getPreferencesEditor().getMode();
        if (g == 1 || g == 2) {
            qa.addItem(this.localizeSentence(MainWindow.strings[5]), this.saveAsAction);
        }
        if (g == 0 || g == 2) {
            qa.addItem(this.localizeSentence(MainWindow.strings[2]), this.saveAction);
        }
        qa.addItem(this.localizeSentence(MainWindow.strings[97]), this.closeAction);
        qa.endGroup();
        qa.beginGroup(this.localize(MainWindow.strings[29], TextCase.Sentence));
        qa.addItem(this.localizeSentence(MainWindow.strings[55]), this.stopAction);
        if (FeatureFlags.isEnabled(MainWindow.strings[69])) {
            qa.addItem(this.localizeSentence(MainWindow.strings[72]), this.resetAction);
        }
        qa.addItem(this.localizeSentence(MainWindow.strings[65]), this.startAction);
        qa.addItem(this.localizeSentence(MainWindow.strings[39]), this.clearAction);
        qa.endGroup();
        qa.beginGroup(this.localize(MainWindow.strings[35], TextCase.Sentence));
        qa.addItem(this.localizeSentence(MainWindow.strings[23]), this.selectAllAction);
        qa.addItem(this.localizeSentence(MainWindow.strings[63]), this.deselectAllAction);
        qa.endGroup();
        qa.addItem(this.localize(MainWindow.strings[21], TextCase.Sentence), this.findAction);
        qa.beginGroup(String.format(MainWindow.strings[109], this.localize(MainWindow.strings[83], TextCase.Sentence), this.localize(MainWindow.strings[3], TextCase.Sentence)));
        qa.addItem(String.format(MainWindow.strings[100], this.localizeSentence(MainWindow.strings[31]), this.localizeSentence(MainWindow.strings[90])), this.zoomInAction);
        // The second zoom item appears only when the pages hold more than one item.
        if (this.document.getPages().getItemCount() > 1) {
            qa.addItem(String.format(MainWindow.strings[36], this.localizeSentence(MainWindow.strings[31]), this.localizeSentence(MainWindow.strings[102])), this.zoomOutAction);
        }
        qa.addItem("", new TreeSplitLaunchAction(this));
        qa.addItem("", new FilterDialogLaunchAction(this));
        qa.endGroup();
        // This group holds two subgroups. The three endGroup calls at its end close the second
        // subgroup, then this group, then the section.
        qa.beginGroup(this.localizeSentence(MainWindow.strings[98]));
        qa.beginGroup(this.localize(MainWindow.strings[37], TextCase.Sentence));
        qa.addItem(this.localizeSentence(MainWindow.strings[15]), this.firstPageAction);
        qa.addItem(this.localizeSentence(MainWindow.strings[40]), this.previousPageAction);
        qa.addItem(this.localizeSentence(MainWindow.strings[113]), this.nextPageAction);
        qa.endGroup();
        qa.beginGroup(this.localize(MainWindow.strings[47], TextCase.Sentence));
        qa.addItem(this.localizeSentence(MainWindow.strings[6]), this.lastPageAction);
        qa.addItem(this.localizeSentence(MainWindow.strings[108]), this.rotateAction);
        qa.addItem("", new ReportDialogLaunchAction(this));
        qa.addItem(this.localizeSentence(MainWindow.strings[73]), this.flipAction);
        qa.endGroup();
        qa.endGroup();
        qa.endGroup();
    }

    /**
     * Adds the Pro groups. An outer group holds a record list group, a display group and a group
     * whose last entries depend on level 2. When the secondary flag is on, a preview group follows
     * before the outer group closes.
     */
    private void addToolItems(final ActionTree qa) {
        final int mode = getModeCode();
        final int n = ((this.document.getPreferencesEditor().getLevel() >= 1) ? 1 : 0);
        final int n2 = ((this.document.getPreferencesEditor().getLevel() >= 2) ? 1 : 0);
        qa.beginGroup(new StringBuilder().append(MainWindow.strings[59]).append(this.localize(MainWindow.strings[51], TextCase.Sentence)).toString());
        qa.beginGroup(MainWindow.strings[49] + this.localizeSentence(MainWindow.strings[4]));
        final FileRecordList records = TextUtil.fileRecords();
        recordItems: {
            // One item for each stored file record, each carrying the catalogue opened from that
            // record.
            if (records != null && records.count() > 0) {
                final Iterator iterator = records.getRecords().iterator();
                while (iterator.hasNext()) {
                    final FileRecord record = (FileRecord) iterator.next();
                    final String title = record.title;
                    final Catalog catalog = record.open();
                    qa.addRecordItem(title, new FileRecordAction(this.frame, this.document, record), catalog);
                    if (mode != 0) {
                        break recordItems;
                    }
                }
            }
            qa.addItem(this.localizeSentence(MainWindow.strings[103]), this.selectionAction);
            qa.endGroup();
            qa.beginGroup(MainWindow.strings[16] + this.localizeSentence(MainWindow.strings[74]));
            qa.addItem(this.localizeSentence(MainWindow.strings[18]), this.languageAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[32]), this.styleAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[105]), this.fontAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[56]), this.colorAction);
            qa.addItem(this.localize(MainWindow.strings[64], TextCase.Sentence), this.lineAction);
            qa.addItem(this.localize(MainWindow.strings[53], TextCase.Sentence), new DisplayModeAction(this, DisplayMode.ALL));
            qa.addItem(String.format(MainWindow.strings[78], this.localizeSentence(MainWindow.strings[12])), new DisplayModeAction(this, DisplayMode.BELOW_LX));
            qa.addItem(String.format(MainWindow.strings[88], this.localizeSentence(MainWindow.strings[62]), this.localizeSentence(MainWindow.strings[89])), new DisplayModeAction(this, DisplayMode.BELOW_TARGET));
            qa.addItem(this.localizeSentence(MainWindow.strings[80]), this.sizeAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[71]), this.layoutAction);
            qa.endGroup();
            qa.beginGroup(MainWindow.strings[7] + this.localizeSentence(MainWindow.strings[17]));
            qa.addItem(String.format(MainWindow.strings[79], this.localizeSentence(MainWindow.strings[84]), this.localizeSentence(MainWindow.strings[27])), this.importAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[92]), this.recentAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[42]), this.pinAction);
        }
        // These join the group opened just above, because its endGroup comes after them.
        if (n2 != 0) {
            qa.addItem(this.localizeSentence(MainWindow.strings[86]), this.advancedAction);
            qa.addItem(this.localizeSentence(MainWindow.strings[101]), this.debugAction);
        }
        qa.endGroup();
        if (FeatureFlags.isSecondaryEnabled()) {
            qa.beginGroup(new StringBuilder().append(MainWindow.strings[33]).append(this.localize(MainWindow.strings[81], TextCase.Sentence)).toString());
            qa.addItem(this.localize(MainWindow.strings[37], TextCase.Sentence), this.previewAction);
            qa.addItem(this.localize(MainWindow.strings[47], TextCase.Sentence), this.exportPreviewAction);
            qa.endGroup();
        }
        qa.endGroup();
    }

    /**
     * Bridges that let code outside this class, in the same package, reach private fields and
     * methods. The setters return the value they assign.
     */
    static boolean setTitleStale(final MainWindow mainWindow, final boolean titleStale) {
        return mainWindow.titleStale = titleStale;
    }

    static Workspace getDocument(final MainWindow mainWindow) {
        return mainWindow.document;
    }

    static MainWindow getSelf(final MainWindow mainWindow) {
        return mainWindow.self;
    }

    static String describeEventFor(final MainWindow mainWindow, final ActionEvent actionEvent, final String[] array) {
        return mainWindow.describeEvent(actionEvent, array);
    }

    static JFrame getFrame(final MainWindow mainWindow) {
        return mainWindow.frame;
    }

    static String getTitle(final MainWindow mainWindow) {
        return mainWindow.title;
    }

    static boolean isBlankFor(final MainWindow mainWindow, final String s) {
        return mainWindow.isBlank(s);
    }

    static void setDocumentFor(final MainWindow mainWindow, final Workspace workspace) {
        mainWindow.setDocument(workspace);
    }

    MainWindow(final Workspace workspace, final GraphicsConfiguration graphicsConfiguration, final AboutDialogHelper aboutDialogHelper) {
        this(workspace, graphicsConfiguration);
    }

    static void loadDocumentFor(final MainWindow mainWindow, final DocumentHandler documentHandler, final GraphicsConfiguration graphicsConfiguration) throws ConnectionException {
        mainWindow.loadDocument(documentHandler, graphicsConfiguration);
    }

    static JMenu getRecentMenu(final MainWindow mainWindow) {
        return mainWindow.recentMenu;
    }

    static boolean isDocumentEditableFor(final MainWindow mainWindow) {
        return mainWindow.isDocumentEditable();
    }

    static void showFileNameFor(final MainWindow mainWindow, final DocumentHandler documentHandler) {
        mainWindow.showFileName(documentHandler);
    }

    static DocumentAction getDocumentAction(final MainWindow mainWindow) {
        return mainWindow.documentAction;
    }

    static void refreshDocumentFor(final MainWindow mainWindow) {
        mainWindow.refreshDocument();
    }

    static void packAndShowFor(final MainWindow mainWindow) {
        mainWindow.packAndShow();
    }

    static void confirmCloseFor(final MainWindow mainWindow, final GraphicsConfiguration graphicsConfiguration) {
        mainWindow.confirmClose(graphicsConfiguration);
    }

    static void resetDocumentFor(final MainWindow mainWindow, final GraphicsConfiguration graphicsConfiguration) {
        mainWindow.resetDocument(graphicsConfiguration);
    }

    static void refreshLayoutFor(final MainWindow mainWindow) {
        mainWindow.refreshLayout();
    }

    static void executeTaskFor(final MainWindow mainWindow, final ThrowingAction throwingAction) {
        mainWindow.executeTask(throwingAction);
    }

    static boolean setShownFor(final MainWindow mainWindow, final boolean shown) {
        return mainWindow.shown = shown;
    }

    static boolean isShown(final MainWindow mainWindow) {
        return mainWindow.shown;
    }

    /**
     * Changes the mode for every window, since the field is static.
     */
    public static void setMode(final int mode) {
        MainWindow.mode = mode;
    }

    public static int getMode() {
        return MainWindow.mode;
    }

    // Non-zero only while the mode is 0; the flow checks in this class branch on it.
    public static int getModeCode() {
        if (getMode() == 0) {
            return 83;
        }
        return 0;
    }

    /** Writes the catalogues of the program to a database that the user connects to (DatabaseExporter). */
    static class ExportAction extends ActionBase {
        private final MainWindow owner;

        ExportAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        @Override
        void launch(final ActionEvent event) {
            DatabaseExporter.exportDatabase(false, this.owner.frame.getGraphicsConfiguration());
        }
    }

    /** Renames the project to a name that the user gives; the window takes its title anew. */
    static class SettingsAction extends ActionBase {
        private final MainWindow owner;

        SettingsAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * Shows an input dialog prefilled with the current name. Cancelling returns null, and a
         * null or empty answer changes nothing. A kept name is trimmed and the workspace marked
         * dirty; titleStale is set before onResult so the title gets rebuilt.
         */
        @Override
        void launch(final ActionEvent event) {
            final String name = (String) JOptionPane.showInputDialog(this.owner.frame, null, this.owner.title,
                    JOptionPane.QUESTION_MESSAGE, null, null, this.owner.document.getName2());
            if (this.owner.isBlank(name)) {
                return;
            }
            this.owner.document.setName(name.trim());
            this.owner.document.markDirty();
            this.owner.titleStale = true;
            this.owner.onResult(0);
        }
    }

    /** Tells about the project: its name and description. */
    static class HelpAction extends ActionBase {
        private final MainWindow owner;

        HelpAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        @Override
        void launch(final ActionEvent event) {
            new HelpDialog(this.owner.document.getName2(), this.owner.document.getDescription(),
                    this.owner.frame.getGraphicsConfiguration()).send();
        }
    }

    /** Opens the editor of the project's pages (TreeViewFrame), which tells the window when it closes. */
    static class RefreshAction extends ActionBase {
        private final MainWindow owner;

        RefreshAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * describeEvent gets no extra texts here, so its fallback adds only the action command.
         */
        @Override
        void launch(final ActionEvent event) {
            new TreeViewFrame(this.owner.document, this.owner, this.owner.describeEvent(event),
                    this.owner.frame.getGraphicsConfiguration());
        }
    }

    /** Opens the editor of the catalogue's rules (TreeEditorDialog), which tells the window when it closes. */
    static class EditAction extends ActionBase {
        private final MainWindow owner;

        EditAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        @Override
        void launch(final ActionEvent event) {
            new TreeEditorDialog(this.owner.document, this.owner, this.owner.describeEvent(event),
                    this.owner.frame.getGraphicsConfiguration());
        }
    }

    /** Goes a step back in the history of the project's changes. */
    static class UndoAction extends StepAction {
        /**
         * Uses the same step variants, 0 and 1, that prevStepAction and nextStepAction use.
         */
        UndoAction(final MainWindow owner) {
            super(owner, 0);
        }
    }

    /** Goes a step forward in the history of the project's changes. */
    static class RedoAction extends StepAction {
        RedoAction(final MainWindow owner) {
            super(owner, 1);
        }
    }

    /** Saves the project to its source, as the save button of the tool bar does. */
    static class SaveAction extends DocumentAction {
        SaveAction(final MainWindow owner) {
            super(owner);
        }
    }

    /** Closes the window, asking first whether changes are saved. */
    static class CloseAction extends ActionBase {
        private final MainWindow owner;

        CloseAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        @Override
        void launch(final ActionEvent event) {
            this.owner.confirmClose(this.owner.frame.getGraphicsConfiguration());
        }
    }

    /** Computes the project anew from its pages, and shows it anew. */
    static class ResetAction extends ActionBase {
        private final MainWindow owner;

        ResetAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * refreshLayout rebuilds the view, so its labels and counts reflect the reset.
         */
        @Override
        void launch(final ActionEvent event) {
            this.owner.document.reset();
            this.owner.refreshLayout();
        }
    }

    /** Closes the project but keeps the window, empty; unsaved changes are saved first if the user wants. */
    static class CutAction extends ActionBase {
        private final MainWindow owner;

        CutAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * The workspace is read into a local first, because setDocument(null) clears the field. A
         * false answer from PreSaveCheck stops before anything is saved. Afterwards the file label
         * is cleared, and refreshLayout empties the centre and disables the workspace actions.
         */
        @Override
        void launch(final ActionEvent event) {
            final Workspace document = this.owner.document;
            if (!PreSaveCheck.proceed(this.owner.frame, document, this.owner.title)) {
                return;
            }
            document.saveSource(this.owner.frame.getGraphicsConfiguration());
            document.getView().dispose();
            this.owner.showFileName(null);
            this.owner.setDocument(null);
        }
    }

    /** Makes the window a quarter larger. */
    static class ZoomInAction extends ActionBase {
        private final MainWindow owner;

        ZoomInAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * Integer arithmetic: 800 by 600 becomes 1000 by 750, and 801 wide becomes 1001 because
         * the division truncates. The enlarged frame then goes through moveOnScreen.
         */
        @Override
        void launch(final ActionEvent event) {
            this.owner.frame.setSize(this.owner.frame.getWidth() * 5 / 4, this.owner.frame.getHeight() * 5 / 4);
            ScreenUtils.moveOnScreen(this.owner.frame);
        }
    }

    /**
     * Opens the link editor (MainFrame), which links modules to one another; the page view offers it only while the
     * project has more than one module.
     */
    static class ZoomOutAction extends ActionBase {
        private final MainWindow owner;

        ZoomOutAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        @Override
        void launch(final ActionEvent event) {
            new MainFrame(this.owner.document, this.owner, this.owner.describeEvent(event),
                    this.owner.frame.getGraphicsConfiguration());
        }
    }

    /** Shows every catalogue of the project. */
    static class SelectAllAction extends ToggleItemAction {
        /**
         * Passes true, while the secondary menu's ToggleItemAction passes false.
         */
        SelectAllAction(final MainWindow owner) {
            super(owner, true);
        }
    }

    /** Takes what the user picks of another project file into this project (ModelMerger). */
    static class ImportAction extends ActionBase {
        private final MainWindow owner;

        ImportAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * Choosing no file returns without changes. The merger is disposed even if apply throws.
         * Only a merge that completes marks the workspace dirty and refreshes the view.
         */
        @Override
        void launch(final ActionEvent event) throws ConnectionException {
            final FileDocument file = FileDocument.chooseOpenFile(this.owner.frame, new FileChooser());
            if (file == null) {
                return;
            }
            final GraphicsConfiguration gc = this.owner.frame.getGraphicsConfiguration();
            final ModelMerger merger = new ModelMerger(this.owner.document, new Workspace(file, true, gc), gc);
            try {
                merger.apply();
            }
            finally {
                merger.dispose();
            }
            this.owner.document.markDirty();
            this.owner.refreshLayout();
        }
    }

    /** Spreads the window over its screen (true, an entry of the file menu) or gives it its size again (false). */
    static class ToggleAction extends ActionBase {
        private final MainWindow owner;
        private final boolean maximize;

        ToggleAction(final MainWindow owner, final boolean maximize) {
            super(owner, null);
            this.owner = owner;
            this.maximize = maximize;
        }

        /**
         * true sets MAXIMIZED_BOTH, which makes packAndShow leave the frame's size alone; false
         * returns the frame to NORMAL.
         */
        @Override
        void launch(final ActionEvent event) {
            this.owner.frame.setExtendedState(this.maximize ? JFrame.MAXIMIZED_BOTH : JFrame.NORMAL);
        }
    }

    /** Shows the window again, back on its screen where it lay partly off it. */
    static class LayoutAction extends ActionBase {
        private final MainWindow owner;

        LayoutAction(final MainWindow owner) {
            super(owner, null);
            this.owner = owner;
        }

        /**
         * Reruns packAndShow, which keeps the frame's size and moves a frame that lies past the
         * screen limit back.
         */
        @Override
        void launch(final ActionEvent event) {
            this.owner.packAndShow();
        }
    }
}
