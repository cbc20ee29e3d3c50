package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ClassDocWriter {
	private final Attributes options;
	private final ActionContext context;
	private final List<ModuleNode> members;
	private final List<CatalogKey> fieldMembers;
	private final List<Adjustment> methodMembers;
	private final MultiSink writer;
	private final ReportExporter4 formatter;

	public static void generate(ActionContext context) {
		ClassDocWriter doc = new ClassDocWriter(context);

		String tag = doc.options.getTagName().toLowerCase();
		if (tag.equals(strings[1])) {
			doc.writeDetails();
		} else if (tag.equals(strings[18])) {
			doc.writeHeading();
		} else if (tag.equals(strings[11])) {
			doc.writeSections();
		} else if (tag.equals(strings[10])) {
			doc.writeSummary();
		} else {
			LogConsole.logValue(LogLevel.ERROR, doc.options);
		}
	}

	private ClassDocWriter(ActionContext context) {
		options = context.getAttributes();
		this.context = context;
		writer = new MultiSink(context);

		members = context.resolveItems(context.getMemberItems());
		fieldMembers = context.resolveAxes(context.getFieldAxes());
		methodMembers = context.resolveKeys(context.getMethodKeys());

		boolean shape = options.getBooleanAttr(strings[12], false);
		boolean state = options.getBooleanAttr(strings[7], true);

		formatter = new ReportExporter4(fieldMembers, methodMembers, writer, shape, state);
	}

	private void writeHeading() {
		String summary = options.putAttr(strings[2], "");
		context.addSection(summary, members);
	}

	private void writeSections() {
		if (strings[16].equalsIgnoreCase(options.getAttr(strings[13]))) {
			writeGroupedSections();
		} else {
			writeSectionsPlain();
		}
	}

	private void writeSectionsPlain() {
		Context2 pages = context.getWorkspace().getPages();
		TreeNode5 rootType = ResourceHub.getMainService().getRootType();

		{
			ReportNode root = new ReportNode(true, rootType.getQualifiedName());

			for (Bookmark space : pages.getGroups()) {
				ReportNode node = root
						.addChild(true, String.format(strings[15], TextUtil.label(strings[25]), space.toString()));
				writeMembers(node, true, space.getPages());
			}

			writeTree(root);
		}

		{
			ReportNode root = new ReportNode(true, TextUtil.label(strings[5]));

			for (Bookmark space : pages.getGroups()) {
				ReportNode node = root
						.addChild(true, String.format(strings[15], TextUtil.label(strings[25]), space.toString()));
				writeMembers(node, false, space.getPages());
			}

			writeTree(root);
		}

	}

	private void writeGroupedSections() {
		Workspace workspace = context.getWorkspace();
		Context2 pages = workspace.getPages();
		TreeNode5 rootType = ResourceHub.getMainService().getRootType();

		Set<NodeGroup> selection = context.selectNodes(context.getNodeSelection());

		for (NodeGroup group : selection) {
			String label = String.format(strings[28], TextUtil.label(strings[24]), group.toString());
			ReportNode root = new ReportNode(true, label);

			// holds the matching members, their ancestors and their owning spaces
			Set<Object> spaces = new HashSet<>();
			collectMembers(spaces, true, group);

			{
				ReportNode shapes = root.addChild(true, rootType.getQualifiedName());

				for (Bookmark space : pages.getGroups()) {
					if (spaces.contains(space)) {
						writeMembersIn(shapes.addChild(true, space.toString()), spaces,
								space.getPages());
					}
				}
			}

			{
				spaces.clear();
				collectMembers(spaces, false, group);

				ReportNode states = root.addChild(true, TextUtil.label(strings[21]));

				for (Bookmark space : pages.getGroups()) {
					if (spaces.contains(space)) {
						writeMembersIn(states.addChild(true, space.toString()), spaces,
								space.getPages());
					}
				}
			}

			writeTree(root);
		}
	}

	private void collectMembers(Set<Object> spaces, boolean shape,
			NodeGroup group) {
		for (ModuleNode member : context.getWorkspace().getPages().getAllItems()) {
			if (member.hasChildrenList()
					|| !members.contains(member)
					|| shape != member
					.matchesAllTags()
					|| member.getProfile() != group) {
				continue;
			}

			ModuleNode another = member;
			do {
				if (another == null) {
					spaces.add(member.getOwner());
					break;
				}

				spaces.add(another);
				another = another.getParent();
			} while (true);
		}
	}

	private List<ModuleNode> membersOf(NodeGroup type, Bookmark space) {
		List<ModuleNode> shapes = new ArrayList<>();

		for (ModuleNode shape : members) {
			if ((type != null && shape.getProfile() != type)
					|| (space != null && shape.getOwner() != space)) {
				continue;
			}

			shapes.add(shape);
		}

		return shapes;
	}

	private void writeMembers(ReportNode node, boolean shape,
			List<ModuleNode> members) {
		for (ModuleNode member : members) {
			do {
				if (!member.hasChildrenList()) {
					if (shape
							== member.matchesAllTags()
							&& this.members.contains(member)) {
						node.addChild(false, member.toString());
					}

					break;
				}

				writeMembers(node.addChild(true, member.toString()), shape,
						member.getChildren());
				break;
			} while (true);
		}
	}

	private void writeMembersIn(ReportNode node, Set<Object> members,
			List<ModuleNode> shapes) {
		for (ModuleNode shape : shapes) {
			if (!members.contains(shape)) {
				continue;
			}

			if (shape.getChildren().isEmpty()) {
				node.addChild(false, shape.toString());
			} else {
				writeMembersIn(node.addChild(true, shape.toString()), members,
						shape.getChildren());
			}
		}
	}

	private void writeTree(ReportNode root) {
		writer.startSection();

		if (root.hasContent()) {
			writer.writeHeader(root.getLabel());
			writer.resetOutput();

			for (ReportNode element : root
					.getChildren()) {
				writeTreeNode(1, element);
			}

			writer.endBlock();
		}
	}

	private void writeTreeNode(int depth, ReportNode root) {
		if (root.hasContent()) {
			writer.writeCounted(depth, root.getLabel());
			writer.resetOutput();

			for (ReportNode element : root
					.getChildren()) {
				writeTreeNode(depth + 1, element);
			}

			writer.endBlock();
		}
	}

	private void writeDetails() {
		if (strings[3].equalsIgnoreCase(options.getAttr(strings[8]))) {
			for (NodeGroup group : context.selectNodes(context.getNodeSelection())) {
				String title = String.format(strings[15], TextUtil.label(strings[26]), group.toString());
				writer.writeFooter(title);
				writer.startSection();
				writeMemberDetails(membersOf(group, null));
				writer.startSection();
			}
			return;
		}

		for (Bookmark space : context.getWorkspace().getPages().getGroups()) {
			String title = String.format(strings[15], TextUtil.label(strings[9]), space.toString());
			writer.writeFooter(title);
			writer.startSection();
			writeMemberDetails(membersOf(null, space));
			writer.startSection();
		}
	}

	private void writeMemberDetails(List<ModuleNode> selected) {
		if (selected == null || selected.isEmpty()) {
			return;
		}

		Workspace workspace = context.getWorkspace();
		DefinitionRegistry main = ResourceHub.getMainService();

		ReportOptions rOptions = new ReportOptions(workspace, options);

		for (ModuleNode member : selected) {
			writer.writeFooter(member.toString());
			writer.writeRepeated(0.5, TextUtil.label(strings[26], TextCase.Sentence));
			writer.writeRepeated(1.0, member.getProfile().toString());
			writer.startSection();

			if (rOptions.isAutoFit()) {
				Collection<TreeNode5> tags = member.getTags();
				if (tags != null && tags.size() > 0) {
					writer.writeRepeated(0.5, TextUtil.label(strings[27], TextCase.Sentence));
					for (Object tag : tags) {
						writer.writeRepeated(1.0, tag.toString());
					}
					writer.startSection();
				}
			}

			if (rOptions.isBold()) {
				writer.writeRepeated(0.5, TextUtil.label(strings[30], TextCase.Sentence));
				writer.resetOutput();
				for (TreeNode5 type : main.getOrderedNodes()) {
					if (member.containsTag(type)) {
						writer.writeCounted(2 + type.getDepth(), type.toString());
					}
				}
				writer.endBlock();
				writer.startSection();
			}

			if (rOptions.isItalic()) {
				SettingsBlock properties = member.getSettings();
				if (properties != null && properties.size() > 0) {
					writer.writeRepeated(0.5, TextUtil.label(strings[4], TextCase.Sentence));
					writer.resetOutput();
					for (HeaderField property : properties.getEntries()) {
						String name = property.getName();
						String value = property.getValue();
						if (value != null && !value.isEmpty()) {
							writer.writeCounted(2, String.format(strings[15], name, value));
						}
					}
					writer.endBlock();
					writer.startSection();
				}
			}

			if (rOptions.isHidden()) {
				Map relations = member.getOutgoingLinks();
				if (!relations.isEmpty()) {
					writer.writeRepeated(0.5, TextUtil.label(strings[20], TextCase.Sentence));
					writer.resetOutput();
					for (ModuleNode other : workspace.getPages().getAllItems()) {
						if (!other.isEnabled()) {
							continue;
						}
						VariantWeights relation = (VariantWeights) relations.get(other);
						if (relation == null) {
							continue;
						}
						String note = relation.getNote();
						if (note.isEmpty()) {
							writer.writeCounted(2, other.toString());
						} else {
							writer.writeCounted(2, String.format(strings[6], other, note));
						}
					}
					writer.endBlock();
					writer.startSection();
				}

				Map reverseRelations = member.getIncomingLinks();
				if (!reverseRelations.isEmpty()) {
					writer.writeRepeated(0.5, TextUtil.label(strings[0], TextCase.Sentence));
					writer.resetOutput();
					for (ModuleNode other : workspace.getPages().getAllItems()) {
						if (!other.isEnabled()) {
							continue;
						}
						VariantWeights relation = (VariantWeights) reverseRelations.get(other);
						if (relation == null) {
							continue;
						}
						String note = relation.getNote();
						if (note.isEmpty()) {
							writer.writeCounted(2, other.toString());
						} else {
							writer.writeCounted(2, String.format(strings[14], other, note));
						}
					}
					writer.endBlock();
					writer.startSection();
				}
			}

			if (rOptions.isLocked()) {
				writer.writeRepeated(0.5, TextUtil.label(strings[29], TextCase.Sentence));
				if (Display.isPro()) {
					formatter.writeColumnTable(writer, member);
				} else {
					formatter.writeRowTable(writer, member);
				}
				writer.startSection();
			}

			if (rOptions.isPrintable()) {
				writer.writeRepeated(0.5, TextUtil.label(strings[17], TextCase.Sentence));
				writer.writeRepeated(1.0, member.getCategory());
				writer.startSection();
			}

			if (rOptions.isWrapped()) {
				String comment = member.getComment();
				if (comment != null && !comment.isEmpty()) {
					writer.writeRepeated(0.5, TextUtil.label(strings[22], TextCase.Sentence));
					writer.writeRepeated(1.0, comment);
					writer.startSection();
				}
			}

			if (rOptions.isFrozen()) {
				Set links = member.getDependencies();
				if (!links.isEmpty()) {
					writer.writeRepeated(0.5, TextUtil.label(strings[23], TextCase.Sentence));
					writer.resetOutput();
					for (ModuleNode other : workspace.getPages().getAllItems()) {
						if (!other.isEnabled() || !links.contains(other)) {
							continue;
						}
						writer.writeCounted(2, other.toString());
					}
					writer.endBlock();
					writer.startSection();
				}
			}

			writer.startSection();
		}
	}

	private void writeSummary() {
		boolean all = options.getBooleanAttr(strings[19], false);

		if (strings[3].equalsIgnoreCase(options.getAttr(strings[8]))) {
			for (NodeGroup group : context.selectNodes(context.getNodeSelection())) {
				List<ModuleNode> list = filterMembers(membersOf(group, null), all);
				if (list.isEmpty()) {
					continue;
				}
				String title = String.format(strings[15], TextUtil.label(strings[26]), group.toString());
				writer.writeFooter(title);
				writer.startSection();
				formatMembers(list, all);
				writer.startSection();
			}
			return;
		}

		for (Bookmark space : context.sortGroups(context.getWorkspace().getPages().getGroups())) {
			List<ModuleNode> list = filterMembers(membersOf(null, space), all);
			if (list.isEmpty()) {
				continue;
			}
			String title = String.format(strings[15], TextUtil.label(strings[25]), space.toString());
			writer.writeFooter(title);
			writer.startSection();
			formatMembers(list, all);
			writer.startSection();
		}
	}

	private List<ModuleNode> filterMembers(List<ModuleNode> members, boolean all) {
		if (all) {
			return members;
		}

		List<ModuleNode> matching = new ArrayList<>();
		for (ModuleNode member : members) {
			if (member.hasChildrenList()) {
				continue;
			}
			addIfMatchesMethods(member, matching);
		}
		return matching;
	}

	private void formatMembers(List<ModuleNode> members, boolean shape) {
		formatter.writeReport(members, shape);
	}

	private void addIfMatchesMethods(ModuleNode other, List<ModuleNode> members) {
		if (Display.isPro()) {
			addIfMatchesMethods2(other, members);
			return;
		}

		addIfMatchesFields(other, members);
	}

	private void addIfMatchesFields(ModuleNode other, List<ModuleNode> members) {
		for (CatalogKey key : fieldMembers) {
			if (Slot.isPositive(other.getValue(key))) {
				members.add(other);
				return;
			}
		}
	}

	private void addIfMatchesMethods2(ModuleNode other, List<ModuleNode> members) {
		for (Adjustment key : methodMembers) {
			if (Slot.isPositive(other.getPositionValue(key))) {
				members.add(other);
				return;
			}
		}
	}

	private final static String[] strings;

	// Decodes two pools of length-prefixed, XOR-encoded entries
	static {
		String[] decoded = new String[31];
		Arrays.fill(decoded, "");
		int count = 0;
		String pool = "";
		int poolLength = "".length();
		char entryLength = '\f';
		int position = -1;
		int key = 27;
		boolean lastPool = false;
		while (poolLength > 0) {
			position++;
			char[] chars = pool.substring(position, position + entryLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 112;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 120;
						break;
					case 5:
						mask = 121;
						break;
					default:
						mask = 7;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += entryLength;
			if (position < poolLength) {
				entryLength = pool.charAt(position);
				continue;
			}
			if (lastPool) {
				break;
			}
			lastPool = true;
			pool = "";
			poolLength = "".length();
			entryLength = '\u0005';
			position = -1;
			key = 80;
		}
		strings = decoded;
	}

}
