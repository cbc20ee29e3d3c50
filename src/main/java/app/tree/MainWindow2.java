package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class MainWindow2 implements Callback {

    private final Workspace context;
    private final String title;
    private JFrame frame;
    private final FilterState actionState;
    private final boolean readOnly;
    private final boolean compact;
    private final Callback parent;
    private final List<Item> items;
    private final Container contentPane;

    // Toolbar actions
    private final ViewAction zoomInAction;
    private final ViewAction zoomOutAction;
    private final ViewAction fitAction;
    private final ViewAction resetAction;
    private javax.swing.JButton primaryButton;

    // Tab components
    private JTabbedPane tabs;
    private RowMerger tabModel;

    public MainWindow2(Workspace context, int mode,
                       Callback parent, List<Item> items,
                       String title, GraphicsConfiguration gc) {
        boolean unchecked = CandidateSolver.isUnchecked();

        this.context = context;
        this.compact = mode == 0;
        this.parent = parent;
        this.items = items;
        this.readOnly = !Workspace.isActive(context);
        this.title = title;

        this.frame = TextUtil.createFrame(this.title, gc);
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new ShutdownCloseListener(this));

        this.contentPane = frame.getContentPane();

        this.actionState = new FilterState(context);

        // Toolbar actions
        this.zoomInAction = new ViewAction(this, actionState, 1, false);
        this.zoomOutAction = new ViewAction(this, actionState, 2, false);
        this.fitAction = new ViewAction(this, actionState, 3, false);
        this.resetAction = new ViewAction(this, actionState, 4, false);

        // MenuBar
        JMenuBar mb = new JMenuBar();
        frame.setJMenuBar(mb);

        JMenu fileMenu = new JMenu(TextUtil.cased(labels[1], TextCase.Sentence));
        mb.add(fileMenu);
        fileMenu.add(new NewAction(this));
        fileMenu.add(new OpenAction(this));
        if (FeatureFlags.isEnabled(labels[7]))
            fileMenu.add(new ExportAction(this));
        fileMenu.add(new SettingsAction(this));
        if (FeatureFlags.isDebug())
            fileMenu.add(new DiagnosticsAction(this));
        fileMenu.add(new AboutAction(this));

        // ToolBar
        JToolBar tb = new JToolBar();
        tb.setFloatable(false);
        tb.add(new SaveAction(this));
        tb.add(zoomInAction);
        tb.add(Box.createHorizontalStrut(5));
        tb.add(new PrintAction(this));
        tb.add(zoomOutAction);
        tb.add(Box.createHorizontalStrut(5));
        tb.add(new ShareAction(this));
        tb.add(fitAction);
        tb.add(Box.createHorizontalStrut(5));
        tb.add(new ExitAction(this));
        tb.add(resetAction);
        tb.add(Box.createHorizontalGlue());

        // Run button
        if (!compact) {
            this.primaryButton = new javax.swing.JButton(new RunAction(this));
            tb.add(this.primaryButton);
            tb.add(Box.createHorizontalGlue());
        }

        if (context.isEditable()) {
            tb.add(new ReadOnlyBadge(frame));
            tb.add(Box.createHorizontalGlue());
        }

        tb.add(new HelpAction(this));
        tb.add(ButtonFactory.create(labels[3], labels[0]));
        contentPane.add(tb, TextUtil.place(labels[2]));

        if (!compact) {
            this.tabs = new JTabbedPane();
            contentPane.add(this.tabs, TextUtil.place(labels[9]));
        }

        buildTabs();
        app.tree.Flags.apply(frame);
        WindowStack.push(context, frame);
        if (!unchecked) {
            TextUtil.touch(new TextUtil[2]);
        }
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    private void notifyClosed() {
        if (parent != null) parent.onResult(0);
        WindowStack.pop(context);
    }

    @Override
    public void onResult(int action) {
    }

    // -----------------------------------------------------------------------
    // Tabs
    // -----------------------------------------------------------------------

    private void buildTabs() {
        boolean unchecked = CandidateSolver.isUnchecked();
        List tabRecords = context.getBuffers().getItems();

        Item[] baseArray;
        if (items == null) {
            baseArray = context.getPrinter().getCandidates();
            if (!unchecked) {
                baseArray = items.toArray(new Item[0]);
            }
        } else {
            baseArray = items.toArray(new Item[0]);
        }

        ItemFilter2 typeFilter = new ItemFilter2(context, baseArray, actionState);
        tabModel = new RowMerger(context, this, typeFilter);

        if (compact) {
            // compact: drop existing MarkModel panels, then add a single one
            int componentCount = contentPane.getComponentCount();
            int idx = 0;
            while (true) {
                addPanel: {
                    if (idx < componentCount) {
                        Component c = contentPane.getComponent(idx);
                        if (!unchecked) {
                            break addPanel;
                        }
                        if (c instanceof MarkModel) {
                            contentPane.remove(idx);
                        }
                        idx++;
                        if (unchecked) {
                            continue;
                        }
                    }
                    contentPane.add(new MarkModel(tabModel, null), TextUtil.place(labels[6]));
                }
                if (!unchecked) {
                    break;
                }
                return;
            }
        }

        tabs.removeAll();

        // 전체 탭
        tabs.addTab(TextUtil.plain(labels[4]), new MarkModel(tabModel, null));

        // 사용자 보기 탭
        Iterator iterator = tabRecords.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Record view = (Record) iterator.next();
                tabs.addTab(view.getTitle(),
                    new MarkModel(tabModel, view));
                if (!unchecked) {
                    break;
                }
                if (unchecked) {
                    continue;
                }
            }

            tabs.addTab(TextUtil.plain(labels[8]),
                new SelectionModel(tabModel));
            tabs.addTab(TextUtil.plain(labels[5]),
                new FlagModel(tabModel));

            tabs.setSelectedIndex(tabs.getTabCount() - 1);
            break;
        }

        tabs.addChangeListener(e -> {
            MarkModel panel = (MarkModel) tabs.getSelectedComponent();
            panel.refresh();
        });
    }

    /** 현재 active MarkModel 반환. */
    private MarkModel getActiveView() {
        boolean unchecked = CandidateSolver.isUnchecked();
        if (compact) {
            int componentCount = contentPane.getComponentCount();
            int i = 0;
            while (i < componentCount) {
                Component c = contentPane.getComponent(i);
                if (!unchecked) {
                    return null;
                }
                if (c instanceof MarkModel) {
                    return (MarkModel) c;
                }
                i++;
                if (!unchecked) {
                    break;
                }
            }
            if (unchecked) {
                return null;
            }
        }
        Component selected = tabs.getSelectedComponent();
        return (selected instanceof MarkModel) ? (MarkModel) selected : null;
    }

    // -----------------------------------------------------------------------
    // Context menu handlers
    // -----------------------------------------------------------------------

    private void copySelected() {
        try {
            MarkModel view = (MarkModel) tabs.getSelectedComponent();
            Record viewData = view.getRecord();
            tabModel.merge().select(viewData);

            view.refresh();
        } catch (Exception e) {
            DebugLog.unwrap(e);
        }
    }

    // -----------------------------------------------------------------------
    // Toolbar handlers
    // -----------------------------------------------------------------------

    private void writeReport(PrintWriter out) {
        boolean checked = CandidateSolver.isChecked();
        if (compact) {
            int componentCount = contentPane.getComponentCount();
            int i = 0;
            while (i < componentCount) {
                Component c = contentPane.getComponent(i);
                if (checked) {
                    return;
                }
                if (c instanceof MarkModel) {
                    ((MarkModel) c).writeReport(out);
                }
                i++;
                if (checked) {
                    break;
                }
            }
            if (!checked) {
                return;
            }
        }
        Component selected = tabs.getSelectedComponent();
        if (selected instanceof MarkModel) {
            ((MarkModel) selected).writeReport(out);
        }
    }

    private void exportSelection(CompactXmlWriter out) {
        MarkModel view = getActiveView();
        if (view == null) return;

        List records = view.getRecords();
        ProfileXml.writeHeaders(out, context, records, null);
    }

    public String getTitle() { return title; }

    static void notifyClosedOf(MainWindow2 mainWindow2) {
        mainWindow2.notifyClosed();
    }

    static FilterState getActionState(MainWindow2 mainWindow2) {
        return mainWindow2.actionState;
    }

    static Workspace getContext(MainWindow2 mainWindow2) {
        return mainWindow2.context;
    }

    static JFrame getFrame(MainWindow2 mainWindow2) {
        return mainWindow2.frame;
    }

    static ViewAction getZoomInAction(MainWindow2 mainWindow2) {
        return mainWindow2.zoomInAction;
    }

    static void copyFromWindow(MainWindow2 mainWindow2) {
        mainWindow2.copySelected();
    }

    static ViewAction getZoomOutAction(MainWindow2 mainWindow2) {
        return mainWindow2.zoomOutAction;
    }

    static ViewAction getFitAction(MainWindow2 mainWindow2) {
        return mainWindow2.fitAction;
    }

    static ViewAction getResetAction(MainWindow2 mainWindow2) {
        return mainWindow2.resetAction;
    }

    static javax.swing.JButton getPrimaryButton(MainWindow2 mainWindow2) {
        return mainWindow2.primaryButton;
    }

    static MarkModel getActiveViewOf(MainWindow2 mainWindow2) {
        return mainWindow2.getActiveView();
    }

    static String getTitleOf(MainWindow2 mainWindow2) {
        return mainWindow2.title;
    }

    static void writeReportOf(MainWindow2 mainWindow2, PrintWriter printWriter) {
        mainWindow2.writeReport(printWriter);
    }

    static void exportSelectionOf(MainWindow2 mainWindow2, CompactXmlWriter compactXmlWriter) {
        mainWindow2.exportSelection(compactXmlWriter);
    }

    // -----------------------------------------------------------------------
    // Actions of the window
    // -----------------------------------------------------------------------

    /** Turns one of the filters of the window's state on or off (see FilterState.setFlag) and selects again. */
    static class ViewAction extends AbstractAction {
        private final MainWindow2 owner;
        private final FilterState state;
        private final int flag;

        ViewAction(MainWindow2 owner, FilterState state, int flag, boolean on) {
            this.owner = owner;
            this.state = state;
            this.flag = flag;
            setOn(on);
        }

        boolean isOn() {
            return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
        }

        void setOn(boolean on) {
            putValue(Action.SELECTED_KEY, on);
            state.setFlag(flag, on);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            setOn(!isOn());
            copyFromWindow(owner);
        }
    }

    /** Starts the views afresh: every filter of the four view buttons goes off, and the items are selected again. */
    static class NewAction extends AbstractAction {
        private final MainWindow2 owner;

        NewAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            for (ViewAction view : new ViewAction[] { getZoomInAction(owner), getZoomOutAction(owner),
                    getFitAction(owner), getResetAction(owner) }) {
                view.setOn(false);
            }
            copyFromWindow(owner);
        }
    }

    /** Opens the items ticked in the active view (all of it when none is ticked) in a window of their own. */
    static class OpenAction extends AbstractAction {
        private final MainWindow2 owner;

        OpenAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            MarkModel view = getActiveViewOf(owner);
            if (view == null) {
                return;
            }
            List<Item> shown = view.getRecords();
            List<Item> ticked = new ArrayList<>();
            for (int row = 0; row < shown.size(); row++) {
                if (MarkModel.getModel(view).isSelected(row)) {
                    ticked.add(shown.get(row));
                }
            }
            DetailsDialog.show(getContext(owner), ticked.isEmpty() ? shown : ticked, null, owner, getTitleOf(owner),
                    getFrame(owner).getGraphicsConfiguration());
        }
    }

    /** Writes the items of the active view to an XML file (ProfileXml's headers). */
    static class ExportAction extends AbstractAction {
        private final MainWindow2 owner;

        ExportAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JFileChooser files = new JFileChooser();
            if (files.showSaveDialog(getFrame(owner)) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            try {
                CompactXmlWriter out = new CompactXmlWriter(files.getSelectedFile(), StandardCharsets.UTF_8.name(),
                        getContext(owner));
                exportSelectionOf(owner, out);
                out.endArray();
            } catch (IOException e) {
                DialogReporter.reportError(getFrame(owner), getTitleOf(owner), e);
            }
        }
    }

    /** Picks the pages whose items the first view button keeps. */
    static class SettingsAction extends AbstractAction {
        private final MainWindow2 owner;

        SettingsAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            List<ModuleNode> pages = new ArrayList<>();
            for (ModuleNode page : getContext(owner).getPages().getAllItems()) {
                if (!page.hasChildrenList()) {
                    pages.add(page);
                }
            }
            JList<ModuleNode> list = new JList<>(pages.toArray(new ModuleNode[0]));
            for (int i = 0; i < pages.size(); i++) {
                if (getActionState(owner).getSelectable().contains(pages.get(i))) {
                    list.addSelectionInterval(i, i);
                }
            }
            if (JOptionPane.showConfirmDialog(getFrame(owner), new JScrollPane(list), getTitleOf(owner),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                return;
            }
            getActionState(owner).getSelectable().clear();
            getActionState(owner).getSelectable().addAll(list.getSelectedValuesList());
            copyFromWindow(owner);
        }
    }

    /** Writes the rows of the active view to the debug log. */
    static class DiagnosticsAction extends AbstractAction {
        private final MainWindow2 owner;

        DiagnosticsAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            StringWriter text = new StringWriter();
            writeReportOf(owner, new PrintWriter(text));
            DebugLog.info(text.toString());
        }
    }

    /** Writes the rows of the active view to a text file, a line each. */
    static class SaveAction extends AbstractAction {
        private final MainWindow2 owner;

        SaveAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JFileChooser files = new JFileChooser();
            if (files.showSaveDialog(getFrame(owner)) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            try (PrintWriter out = new PrintWriter(files.getSelectedFile(), StandardCharsets.UTF_8)) {
                writeReportOf(owner, out);
            } catch (IOException e) {
                DialogReporter.reportError(getFrame(owner), getTitleOf(owner), e);
            }
        }
    }

    /** Prints the table of the active view. */
    static class PrintAction extends AbstractAction {
        private final MainWindow2 owner;

        PrintAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            MarkModel view = getActiveViewOf(owner);
            try {
                if (view != null) {
                    MarkModel.getTable(view).print();
                }
            } catch (PrinterException e) {
                DialogReporter.reportError(getFrame(owner), getTitleOf(owner), e);
            }
        }
    }

    /** Puts the rows of the active view on the clipboard, a line each. */
    static class ShareAction extends AbstractAction {
        private final MainWindow2 owner;

        ShareAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            StringWriter text = new StringWriter();
            writeReportOf(owner, new PrintWriter(text));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        }
    }

    /** Closes the window as its close box does. */
    static class ExitAction extends AbstractAction {
        private final MainWindow2 owner;

        ExitAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JFrame frame = getFrame(owner);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    /** Selects the items again with the filters set now, for the record of the selected tab. */
    static class RunAction extends AbstractAction {
        private final MainWindow2 owner;

        RunAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            copyFromWindow(owner);
        }
    }

    /** Tells about the first item ticked in the active view: its threat and module. */
    static class HelpAction extends AbstractAction {
        private final MainWindow2 owner;

        HelpAction(MainWindow2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            MarkModel view = getActiveViewOf(owner);
            if (view == null) {
                return;
            }
            List<Item> shown = view.getRecords();
            for (int row = 0; row < shown.size(); row++) {
                if (MarkModel.getModel(view).isSelected(row)) {
                    Item item = shown.get(row);
                    new HelpDialog(item.getKey().getFullName(), String.valueOf(item.getModule()),
                            getFrame(owner).getGraphicsConfiguration()).send();
                    return;
                }
            }
        }
    }

    /** The mark of a window whose workspace takes no changes: its tool tip is the window's title. */
    static class ReadOnlyBadge extends JLabel {
        ReadOnlyBadge(JFrame frame) {
            super(Display.getLabel());
            setToolTipText(frame.getTitle());
        }
    }

    // ===================================================================
    // Encrypted string table
    // ===================================================================
    private static final String[] labels;

    static {
        String[] decoded = new String[10];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char pieceLength = '\u0016';
        int pos = -1;
        int key = 98;
        boolean secondPart = false;
        while (packedLength > 0) {
            pos++;
            char[] chars = packed.substring(pos, pos + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 21;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += pieceLength) < packedLength) {
                pieceLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            pieceLength = '\u000e';
            pos = -1;
            key = 102;
            secondPart = true;
        }
        labels = decoded;
    }

}
