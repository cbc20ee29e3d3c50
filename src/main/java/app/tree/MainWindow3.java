package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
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

        ExportContext mode = session.getPreferencesEditor().getMode();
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
        contentPane.add(pathPanel, labels[2]);

        pathField = new JTextField(currentItem.toString(), 50);
        pathField.setEditable(false);
        pathField.setBackground(Colors.accentColor);
        pathField.setForeground(Color.WHITE);
        if (items.size() > 1) {
            pathField.addMouseListener(new SelectionMouseListener(this));
        }
        pathPanel.add(pathField);

        BrowserPanel browser = new BrowserPanel(session, context, currentItem, knownKeys, frame, null);
        browser.setMode(mode);
        this.panels.put(currentItem, browser);
        contentPane.add(browser, labels[9]);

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

        contentPane.add(toolBar, labels[12]);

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

    private static final String[] labels;

    static {
        String[] decoded = new String[17];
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
