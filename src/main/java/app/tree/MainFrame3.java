package app.tree;

import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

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
      (MenuChoice $choice) ->
      { getSelectedView().applyChoice($choice);},
      (MenuChoice $choice) ->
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
      if (debug)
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

    frame.getContentPane().add(toolBar,labels[4]);
    Container pane = frame.getContentPane();
      tabs = new JTabbedPane();
      pane.add(tabs,labels[0]);

    for (Record $tab:project.getBuffers().getItems())
    {
      DocumentView $page = new DocumentView($view,$tab);
      views.put($tab,$page);
      tabs.add($tab.getTitle(),$page);
      if (debug)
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

  static
  {
    final String[] decoded = new String[12];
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
