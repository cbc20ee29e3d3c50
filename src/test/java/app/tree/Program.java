package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Drives the program as a user does: its start, the windows that it shows, and the entries of their menus and tool
 * bars, found by their actions (the labels are empty texts). What the event thread throws is kept.
 */
final class Program {
	/**
	 * The handler that start() installs fills this list. assertClean() requires it to be empty.
	 */
	static final List<Throwable> thrown = new ArrayList<>();

	private Program() {
	}

	/** Starts the program with the arguments and gives the main window that it shows. */
	static JFrame start(String... args) throws Exception {
		// The handler is set before main runs, so failures on the event thread from the very start
		// are kept.
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
		// Windows open before the start are noted so that the frame returned is a new one with a
		// menu bar.
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.main(args);
		return await(JFrame.class, frame -> !before.contains(frame) && frame.getJMenuBar() != null);
	}

	/** The first visible window of the type that matches, waited for up to ten seconds. */
	static <T extends Window> T await(Class<T> type, Predicate<T> match) throws Exception {
		// There are 200 rounds of 50 ms, about ten seconds in all. Each round first lets the event
		// thread finish its pending work.
		for (int i = 0; i < 200; i++) {
			SwingUtilities.invokeAndWait(() -> { });
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && match.test(type.cast(window))) {
					return type.cast(window);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	/** Saves a new project to the file, as save() does. */
	static File saveProject(File file, char[] key) throws Exception {
		return save(new Workspace(), file, key);
	}

	/**
	 * Starts the program with a new project saved to the file and gives its main window, once three modules are added
	 * to the opened project as the file loader adds them (while the project is suspended, which lets them past the
	 * licence check): modules a, b and c in a group, a linked to b and b to c.
	 */
	static JFrame startWithModules(File file) throws Exception {
		JFrame frame = start(saveProject(file, null).getPath());
		Workspace project = MainWindow.getDocument(window(frame));
		SwingUtilities.invokeAndWait(() -> {
			// The suspension must be lifted at the end, or the project stays past the licence
			// check.
			project.setSuspended(true);
			Bookmark group = new Bookmark(project.getPages(), "modules", "");
			project.getPages().addGroup(group);
			ModuleNode before = null;
			for (String name : List.of("a", "b", "c")) {
				ModuleNode module = ModuleNode.create(project);
				module.rename(name);
				project.getPages().addItemToGroup(group, module);
				// Each module after the first is linked from the one before it, which gives a to b
				// and b to c.
				if (before != null) {
					before.setLinkTo(module, new VariantWeights(before, module, null));
				}
				before = module;
			}
			project.setSuspended(false);
		});
		return frame;
	}

	/**
	 * Gives the program's catalogue an item of the standard that the project enforces, under the parent item or at the
	 * top, as the catalogue loader gives it one (no catalogue file loads: their element names are empty table texts).
	 */
	static TreeItem2 catalogueItem(String name, TreeItem2 parent) {
		NodeTree catalogue = ResourceHub.getDefaultCatalog();
		Attributes element = new Attributes("item");
		element.putAttribute("id", name);
		element.putAttribute("standards", "PILAR");
		TreeItem2 item = new TreeItem2(TreeItem2.parseNames(element));
		item.load(catalogue, null, element, null);
		// The item is registered under its names before it is attached, so lookups by name find
		// it.
		catalogue.putNodeForNames(item.getNames(), item);
		if (parent == null) {
			catalogue.addNode(item);
		} else {
			parent.addChild(item);
		}
		return item;
	}

	/**
	 * Saves the project to the file as the program saves one (FileDocument, behind the licence check that keeps the
	 * program's own save actions shut): with the key, or with the password prompt answered by no passwords.
	 */
	static File save(Workspace project, File file, char[] key) throws Exception {
		// The save runs on its own thread because with no key it shows a modal password prompt,
		// which this thread must answer.
		FutureTask<Boolean> save = new FutureTask<>(() -> new FileDocument(file, key).save(project, null));
		new Thread(save).start();
		if (key == null) {
			answer(await(JDialog.class, d -> !all(d, JPasswordField.class).isEmpty()), JOptionPane.OK_OPTION);
		}
		// The save must report success within ten seconds; a false result or a timeout fails the
		// test.
		assertTrue(save.get(10, TimeUnit.SECONDS));
		return file;
	}

	/**
	 * Closes the dialog's option pane with the answer, as its button does. The dialog clears its pane's answer once it
	 * has been shown (JOptionPane.createDialog), which a dialog shown off the event thread may do a moment after it
	 * shows: the answer waits for that.
	 */
	static void answer(JDialog dialog, int option) throws Exception {
		// The pause gives the dialog time to clear the pane's answer after showing, so the answer
		// set below is not wiped out.
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> { });
		// Setting the pane's value closes its dialog, just as its button does.
		SwingUtilities.invokeAndWait(() -> all(dialog, JOptionPane.class).get(0).setValue(option));
	}

	/** The main window that the frame shows. */
	static MainWindow window(JFrame frame) {
		// The main window is reached through the host of the frame's SupportAction entry.
		return ((SupportAction) entry(frame, SupportAction.class).getAction()).host;
	}

	/**
	 * Runs the entry of the frame's page view whose action is of the type, as a click on its row does (the rows of
	 * entries without labels have no width to click).
	 */
	static void pressPageEntry(JFrame frame, Class<? extends Action> type) throws Exception {
		JTree tree = all(frame, JTree.class).get(0);
		List<TooltipItem> found = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int row = 0; row < tree.getRowCount(); row++) {
				// Expanding each row as it is visited adds its children as later rows, so
				// getRowCount grows during the loop and the whole tree is searched.
				tree.expandRow(row);
				Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
				if (node instanceof TooltipItem && type.isInstance(TooltipItem.getAction((TooltipItem) node))) {
					found.add((TooltipItem) node);
				}
			}
		});
		if (found.isEmpty()) {
			throw new AssertionError("no page entry " + type.getSimpleName());
		}
		TooltipItem item = found.get(0);
		// invokeLater is used because a window the action opens may be modal. The empty task after
		// it lets the action start.
		SwingUtilities.invokeLater(() -> TooltipItem.getAction(item).actionPerformed(new ActionEvent(item, 1, item.toString())));
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The menu entry or button under the component whose action is of the type. */
	static AbstractButton entry(Container in, Class<? extends Action> type) {
		List<Component> found = new ArrayList<>();
		// A frame is searched from its root pane, so that the menu bar is included.
		collect(in instanceof JFrame ? ((JFrame) in).getRootPane() : in, AbstractButton.class, found);
		for (Component c : found) {
			if (type.isInstance(((AbstractButton) c).getAction())) {
				return (AbstractButton) c;
			}
		}
		throw new AssertionError("no entry " + type.getSimpleName());
	}

	/** Presses the entry as a user does; a dialog that it opens does not hold the caller. */
	static void press(AbstractButton entry) throws Exception {
		SwingUtilities.invokeLater(entry::doClick);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** The components of the type under the container, menus included, in order. */
	static <T extends Component> List<T> all(Container in, Class<T> type) {
		List<Component> found = new ArrayList<>();
		collect(in, type, found);
		List<T> typed = new ArrayList<>();
		found.forEach(c -> typed.add(type.cast(c)));
		return typed;
	}

	private static void collect(Component c, Class<?> type, List<Component> found) {
		if (type.isInstance(c)) {
			found.add(c);
		}
		// A menu's entries sit in its popup rather than among its components, so getMenuComponents
		// is used to reach them.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			collect(child, type, found);
		}
	}

	/** The texts of the window's text fields and areas, one after the other. */
	static String text(Window window) {
		StringBuilder text = new StringBuilder();
		all(window, JTextComponent.class).forEach(c -> text.append(c.getText()).append('\n'));
		return text.toString();
	}

	/** Runs the action as its entry would, where a check keeps the entry out of the window. */
	static void run(JFrame frame, Action action) throws Exception {
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, null)));
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Chooses the file in the file chooser that shows, as its approve button does. */
	static void choose(File file) throws Exception {
		// The chooser's dialog is awaited first, since the action that opens it runs later on the
		// event thread.
		JFileChooser chooser = all(await(JDialog.class, d -> !all(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** Closes the window by its close box. */
	static void close(Window window) throws Exception {
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** Closes the window as its own code would, on the event thread. */
	static void dispose(Window window) throws Exception {
		SwingUtilities.invokeAndWait(window::dispose);
	}

	/** Nothing was thrown on the event thread and no error message is showing. */
	static void assertClean() throws Exception {
		SwingUtilities.invokeAndWait(() -> { });
		List<JOptionPane> errors = new ArrayList<>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				all(window, JOptionPane.class).stream().filter(pane -> pane.getMessageType() == JOptionPane.ERROR_MESSAGE)
						.forEach(errors::add);
			}
		}
		assertEquals(List.of(), thrown);
		// The message is built only on failure, so errors.get(0) is only read when the list is not
		// empty.
		assertEquals(0, errors.size(), () -> "error shown: " + errors.get(0).getMessage());
	}
}
