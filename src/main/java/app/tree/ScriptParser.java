package app.tree;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScriptParser
{
	private final FileSet handler;
	private final List<String> commands;
	private final File file;
	private int version = 0;
	private static final String[] encodedStrings;

	public ScriptParser(FileSet handler, File file)
	{
		boolean flag = CatalogItemBase.isUnflagged();
		this.commands = new ArrayList<>();
		this.handler = handler;
		this.file = file;

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
		{
			StringBuilder buffer = new StringBuilder();

			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					// the last command may lack its closing ';'
					if (buffer.length() > 0)
					{
						this.commands.add(buffer.append(';').toString());
					}

					break;
				}

				line = line.trim();
				if (line.isEmpty() && !flag || line.startsWith(encodedStrings[12]) && !flag)
				{
					continue;
				}

				if (buffer.length() > 0)
				{
					buffer.append(' ');
				}

				// every ';' ends a command; the remainder carries over to the next one
				int pos = line.indexOf(59);
				while (pos > 0)
				{
					buffer.append(line, 0, pos + 1);
					line = line.substring(pos + 1);
					this.commands.add(buffer.toString());
					buffer = new StringBuilder();
					pos = line.indexOf(59);
				}

				buffer.append(line);
				if (flag)
				{
					break;
				}
			}

			String first = this.commands.get(0);
			Tokenizer3 tokenizer = new Tokenizer3(first);
			String command = tokenizer.nextToken();
			if (!encodedStrings[3].equals(command))
			{
				return;
			}

			Map<String, String> params = this.parseParams(tokenizer.nextUntil(""));
			this.version = Integer.parseInt(params.get(encodedStrings[11]));
		}
		catch (FileNotFoundException e)
		{
			DebugLog.unwrap(e);
		}
		catch (Exception e)
		{
			DebugLog.unwrap(e);
		}
	}

	private Map<String, String> parseParams(String text)
	{
		boolean flag = CatalogItemBase.isUnflagged();
		Map<String, String> result = new HashMap<>();
		int semicolon = text.indexOf(59);
		if (semicolon > 0)
		{
			text = text.substring(0, semicolon);
		}

		String[] parts = text.split("");

		for (int i = 0; i < parts.length; i++)
		{
			String param = parts[i];
			if (!param.trim().isEmpty() || flag)
			{
				int equals = param.indexOf(61);
				if (equals < 0)
				{
					result.put(param, "");
					if (!flag)
					{
						continue;
					}
				}

				result.put(param.substring(0, equals).trim(), param.substring(equals + 1).trim());
			}

			if (flag)
			{
				break;
			}
		}

		return result;
	}

	public boolean isVersionAbove2()
	{
		return this.version > 2;
	}

	public void processCommands()
	{
		boolean flag = CatalogItemBase.isUnflagged();
		this.commands.remove(0);

		for (String cmd : this.commands)
		{
			Tokenizer3 tokenizer = new Tokenizer3(cmd);
			String operation = tokenizer.nextToken();
			if (operation == null && !flag)
			{
				continue;
			}

			operation = operation.toLowerCase();
			if (operation.equals(encodedStrings[10]))
			{
				this.disableItems(tokenizer);
			}
			else if (operation.equals(encodedStrings[14]))
			{
				this.loadFiles(tokenizer);
			}
			else if (operation.equals(encodedStrings[8]))
			{
				this.handleEntry(tokenizer);
			}
			else if (operation.equals(encodedStrings[5]))
			{
				this.ignoreCommand(tokenizer);
			}
			else if (operation.equals(encodedStrings[4]))
			{
				this.applyRules(tokenizer, false);
			}
			else if (operation.equals(encodedStrings[2]))
			{
				this.applyRules(tokenizer, true);
			}
			else if (operation.equals(encodedStrings[1]))
			{
				this.ignoreEntry(tokenizer);
			}
			else if (operation.equals(encodedStrings[6]))
			{
				this.ignoreOption(tokenizer);
			}
			else
			{
				LogConsole.refreshMenuAndLog(LogLevel.WARNING, encodedStrings[7] + cmd);
			}

			if (flag)
			{
				break;
			}
		}
	}

	private void disableItems(Tokenizer3 tokenizer)
	{
		boolean flag = CatalogItemBase.getFlag();
		Map<String, String> params = this.parseParams(tokenizer.nextUntil(""));
		if (params.isEmpty())
		{
			this.handler.reset();
		}
		else
		{
			for (String tagStr : params.keySet())
			{
				TreeNode5 node = ResourceHub.getMainService().find(tagStr);
				if (node != null)
				{
					this.handler.addSource(node);
				}

				if (!flag)
				{
					return;
				}
			}
		}
	}

	private void loadFiles(Tokenizer3 tokenizer)
	{
		boolean flag = CatalogItemBase.getFlag();
		Map<String, String> params = this.parseParams(tokenizer.nextUntil(""));

		for (String filename : params.keySet())
		{
			try
			{
				File target = new File(filename);
				if (!target.isAbsolute())
				{
					// relative names are resolved against the script's directory
					target = new File(this.file.getParentFile(), filename);
				}

				this.handler.addFile(target);
			}
			catch (Exception e)
			{
				DialogReporter.reportError(Tokenizer3.getText(tokenizer), e);
			}

			if (!flag)
			{
				return;
			}
		}
	}

	private void handleEntry(Tokenizer3 tokenizer)
	{
		boolean flag = CatalogItemBase.isUnflagged();
		String key = tokenizer.nextUntil(encodedStrings[0]);
		ThreatEntry entry = ThreatCatalog.find(key);
		if (entry != null)
		{
			LogConsole.refreshMenuAndLog(LogLevel.WARNING, encodedStrings[15] + key);
		}

		String name = tokenizer.nextUntil("");
		if (entry == null)
		{
			this.createEntry(key, name);
			if (!flag)
			{
				return;
			}
		}

		entry.setDisplayName(name);
	}

	private void createEntry(String key, String name)
	{
		ThreatEntry parent = null;
		int dot = key.lastIndexOf(46);
		if (dot > 0)
		{
			parent = ThreatCatalog.find(key.substring(0, dot));
			if (parent == null)
			{
				return;
			}
		}

		ThreatCatalog.register(new ThreatEntry(key, name, parent));
	}

	private void ignoreCommand(Tokenizer3 tokenizer)
	{
	}

	private void applyRules(Tokenizer3 tokenizer, boolean exclusive)
	{
		List<TreeNode5> nodes = new ArrayList<>();
		List<ThreatEntry> entries = new ArrayList<>();
		String nodeStr = tokenizer.nextUntil(encodedStrings[9]);
		String[] parts = nodeStr.split("");

		for (String s : parts)
		{
			TreeNode5 node = ResourceHub.getMainService().find(s);
			if (node != null)
			{
				nodes.add(node);
			}
		}

		if (nodes.isEmpty())
		{
			return;
		}

		nodeStr = tokenizer.nextUntil(encodedStrings[0]);
		parts = nodeStr.split("");

		for (String tok : parts)
		{
			ThreatEntry entry = ThreatCatalog.find(tok);
			if (entry != null)
			{
				entries.add(entry);
			}
		}

		if (entries.isEmpty())
		{
			return;
		}

		double rate = 0.0;
		Adjustment multiplier = Adjustment.DEFAULT;
		int[] limits = new int[NameRegistry.count()];
		Arrays.fill(limits, -1);
		String remaining = tokenizer.nextUntil("");
		Map<String, String> params = this.parseParams(remaining);

		for (String key : params.keySet())
		{
			String value = params.get(key);
			// a parameter without a value discards the whole rule
			if (value.isEmpty())
			{
				return;
			}

			if (key.equalsIgnoreCase(""))
			{
				rate = Double.parseDouble(value);
				continue;
			}

			if (key.equalsIgnoreCase(encodedStrings[13]))
			{
				multiplier = Adjustment.parse(value);
				continue;
			}

			CatalogKey nameEntry = NameRegistry.find(key);
			if (nameEntry == null)
			{
				continue;
			}

			limits[nameEntry.getIndex()] = Integer.parseInt(value);
		}

		for (TreeNode5 nx : nodes)
		{
			for (ThreatEntry en : entries)
			{
				this.handler.addEvent(nx, en, rate, multiplier, limits, exclusive);
			}
		}
	}

	private void ignoreEntry(Tokenizer3 tokenizer)
	{
	}

	private void ignoreOption(Tokenizer3 tokenizer)
	{
	}

	static
	{
		// decodes the string table: length-prefixed segments, each masked with a key and a 7-step pattern
		String[] strings = new String[16];
		Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char segmentLength = '\u0002';
		int pos = -1;
		int key = 94;
		boolean lastPart = false;

		while (dataLength > 0)
		{
			pos++;
			char[] datac = data.substring(pos, pos + segmentLength).toCharArray();
			int j = 0;

			do
			{
				int mask;
				switch (j % 7)
				{
					case 0 :
						mask = 28;
						break;
					case 1 :
						mask = 27;
						break;
					case 2 :
						mask = 81;
						break;
					case 3 :
						mask = 104;
						break;
					case 4 :
						mask = 91;
						break;
					case 5 :
						mask = 89;
						break;
					default :
						mask = 104;
				}

				datac[j] = (char)(datac[j] ^ (key ^ mask));
				j++;
			}
			while (j < datac.length);

			strings[count++] = new String(datac).intern();
			pos += segmentLength;
			if (pos < dataLength)
			{
				segmentLength = data.charAt(pos);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			data = "";
			dataLength = "".length();
			segmentLength = '\u0007';
			pos = -1;
			key = 117;
			lastPart = true;
		}

		encodedStrings = strings;
	}
}
