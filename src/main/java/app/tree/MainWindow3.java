package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

class MainWindow3 {

    private OptionsMenu optionsMenu;
    private final String title;
    private final JFrame frame;
    private final Map<Record, BrowserPanel> panels = new HashMap<>();
    private final Callback closeHandler;
    private final Workspace session;
    private final List<Record> items;
    private final Set<NodeGroup> knownKeys = new HashSet<>();
    private final Catalog context;
    private JLabel statusLabel;
    private Record currentItem;
    private final JTextField pathField;
    private final CollapsibleArea spinner;
    private final ObjectPredicate filter;
    private boolean updating = false;
    private final JButton actionButton;
    private final Navigator tracker;
    private final PrevItemAction prevItemAction;
    private final NextItemAction nextItemAction;
    private final boolean readOnly;
    private FormatChooser chooser;

    MainWindow3(Workspace session, Catalog context, Callback closeHandler, String titleText,
                GraphicsConfiguration configuration) {
        this.context = context;
        this.closeHandler = closeHandler;
        title = titleText;
        this.session = session;
        items = new ArrayList<>(session.getBuffers().getItems());
        items.remove(session.getBuffers().getHead());
        readOnly = Display.isUnlicensed();

        String currentPath = Node.getCurrentPath();
        tracker = session.getHistory().getNavigator();
        tracker.clear();

        knownKeys.addAll(session.getDocumentList());

        ReopenAction reopen = new ReopenAction(this);
        frame = TextUtil.frame(title, configuration);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new ActivationCloseListener(this, session));

        Container contentPane = frame.getContentPane();

