package app.tree;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SuppressionStore {
	private static SuppressionStore instance;

	// Issue ID index for fast lookup
	// 问题ID索引（快速查找）
	private final BitSet ignoredIssueIds = new BitSet();
	// 需要报告的问题缓存
	private final List<CatalogKey> ignoredIssues = new ArrayList<>();
	// 问题id缓存
	private BitSet issueIdCache;

	// Check ID index for fast lookup
	// 检查ID索引（快速查找）
	private final BitSet ignoredCheckIds = new BitSet();  // 忽略的检查映射
	// 激活的检查
	private List<TreeNode5> activeChecks;

	// Rule ID index for fast lookup
	// 规则ID索引（快速查找）
	private final BitSet ignoredRuleIds = new BitSet();  // 忽略的规则映射
	// 激活的规则缓存
	private List<ThreatEntry> activeRules;
	private BitSet activeRuleIds;

	// Group index for fast lookup
	// 组索引（快速查找）
	private final Set<Footnote> ignoredGroups = new HashSet<>(); // 忽略的组
	private Set<Footnote> activeGroups;

	private static final String[] strings;

	static {
		// Decodes the string table
		String[] decoded = new String[32];
		Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u000b';
		int offset = -1;
		outer:
		while (encodedLength > 0) {
			int key = 107;
			offset++;
			String part = encoded.substring(offset, offset + partLength);
			int mode = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch (index % 7) {
						case 0:
							mask = 10;
							break;
						case 1:
							mask = 38;
							break;
						case 2:
							mask = 98;
							break;
						case 3:
							mask = 99;
							break;
						case 4:
							mask = 30;
							break;
						case 5:
							mask = 1;
							break;
						default:
							mask = 102;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				String value = new String(chars).intern();
				switch (mode) {
					case 0:
						decoded[count++] = value;
						if ((offset += partLength) < encodedLength) {
							partLength = encoded.charAt(offset);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((offset += partLength) < encodedLength) {
							partLength = encoded.charAt(offset);
							continue outer;
						}
						encoded = "";
						encodedLength = encoded.length();
						partLength = '\u0007';
						offset = -1;
						break;
				}
				key = 14;
				offset++;
				part = encoded.substring(offset, offset + partLength);
				mode = 0;
			}
		}
		strings = decoded;
	}

	/**
	 * Always starts empty (in-memory). Copies ignore state from the shared global
	 * singleton.
	 * 总是从空状态开始。从全局单例复制忽略状态。
	 */
	SuppressionStore() {
		// 读取配置文件名
		String configFile = TextUtil.getSetting(strings[19]);
		if (instance == null && configFile != null) {
			// 创建全局配置文件单例对象
			instance = new SuppressionStore(configFile);
		}

		// 存在全局配置文件单例对象，复制状态
		if (instance != null) {
			ignoredIssueIds.or(instance.ignoredIssueIds);           // 忽略问题id集合
			ignoredCheckIds.or(instance.ignoredCheckIds);           // 忽略检测id集合
			ignoredRuleIds.or(instance.ignoredRuleIds);             // 忽略规则id
			ignoredGroups.addAll(instance.ignoredGroups);           // 忽略类型树节点集合
		}
	}

	/** Private constructor for singleton.
	 * 私有构造函数，读取配置文件 */
	private SuppressionStore(String configName) {
		try {
			if (configName != null && configName.length() > 0) {
				File file = new File(configName);
				if (!file.isAbsolute())
					file = new File(TextUtil.getBaseDirectory(), configName);
				if (!file.exists())
					return;
				InputStream in = new FileInputStream(file);		// 创建文件配置流
				Attributes document = DocumentLoader.loadStream(configName, in);	// 加载属性文档
				in.close();
				if (document == null) {
					LogConsole.logFormatted(LogLevel.ERROR, strings[16], TextUtil.getMessage(strings[26]), file);
					return;
				}
				readSettingsBlock(document);
			}
		} catch (IOException e) {
			DialogReporter.reportError(configName, e);
		} catch (LocalizedException e) {
			DialogReporter.reportError(configName, e);
		} catch (Exception e) {
			DialogReporter.reportError(configName, (Throwable) e);
		}
	}

	/** Ignore/require the issue.
	 * 忽略/匹配问题*/
	void setIssueIgnored(CatalogKey issue, boolean set) {
		ignoredIssueIds.set(issue.getIndex(), !set);  // Inverted logic for BitSet
		// 清理缓存
		ignoredIssues.clear();
		issueIdCache = null;
	}

	/** True if the issue is enabled (not ignored); no issue stands for every issue.
	 * 如果问题被启用（未忽略），则为 true。*/
	boolean isIssueEnabled(CatalogKey issue) {
		if (issue == null) return true;
		return !ignoredIssueIds.get(issue.getIndex());
	}

	/** True if the issue is not selected and not ignored.
	 * 如果问题"未被选中"且"未被忽略"，则为 true。
	 */
	public boolean shouldReport(CatalogKey issue) {
		if (issue == null) return true;
		// 问题被选中不报告
		if (issue.isSelected()) return false;
		// 问题被忽略不报告
		return !ignoredIssueIds.get(issue.getIndex());
	}

	/**
	 * <b>返回需要报告的问题</b>
	 * @return 需要报告且允许的问题列表*/
	public List<CatalogKey> getVisibleIssues() {
		int flag = Workspace.getDepth();
		if (ignoredIssues.isEmpty()) {
			Iterator iterator = NameRegistry.getEntries().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				CatalogKey issue = (CatalogKey) iterator.next();
				if (flag != 0) {
					return ignoredIssues;
				}
				if (shouldReport(issue) && ConfigLoader4.isAllowed(issue)) {
					ignoredIssues.add(issue);
				}
			} while (flag == 0);
		}
		return ignoredIssues;
	}

	/** Returns issue IDs as a BitSet for fast lookup.
	 * 返回问题id的位图集合。*/
	BitSet getIssueIdSet() {
		int flag = Workspace.getFlag();
		if (issueIdCache == null) {
			issueIdCache = new BitSet();
			Iterator iterator = getVisibleIssues().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				CatalogKey issue = (CatalogKey) iterator.next();
				if (flag == 0) {
					return issueIdCache;
				}
				issueIdCache.set(issue.getIndex());
			} while (flag != 0);
		}
		return issueIdCache;
	}

	/** Ignore or unignore the check.
	 * 忽略/解除忽略 检查 */
	void setCheckIgnored(TreeNode5 check, boolean ignore) {
		ignoredCheckIds.set(check.getId(), !ignore);  // Inverted logic
		activeChecks = null;
	}

	/** False if the check has been disabled.
	 * 如果检查已被禁用，则返回 false。 */
	boolean isCheckEnabled(TreeNode5 check) {
		return !ignoredCheckIds.get(check.getId());
	}

	/** True if the check is active.
	 * 如果检查处于激活状态，则返回 true。*/
	boolean isCheckActive(TreeNode5 check) {
		return getActiveChecks().contains(check);
	}

	List<TreeNode5> getActiveChecks() {
		int flag = Workspace.getFlag();
		// 创建活跃检查列表
		if (activeChecks == null) {
			activeChecks = new ArrayList<>();
			Iterator iterator = ResourceHub.getMainService().getOrderedNodes().iterator();

			do {
				if (!iterator.hasNext()) {
					break;
				}

				TreeNode5 check = (TreeNode5) iterator.next();
				if (flag == 0) {
					return this.activeChecks;
				}
				if (!this.ignoredCheckIds.get(check.getId())) {
					this.activeChecks.add(check);
				}
			} while (flag != 0);
		}

		return this.activeChecks;
	}

	/** Ignore or unignore the rule.
	 * 忽略/解除忽略 规则 */
	void setRuleIgnored(ThreatEntry rule, boolean ignore) {
		if (rule.getName().equals("")) {
			DebugLog.logPair(strings[2], Boolean.valueOf(ignore));
		}
		ignoredRuleIds.set(rule.getId(), !ignore);  // Inverted logic
		activeRules = null;
		activeRuleIds = null;
	}

	/** True if the rule is not ignored and, in pro mode, is flagged.
	 * 如果规则未被忽略，且在专业模式下已标记，则为真。 */
	boolean isRuleEnabled(ThreatEntry rule) {
		// 检查是否被忽略
		if (ignoredRuleIds.get(rule.getId())) {
			return false;
		}
		if (Display.isPro()
				&& (!rule.isFlagged())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns rules that are not ignored and pass the mode filter.
	 */
	List<ThreatEntry> getActiveRules() {
		int flag = Workspace.getFlag();
		if (this.activeRules == null) {
			this.activeRules = new ArrayList<>();
			for (ThreatEntry rule : ThreatCatalog.getFlatEntries()) {
				if (flag == 0) {
					return this.activeRules;
				}
				if (this.ignoredRuleIds.get(rule.getId()) && flag != 0
						|| Display.isPro() && !rule.isFlagged() && flag != 0) {
					continue;
				}
				this.activeRules.add(rule);
				if (flag == 0) {
					break;
				}
			}
		}

		return this.activeRules;
	}

	/** Returns active rule IDs as a BitSet for fast lookup.
	 * 以BitSet类型返回活跃的规则ID，以便快速查找。 */
	BitSet getActiveRuleIds() {
		int flag = Workspace.getDepth();
		if (activeRuleIds == null) {
			activeRuleIds = new BitSet();
			Iterator iterator = getActiveRules().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				ThreatEntry rule = (ThreatEntry) iterator.next();
				if (flag != 0) {
					return activeRuleIds;
				}
				activeRuleIds.set(rule.getId());
			} while (flag == 0);
		}
		return activeRuleIds;
	}

	/** Ignore or unignore the group.
	 * 忽略/解除忽略 组。*/
	void setGroupIgnored(Footnote group, boolean ignore) {
		int flag = Workspace.getFlag();
		if (ignore) {
			ignoredGroups.remove(group);
			if (flag == 0) {
				ignoredGroups.add(group);
			}
		} else {
			ignoredGroups.add(group);
		}
		activeGroups = null;
	}

	/** True if the group has been enabled (not ignored).
	 * 如果组已启用（未忽略），则为 true。*/
	boolean isGroupEnabled(Footnote group) {
		return !ignoredGroups.contains(group);
	}

	/** Returns true if the group is active.
	 * 如果组处于活动状态，则返回 true。 */
	public boolean isGroupActive(Footnote group) {
		if (group == null) return true;
		return getActiveGroups().contains(group);
	}

	/** Returns active groups. */
	Set<Footnote> getActiveGroups() {
		int flag = Workspace.getDepth();
		if (activeGroups == null) {
			activeGroups = new HashSet<>();
			Iterator iterator = ItemRegistry.sorted().iterator();
			do {
				if (!iterator.hasNext()) {
					break;
				}
				Footnote group = (Footnote) iterator.next();
				if (flag != 0) {
					return ignoredGroups;
				}
				if ((!ignoredGroups.contains(group))) {
					activeGroups.add(group);
				}
			} while (flag == 0);
		}
		return activeGroups;
	}

	/** Writes the settings of non-default items.
	 * 写入 非默认选项 的设置。 */
	void writeSettings(CompactXmlWriter xml) {
		int flag = Workspace.getFlag();
		int checkCount;
		issues: {
			if (ignoredIssueIds.size() > 0) {
				xml.name(strings[31]);
				for (CatalogKey issue : NameRegistry.getEntries()) {
					checkCount = ignoredIssueIds.get(issue.getIndex()) ? 1 : 0;
					if (flag == 0) {
						break issues;
					}
					if (checkCount == 0 && flag != 0)
						continue;

					xml.name(strings[24]);
					xml.stringProperty("", issue.getFirstAlias());
					xml.stringProperty(strings[28], strings[8]);
					xml.beginObject();
					if (flag == 0) {
						break;
					}
				}
				xml.beginObject();
			}
			checkCount = ignoredCheckIds.size();
		}
		int ruleCount;
		checks: {
			if (checkCount > 0) {
				xml.name(strings[15]);
				for (TreeNode5 c : ResourceHub.getMainService().getOrderedNodes()) {
					ruleCount = ignoredCheckIds.get(c.getId()) ? 1 : 0;
					if (flag == 0) {
						break checks;
					}
					if (ruleCount == 0 && flag != 0)
						continue;

					xml.name(strings[7]);
					xml.stringProperty("", c.getPrimaryName());
					xml.stringProperty(strings[30], strings[21]);
					xml.beginObject();
					if (flag == 0) {
						break;
					}
				}
				xml.beginObject();
			}
			ruleCount = ignoredRuleIds.size();
		}
		int groupCount;
		rules: {
			if (ruleCount > 0) {
				xml.name(strings[18]);
				for (ThreatEntry rule : ThreatCatalog.getFlatEntries()) {
					groupCount = ignoredRuleIds.get(rule.getId()) ? 1 : 0;
					if (flag == 0) {
						break rules;
					}
					if (groupCount == 0 && flag != 0)
						continue;

					xml.name(strings[13]);
					xml.stringProperty("", rule.getName());
					xml.stringProperty(strings[30], strings[21]);
					xml.beginObject();
					if (flag == 0) {
						break;
					}
				}
				xml.beginObject();
			}
			groupCount = ignoredGroups.size();
		}
		if (groupCount > 0) {
			xml.name(strings[6]);
			for (Footnote group : ignoredGroups) {
				xml.name(strings[11]);
				xml.stringProperty("", group.getQualifiedName());
				xml.stringProperty(strings[30], strings[21]);
				xml.beginObject();
				if (flag == 0) {
					return;
				}
			}
			xml.beginObject();
		}
	}

	/** Reads the ignored settings from the file. */
	void readSettings(Node2 root) {
		readIgnoredIssues(root);
		readIgnoredChecks(root);
		readIgnoredRules(root);
		readIgnoredGroups(root);
	}

	/** Writes every ignored item by name. */
	void writeSkipped(CompactXmlWriter xml) {
		int flag = Workspace.getFlag();
		xml.name(strings[20]);
		Iterator iterator = NameRegistry.getEntries().iterator();
		boolean state = false;
		int stage;
		while (true) {
			if (iterator.hasNext()) {
				CatalogKey issue = (CatalogKey) iterator.next();
				state = ignoredIssueIds.get(issue.getIndex());
				if (flag == 0) {
					stage = 1;
					break;
				}
				if (state) {
					xml.name(strings[24]);
					xml.stringProperty("", issue.getKey());
					xml.beginObject();
				}
				if (flag != 0) {
					continue;
				}
			}
			iterator = ResourceHub.getMainService().getOrderedNodes().iterator();
			stage = 0;
			break;
		}
		while (true) {
			if (stage != 0) {
				boolean checkState = false;
				int checkStage;
				if (state) {
					TreeNode5 c = (TreeNode5) iterator.next();
					checkState = ignoredCheckIds.get(c.getId());
					if (flag == 0) {
						checkStage = 1;
					} else {
						if (checkState) {
							xml.name(strings[10]);
							xml.stringProperty("", c.getPrimaryName());
							xml.beginObject();
						}
						if (flag != 0) {
							stage = 0;
							continue;
						}
						iterator = ThreatCatalog.getFlatEntries().iterator();
						checkStage = 0;
					}
				} else {
					iterator = ThreatCatalog.getFlatEntries().iterator();
					checkStage = 0;
				}
				while (true) {
					if (checkStage != 0) {
						boolean ruleState = false;
						int ruleStage;
						if (checkState) {
							ThreatEntry rule = (ThreatEntry) iterator.next();
							ruleState = ignoredRuleIds.get(rule.getId());
							if (flag == 0) {
								ruleStage = 1;
							} else {
								if (ruleState) {
									xml.name(strings[22]);
									xml.stringProperty("", rule.getName());
									xml.beginObject();
								}
								if (flag != 0) {
									checkStage = 0;
									continue;
								}
								iterator = ItemRegistry.sorted().iterator();
								ruleStage = 0;
							}
						} else {
							iterator = ItemRegistry.sorted().iterator();
							ruleStage = 0;
						}
						while (true) {
							if (ruleStage != 0) {
								if (ruleState) {
									Footnote group = (Footnote) iterator.next();
									if (flag == 0) {
										return;
									}
									if (ignoredGroups.contains(group)) {
										xml.name(strings[12]);
										xml.stringProperty("", group.getQualifiedName());
										xml.beginObject();
									}
									if (flag != 0) {
										ruleStage = 0;
										continue;
									}
								}
								xml.beginObject();
								return;
							}
							ruleState = iterator.hasNext();
							ruleStage = 1;
						}
					}
					checkState = iterator.hasNext();
					checkStage = 1;
				}
			}
			state = iterator.hasNext();
			stage = 1;
		}
	}

	/** Loads ignored issues. */
	private void readIgnoredIssues(Node2 root) {
		int flag = Workspace.getFlag();
		Node2 parent = root.findFirstByTag(strings[0]);
		if (parent == null)
			return;

		for (Node2 d : parent.getElementsByTag(strings[24])) {
			CatalogKey issue = ErrorReporter.findAxis(d.putAttr("", ""));
			if (issue != null) {
				setIssueIgnored(issue, d.getBooleanAttr(strings[30]));
			}
			if (flag == 0)
				break;
		}
	}

	/** Loads ignored checks. */
	private void readIgnoredChecks(Node2 root) {
		int flag = Workspace.getFlag();
		Node2 parent = root.findFirstByTag(strings[14]);
		if (parent == null)
			return;

		Iterator iterator = parent.getElementsByTag(strings[4]).iterator();

		while (iterator.hasNext()) {
			Node2 d = (Node2) iterator.next();
			TreeNode5 check = ResourceHub.getMainService().find(d.putAttr("", ""));
			if (check != null) {
				this.setCheckIgnored(check, d.getBooleanAttr(strings[30]));
			}

			if (flag == 0) {
				break;
			}
		}

	}

	/** Loads ignored rules. */
	private void readIgnoredRules(Node2 root) {
		int flag = Workspace.getFlag();
		Node2 parent = root.findFirstByTag(strings[9]);
		if (parent == null)
			return;

		for (Node2 d : parent.getElementsByTag(strings[25])) {
			ThreatEntry rule = ErrorReporter.findEntry(d.putAttr("", ""));
			if (rule != null) {
				setRuleIgnored(rule, d.getBooleanAttr(strings[30]));
			}
			if (flag == 0)
				break;
		}
	}

	/** Loads ignored groups. */
	private void readIgnoredGroups(Node2 root) {
		int flag = Workspace.getDepth();
		Node2 parent = root.findFirstByTag(strings[17]);
		if (parent == null)
			return;

		for (Node2 d : parent.getElementsByTag(strings[5])) {
			Footnote group = ItemRegistry.find(d.putAttr("", ""));
			if (group != null) {
				setGroupIgnored(group, d.getBooleanAttr(strings[30]));
			}
			if (flag != 0)
				break;
		}
	}

	/** Loads the ignore settings blocks of the settings file. */
	private void readSettingsBlock(Node2 root) {
		int flag = Workspace.getFlag();
		for (Node2 node : root.getElementsByTag(strings[27])) {
			readSettingEntry(node);
			if (flag == 0)
				break;
		}
	}

	private void readSettingEntry(Node2 root) {
		int flag = Workspace.getFlag();
		Iterator iterator = root.getElements().iterator();
		while (iterator.hasNext()) {
			Node2 node = (Node2) iterator.next();
			String tag = node.getTagName();
			String text;
			Footnote group;
			CatalogKey issue;
			TreeNode5 check;
			entry: {
				// 问题
				if (tag.equalsIgnoreCase(strings[1])) {
					issue = ErrorReporter.findAxis(node.getAttr(""));
					if (issue != null) {
						setIssueIgnored(issue, false);
					}
					if (flag != 0)
						break entry;
				}
				// 检查
				if (tag.equalsIgnoreCase(strings[29])) {
					check = ErrorReporter.findTag(node.getAttr(""));
					if (check != null) {
						setCheckIgnored(check, false);
					}
					if (flag != 0)
						break entry;
				}
				// 规则
				if (tag.equalsIgnoreCase(strings[23])) {
					ThreatEntry rule = ErrorReporter.findEntry(node.getAttr(""));
					if (rule != null) {
						setRuleIgnored(rule, false);
					}
					if (flag != 0)
						break entry;
				}
				// 组
				if (tag.equalsIgnoreCase(strings[3])) {
					text = node.getAttr("");
					group = ItemRegistry.find(text);
					if (group == null) {
						LogConsole.verifyType(text);
						if (flag == 0)
							setGroupIgnored(group, false);
					} else {
						setGroupIgnored(group, false);
					}
				}
			}
			if (flag == 0)
				break;
		}
	}

}
