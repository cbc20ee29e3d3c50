package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The project database (the PostgreSQL server that .ci/run starts; settings apptree.db.url, .user, .password).
class ProjectDatabaseTest {
	private static final String URL = System.getProperty("apptree.db.url", "jdbc:postgresql://localhost:5432/apptree");
	private static final String USER = System.getProperty("apptree.db.user", "apptree");
	private static final String PASSWORD = System.getProperty("apptree.db.password", "apptree");

	@TempDir
	Path dir;

	// The file menu's export to the database (built for the Pro edition only, so run as its entry would) writes
	// through the connection dialog and says where; a wrong password is refused with the server's message.
	@Test
	void theExportWritesToTheDatabaseThatTheDialogNames() throws Exception {
		JFrame frame = Program.start(Program.saveProject(dir.resolve("base.prj").toFile(), null).getPath());
		ExportAllAction export = new ExportAllAction(Program.window(frame));
		assertEquals(USER + "@" + URL, export(export, frame, PASSWORD, JOptionPane.INFORMATION_MESSAGE));
		Program.assertClean();
		assertTrue(export(export, frame, "wrong", JOptionPane.ERROR_MESSAGE).contains(USER));
		// the dialog offers the password given last for the server alone
		assertEquals("wrong", offeredPassword(frame, "localhost"));
		assertEquals("", offeredPassword(frame, "otherhost"));
	}

	// Behind the licence check that stops the start-up profile, the project is kept in the table that the profile
	// names (SqlDocument, as ProfileLoader makes it), opens again from there, and the profile's catalogue source
	// reads the schema (SchemaLoader, as ProfileLoader.connectEntry runs it).
	@Test
	void theProjectIsKeptInTheDatabaseAndOpensAgain() throws Exception {
		File file = Program.saveProject(dir.resolve("base.prj").toFile(), null);
		Workspace project = MainWindow.getDocument(Program.window(Program.start(file.getPath())));
		ConnectionBuilder builder = new ConnectionBuilder("", USER, "apptree_project", "", PASSWORD.toCharArray(), "");
		builder.setUrl(URL);
		SqlConnection connection = builder.openConnection();
		try (Statement statement = connection.createStatement()) {
			statement.executeUpdate("CREATE TABLE IF NOT EXISTS apptree_project (document text)");
			assertTrue(new SqlDocument(builder, null).save(project, null));
			ResultSet rows = statement.executeQuery("SELECT document FROM apptree_project");
			assertTrue(rows.next());
			assertTrue(rows.getString(1).contains(Versions.getVersion()));
		} finally {
			connection.close();
		}
		SqlDocument source = new SqlDocument(builder, null);
		assertEquals(source, new Workspace(source, false, null).getCurrentSource());
		SwingUtilities.invokeLater(() -> SchemaLoader.bootstrap(builder, false));
		JDialog done = Program.await(JDialog.class, d -> !Program.all(d, JOptionPane.class).isEmpty());
		assertEquals(JOptionPane.INFORMATION_MESSAGE, Program.all(done, JOptionPane.class).get(0).getMessageType());
		Program.assertClean();
		Program.answer(done, JOptionPane.OK_OPTION);
	}

	/** The password that the connection dialog shows for the server, with the same port, user and driver. */
	private static String offeredPassword(JFrame frame, String host) throws Exception {
		SwingUtilities.invokeLater(() -> {
			try {
				ConnectionPanel.showDialog(new ConnectionBuilder(host, USER, "", "", null, ""), "", frame.getGraphicsConfiguration());
			} catch (ConnectionException cancelled) {
			}
		});
		ConnectionDialog dialog = Program.await(ConnectionDialog.class, d -> true);
		String offered = new String(Program.all(dialog, JPasswordField.class).get(0).getPassword());
		Program.dispose(dialog);
		return offered;
	}

	/** Runs the export, fills the connection dialog, and gives the message that ends it, of the type. */
	private static String export(ExportAllAction export, JFrame frame, String password, int type) throws Exception {
		SwingUtilities.invokeLater(() -> export.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "")));
		ConnectionDialog dialog = Program.await(ConnectionDialog.class, d -> true);
		SwingUtilities.invokeAndWait(() -> {
			List<JTextField> fields = Program.all(dialog, JTextField.class);
			fields.removeIf(field -> field instanceof JPasswordField);
			List.of("localhost", "apptree", "5432", USER, "", "", URL).forEach(text -> fields.remove(0).setText(text));
			Program.all(dialog, JPasswordField.class).get(0).setText(password);
			dialog.getRootPane().getDefaultButton().doClick();
		});
		JDialog done = Program.await(JDialog.class, d -> Program.all(d, JOptionPane.class).stream()
				.anyMatch(pane -> pane.getMessageType() == type));
		Object shown = Program.all(done, JOptionPane.class).get(0).getMessage();
		String message = shown instanceof String ? (String) shown : Program.text(done);
		Program.answer(done, JOptionPane.OK_OPTION);
		return message;
	}
}
