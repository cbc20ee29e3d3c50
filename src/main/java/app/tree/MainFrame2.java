package app.tree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

public abstract class MainFrame2 {
    private final ModeSwitch modeSwitch;
    private BackControl backControl;
    private ForwardControl forwardControl;
    private final boolean restricted;
    protected final Workspace context;
    protected final String title;
    protected final JFrame frame;
    private final Callback callback;
    /**
     * Возвращает панель с исходным набором данных в качестве источника.
     * Которая видна в данный момент.
     *
     * @return Активная в текущий момент панель
     */
    public abstract EditorBase getCurrentPanel();

    protected TypeChooser detailView;
    private JButton insertButton;
    private final JButton saveButton;
    protected ViewContext toolbarState;
    protected final Map<Object, EditorBase> panelsByKey = new HashMap<>();
    protected final Navigator saver;
    private TreeWalker pendingEdit;

    MainFrame2(Workspace parent, JFrame caption, Callback result, String operation) {
        context = parent;
        boolean debug = EditorBase.isDebugMode();
        frame = caption;
        callback = result;
        restricted = !Workspace.isActive(parent);
        parent.getHistory().lock();
        parent.enable();
        saver = parent.getHistory().getNavigator();
        saver.clear();
        title = operation;
        caption.setTitle(title);
        caption.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        WindowListener mood = new WindowHandler(this, null);
        caption.addWindowListener(mood);
        ExportAction close = new ExportAction(this);
        OpenAction print = new OpenAction(this);
        SaveAction exit = new SaveAction(this);
        CloseAction direction = new CloseAction(this);
        JMenuBar instant = new JMenuBar();
        caption.setJMenuBar(instant);
        JMenu normal = new JMenu(TextUtil.localize(strings[8], TextCase.Sentence));
        instant.add(normal);
        if (!restricted) {
            normal.add(print);
            normal.add(exit);
        }
        normal.add(direction);
        JMenu page = new JMenu(TextUtil.localize(strings[9], TextCase.Sentence));
        instant.add(page);
        page.add(new NewAction(this));
        page.add(new DuplicateAction(this));
        page.add(new RenameAction(this));
        page.add(new DeleteAction(this));
        page.add(new ReloadAction(this));
        page.add(new PrintAction(this));
        JMenu contents = new JMenu(TextUtil.translate(strings[0]));
        page.add(contents);
        ExtensionMenuBuilder builder = new ExtensionMenuBuilder(caption, parent, contents,
                speed -> getCurrentPanel().setSpeed(speed),
                filter -> getCurrentPanel().setFilter(filter),
                filter -> getCurrentPanel().removeFilter(filter)
        );
        builder.build();
        JMenu supplemental = new JMenu(TextUtil.localize(strings[6], TextCase.Sentence));
        instant.add(supplemental);
        if (!Display.isPro()) {
            supplemental.add(new LicenseAction(this));
            supplemental.addSeparator();
        }
        modeSwitch = new ModeSwitch(parent, verification -> getCurrentPanel().setReadOnly(verification));
        modeSwitch.attach(supplemental, false);
        JMenu content = new JMenu(TextUtil.localize(strings[2], TextCase.Sentence));
        instant.add(content);
        content.add(new SortAction(this));
        content.add(new SortOrderAction(this, true));
        content.add(new SortOrderAction(this, false));
        content.add(new FilterAction(this));
        content.add(new GroupAction(this));
        content.add(new ExpandAction(this));
        content.add(new CollapseAction(this));
        content.add(new ResetViewAction(this));
        content.add(new ZoomAction(this));
        content.add(new LayoutAction(this));
        JMenu iframe = new JMenu(TextUtil.localize(strings[3], TextCase.Sentence));
        instant.add(iframe);
        iframe.add(new PreferencesAction(this));
        iframe.add(new ShortcutsAction(this));
        if (FeatureFlags.isDiagnostics()) {
            iframe.add(new ThemeAction(this, 0, true));
        }
        if (FeatureFlags.isExperimental()) {
            iframe.add(new ThemeAction(this, 1, true));
        }
        iframe.add(new AboutAction(this));
        JMenu localization = new JMenu(TextUtil.localize(strings[4], TextCase.Sentence));
        instant.add(localization);
        localization.add(new HelpContentsAction(this, 1));
        if (FeatureFlags.isEnabled(strings[7])) {
            JMenu control = new JMenu(strings[10]);
            instant.add(control);
            GraphicsInfoPanel floor = new GraphicsInfoPanel(
                    caption.getGraphicsConfiguration()
            );
            control.add(floor);
        }
        toolbarState = new ViewContext(parent);
        toolbarState.window = caption;
        toolbarState.exportAction = close;
        toolbarState.openAction = print;
        toolbarState.saveAction = exit;
        toolbarState.closeAction = direction;
        toolbarState.tableMenu = new MenuController(new DuplicateAction(this), new RenameAction(this), new DeleteAction(this));
        JToolBar wall = new JToolBar();
        wall.setFloatable(false);
        CollapsibleArea square = new CollapsibleArea(1, 1);
        square.setMaximumSize(square.getPreferredSize());
        SelectionListener press = new SelectionListener(this, square);
        square.addListener(press);
        wall.add(square);
        if (Display.isStandard()) {
            wall.add(new ToggleToolbarAction(this));
        }
        if (!restricted) {
            wall.add(Box.createHorizontalGlue());
            backControl = new BackControl(this);
            forwardControl = new ForwardControl(this);
            wall.add(backControl);
            wall.add(forwardControl);
        }
        if (!restricted) {
            wall.add(Box.createHorizontalGlue());
            insertButton = new JButton(new InsertAction(this));
            wall.add(insertButton);
            UndoAction undo = new UndoAction(this);
            wall.add(undo);
        }
        wall.add(Box.createHorizontalGlue());
        saveButton = new JButton(new ApplyAction(this));
        wall.add(saveButton);
        OptionsAction macro = new OptionsAction(this);
        wall.add(macro);
        wall.add(Box.createHorizontalStrut(20));
        ViewController group = parent.getView();
        wall.add(group);
        wall.add(Box.createHorizontalStrut(10));
        SettingsAction settings = new SettingsAction(this);
        wall.add(settings);
        JButton houses = ButtonFactory.create(
                strings[11],
                strings[1]
        );
        wall.add(houses);
        ModeAction toolkit = new ModeAction(this);
        wall.add(toolkit);
        caption.getContentPane().add(wall, TextUtil.place(strings[5]));
        if (modeSwitch != null) {
            ComponentShownListener stats = new ComponentShownListener(this);
            caption.addComponentListener(stats);
        }
        if (!debug) {
            TextUtil.verifyAll(new TextUtil[2]);
        }
    }

