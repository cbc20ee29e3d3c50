/*
 * Writes timestamped messages to a log file that the user picks the first time a message arrives.
 * The first call to log builds a suggested file name from the current date, shows a save dialog
 * and opens an auto-flushing writer, which is kept in static state and reused by later calls. If
 * the dialog is cancelled or any step fails, declined is set and every later call returns at once.
 * startBlock and endBlock do nothing.
 */
package app.tree;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JFileChooser;

public class ExportLog
{
	private static final DateFormat timestampFormat;
	private static PrintWriter logWriter;
	/**
	 * Boxed so that null means the user has not been asked yet; true turns off logging for the
	 * rest of the class's life.
	 */
	private static Boolean declined;

	static void startBlock()
	{
	}

	static void log(String message)
	{
		if(declined != null)
		{
			if(declined)
			{
				return;
			}
		}

		try
		{
			if(logWriter == null)
			{
				DateFormat exportDate = new SimpleDateFormat(strings[0]);

				String fileName = String.format(strings[4], exportDate.format(new Date()));

				File file = new File(fileName);

				JFileChooser saveDialog = new JFileChooser();

				saveDialog.setDialogTitle(Display.getTitle());

				saveDialog.setSelectedFile(file);

				// Any result other than approval, including cancel or a dialog error, turns
				// logging off instead of asking again.
				if(saveDialog.showSaveDialog(WindowStack.getActiveWindow(null)) != JFileChooser.APPROVE_OPTION)
				{
					declined = true;

					return;
				}

				File selectedFile = saveDialog.getSelectedFile();

				LogConsole.refreshMenuAndLog(LogLevel.INFO, selectedFile.getAbsolutePath());

				FileOutputStream out = new FileOutputStream(selectedFile);

				// Auto-flush sends each printf line to the file without an explicit flush or
				// close.
				logWriter = new PrintWriter(out, true);
			}

			logWriter.printf(strings[3], timestampFormat.format(new Date()), message);
		}
		catch(Exception ex)
		{
			// Setting declined after the report means an error is shown once, not again for every
			// later message.
			DialogReporter.reportError(strings[1], ex);

			declined = true;
		}
	}

	static void endBlock()
	{
	}

	private static final String[] strings;

	// decodes the string table
	static
	{
		String[] strs = new String[5];
		Arrays.fill(strs, "");
		int i = 0;
		String str = "";
		int l = str.length();
		char c = '\016';
		int n = -1;
		int key = 48;
		boolean lastPart = false;
		while (l > 0)
		{
			n++;
			char[] ac = str.substring(n, n + c).toCharArray();
			int j = 0;
			do
			{
				int mask;
				switch(j % 7)
				{
				case 0 : mask = 115; break;
				case 1 : mask = 23; break;
				case 2 : mask = 110; break;
				case 3 : mask = 32; break;
				case 4 : mask = 123; break;
				case 5 : mask = 28; break;
				default : mask = 60; break;
				}

				ac[j] = (char)(ac[j] ^ (key ^ mask));

				j++;
			}
			while(j < ac.length);

			strs[i++] = new String(ac).intern();

			n += c;

			if(n < l)
			{
				c = str.charAt(n);
				continue;
			}

			if(lastPart)
			{
				break;
			}

			str = "";
			l = str.length();
			c = '\t';
			n = -1;
			key = 72;
			lastPart = true;
		}
		strings = strs;
		// This is built only after the table is filled, because its pattern comes from the table,
		// and the final field must be set in this block.
		timestampFormat = new SimpleDateFormat(strings[2]);
	}
}
