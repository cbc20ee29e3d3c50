package app.tree;

import java.util.Arrays;

class BlankValue extends CellValue2 {

	BlankValue(ActionContext context) {
		super(new CommandContext(context));
	}

	@Override
	OptionMap getDefinition() {
		return null;
	}

	@Override
	void writeObject(Object definition) {
		CommandContext context = (CommandContext) this.context;
		context.clearState();
		try {
			Attributes attributes = (Attributes) definition;
			context.bind(attributes);
			String command = attributes.getTagName().toLowerCase();
			if (command.startsWith(names[7]))
				CommandHandler.handleAction(context);
			else if (command.startsWith(names[2]))
				TagWriter.write(context);
			else if (command.startsWith(names[3]))
				HeaderCommand.execute(context);
			else if (command.startsWith(names[8]))
				BorderCommand.execute(context);
			else if (command.startsWith(names[6]))
				ActionDispatcher.handleAction(context);
			else if (command.startsWith(names[1]))
			{	if(Display.isStandard()) {
					FrameCommand.execute(context);
				}
			}
			else if (command.startsWith(names[4]))
				LinkCommand.execute(context);
			else if (command.startsWith(names[5]))
				ReportBuilder2.build(context);
			else if (command.startsWith(names[0]))
				ReportWriter8.writeReport(context);
		} catch (Exception e) {
			super.writeObject(definition);
			return;
		}

	}

	@Override
	String format(NumberFormat2 output) {
		return context.toString();
	}

	@Override
	Object getValue() {
		return null;
	}

	private static final String[] names = loadNames();

	// Decodes the string table, which is stored in two parts with different masks;
	// after the first entry of each part, each entry is preceded by its length.
	private static String[] loadNames() {
		final String[] decoded = new String[9];
		Arrays.fill(decoded, "");
		int decodedIndex = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char wordLength = '\004';
		int base = 38;
		boolean lastPart = false;
		char[] chars;
		int keyOffset = -1;
		while (encodedLength > 0) {
			keyOffset += 1;
			chars = encoded.substring(keyOffset, keyOffset + wordLength)
					.toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 36;
					break;
				case 1:
					mask = 50;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 52;
					break;
				case 4:
					mask = 93;
					break;
				case 5:
					mask = 42;
					break;
				default:
					mask = 63;
					break;
				}
				chars[i] = (char) (chars[i] ^ (base ^ mask));
				i++;
			} while (i < chars.length);
			decoded[(decodedIndex++)] = new String(chars).intern();
			keyOffset += wordLength;
			if (keyOffset < encodedLength) {
				wordLength = encoded.charAt(keyOffset);
				continue;
			}
			if (lastPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			wordLength = '\005';
			keyOffset = -1;
			base = 101;
			lastPart = true;
		}

		return decoded;
	}
}