        NewWindowAction newWindow = new NewWindowAction(this);
        OpenRecentAction openRecent = new OpenRecentAction(this);

        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);

        JMenu fileMenu = new JMenu(TextUtil.styled(labels[11], TextCase.Sentence));
        menuBar.add(fileMenu);

        JCheckBoxMenuItem showItem = new JCheckBoxMenuItem(TextUtil.plain(labels[3]));
        showItem.setSelected(session.getTreeHolder().isAllowed(context));
        showItem.addItemListener(event -> session.getTreeHolder().setAllowed(context, showItem.getState()));
        fileMenu.add(showItem);

        fileMenu.add(newWindow);
        fileMenu.add(openRecent);

        JMenu editMenu = new JMenu(TextUtil.styled(labels[6], TextCase.Sentence));
        menuBar.add(editMenu);

        editMenu.add(new ModeAction(this, 1));
        editMenu.add(new HelpAction(this));
        editMenu.add(new AboutAction(this));
        editMenu.add(new ModeAction(this, 2));
        editMenu.add(new ModeAction(this, 3));
        editMenu.add(new PrintAction(this));

        JMenu extensionMenu = new JMenu(TextUtil.plain(labels[5]));
        ExtensionMenuBuilder menuBuilder = new ExtensionMenuBuilder(frame,
                context,
                extensionMenu,
                cookie -> currentPanel().include(cookie),
                cookie -> currentPanel().exclude(cookie));
        menuBuilder.populate();

        ExportContext mode = session.getPreferencesEditor().getExportContext();
        if (mode == ExportContext.COMPLIANCE && !TagHandler.isCommentTagAlias(context)) {
            mode = ExportContext.MATURITY;
        }

        JMenu modeMenu = new JMenu(TextUtil.styled(labels[16], TextCase.Sentence));
        menuBar.add(modeMenu);

        JLabel modeLabel = new JLabel(TextUtil.plain(labels[7]));
        modeMenu.add(modeLabel);

        ButtonGroup modeGroup = new ButtonGroup();
        List<ExportContext> allModes = ExportContext.all();
        modeSection:
        {
            for (ExportContext modeOption : allModes) {
                ModeItemAction modeAction = new ModeItemAction(this, modeOption);
                JRadioButtonMenuItem modeRadio = new JRadioButtonMenuItem(modeAction);
                modeGroup.add(modeRadio);
                modeMenu.add(modeRadio);
                if (currentPath != null) {
                    break modeSection;
                }
                if (modeOption == mode) {
                    modeRadio.setSelected(true);
                }
                if (currentPath == null) {
                    continue;
                }
                TextUtil.reserve(new TextUtil[4]);
            }
            modeMenu.addSeparator();

            optionsMenu = new OptionsMenu(session, context, value -> currentPanel().setSortable(value));
            optionsMenu.attach(modeMenu, false);

            JMenu toolMenu = new JMenu(TextUtil.styled(labels[13], TextCase.Sentence));
            menuBar.add(toolMenu);

            toolMenu.add(new ImportAction(this));

            toolMenu.add(new ExportAction(this));

            toolMenu.add(new CopyAction(this));

            toolMenu.add(new PasteAction(this));

            toolMenu.add(new SearchAction(this));

            modeMenu = new JMenu(TextUtil.styled(labels[8], TextCase.Sentence));
            menuBar.add(modeMenu);

            modeMenu.add(new SettingsAction(this));

            modeMenu.add(new HelpContentsAction(this));
        }

        if (FeatureFlags.isOn()) {
            modeMenu.add(new ColumnAction(this, 0));
        }
        if (FeatureFlags.isExtra()) {
            modeMenu.add(new ColumnAction(this, 1));
        }

        modeMenu.add(new ReportAction(this));

        JMenu viewMenu = new JMenu(TextUtil.styled(labels[1], TextCase.Sentence));
        menuBar.add(viewMenu);

        zoomSection:
        {
            for (int zoomIndex = 0; zoomIndex < 4; zoomIndex++) {
                ZoomAction zoomAction = new ZoomAction(this, zoomIndex);
                viewMenu.add(zoomAction);
                if (currentPath != null) {
                    break zoomSection;
                }
                if (currentPath == null) {
                    continue;
                }
            }

            SaveAllAction saveAll = new SaveAllAction(this);
            viewMenu.add(saveAll);

            CloseAllAction closeAll = new CloseAllAction(this);
            viewMenu.add(closeAll);

            JMenu windowMenu = new JMenu(TextUtil.styled(labels[10], TextCase.Sentence));
            menuBar.add(windowMenu);

            windowMenu.add(reopen);
        }

        if (FeatureFlags.isEnabled(labels[0])) {
            JMenu testMenu = new JMenu(labels[15]);
            menuBar.add(testMenu);
            testMenu.add(new GraphicsInfoPanel(frame.getGraphicsConfiguration()));
        }
        TabList tabList = session.getTabs();

        if (tabList.size() > 1) {
            menuBar.add(Box.createHorizontalGlue());
            Tab tab = tabList.getSelected();
            statusLabel = new JLabel(tab.getName());
            statusLabel.setOpaque(true);
            statusLabel.setBackground(Tab.accent);
            if (!tab.getValue().isEmpty()) {
                statusLabel.setToolTipText(tab.toString());
            }
            menuBar.add(statusLabel);
            menuBar.add(Box.createHorizontalStrut(5));
        }

        currentItem = items.isEmpty() ? null : items.get(0);

        JPanel pathPanel = new JPanel(new GridLayout(1, 0));
        contentPane.add(pathPanel, TextUtil.place(labels[2]));

        pathField = new JTextField(Objects.toString(currentItem, ""), 50);
        pathField.setEditable(false);
        pathField.setBackground(Colors.accentColor);
        pathField.setForeground(Color.WHITE);
        if (items.size() > 1) {
            pathField.addMouseListener(new SelectionMouseListener(this, null));
        }
        pathPanel.add(pathField);

        BrowserPanel browser = new BrowserPanel(session, context, currentItem, knownKeys, frame, null);
        browser.setMode(mode);
        this.panels.put(currentItem, browser);
        contentPane.add(browser, TextUtil.place(labels[9]));

        filter = new ContainerFilter(this);

        spinner = new CollapsibleArea(1, 1);
        spinner.setMaximumSize(spinner.getPreferredSize());
        spinner.addListener(new RefreshListener(this));

        actionButton = new JButton(new RunAction(this));

        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(Box.createHorizontalStrut(5));
        toolBar.add(spinner);
        toolBar.add(Box.createHorizontalStrut(5));
        Component extraComponent = null;
        toolBar.add(actionButton);
        if (extraComponent != null) {
            toolBar.add(Box.createHorizontalGlue());
            toolBar.add(extraComponent);
        }
        toolBar.add(Box.createHorizontalGlue());

        prevItemAction = new PrevItemAction(this);
        nextItemAction = new NextItemAction(this);
        if (!readOnly) {
            toolBar.add(prevItemAction);
            toolBar.add(nextItemAction);
        }
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(new InfoAction(this));

        toolBar.add(ButtonFactory.create(labels[14], labels[4]));

        contentPane.add(toolBar, TextUtil.place(labels[12]));

        frame.addComponentListener(new ShownListener2(this, session, context));

        Flags.track(frame);
    }

    BrowserPanel currentPanel() {
        return panels.get(currentItem);
    }

    private ChartSpec search(FormatChooser chooser) {
        return currentPanel().chartFor(title, chooser);
    }

    private void closeWindow() {
        tracker.clear();
        if (closeHandler != null) {
            closeHandler.onResult(0);
        }
        WindowStack.pop(session);
    }

    private void setMode(ExportContext mode) {
        String currentPath = Node.getCurrentPath();
        session.getPreferencesEditor().setMode(mode);
        for (BrowserPanel panel : panels.values()) {
            panel.setMode(mode);
            if (currentPath != null) {
                break;
            }
        }
    }

    public void showWindow() {
        WindowStack.push(session, frame);
    }

    public void refreshStatus() {
        String currentPath = Node.getCurrentPath();
        if (statusLabel == null) {
            return;
        }
        Tab tab = session.getTabs().getSelected();
        statusLabel.setText(tab.getName());
        if (tab.getValue().length() > 0) {
            statusLabel.setToolTipText(tab.toString());
            if (currentPath == null) {
                return;
            }
        }
        statusLabel.setToolTipText(null);
    }

    void refreshPanel() {
        String currentPath = Node.getCurrentPath();
        BrowserPanel browser = currentPanel();
        if (browser == null) {
            return;
        }
        int spinnerValue = spinner.getValue();
        if (updating) {
            browser.setFilter(spinnerValue, null);
            if (currentPath == null) {
                return;
            }
        }
        browser.setFilter(spinnerValue, filter);
    }

    private FormatChooser chooser() {
        if (chooser == null) {
            chooser = new FormatChooser(session);
        }
        return chooser;
    }

    static Navigator getTracker(MainWindow3 window) {
        return window.tracker;
    }

    static PrevItemAction getPrevButton(MainWindow3 window) {
        return window.prevItemAction;
    }

    static NextItemAction getNextButton(MainWindow3 window) {
        return window.nextItemAction;
    }

    static List<Record> getItems(MainWindow3 window) {
        return window.items;
    }

    static Record getCurrentItem(MainWindow3 window) {
        return window.currentItem;
    }

    static void setCurrentItem(MainWindow3 window, Record item) {
        window.currentItem = item;
    }

    static JFrame getFrame(MainWindow3 window) {
        return window.frame;
    }

    static JTextField getPathField(MainWindow3 window) {
        return window.pathField;
    }

    static Map<Record, BrowserPanel> getPanels(MainWindow3 window) {
        return window.panels;
    }

    static Workspace getSession(MainWindow3 window) {
        return window.session;
    }

    static Catalog getContext(MainWindow3 window) {
        return window.context;
    }

    static Set<NodeGroup> getKnownKeys(MainWindow3 window) {
        return window.knownKeys;
    }

    static OptionsMenu getOptionsMenu(MainWindow3 window) {
        return window.optionsMenu;
    }

    /** The window's entry in its Window menu: brings it back above the other windows of the workspace. */
    static class ReopenAction extends AbstractAction {
        private final MainWindow3 owner;

        ReopenAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.showWindow();
        }
    }

    /** Opens another window on the same catalogue and records. */
    static class NewWindowAction extends AbstractAction {
        private final MainWindow3 owner;

        NewWindowAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            new MainWindow3(owner.session, owner.context, null, owner.title, owner.frame.getGraphicsConfiguration())
                    .showWindow();
        }
    }

    /** Opens a window on one of the catalogues opened last, which the user picks. */
    static class OpenRecentAction extends AbstractAction {
        private final MainWindow3 owner;

        OpenRecentAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Object chosen = JOptionPane.showInputDialog(owner.frame, null, owner.title, JOptionPane.PLAIN_MESSAGE, null,
                    ResourceHub.getFilteredItems().toArray(), owner.context);
            if (chosen != null) {
                new MainWindow3(owner.session, owner.session.addSource((Catalog) chosen), null, chosen.toString(),
                        owner.frame.getGraphicsConfiguration()).showWindow();
            }
        }
    }

    /** Shows the rows of the view down to the given level, as the level chooser does. */
    static class ModeAction extends AbstractAction {
        private final MainWindow3 owner;
        private final int level;

        ModeAction(MainWindow3 owner, int level) {
            this.owner = owner;
            this.level = level;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.currentPanel().setFilter(level, owner.filter);
        }
    }

    /** Tells about the entry of the selected row: its key and label. */
    static class HelpAction extends AbstractAction {
        private final MainWindow3 owner;

        HelpAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Node node = owner.currentPanel().getSelectedNode();
            if (node != null) {
                new HelpDialog(node.getKey(), node.getTooltip(), owner.frame.getGraphicsConfiguration()).send();
            }
        }
    }

    static class PrintAction extends AbstractAction {
        private final MainWindow3 owner;

        PrintAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                BrowserPanel.getTable(owner.currentPanel()).print();
            } catch (PrinterException e) {
                DialogReporter.reportError(owner.frame, owner.title, e);
            }
        }
    }

    /** Shows the values of the views in the given mode, which the project keeps. */
    static class ModeItemAction extends AbstractAction {
        private final MainWindow3 owner;
        private final ExportContext mode;

        ModeItemAction(MainWindow3 owner, ExportContext mode) {
            super(mode.toString());
            this.owner = owner;
            this.mode = mode;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.setMode(mode);
        }
    }

    /** Takes the values of a file that ReportAction wrote (TreeExporter's CSV) into the catalogue's entries. */
    static class ImportAction extends AbstractAction {
        private final MainWindow3 owner;

        ImportAction(MainWindow3 owner) {
            this.owner = owner;
            setEnabled(!owner.readOnly);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JFileChooser files = new JFileChooser();
            if (files.showOpenDialog(owner.frame) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            try (Reader in = new FileReader(files.getSelectedFile(), StandardCharsets.UTF_8)) {
                owner.currentPanel().readFrom(in);
            } catch (IOException e) {
                DialogReporter.reportError(owner.frame, owner.title, e);
            }
        }
    }

    /** Writes the values of the window's records in the planes shown to a database (SqlExporter). */
    static class ExportAction extends AbstractAction {
        private final MainWindow3 owner;

        ExportAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            new SqlExporter(owner.session, owner.context).export(null, new ArrayList<>(owner.knownKeys), owner.items,
                    owner.frame.getGraphicsConfiguration());
        }
    }

    /** Puts the selected rows on the clipboard as TreeExporter's CSV text. */
    static class CopyAction extends AbstractAction {
        private final MainWindow3 owner;

        CopyAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            StringWriter text = new StringWriter();
            owner.currentPanel().writeTo(new PrintWriter(text), true);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        }
    }

    /** Takes the values of the CSV text on the clipboard into the catalogue's entries. */
    static class PasteAction extends AbstractAction {
        private final MainWindow3 owner;

        PasteAction(MainWindow3 owner) {
            this.owner = owner;
            setEnabled(!owner.readOnly);
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            try {
                Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                owner.currentPanel().readFrom(new StringReader((String) text));
            } catch (UnsupportedFlavorException | IOException e) {
                DialogReporter.reportError(owner.frame, owner.title, e);
            }
        }
    }

    /** Draws the rows shown as a bar chart, labelled as SettingsAction chose. */
    static class SearchAction extends AbstractAction {
        private final MainWindow3 owner;

        SearchAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            BarChart chart = new BarChart(owner.search(owner.chooser()));
            JOptionPane.showMessageDialog(owner.frame, new JLabel(new ImageIcon(chart.toImage(800, 600))), owner.title,
                    JOptionPane.PLAIN_MESSAGE);
        }
    }

    /** Asks how the charts label the entries: by key, by label, or both. */
    static class SettingsAction extends AbstractAction {
        private final MainWindow3 owner;

        SettingsAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.chooser().askChoice(owner.frame);
        }
    }

    /** Opens the window's page of the manual, as its help button does. */
    static class HelpContentsAction extends AbstractAction {
        HelpContentsAction(MainWindow3 owner) {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            UrlOpener.launch(labels[14], labels[4]);
        }
    }

    /** Chooses the planes shown as columns: all of them (0), or those the user picks (1). */
    static class ColumnAction extends AbstractAction {
        private final MainWindow3 owner;
        private final int kind;

        ColumnAction(MainWindow3 owner, int kind) {
            this.owner = owner;
            this.kind = kind;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            List<NodeGroup> planes = owner.session.getDocumentList();
            List<NodeGroup> chosen = planes;
            if (kind == 1) {
                JList<NodeGroup> list = new JList<>(planes.toArray(new NodeGroup[0]));
                for (int i = 0; i < planes.size(); i++) {
                    if (owner.knownKeys.contains(planes.get(i))) {
                        list.addSelectionInterval(i, i);
                    }
                }
                if (JOptionPane.showConfirmDialog(owner.frame, new JScrollPane(list), owner.title,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
                    return;
                }
                chosen = list.getSelectedValuesList();
            }
            owner.knownKeys.clear();
            owner.knownKeys.addAll(chosen);
            owner.currentPanel().setKnownKeys(owner.knownKeys);
        }
    }

    /** Writes all rows shown, with their values in the planes shown, to a CSV file (TreeExporter). */
    static class ReportAction extends AbstractAction {
        private final MainWindow3 owner;

        ReportAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JFileChooser files = new JFileChooser();
            if (files.showSaveDialog(owner.frame) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            try (PrintWriter out = new PrintWriter(files.getSelectedFile(), StandardCharsets.UTF_8)) {
                owner.currentPanel().writeTo(out, false);
            } catch (IOException e) {
                DialogReporter.reportError(owner.frame, owner.title, e);
            }
        }
    }

    /** Makes the rows of the view higher, a quarter for each step. */
    static class ZoomAction extends AbstractAction {
        private final MainWindow3 owner;
        private final int step;

        ZoomAction(MainWindow3 owner, int step) {
            this.owner = owner;
            this.step = step;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.currentPanel().setZoom(step);
        }
    }

    /** Saves the project with the answers of all its records. */
    static class SaveAllAction extends AbstractAction {
        private final MainWindow3 owner;

        SaveAllAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.session.confirmClose(owner.frame.getGraphicsConfiguration());
        }
    }

    /** Closes the window: its history goes, and the one who opened it hears of it. */
    static class CloseAllAction extends AbstractAction {
        private final MainWindow3 owner;

        CloseAllAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.closeWindow();
        }
    }

    /** Computes the values of the view again and shows it down to the level chosen. */
    static class RunAction extends AbstractAction {
        private final MainWindow3 owner;

        RunAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.currentPanel().refresh();
            owner.refreshPanel();
        }
    }

    /** Goes a step back in the workspace's history; enabled while there is one. */
    static class PrevItemAction extends AbstractAction {
        private final MainWindow3 owner;

        PrevItemAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.tracker.undo();
            owner.currentPanel().refresh();
        }
    }

    /** Goes a step forward in the workspace's history; enabled while there is one. */
    static class NextItemAction extends AbstractAction {
        private final MainWindow3 owner;

        NextItemAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.tracker.redo();
            owner.currentPanel().refresh();
        }
    }

    /** Tells about the catalogue of the window: its name and description. */
    static class InfoAction extends AbstractAction {
        private final MainWindow3 owner;

        InfoAction(MainWindow3 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            new HelpDialog(owner.context.getName(), owner.context.getDescription(),
                    owner.frame.getGraphicsConfiguration()).send();
        }
    }

    private static final String[] labels;

    static {
        String[] decoded = new String[17];
        Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int i = -1;
        char c = '\n';
        outerLoop:
        while (sourceLength > 0) {
            int seed = 91;
            i++;
            String chunk = source.substring(i, i + c);
            int[] keys = {100, 84, 53, 38, 71, 12, 81};
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int pos = 0;
                do {
                    chars[pos] = (char) (chars[pos] ^ (seed ^ keys[pos % 7]));
                    pos++;
                } while (pos < chars.length);
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    i += c;
                    if (i < sourceLength) {
                        c = source.charAt(i);
                    } else {
                        break outerLoop;
                    }
                } else {
                    decoded[count++] = value;
                    i += c;
                    if (i < sourceLength) {
                        c = source.charAt(i);
                        continue outerLoop;
                    }
                    source = "";
                    sourceLength = source.length();
                    c = '\u0004';
                    i = -1;
                }
                seed = 12;
                i++;
                chunk = source.substring(i, i + c);
                stage = 0;
            }
        }
        labels = decoded;
    }
}
