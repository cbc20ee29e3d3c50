package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

public class MainFrame3
{
  private static final String[] labels;
  private final JFrame frame;
  private final String title;
  private final Map<Record,DocumentView> views;
  private final Workspace project;
  private final Callback callback;
  private final Navigator progress;
  private final NodeTree settings;
  private final JTabbedPane tabs;
  private Map<NodeGroup,CellValue> copied;
  private PreviousAction previousAction;
  private NextAction nextAction;
  private final boolean readOnly;

  public MainFrame3(Workspace $project, Callback $callback, String $title, GraphicsConfiguration $config)
  {
    final boolean debug = EditorBase.isDebugMode();
    this.views = new HashMap<Record,DocumentView>();
    this.project = $project;
    this.callback = $callback;
    this.readOnly = !Workspace.isActive($project);

    project.getHistory().lock();
    project.enable();
    progress = project.getHistory().getNavigator();
    progress.clear();

    title = $title;
    this.frame = TextUtil.createFrame(title,$config);
    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

    frame.addWindowListener(new FrameCloseListener2(this,null));

    final NewAction cat = new NewAction(this);
    final OpenAction dog = new OpenAction(this);
    final CloseAction mouse = new CloseAction(this);
    final ExitAction raccoon = new ExitAction(this);

    final JMenuBar menuBar = new JMenuBar();
    frame.setJMenuBar(menuBar);

    JMenu file = new JMenu(TextUtil.toCase(labels[3],TextCase.Sentence));
    menuBar.add(file);
    if (!readOnly)
    {
      file.add(dog);
      file.add(mouse);
    }
    file.add(raccoon);

    JMenu help = new JMenu(TextUtil.toCase(labels[1],TextCase.Sentence));
    menuBar.add(help);
    AboutAction hawk = new AboutAction(this);
    help.add(hawk);

    JMenu history = new JMenu(TextUtil.menuText(labels[2]));
    help.add(history);

    ExtensionMenuBuilder andrew = new ExtensionMenuBuilder(
      frame,project,history,
      (Integer $id) ->
      { getSelectedView().applyIndex($id);},
      (Cookie $choice) ->
      { getSelectedView().applyChoice($choice);},
      (Cookie $choice) ->
      { getSelectedView().removeChoice($choice);});
    andrew.build();

    JMenu window = new JMenu(TextUtil.toCase(labels[10],TextCase.Sentence));
    menuBar.add(window);

    ToggleAction bee = new ToggleAction(this,true);
    window.add(bee);
    ToggleAction butterfly = new ToggleAction(this,false);
    window.add(butterfly);
    PreferencesAction moth = new PreferencesAction(this);
    window.add(moth);
    
    HelpAction ant = new HelpAction(this);
    window.add(ant);

    JMenu edit = new JMenu(TextUtil.toCase(labels[7],TextCase.Sentence));
    menuBar.add(edit);

    CopyAction copy = new CopyAction(this);
    edit.add(copy);

    PasteAction paste = new PasteAction(this);
    edit.add(paste);

    SelectAction above = new SelectAction(this,0,true);
    edit.add(above);

    if (FeatureFlags.isExtended())
    {
      SelectAction below = new SelectAction(this,1,true);
      edit.add(below);
    }

    SelectAllAction all = new SelectAllAction(this);
    edit.add(all);

    JMenu view = new JMenu(TextUtil.toCase(labels[9],TextCase.Sentence));
    menuBar.add(view);

    ViewAction peacock = new ViewAction(this,1);
    view.add(peacock);

    if (FeatureFlags.isEnabled(labels[8]))
    {
      JMenu graphics = new JMenu(labels[5]);
      menuBar.add(graphics);

      GraphicsInfoPanel fox = new GraphicsInfoPanel(frame.getGraphicsConfiguration());
      graphics.add(fox);
    }

    ViewContext $view = new ViewContext(project);
    $view.window = frame;
    $view.exportAction = cat;
    $view.openAction = dog;
    $view.saveAction = mouse;
    $view.closeAction = raccoon;
    settings = ResourceHub.getDefaultCatalog();

    $view.filtersByPlane = new HashMap<NodeGroup,NodeVisitor>();
    for (NodeGroup j:project.getDocumentList())
    {
      $view.filtersByPlane.put(j,new NodeVisitor(ColumnSet2.create(j,settings)));
      if (!debug)
        break;
    }

    final JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);

    final CollapsibleArea axis = new CollapsibleArea(1,1);
    axis.setMaximumSize(axis.getPreferredSize());
    SelectionSyncListener3 selection = new SelectionSyncListener3(this,axis);
    axis.addListener(selection);
    toolBar.add(axis);

    if (!readOnly)
    {
      toolBar.add(Box.createHorizontalGlue());

      previousAction = new PreviousAction(this);
      nextAction = new NextAction(this);
      progress.setActions(previousAction,nextAction);
      toolBar.add(previousAction);
      toolBar.add(nextAction);
    }
    toolBar.add(Box.createHorizontalGlue());
    toolBar.add(project.getView());
    toolBar.add(Box.createHorizontalStrut(10));

