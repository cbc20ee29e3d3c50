package app.tree;

import java.util.Arrays;

public class ActionDispatcher {
 private static final String[] stringTable;
	static {
		String[] decoded = new String[12];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int len = "".length();
		char partLength = '\u0004';
		int position = -1;
		int seed = 5;
		boolean secondBlock = false;
		// decodes the string table in two blocks with different seeds
		while (len > 0) {
			char[] keyChars = data.substring(++position, position + partLength).toCharArray();
			int index = 0;
			do {
				int salt;
				switch (index % 7) {
				case 0:
					salt = 44;
					break;
				case 1:
					salt = 5;
					break;
				case 2:
					salt = 18;
					break;
				case 3:
					salt = 55;
					break;
				case 4:
					salt = 21;
					break;
				case 5:
					salt = 34;
					break;
				default:
					salt = 47;
					break;
				}
				keyChars[index] = (char) (keyChars[index] ^ (seed ^ salt));
				index++;
			} while (index < keyChars.length);
			decoded[count++] = new String(keyChars).intern();
			if ((position += partLength) < len) {
				partLength = data.charAt(position);
			} else if (!secondBlock) {
				data = "";
				len = "".length();
				partLength = '\t';
				position = -1;
				seed = 91;
				secondBlock = true;
			} else {
				break;
			}
		}
		stringTable = decoded;
	}

	public static void handleAction (final ActionContext ctx) {
		final Attributes atts = ctx.getAttributes();
		String text = SettingsReader.findFirstValue(atts, stringTable[1]);
		if (text == null)
			text = atts.getText();
		if (text == null || text.isEmpty())
			text = ctx.treeItemPattern();
		String actName = atts.getTagName().toLowerCase();

		String refKey = SettingsReader.findFirstValue(atts, new String[] {stringTable[10], stringTable[0], stringTable[2]});

		TreeItem2 itemHandle = ctx.findHandle(refKey);
		if (itemHandle != null)
			dispatchAction(ctx, text, actName, itemHandle);
	}

	private static void dispatchAction (final ActionContext ctx, final String text, final String actName, TreeItem2 itemHandle) {

		if (itemHandle == null) {
			ctx.setValue(stringTable[9]);
		} else if (actName.equals(stringTable[3]))
			ctx.setValue(itemHandle.getShortName());
		else if (actName.equals(stringTable[5]))
			ctx.setValue(itemHandle.getFullName());
		else if (actName.equals(stringTable[7]))
			applyStatusIcon(ctx, itemHandle);
		else if (actName.equals(stringTable[6]))
			applyDisplayText(ctx, itemHandle);
		else if (actName.equals(stringTable[11]))
			ctx.setValue(ValueFormatter.formatTextSpan(text, itemHandle));
	}

	private static void applyStatusIcon (
		ActionContext ctx,
		TreeItem2 itemHandle) {
		final Decision dec = ctx.getDecisionTable()
			.styleFor(ctx.getScope(null))
			.decide(itemHandle);
		final String key = dec != Decision.NO ? stringTable[8] : stringTable[4];
		ctx.setValue(TextUtil.getMessage(key));
	}

	private static void applyDisplayText (
		ActionContext ctx,
		TreeItem2 itemHandle) {
		final String result = ctx.getWorkspace().getZones()
			.evaluate(ctx.getScope(null), itemHandle, ctx.getCurrentRecord());
		if (result != null)
			ctx.setValue(result);
	}

}
