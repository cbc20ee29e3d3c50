package app.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Окно редактора с панелью таблицы выбранной группы и полем выбора группы.
 */
public class DualPanelFrame extends MainFrame2 {
    private final NodeTree lookup;
    private NodeGroup selected;
    private JTextField primaryField;
    private JTextField secondaryField;

    /**
     * Создание окна редактора на базе набора элементов.
     *
     * @param s            Рабочее пространство
     * @param overflow     Набор элементов
     * @param mixer        Подписчик событий
     * @param description  Заголовок окна
     * @param configuration Графическая конфигурация устройства вывода.
     */
    public DualPanelFrame(Workspace s, Collection<Item> overflow,
                          Callback mixer, String description,
                          GraphicsConfiguration configuration) {
        super(s, TextUtil.createFrame(configuration), mixer, description);
        lookup = ResourceHub.getDefaultCatalog();
        buildView(new ItemList(overflow));
    }

    /**
     * Создание окна редактора с пустым набором элементов.
     *
     * @param s       Рабочее пространство
     * @param mixer   Подписчик событий
     * @param description Заголовок окна
     * @param configuration Графическая конфигурация устройства вывода.
     */
    public DualPanelFrame(Workspace s, Callback mixer,
                          String description, GraphicsConfiguration configuration) {
        super(s, TextUtil.createFrame(configuration), mixer, description);
        lookup = ResourceHub.getDefaultCatalog();
        buildView(ItemList.EMPTY);
    }

    /**
     * Создание окна редактора на базе группы.
     *
     * @param s               Рабочее пространство
     * @param group           Группа.
     * @param callback        Подписчик событий
     * @param docType Заголовок окна
     * @param configuration   Графическая конфигурация устройства вывода.
     */
    public DualPanelFrame(Workspace s, NodeGroup group,
                          Callback callback, String docType,
                          GraphicsConfiguration configuration) {
        super(s, TextUtil.createFrame(configuration), callback, docType);
        lookup = ResourceHub.getDefaultCatalog();
        CandidateSolver solver = s.getRenderer();
        ItemList backing = new ItemList(solver.getCandidates());
        backing.setContext(group);
        buildView(new ItemList(backing));
    }

    /**
     * Формирование интерфейса окна.
     *
     * @param backing Набор элементов
     */
    private void buildView(ItemList backing) {
        boolean optimized = EditorBase.isDebugMode();
        Container content = frame.getContentPane();
        boolean debug3 = optimized;
        JPanel decorator = new JPanel(new GridLayout(1, 0));
        content.add(decorator, TextUtil.place(DualPanelFrame.strings3[3]));
        toolbarState.profile = backing;
        Collection<NodeGroup> keys;
        if (backing != null && !backing.isEmpty()) {
            keys = collectKeys(backing);
        } else {
            keys = context.getDocumentList();
            if (!debug3) {
                keys = collectKeys(backing);
            }
        }
        selected = pickSelection(keys);
        primaryField = new JTextField(selected.toString(), 50);
        primaryField.setEditable(false);
        primaryField.setBackground(Colors.accentColor);
        primaryField.setForeground(Color.WHITE);
        if (keys.size() > 1) {
            CollectionClickListener watermark = new CollectionClickListener(this, keys);
            primaryField.addMouseListener(watermark);
        }
        decorator.add(primaryField);
        if (Display.isStandard()) {
            secondaryField = new JTextField(TextUtil.translate(DualPanelFrame.strings3[4]), 50);
            secondaryField.setEditable(false);
            secondaryField.setBackground(Color.WHITE);
            secondaryField.setForeground(Color.BLUE);
            ColumnOpenHandler submenu = new ColumnOpenHandler(this, null);
            secondaryField.addMouseListener(submenu);
            decorator.add(secondaryField);
        }
        ColumnSet2 versions = ColumnSet2.create(selected, lookup);
        TreeTablePanel set = new TreeTablePanel(this, 0, versions, toolbarState);
        panelsByKey.put(selected, set);
        content.add(set, TextUtil.place(DualPanelFrame.strings3[1]));
        Flags.apply(frame);
        WindowStack.push(context, frame);
    }

    /**
     * Набор существующих групп элементов.
     *
     * @param groups Набор элементов
     *
     * @return Набор существующих групп
     */
    private Collection<NodeGroup> collectKeys(ItemList groups) {
        boolean diagnostic = EditorBase.isDebugMode();
        Collection<NodeGroup> data = new HashSet<>();
        Iterator<Item> search = groups.iterator();
        boolean diag = diagnostic;
        while (search.hasNext()) {
            Item row = search.next();
            if (!diag) {
                return data;
            }
            data.add(row.getModule().getProfile());
            if (!diag) {
                break;
            }
        }
        return data;
    }

    /**
     * Отбирает первую группу, содержащуюся в коллекции выбора.
     *
     * @param collection Коллекция с искомыми группами.
     *
     * @return Искомая группа записей
     */
    private NodeGroup pickSelection(Collection<NodeGroup> collection) {
        boolean info = EditorBase.isReleaseMode();
        Collection<NodeGroup> data = context.getDocumentList();
        Iterator<NodeGroup> search = data.iterator();
        NodeGroup group;
        while (search.hasNext()) {
            group = search.next();
            if (info) {
                return group;
            }
            if (collection.contains(group)) {
                return group;
            }
            if (info) {
                break;
            }
        }
        group = context.getDocuments().getRoot();
        return group;
    }

