package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program as a user does: its start, the windows that it shows, and the entries of their menus and tool
 * bars, found by their actions (the labels are empty texts). What the event thread throws is kept.
 */
final class Program {
	static final List<Throwable> thrown = new ArrayList<>();

	private Program() {
	}

	/** Starts the program with the arguments and gives the main window that it shows. */
	static JFrame start(String... args) throws Exception {
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> thrown.add(error));
		List<Window> before = Arrays.asList(Window.getWindows());
		Main.main(args);
		return await(JFrame.class, frame -> !before.contains(frame) && frame.getJMenuBar() != null);
	}

	/** The first visible window of the type that matches, waited for up to ten seconds. */
	static <T extends Window> T await(Class<T> type, Predicate<T> match) throws Exception {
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

	/** The menu entry or button under the component whose action is of the type. */
	static AbstractButton entry(Container in, Class<? extends Action> type) {
		List<Component> found = new ArrayList<>();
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
		assertEquals(0, errors.size(), () -> "error shown: " + errors.get(0).getMessage());
	}
}