    final RefreshAction owl = new RefreshAction(this);
    toolBar.add(owl);

    toolBar.add(ButtonFactory.create(labels[6],labels[11]));

    final HistoryAction horse = new HistoryAction(this);
    toolBar.add(horse);

    frame.getContentPane().add(toolBar, TextUtil.place(labels[4]));
    Container pane = frame.getContentPane();
      tabs = new JTabbedPane();
      pane.add(tabs, TextUtil.place(labels[0]));

    for (Record $tab:project.getBuffers().getItems())
    {
      DocumentView $page = new DocumentView($view,$tab);
      views.put($tab,$page);
      tabs.add($tab.getTitle(),$page);
      if (!debug)
        break;
    }
    tabs.setSelectedIndex(0);

    Flags.install(frame);
    WindowStack.push(project,frame);
    if (TextUtil.current() != null)
      EditorBase.setDebugMode(!debug);
  }

  DocumentView getSelectedView()
  {
    return (DocumentView)tabs.getSelectedComponent();
  }

  private void save()
  {
    progress.clear();
    project.disable();
    if (callback != null)
      callback.onResult(0);
    WindowStack.pop(project);
  }

  private void export()
  {
    progress.clear();
    project.getHistory().unlock();
    project.refresh();
    if (callback != null)
      callback.onResult(1);
    WindowStack.pop(project);
  }

  private boolean hasDirtyTabs()
  {
    final boolean strict = EditorBase.isDebugMode();
    if (readOnly)
      return false;

    for (DocumentView j:views.values())
    {
      boolean dirty = j.isDirty();
      if (!strict)
        return dirty;
      if (dirty)
        return true;
    }
    return false;
  }

  static JFrame getFrame(MainFrame3 $owner)
  {
    return $owner.frame;
  }

  private void refreshViews()
  {
    for (DocumentView j:views.values())
      j.refresh();
  }

  /**
   * Edits the preferences in a table of names and values, a blank value resetting one (the preferences action of
   * this window and of MainFrame2); true where the dialog was confirmed and the values were taken.
   */
  static boolean editPreferences(PreferencesEditor $preferences, String $title, JFrame $frame, boolean $readOnly)
  {
    DefaultTableModel table = new DefaultTableModel(0,2);
    for (Map.Entry<String,String> j:$preferences.getSettings().entrySet())
      table.addRow(new Object[] {j.getKey(),j.getValue()});
    OptionDialog dialog = new OptionDialog($title,new JScrollPane(new JTable(table)),$frame.getGraphicsConfiguration());
    dialog.show();
    if (dialog.isCancelled() || $readOnly)
      return false;
    for (int j = 0; j < table.getRowCount(); j++)
    {
      String value = String.valueOf(table.getValueAt(j,1)).trim();
      $preferences.put(String.valueOf(table.getValueAt(j,0)),value.isEmpty() ? null : value);
    }
    return true;
  }

  /** Closing the window keeps or drops the changes as the user answers; without changes it just drops out. */
  static class FrameCloseListener2 extends WindowAdapter
  {
    private final MainFrame3 owner;

    FrameCloseListener2(MainFrame3 $owner, Object $marker)
    {
      owner = $owner;
    }

    @Override
    public void windowClosing(WindowEvent $event)
    {
      if (!owner.hasDirtyTabs())
      {
        owner.export();
        return;
      }
      int answer = DialogReporter.askChoice(owner.title,owner.frame.getGraphicsConfiguration());
      if (answer == 0)
        owner.save();
      if (answer == 1)
        owner.export();
    }
  }

  /** The window's export: drops its changes and closes it (a key of each view). */
  static class NewAction extends AbstractAction
  {
    private final MainFrame3 owner;

    NewAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.export();
    }
  }

  /** Opens the answers again as they were when the window opened, which stays open. */
  static class OpenAction extends AbstractAction
  {
    private final MainFrame3 owner;

    OpenAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.project.getHistory().unlock();
      owner.project.refresh();
      owner.project.getHistory().lock();
      owner.project.enable();
      owner.progress.clear();
      owner.refreshViews();
    }
  }

  /** The window's save: keeps its changes and closes it. */
  static class CloseAction extends AbstractAction
  {
    private final MainFrame3 owner;

    CloseAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.save();
    }
  }

  /** Closes the window as its close box does. */
  static class ExitAction extends AbstractAction
  {
    private final MainFrame3 owner;

    ExitAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.frame.dispatchEvent(new WindowEvent(owner.frame,WindowEvent.WINDOW_CLOSING));
    }
  }

  /** Shows every row of the selected view, or only its first level. */
  static class ToggleAction extends AbstractAction
  {
    private final MainFrame3 owner;
    private final boolean expand;

    ToggleAction(MainFrame3 $owner, boolean $expand)
    {
      owner = $owner;
      expand = $expand;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.getSelectedView().expandAll(expand);
    }
  }

  /** Edits the settings of the project, in a table of names and values; a blank value resets one. */
  static class PreferencesAction extends AbstractAction
  {
    private final MainFrame3 owner;

    PreferencesAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      if (editPreferences(owner.project.getPreferencesEditor(),owner.title,owner.frame,owner.readOnly))
        owner.refreshViews();
    }
  }

  /** Tells about the item of the selected row: its name and description. */
  static class HelpAction extends AbstractAction
  {
    private final MainFrame3 owner;

    HelpAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      TreeItem2 item = owner.getSelectedView().getSelectedItem();
      if (item != null)
        new HelpDialog(item.getName(),item.getDescription(),owner.frame.getGraphicsConfiguration()).send();
    }
  }

  /** Keeps the answers of the selected row for a paste. */
  static class CopyAction extends AbstractAction
  {
    private final MainFrame3 owner;

    CopyAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      Map<NodeGroup,CellValue> answers = owner.getSelectedView().copy();
      if (answers != null)
        owner.copied = answers;
    }
  }

  /** Gives the selected rows the answers copied last. */
  static class PasteAction extends AbstractAction
  {
    private final MainFrame3 owner;

    PasteAction(MainFrame3 $owner)
    {
      owner = $owner;
      setEnabled(!owner.readOnly);
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.getSelectedView().paste(owner.copied);
    }
  }

  /** Takes the row above (direction 0) or below the selection into it. */
  static class SelectAction extends AbstractAction
  {
    private final MainFrame3 owner;
    private final int direction;
    private final boolean extend;

    SelectAction(MainFrame3 $owner, int $direction, boolean $extend)
    {
      owner = $owner;
      direction = $direction;
      extend = $extend;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.getSelectedView().select(direction,extend);
    }
  }

  static class SelectAllAction extends AbstractAction
  {
    private final MainFrame3 owner;

    SelectAllAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.getSelectedView().selectAll();
    }
  }

  /** Shows the rows of the selected view down to the given level. */
  static class ViewAction extends AbstractAction
  {
    private final MainFrame3 owner;
    private final int level;

    ViewAction(MainFrame3 $owner, int $level)
    {
      owner = $owner;
      level = $level;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.getSelectedView().setLevel(level);
    }
  }

  /** Goes a step back in the window's history; enabled while there is one. */
  static class PreviousAction extends AbstractAction
  {
    private final MainFrame3 owner;

    PreviousAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.progress.undo();
      owner.refreshViews();
    }
  }

  /** Goes a step forward in the window's history; enabled while there is one. */
  static class NextAction extends AbstractAction
  {
    private final MainFrame3 owner;

    NextAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.progress.redo();
      owner.refreshViews();
    }
  }

  /** Computes the ratings of every view again and shows the project's state. */
  static class RefreshAction extends AbstractAction
  {
    private final MainFrame3 owner;

    RefreshAction(MainFrame3 $owner)
    {
      owner = $owner;
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      owner.refreshViews();
      owner.project.getView().update();
    }
  }

  /** Drops the window's changes, once the user confirms it, and closes the window. */
  static class HistoryAction extends AbstractAction
  {
    private final MainFrame3 owner;

    HistoryAction(MainFrame3 $owner)
    {
      owner = $owner;
      setEnabled(!owner.readOnly);
    }

    @Override
    public void actionPerformed(ActionEvent $event)
    {
      if (owner.hasDirtyTabs() && DialogReporter.askConfirmation(owner.frame,owner.title))
        return;
      owner.export();
    }
  }

  static
  {
    final String[] decoded = new String[12];
    Arrays.fill(decoded, "");
    int count = 0;
    String data = "";
    int length = data.length();
    char chunk = '\u0006';
    int pos = -1;
    int key = 114;
    boolean second = false;
    // two parts of length-prefixed chunks, each char XOR-masked by the part key and its position
    while (length > 0)
    {
      pos++;
      char[] chars = data.substring(pos,pos + chunk).toCharArray();
      for (int n = 0; n < chars.length; n++)
      {
        int mask;
        switch (n % 7)
        {
          case 0:
            mask = 99;
            break;
          case 1:
            mask = 65;
            break;
          case 2:
            mask = 116;
            break;
          case 3:
            mask = 19;
            break;
          case 4:
            mask = 109;
            break;
          case 5:
            mask = 72;
            break;
          default:
            mask = 32;
            break;
        }
        chars[n] = (char)(chars[n] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      pos += chunk;
      if (pos < length)
      {
        chunk = data.charAt(pos);
        continue;
      }
      if (second)
        break;
      data = "";
      length = "".length();
      chunk = '\u0006';
      pos = -1;
      key = 106;
      second = true;
    }
    labels = decoded;
  }
}
