package app.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogConsoleTest {
	// ProfileLoader sends the log to the file that the profile names. Every message goes there at the level the
	// console starts with; a lower level drops notes, then warnings; a level that is no number changes nothing.
	@Test
	void theLogFileTakesErrorsAndWhatTheLevelLetsThrough(@TempDir Path dir) throws Exception {
		File file = dir.resolve("app.log").toFile();
		LogConsole.openLogFile(file);
		try {
			LogConsole.log(LogLevel.ERROR, "broken;");
			LogConsole.log(LogLevel.WARNING, "odd;");
			LogConsole.log(LogLevel.INFO, "note;");
			// Level 1 keeps warnings and drops notes: odd2 is written, note2 is not.
			LogConsole.setLogLevel("1");
			LogConsole.log(LogLevel.WARNING, "odd2;");
			LogConsole.log(LogLevel.INFO, "note2;");
			// "all" is no number, so level 1 stays and note3 is dropped.
			LogConsole.setLogLevel("all");
			LogConsole.log(LogLevel.INFO, "note3;");
			// Back at level 2 notes pass again, so note4 is written.
			LogConsole.setLogLevel("2");
			LogConsole.log(LogLevel.INFO, "note4;");
		} finally {
			// The level belongs to LogConsole itself, so it is put back to 2 for later tests even
			// if a log call fails.
			LogConsole.setLogLevel("2");
		}
		assertTrue(LogConsole.isFileOpen());
		// Messages follow one another with nothing added between them.
		assertEquals("broken;odd;note;odd2;note4;", Files.readString(file.toPath()));
	}
}