    public void applyHandler(TreeItem2 candidate) {
        if (candidate == null) {
            return;
        }
        getCurrentPanel().setContext(candidate);
    }

    /**
     * Отключает рабочее пространство, уведомляет подписчика кодом 0 и снимает окно со стека.
     */
    private void commitChanges() {
        saver.clear();
        context.disable();
        context.getZones().disable();
        if (callback != null) {
            callback.onResult(0);
        }
        WindowStack.pop(context);
    }

    /**
     * Разблокирует историю, обновляет рабочее пространство, уведомляет подписчика кодом 1
     * и снимает окно со стека.
     */
    private void rollbackChanges() {
        saver.clear();
        context.getHistory().unlock();
        context.refresh();
        if (callback != null) {
            callback.onResult(1);
        }
        WindowStack.pop(context);
    }

    /**
     * Проверяет наличие несохранённых изменений.
     *
     * @return Признак наличия изменений
     */
    private boolean hasUnsavedChanges() {
        boolean release = EditorBase.isDebugMode();
        if (restricted) {
            return false;
        }
        Collection<EditorBase> displays = panelsByKey.values();
        for (EditorBase x : displays) {
            boolean result = x.isRunning();
            if (!release) {
                return result;
            }
            if (result) {
                return true;
            }
            if (!release) {
                break;
            }
        }
        return false;
    }

    abstract void showSidePanel(int index, JPanel center);

    abstract void showPanel(int index);

    static ModeSwitch getModeSwitch(MainFrame2 frame) {
        return frame.modeSwitch;
    }

    /** The file the user picks in an open (or save) dialog of the window, or null. */
    private File chooseFile(boolean save) {
        JFileChooser files = new JFileChooser();
        int answer = save ? files.showSaveDialog(frame) : files.showOpenDialog(frame);
        return answer == JFileChooser.APPROVE_OPTION ? files.getSelectedFile() : null;
    }

