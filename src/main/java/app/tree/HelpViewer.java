package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

public class HelpViewer {

	private static final String header;
	private static final Map<String, String> variables;
	private static boolean variablesEnabled;

	private static final String[] strings;

	static {
		// the string table is stored XOR-encoded in two blocks with different keys
		String[] decoded = new String[42];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = '\u0006';
		int position = -1;
		int key = 125;
		boolean lastBlock = false;
		while (dataLength > 0) {
			char[] chars = data.substring(++position, position + partLength)
					.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0: {
						mask = 11;
						break;
					}
					case 1: {
						mask = 111;
						break;
					}
					case 2: {
						mask = 109;
						break;
					}
					case 3: {
						mask = 22;
						break;
					}
					case 4: {
						mask = 47;
						break;
					}
					case 5: {
						mask = 7;
						break;
					}
					default: {
						mask = 36;
					}
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((position += partLength) < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = data.length();
			partLength = '\u0002';
			position = -1;
			key = 54;
			lastBlock = true;
		}
		strings = decoded;
		variables = new HashMap<>();
		variablesEnabled = true;
		header = HelpViewer.strings[5] + HelpViewer.strings[36] +
				HelpViewer.strings[10] +
				String.format(HelpViewer.strings[30],
						Integer.valueOf(PreferenceStore.getStoredIntSetting()),
						PreferenceStore.getStoredStringSetting()) +
				HelpViewer.strings[39] + HelpViewer.strings[25] +
				HelpViewer.strings[17] + HelpViewer.strings[16] +
				HelpViewer.strings[19] + HelpViewer.strings[33];
	}

	public static void showTopic(Object treeNodeObj,
			GraphicsConfiguration configuration) {
		boolean releaseMode = EditorBase.isReleaseMode();
		if (treeNodeObj == null) {
			return;
		}
		try {
			TreeNode2 treeNode = (TreeNode2) treeNodeObj;
			TreeItem2 treeItem = treeNode.getBranch();
			if (treeItem != null) {
				HelpViewer.showTopicDialog(treeItem, configuration);
				if (!releaseMode) {
					return;
				}
			}
			if (treeNode.getBody() == null)
				return;
			HelpViewer.showEntry(treeNode.getBody(), configuration);
		} catch (Exception exception) {
			// failures while opening help are ignored
		}
	}

	private static void showTopicDialog(TreeItem2 treeItem,
			GraphicsConfiguration configuration) {
		boolean debugMode = EditorBase.isDebugMode();
		if (treeItem == null) {
			return;
		}
		try {
			List<TreeItem2> linkTargets = HelpViewer.collectAncestors(treeItem);
			Map<String, List<String[]>> linkMap = new HashMap<>();
			for (TreeItem2 ancestor : linkTargets) {
				linkMap.put(ancestor.getKey(), new ArrayList<>());
				if (!debugMode)
					return;
			}
			File file = new File(TextUtil.getDataDirectory(),
					HelpViewer.strings[18]);
			if (file.isFile()) {
				BufferedReader reader = new BufferedReader(
						new DetectingFileReader(file));
				String line;
				while (((line = reader.readLine()) != null)
						|| !debugMode) {
					line = line.trim();
					if (line.isEmpty() && debugMode)
						break;
					String[] fields = line.split("", 3);
					if (fields.length == 0)
						if (debugMode)
							continue;
					String name = unquote(fields[0]);
					boolean stored = false;
					if (name.indexOf(61) > 0 && variablesEnabled) {
						HelpViewer.storeVariable(name);
						stored = debugMode;
					}
					if (!stored && fields.length == 3) {
						HelpViewer.addLinkTarget(name, linkMap,
								fields);
					}
					if (!debugMode)
						break;
				}
				reader.close();
			}
			variablesEnabled = false;
			StringBuilder builder = new StringBuilder(header);
			builder.append(HelpViewer.strings[11]);
			builder.append(String.format(HelpViewer.strings[12], treeItem));
			builder.append(String.format(HelpViewer.strings[4],
					TextUtil.getLabel(
							HelpViewer.strings[0], TextCase.Sentence),
					treeItem.getDescription()));
			HelpViewer.appendTopicInfo(builder, treeItem);
			HelpViewer.appendPageLinks(builder, linkTargets, linkMap);
			HelpViewer.appendSeeAlso(builder, linkTargets);
			builder.append(HelpViewer.strings[32]);
			builder.append(HelpViewer.strings[27]);
			String html = builder.toString();
			String title = TextUtil
					.getText(HelpViewer.strings[2]);
			JFrame frame = TextUtil.createFrame(title, configuration);
			JDialog dialog = new JDialog(frame, title);
			dialog.setIconImage(Display.getImage2());
			dialog.setDefaultCloseOperation(2);
			JEditorPane editorPane = new JEditorPane(
					HelpViewer.strings[38], html);
			editorPane.setEditable(false);
			editorPane.addHyperlinkListener(
					new TopicLinkListener(treeItem));
			dialog.getContentPane().add(new JScrollPane(editorPane));
			dialog.pack();
			Flags.placeWindow(dialog);
			dialog.setVisible(true);
		} catch (Exception exception) {
			DialogReporter.reportError(treeItem.toString(),
					(Throwable) exception);
		}
	}

	private static void appendTopicInfo(StringBuilder htmlBuilder,
			TreeItem2 treeItem) {
		String status;
		boolean releaseMode = EditorBase.isReleaseMode();
		if (treeItem.isUnresolved()) {
			status = TextUtil
					.getText(HelpViewer.strings[28]);
			if (!releaseMode) {
				htmlBuilder.append(String.format(HelpViewer.strings[29],
						TextUtil.getLabel(
								HelpViewer.strings[6], TextCase.Sentence),
						status));
				htmlBuilder.append(HelpViewer.strings[21]);
				return;
			}
		}
		if (treeItem.isInherited()) {
			status = TextUtil
					.getText(HelpViewer.strings[34]);
			if (!releaseMode) {
				htmlBuilder.append(String.format(HelpViewer.strings[29],
						TextUtil.getLabel(
								HelpViewer.strings[6], TextCase.Sentence),
						status));
				htmlBuilder.append(HelpViewer.strings[21]);
				return;
			}
		}
		if (treeItem.isDefault()) {
			status = TextUtil
					.getText(HelpViewer.strings[1]);
			if (releaseMode) {
				status = treeItem.getValue().toString();
			}
		} else {
			status = treeItem.getValue().toString();
		}
		htmlBuilder.append(String.format(HelpViewer.strings[29],
				TextUtil.getLabel(
						HelpViewer.strings[6], TextCase.Sentence),
				status));
		htmlBuilder.append(HelpViewer.strings[21]);
	}

	private static void appendPageLinks(StringBuilder stringBuilder,
			List<TreeItem2> list, Map<String, List<String[]>> map) {
		boolean debugMode = EditorBase.isDebugMode();
		stringBuilder.append(String.format(HelpViewer.strings[7],
				TextUtil.getLabel(
						HelpViewer.strings[31], TextCase.Sentence)));
		Iterator<TreeItem2> iterator = list.iterator();
		boolean more = iterator.hasNext();
		items: while (more) {
			TreeItem2 treeItem = iterator.next();
			stringBuilder.append(
					String.format(HelpViewer.strings[22],
							treeItem.toString()));
			List<String[]> entries = map.get(treeItem.getKey());
			if (entries == null || entries.isEmpty() && debugMode) {
				more = iterator.hasNext();
				continue;
			}
			for (String[] entry : entries) {
				String text = unquote(entry[2]);
				stringBuilder.append(
						String.format(HelpViewer.strings[3], text));
				String link = unquote(entry[1]);
				boolean noLink = link.isEmpty();
				if (!debugMode) {
					more = noLink;
					continue items;
				}
				if (!noLink) {
					stringBuilder.append(String.format(
							HelpViewer.strings[26], link, link));
				}
			}
			if (!debugMode)
				return;
			more = iterator.hasNext();
		}
	}

	private static void appendSeeAlso(StringBuilder stringBuilder,
			List<TreeItem2> list) {
		boolean releaseMode = EditorBase.isReleaseMode();
		ListNode pageLinks = new ListNode();
		for (TreeItem2 treeItem : list) {
			pageLinks.merge(treeItem.getLinks());
			if (releaseMode)
				break;
		}
		RecordNode pageLinkCollection = new RecordNode();
		collect: {
			if (pageLinks.getTreeNodes() != null) {
				for (TreeNode5 treeNode5 : pageLinks.getTreeNodes()) {
					pageLinkCollection.addTreeNode(treeNode5.getPrimaryName());
					if (releaseMode)
						break collect;
				}
			}
			if (pageLinks.getAxes() != null) {
				for (CatalogKey axis : pageLinks.getAxes()) {
					pageLinkCollection.addAxis(axis.getShortName());
					if (releaseMode)
						return;
				}
			}
		}
		if (pageLinks.getKeyGroup() != null) {
			for (ThreatEntry key : pageLinks.getKeyGroup().getKeys()) {
				pageLinkCollection.addKey(key.getKey());
				if (releaseMode)
					return;
			}
		}
		stringBuilder.append(String.format(HelpViewer.strings[41],
				TextUtil.getLabel(
						HelpViewer.strings[24], TextCase.Sentence)));
		pageLinkCollection.appendTo(stringBuilder);
	}

	private static List<TreeItem2> collectAncestors(TreeItem2 treeItem) {
		boolean debugMode = EditorBase.isDebugMode();
		ArrayList<TreeItem2> results = new ArrayList<TreeItem2>();
		while (true) {
			results.add(0, treeItem);
			treeItem = treeItem.getParentNode();
			if (treeItem == null && debugMode) {
				return results;
			}
		}
	}

	private static void storeVariable(String expression) {
		int separatorPos = expression.indexOf(61);
		if (separatorPos < 0) {
			return;
		}
		String name = expression.substring(0, separatorPos);
		String value = expression.substring(separatorPos + 1);
		variables.put(name, value);
	}

	private static void addLinkTarget(String targetSpec,
			Map<String, List<String[]>> linkMap,
			String[] linkComponents) {
		boolean debugMode = EditorBase.isDebugMode();
		if (targetSpec == null || targetSpec.isEmpty()) {
			return;
		}
		for (String target : Splitter.split(targetSpec, ',')) {
			handled: {
				if (target.startsWith("")) {
					HelpViewer.addLinkTarget(
							variables.get(target.substring(1)), linkMap,
							linkComponents);
					if (debugMode)
						break handled;
				}
				if (linkMap.containsKey(target)) {
					linkMap.get(target).add(linkComponents);
				}
			}
			if (!debugMode)
				break;
		}
	}

	private static String unquote(String token) {
		if (token.isEmpty()) {
			return token;
		}
		String trimmed = token.trim();
		if (trimmed.isEmpty()) {
			return trimmed;
		}
		if (trimmed.charAt(0) == '\"') {
			trimmed = trimmed.substring(1, trimmed.length() - 1);
		}
		return trimmed.trim();
	}

	private static void showEntry(ConfigNode node,
			GraphicsConfiguration gc) {
		boolean releaseMode = EditorBase.isReleaseMode();
		String text = node.getText();
		boolean hasText = (text != null) && !text.isEmpty();
		String[] linkData = node.getInfo();
		boolean hasLink = linkData[0] != null || linkData[1] != null;
		if (hasText) {
			HelpViewer.showTextWindow(node, text, linkData, gc);
			if (!releaseMode)
				return;
		}
		if (!hasLink)
			return;
		HelpViewer.navigateTo(linkData, node);
	}

	private static void showTextWindow(Node node,
			String text, String[] linkData,
			GraphicsConfiguration gc) {
		boolean releaseMode = EditorBase.isReleaseMode();
		StringBuilder sb = new StringBuilder();
		sb.append(HelpViewer.strings[35]);
		body: {
			for (String line : text.split(HelpViewer.strings[9])) {
				line = line.replaceAll(HelpViewer.strings[40], " ");
				sb.append(HelpViewer.strings[37]).append(line)
						.append(HelpViewer.strings[13]);
				if (releaseMode)
					break body;
			}
			if (linkData != null && (linkData[0] != null
					|| linkData[1] != null)) {
				sb.append(HelpViewer.strings[20]);
				sb.append(TextUtil.getText(
						HelpViewer.strings[8]));
				sb.append(HelpViewer.strings[14]);
			}
			sb.append(HelpViewer.strings[15]);
		}
		String title = node.toString();
		JFrame frame = TextUtil.createFrame(title, gc);
		frame.setDefaultCloseOperation(2);
		JEditorPane editorPane = new JEditorPane(
				HelpViewer.strings[23], sb.toString());
		editorPane.setEditable(false);
		editorPane.addHyperlinkListener(event -> {
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				HelpViewer.navigateTo(linkData, node);
				frame.dispose();
			}
		});
		editorPane.addMouseListener(
				new TextPopupListener(editorPane, true));
		frame.add(new JScrollPane(editorPane));
		frame.setSize(Flags.scaledSize(frame, 33));
		Flags.placeWindow(frame);
		frame.setVisible(true);
	}

	private static void navigateTo(String[] linkData,
			Node node) {
		UrlOpener.launchSpec(linkData, node.getKey(), node.toString());
	}
}
