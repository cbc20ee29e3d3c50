package app.tree;

import java.awt.event.WindowListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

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
        caption.getContentPane().add(wall, strings[5]);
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
    private static final String[] strings;
    static {
        String[] decoded = new String[12];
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