    /** Writes the current panel to a file the user picks, with its state or without. */
    private void writePanel(boolean saveState) {
        File file = chooseFile(true);
        if (file == null) {
            return;
        }
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            getCurrentPanel().save(out, saveState);
        } catch (IOException e) {
            DialogReporter.reportError(frame, title, e);
        }
    }

    /** The sorter of the current panel's table, set up on its first use. */
    private RowSorter<?> sorter() {
        JTable table = getCurrentPanel().getController();
        if (table.getRowSorter() == null) {
            table.setRowSorter(new TableRowSorter<>(table.getModel()));
        }
        return table.getRowSorter();
    }

    /** The model column of the current panel's selected column, the first one without a selection. */
    private int sortColumn() {
        JTable table = getCurrentPanel().getController();
        int column = table.getSelectedColumn();
        return column < 0 ? 0 : table.convertColumnIndexToModel(column);
    }

    /** Closing the window keeps or drops the changes as the user answers; without changes it just drops out. */
    static class WindowHandler extends WindowAdapter {
        private final MainFrame2 owner;

        WindowHandler(MainFrame2 owner, Object marker) {
            this.owner = owner;
        }

        @Override
        public void windowClosing(WindowEvent event) {
            if (!owner.hasUnsavedChanges()) {
                owner.rollbackChanges();
                return;
            }
            int answer = DialogReporter.askChoice(owner.title, owner.frame.getGraphicsConfiguration());
            if (answer == 0) {
                owner.commitChanges();
            }
            if (answer == 1) {
                owner.rollbackChanges();
            }
        }
    }

    /** Writes the current panel's values, without its state, to a file the user picks (a key of each panel). */
    static class ExportAction extends AbstractAction {
        private final MainFrame2 owner;

        ExportAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.writePanel(false);
        }
    }

    /** Reads a file the user picks into the current panel. */
    static class OpenAction extends AbstractAction {
        private final MainFrame2 owner;

        OpenAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            File file = owner.chooseFile(false);
            if (file == null) {
                return;
            }
            try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
                owner.getCurrentPanel().load(in);
            } catch (IOException e) {
                DialogReporter.reportError(owner.frame, owner.title, e);
            }
        }
    }

    /** Writes the current panel with its state to a file the user picks. */
    static class SaveAction extends AbstractAction {
        private final MainFrame2 owner;

        SaveAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.writePanel(true);
        }
    }

    /** Closes the window as its close box does. */
    static class CloseAction extends AbstractAction {
        private final MainFrame2 owner;

        CloseAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.frame.dispatchEvent(new WindowEvent(owner.frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    /**
     * The edit menu and the tool bar: each hands one step to the current panel (new, duplicate, rename, delete,
     * reload, print, group, layout, back, forward, apply), as EditorBase names them for it.
     */
    static class PanelAction extends AbstractAction {
        final MainFrame2 owner;
        private final Consumer<EditorBase> step;

        PanelAction(MainFrame2 owner, Consumer<EditorBase> step) {
            this.owner = owner;
            this.step = step;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            step.accept(owner.getCurrentPanel());
        }
    }

    /** Starts the current panel afresh. */
    static class NewAction extends PanelAction {
        NewAction(MainFrame2 owner) {
            super(owner, EditorBase::start);
        }
    }

    /** Copies the values of the selected cells over the selection. */
    static class DuplicateAction extends PanelAction {
        DuplicateAction(MainFrame2 owner) {
            super(owner, EditorBase::stop);
        }
    }

    /** Takes the selected cells into editing. */
    static class RenameAction extends PanelAction {
        RenameAction(MainFrame2 owner) {
            super(owner, EditorBase::pause);
        }
    }

    /** Clears the values of the selected cells. */
    static class DeleteAction extends PanelAction {
        DeleteAction(MainFrame2 owner) {
            super(owner, EditorBase::reload);
        }
    }

    /** Shows the current panel's values anew. */
    static class ReloadAction extends PanelAction {
        ReloadAction(MainFrame2 owner) {
            super(owner, EditorBase::flush);
        }
    }

    /** Prints the current panel. */
    static class PrintAction extends PanelAction {
        PrintAction(MainFrame2 owner) {
            super(owner, EditorBase::dispose);
        }
    }

    /** Folds the rows that the current panel's group rules out. */
    static class GroupAction extends PanelAction {
        GroupAction(MainFrame2 owner) {
            super(owner, EditorBase::selectNext);
        }
    }

    /** Shows the current panel alone, or beside its side panel (showPanel/showSidePanel). */
    static class LayoutAction extends PanelAction {
        LayoutAction(MainFrame2 owner) {
            super(owner, EditorBase::reset);
        }
    }

    /** Goes back in the current panel. */
    static class BackControl extends PanelAction {
        BackControl(MainFrame2 owner) {
            super(owner, EditorBase::resume);
        }
    }

    /** Goes forward in the current panel. */
    static class ForwardControl extends PanelAction {
        ForwardControl(MainFrame2 owner) {
            super(owner, EditorBase::refreshView);
        }
    }

    /** Takes the changes of the current panel into its values. */
    static class ApplyAction extends PanelAction {
        ApplyAction(MainFrame2 owner) {
            super(owner, EditorBase::commit);
        }
    }

    /** Marks the entries that carry the tags the user picks. */
    static class FilterAction extends PanelAction {
        FilterAction(MainFrame2 owner) {
            super(owner, panel -> panel.initGraphics(owner.frame.getGraphicsConfiguration()));
        }
    }

    /** Opens every row of the current panel's tree. */
    static class ExpandAction extends PanelAction {
        ExpandAction(MainFrame2 owner) {
            super(owner, panel -> {
                JTree tree = panel.getOptions();
                for (int row = 0; row < tree.getRowCount(); row++) {
                    tree.expandRow(row);
                }
                panel.flush();
            });
        }
    }

    /** Closes the current panel's tree down to its root. */
    static class CollapseAction extends PanelAction {
        CollapseAction(MainFrame2 owner) {
            super(owner, panel -> {
                panel.getOptions().expandToDepth(0);
                panel.flush();
            });
        }
    }

    /** Shows the current panel's tree to its first level, with nothing selected. */
    static class ResetViewAction extends PanelAction {
        ResetViewAction(MainFrame2 owner) {
            super(owner, panel -> {
                panel.getOptions().expandToDepth(1);
                panel.getOptions().clearSelection();
                panel.flush();
            });
        }
    }

    /** Makes the rows of the current panel a quarter higher. */
    static class ZoomAction extends PanelAction {
        ZoomAction(MainFrame2 owner) {
            super(owner, panel -> {
                RowHeightTable table = panel.getController();
                table.setPreferredRowHeight(table.getRowHeight() * 5 / 4);
            });
        }
    }

    /** Sorts the rows by the selected column, each use turning the order. */
    static class SortAction extends AbstractAction {
        private final MainFrame2 owner;

        SortAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.sorter().toggleSortOrder(owner.sortColumn());
        }
    }

    /** Sorts the rows by the selected column, ascending or descending. */
    static class SortOrderAction extends AbstractAction {
        private final MainFrame2 owner;
        private final boolean ascending;

        SortOrderAction(MainFrame2 owner, boolean ascending) {
            this.owner = owner;
            this.ascending = ascending;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            SortOrder order = ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING;
            owner.sorter().setSortKeys(List.of(new RowSorter.SortKey(owner.sortColumn(), order)));
        }
    }

    /** Gives the selected cells the level the user picks. */
    static class InsertAction extends AbstractAction {
        private final MainFrame2 owner;

        InsertAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (owner.detailView == null) {
                owner.detailView = new TypeChooser(owner.context, true, true);
            }
            OptionDialog dialog = new OptionDialog(owner.title, owner.detailView, owner.frame.getGraphicsConfiguration());
            dialog.show();
            CellValue value = (CellValue) owner.detailView.getSelectedItem();
            if (!dialog.isCancelled() && value != null) {
                owner.getCurrentPanel().applyOption(value, true);
            }
        }
    }

    /** Undoes the last change kept in the window's history. */
    static class UndoAction extends AbstractAction {
        private final MainFrame2 owner;

        UndoAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.saver.undo();
            owner.getCurrentPanel().flush();
        }
    }

    /** Tells the edition of the program; it checks and changes nothing. */
    static class LicenseAction extends AbstractAction {
        private final MainFrame2 owner;

        LicenseAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            new HelpDialog(Display.getTitle(), Display.getLabel(), owner.frame.getGraphicsConfiguration()).send();
        }
    }

    /** Edits the settings of the project (OptionsPanel); they are saved when the dialog is confirmed. */
    static class OptionsAction extends AbstractAction {
        private final MainFrame2 owner;

        OptionsAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            OptionsPanel panel = new OptionsPanel(owner.context);
            if (JOptionPane.showConfirmDialog(owner.frame, panel, owner.title, JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
                panel.saveSettings();
            }
        }
    }

    /** Edits the preferences of the project, in a table of names and values; a blank value resets one. */
    static class PreferencesAction extends AbstractAction {
        private final MainFrame2 owner;

        PreferencesAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            if (MainFrame3.editPreferences(owner.context.getPreferencesEditor(), owner.title, owner.frame,
                    owner.restricted)) {
                owner.getCurrentPanel().flush();
            }
        }
    }

    /** Opens the settings window of the workspace (SettingsDialog). */
    static class SettingsAction extends AbstractAction {
        private final MainFrame2 owner;

        SettingsAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            new SettingsDialog(owner.context, null, owner.title, owner.frame.getGraphicsConfiguration());
        }
    }

    /** Lists the keys of the current panel's table with what they do. */
    static class ShortcutsAction extends AbstractAction {
        private final MainFrame2 owner;

        ShortcutsAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            JTable table = owner.getCurrentPanel().getController();
            StringBuilder text = new StringBuilder();
            for (KeyStroke key : table.getRegisteredKeyStrokes()) {
                text.append(key).append('\t').append(table.getActionForKeyStroke(key)).append('\n');
            }
            new HelpDialog(owner.title, text.toString(), owner.frame.getGraphicsConfiguration()).send();
        }
    }

    /** Sets the theme mode of the project's preferences, and shows the current panel anew if asked. */
    static class ThemeAction extends AbstractAction {
        private final MainFrame2 owner;
        private final int mode;
        private final boolean refresh;

        ThemeAction(MainFrame2 owner, int mode, boolean refresh) {
            this.owner = owner;
            this.mode = mode;
            this.refresh = refresh;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.context.getPreferencesEditor().setThemeMode(mode);
            if (refresh) {
                owner.getCurrentPanel().flush();
            }
        }
    }

    /** Opens the given page of the window's help, as its help button does for the first. */
    static class HelpContentsAction extends AbstractAction {
        private final int page;

        HelpContentsAction(MainFrame2 owner, int page) {
            this.page = page;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            UrlOpener.launch(strings[11], strings[page]);
        }
    }

    /** Lets the tool bar it sits on be dragged off the window, or docks it again. */
    static class ToggleToolbarAction extends AbstractAction {
        ToggleToolbarAction(MainFrame2 owner) {
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            Container bar = SwingUtilities.getAncestorOfClass(JToolBar.class, (Component) event.getSource());
            if (bar != null) {
                ((JToolBar) bar).setFloatable(!((JToolBar) bar).isFloatable());
            }
        }
    }

    /** Turns the window's mode switch (the read-only view of the panels). */
    static class ModeAction extends AbstractAction {
        private final MainFrame2 owner;

        ModeAction(MainFrame2 owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            owner.modeSwitch.toggle();
        }
    }
    private static final String[] strings;
    static {
        String[] decoded = new String[12];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\t';
        int position = -1;
        outer:
        while (encodedLength > 0) {
            int seed = 85;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int key = seed;
                boolean ready = charCount > 1;
                while (true) {
                    if (ready) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        break;
                                    }
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((position += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(position);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0004';
                                    position = -1;
                                    break;
                            }
                            seed = 87;
                            position++;
                            chunk = encoded.substring(position, position + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        ready = false;
                        continue;
                    }
                    int target = index;
                    while (true) {
                        char symbol = chars[target];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 5;
                                break;
                            case 1:
                                mask = 48;
                                break;
                            case 2:
                                mask = 32;
                                break;
                            case 3:
                                mask = 73;
                                break;
                            case 4:
                                mask = 53;
                                break;
                            case 5:
                                mask = 12;
                                break;
                            default:
                                mask = 40;
                                break;
                        }
                        chars[target] = (char) (symbol ^ (key ^ mask));
                        index++;
                        if (key != 0) {
                            ready = true;
                            break;
                        }
                        target = key;
                    }
                }
            }
        }
        strings = decoded;
    }
}