    /**
     * Возвращает панель с исходным набором данных в качестве источника.
     * Которая видна в данный момент.
     *
     * @return Активная в текущий момент панель
     */
    @Override
    public TreeTablePanel getCurrentPanel() {
        return (TreeTablePanel) panelsByKey.get(selected);
    }

    /**
     * Сдвоенное представление.
     *
     * @param side Нижняя панель с деталями.
     * @param flag Не используется.
     */
    @Override
    public void showSidePanel(int flag, JPanel side) {
        boolean filtering = EditorBase.isReleaseMode();
        Container content = frame.getContentPane();
        boolean noop = filtering;
        Component[] controls = content.getComponents();
        int m = controls.length;
        for (int j = 0; j < m; j++) {
            Component form = controls[j];
            if (form instanceof TreeTablePanel) {
                content.remove(form);
            }
            if (noop) {
                break;
            }
        }
        TreeTablePanel table = getCurrentPanel();
        JSplitPane layout = new JSplitPane(JSplitPane.VERTICAL_SPLIT, table, side);
        layout.setResizeWeight(0.67);
        content.add(layout, TextUtil.place(DualPanelFrame.strings3[1]));
        content.validate();
    }

    @Override
    public void showPanel(int index) {
        Container parent = frame.getContentPane();
        boolean debug = EditorBase.isReleaseMode();
        boolean inverse = debug;
        Component[] all = parent.getComponents();
        int m = all.length;
        for (int i = 0; i < m; i++) {
            Component item = all[i];
            if (item instanceof JSplitPane) {
                parent.remove(item);
            }
            if (inverse) {
                break;
            }
        }
        TreeTablePanel page = getCurrentPanel();
        parent.add(page, TextUtil.place(DualPanelFrame.strings3[0]));
        parent.validate();
    }

    /**
     * Переключает окно на панель группы с заданным ключом.
     *
     * @param group Ключ группы
     * @param w Первая запись
     * @param row  Вторая запись
     */
    public void showEntry(NodeGroup group, Record w, Record row) {
        TreeTablePanel panel = (TreeTablePanel) panelsByKey.get(group);
        if (panel == null) {
            ColumnSet2 metadata = ColumnSet2.create(group, lookup);
            panel = new TreeTablePanel(this, 0, metadata, toolbarState);
            panelsByKey.put(group, panel);
        }
        panel.select(w);
        panel.deselect(row);
        Container host = frame.getContentPane();
        removeViews(host);
        selected = group;
        primaryField.setText(selected.toString());
        Set variants = panel.getTheme().getColumns();
        if (secondaryField != null) {
            secondaryField.setText(CategoryGroup.describe(context, variants));
        }
        host.add(panel, TextUtil.place(DualPanelFrame.strings3[1]));
        panel.flush();
        host.validate();
    }

    /**
     * Состояние выделения в текущей панели.
     *
     * @return Состояние выделения модели таблицы.
     */
    public SelectionState getSelectionState() {
        TreeTablePanel panel = getCurrentPanel();
        return panel.getTableModel().getSelectionState();
    }

    /**
     * Удаляет из контейнера панели таблиц и разделённые представления.
     *
     * @param host Контейнер, из которого удаляются представления.
     */
    private void removeViews(Container host) {
        boolean debug2 = EditorBase.isReleaseMode();
        boolean debug = debug2;
        Component[] elements = host.getComponents();
        int n = elements.length;
        for (int i = 0; i < n; i++) {
            Component w = elements[i];
            if (w instanceof TreeTablePanel) {
                host.remove(w);
                if (!debug) {
                    continue;
                }
            }
            if (w instanceof JSplitPane) {
                host.remove(w);
            }
            if (debug) {
                break;
            }
        }
    }

    static NodeGroup getSelected(DualPanelFrame frame) {
        return frame.selected;
    }

    static NodeTree getLookup(DualPanelFrame frame) {
        return frame.lookup;
    }

    static void invokeRemoveViews(DualPanelFrame frame, Container host) {
        frame.removeViews(host);
    }

    static JTextField getSecondaryField(DualPanelFrame frame) {
        return frame.secondaryField;
    }

    private static final String defaultLabel;
    private static final String[] strings3;
    static {
        String[] decoded = new String[5];
        Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        outer:
        while (encodedLength > 0) {
            int seed = 118;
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
                                    chunkLength = '\u0005';
                                    position = -1;
                                    break;
                            }
                            seed = 113;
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
                                mask = 91;
                                break;
                            case 1:
                                mask = 23;
                                break;
                            case 2:
                                mask = 82;
                                break;
                            case 3:
                                mask = 41;
                                break;
                            case 4:
                                mask = 6;
                                break;
                            case 5:
                                mask = 63;
                                break;
                            default:
                                mask = 2;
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
        strings3 = decoded;
        defaultLabel = TextUtil.localize(
        DualPanelFrame.strings3[2],
        TextCase.Sentence);
    }
}
