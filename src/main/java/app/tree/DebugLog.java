package app.tree;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Static debug log, written to a timestamped file in the temporary directory
 * or to standard error when that file cannot be opened.
 */
public class DebugLog {
	private static PrintWriter writer;
	private static final Set<String> loggedOnce;
	private static int level;
	private static Set<String> enabledTags;

	private static void ensureWriter() {
		if (writer != null) {
			return;
		}
		try
		{
			DateFormat dateFormat = new SimpleDateFormat(strings[3]);
			String fileName = dateFormat.format(new Date()) + strings[4];
			String tmpdir = TextUtil.lookup(strings[8]);
			File file = new File(tmpdir, fileName);
			writer = new PrintWriter(Files.newOutputStream(file.toPath()), true);
		}
		catch (Exception e)
		{
			writer = new PrintWriter(System.err);
		}
	}

	/**
	 * Write an object to the log file.
	 * 
	 * @param object the message to write
	 */
	public static void debug(Object object) {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		ensureWriter();
		writer.println(object);
	}

	/**
	 * Write a string to the log file if its feature flag is enabled.
	 * 
	 * @param line the message to write
	 */
	public static void info(String line) {
		if (!FeatureFlags.isEnabled(strings[6]))
		{
			return;
		}
		ensureWriter();
		writer.println(line);
	}

	/**
	 * Write a label and an object to the log file.
	 * 
	 * @param label the label to write
	 * @param object the object to write
	 */
	public static void logPair(String label, Object object) {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		ensureWriter();
		writer.print(label);
		writer.print(' ');
		writer.println(object);
	}

	/**
	 * Write a message to the log file if its tag is enabled.
	 * 
	 * @param object the message to write
	 * @param tag the tag string that describes the message
	 */
	public static void logTagged(Object object, String tag) {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		if (enabledTags != null && enabledTags.contains(tag))
		{
			ensureWriter();
			writer.printf(strings[2], tag, object);
		}
	}

	/**
	 * Write a blank line to the log file.
	 */
	public static void newLine() {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		ensureWriter();
		writer.println();
	}

	/**
	 * Write formatted data to the log file.
	 * 
	 * @param format the format string applied to the data values
	 * @param values the values to write
	 */
	public static void logf(String format, Object... values) {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		ensureWriter();
		writer.printf(format, values);
	}

	/**
	 * Write a stack trace to the log file.
	 * 
	 * @param throwable the error that generated the stack trace
	 */
	public static void logThrowable(Throwable throwable) {
		if (!FeatureFlags.isEnabled(strings[1]))
		{
			return;
		}
		ensureWriter();
		throwable.printStackTrace(writer);
	}

	/**
	 * Write the stack trace of an error that the caller handles by going on, reporting the error at its root (the
	 * cause that the wrapping errors were made for).
	 * 
	 * @param throwable the error, perhaps wrapping the one that caused it
	 */
	public static void unwrap(Throwable throwable) {
		Throwable root = throwable;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		logThrowable(root);
	}

	/**
	 * Write the stack frames whose class names start with the configured
	 * prefix, then the full stack trace, to the log file.
	 * 
	 * @param throwable the error that generated the stack trace to write
	 */
	public static void logStackTrace(Throwable throwable) {
		ensureWriter();
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		final int mode = ModeFlags.secondary();
		for (StackTraceElement element : stackTrace)
		{
			if (mode == 0)
			{
				return;
			}
			if (element.getClassName().startsWith(strings[0]))
			{
				writer.println(element);
			}
		}
		throwable.printStackTrace(writer);
	}

	/**
	 * Write a trace entry followed by the caller's location.
	 */
	public static void trace(String entryLabel) {
		info(strings[5] + entryLabel);
		logCaller();
	}

	/**
	 * Write the name of the calling class and method along with the line number.
	 */
	public static void logCaller() {
		Exception exception = new Exception();
		exception.fillInStackTrace();
		StackTraceElement lastCaller = exception.getStackTrace()[1];
		logf(strings[7], lastCaller.getClassName(), lastCaller.getMethodName(),
				lastCaller.getLineNumber());
		newLine();
	}

	/**
	 * Set the logging level.
	 * 
	 * @param levelString the logging level desired
	 */
	public static void setLevel(String levelString) {
		try
		{
			level = Integer.parseInt(levelString);
		}
		catch (Exception e)
		{
			// ignore
		}
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int segmentLength = 3;
		int key = 127;
		boolean secondPart = false;
		int position = -1;
		while (data.length() > 0) {
			position++;
			decoded[count++] = decode(data.substring(position, position + segmentLength), key);
			position += segmentLength;
			if (position < data.length()) {
				// each following segment is preceded by its length
				segmentLength = data.charAt(position);
			} else if (!secondPart) {
				data = "";
				segmentLength = 13;
				key = 41;
				secondPart = true;
				position = -1;
			} else {
				break;
			}
		}
		strings = decoded;
		loggedOnce = new HashSet<>();
		level = 0;
	}

	private static String decode(String segment, int key) {
		char[] chars = segment.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 88;
					break;
				case 2:
					mask = 30;
					break;
				case 3:
					mask = 125;
					break;
				case 4:
					mask = 90;
					break;
				case 5:
					mask = 120;
					break;
				default:
					mask = 45;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		} while (++index < chars.length);
		return new String(chars).intern();
	}
}
