/*
 * Represents one node of a workspace tree, with its name, category, tags, item links, settings,
 * per-entry statuses, setting values and two state objects, where Display.isPro() decides which
 * state object answers. load builds a node and its subtree from a parsed XML element, writeTo
 * writes it back, and the copy constructor clones a node using the workspace's copy options. Links
 * between nodes are kept in the project's task store, and upstream, downstream, dependent and
 * resolved-range data are computed lazily and cached until invalidateDependencies or
 * clearResolvedLinks clears them. Most edits first check canEdit, and many end with
 * project.reset(). refresh and reset form a snapshot and restore pair over the parent, child list,
 * tags and state.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.Icon;

/**
 * A node in the project tree. A node has a name, a category, tags, links to
 * other nodes, optional child nodes and per-node settings, and can be read
 * from and written to XML.
 */
public class ModuleNode {

	/** Shared empty list of module nodes used when a node has no children. */
	private static final List<ModuleNode> noChildren;

	/** Global instance counter used to assign serial numbers. */
	private static int instanceCount;

	/** Serial number of this module node. */
	private int serial;

	/** The project workspace containing this node. */
	public final Workspace project;

	/**
	 * Page registry of the workspace. Nodes are registered and unregistered here on rename,
	 * insert, detach and delete, copies get unique names from it, and computeDependencies scans
	 * all of its items.
	 */
	private final Context2 registry;

	/** Attribute map for storing grouped key-value metadata. */
	private final AttributeMap attributes = new AttributeMap();

	/** Owner of the node; only used on the root of a hierarchy. */
	private Bookmark owner = null;

	/** Parent node in the project tree. */
	private ModuleNode parent = null;

	/** List of child nodes under this node. */
	private List<ModuleNode> children = noChildren;

	/** Parent saved by the last snapshot. */
	private ModuleNode pendingParent;

	/** Children saved by the last snapshot. */
	private List<ModuleNode> childrenBackup = null;

	/** Whether the last snapshot was taken while the node had its own child list. */
	private boolean childrenSnapshotted;

	/** Profile assigned to the node. */
	private NodeGroup profile;

	/** Additional profiles attached to the node. */
	private Set<NodeGroup> extraProfiles;

	/**
	 * State used when Display.isPro() is false: activity, visibility, mask, title and field values
	 * come from here in that mode, and setValue always writes here.
	 */
	private final LegacyState legacyState;

	/**
	 * State used when Display.isPro() is true: activity, visibility, mask, locking and position
	 * values come from here in that mode.
	 */
	private final ModernState modernState;

	/**
	 * Settings block of the node. setSettings and loadSettings replace it as a whole, and only
	 * while the node is editable.
	 */
	private SettingsBlock settings = new SettingsBlock();

	/**
	 * Item set of Tag objects, read from and written to XML with the node. It is separate from
	 * tagSet, which holds type tags, and from node-to-node links, which live in the project's task
	 * store.
	 */
	private final ItemSet<Tag> links;

	/** Tags assigned to the node. */
	private final SelectionSet tagSet;

	/** Whether this node was created for a profile rather than loaded. */
	private boolean synthetic;

	/**
	 * Extension catalogs, stored and returned as given; null until setExtensions is called.
	 */
	private Set<Catalog> extensions;

	/** Free-text comment. */
	private String comment;

	/** Name of the node. */
	private String name = "";

	/** Cached name path from the root. */
	private String qualifiedName = null;

	/**
	 * Category of the node. It appears in the display name and path, and sortByKind orders
	 * children by it.
	 */
	private String category = "";

	/**
	 * Label cache, cut from pathCache by computeLabels; cleared by invalidateLabels and
	 * invalidateQualifiedName.
	 */
	private String labelCache = null;

	/**
	 * Display-name cache filled by computeLabels together with the label and path; cleared only by
	 * invalidateLabels.
	 */
	private String displayNameCache = null;

	/**
	 * Path cache built from the qualified name and category; cleared together with the qualified
	 * name.
	 */
	private String pathCache = null;

	/** Position of the node in the last flattened list. */
	private int index = -1;

	/** Child order saved before the first sort, used to restore it. */
	private List<ModuleNode> sortBackup;

	/**
	 * Flag elements grouped by their kind. flagsOf adds an empty set for a kind on first access,
	 * so reading through it also creates entries.
	 */
	private final Map<Category, Set<Element>> flagsByKind = new HashMap<Category, Set<Element>>();

	/**
	 * One status per threat entry; a missing key means no status. Setting OFF replaces MANUAL and
	 * the other way round, because the map keeps one value per key.
	 */
	private final Map<ThreatEntry, Status> statusByTag = new HashMap<ThreatEntry, Status>();

	/**
	 * Copy of statusByTag taken by backupStatuses and put back by restoreStatuses.
	 */
	private final Map<ThreatEntry, Status> statusBackup = new HashMap<ThreatEntry, Status>();

	// dependency resolution sets
	private final Map<ModuleNode, BucketSet> resolvedLinks = new HashMap<ModuleNode, BucketSet>();
	/**
	 * Enabled nodes whose upstream set contains this node; null until computeDependencies runs,
	 * reset to null by invalidateDependencies.
	 */
	private Set<ModuleNode> dependents;
	/**
	 * Enabled nodes whose downstream set contains this node; computed together with dependents.
	 */
	private Set<ModuleNode> dependencies;
	/**
	 * Tag closure of this node and of its dependents. It is filled only by computeDependencies, so
	 * it is current only after getDependents or getDependencies has run.
	 */
	private final Set<TreeNode5> reachableTags = new HashSet<TreeNode5>();
	/**
	 * Nodes reached from this one through children or outgoing links; computed together with
	 * downstream by computeUpstream.
	 */
	private Set<ModuleNode> upstream;
	/**
	 * Nodes reached by collectAll from this node. It is computed only when upstream is non-empty,
	 * otherwise it stays an empty set.
	 */
	private Set<ModuleNode> downstream;

	/**
	 * Setting value per record. findPosition and findMatch look values up here along the record's
	 * parent chain.
	 */
	private final Map<Record, Descriptor> settingValues = new HashMap<Record, Descriptor>();

	/**
	 * Backup of settingValues made by saveSettingValues and put back by restoreSettingValues.
	 */
	private final Map<Record, Descriptor> settingValuesBackup = new HashMap<Record, Descriptor>();

	// built-in tag references
	private static final TreeNode5 folderTag;
	/**
	 * These built-in tags, together with folderTag, are resolved once in the static initializer:
	 * four come from fixed getters of the main definition registry and four are looked up or
	 * created by name.
	 */
	private static final TreeNode5 leafTag;
	private static final TreeNode5 rootTag;
	private static final TreeNode5 hiddenRootTag;
	private static final TreeNode5 fixedTag;
	private static final TreeNode5 disabledTag;
	private static final TreeNode5 hiddenTag;
	private static final TreeNode5 transientTag;

	private final javax.swing.event.EventListenerList listeners = new javax.swing.event.EventListenerList();

	/**
	 * The profile field is still null when setProfile runs here. If canEdit is false, setProfile
	 * returns early, the field stays null and getProfile later falls back to the root profile.
	 */
	private ModuleNode(Workspace project) {
		this.serial = instanceCount++;
		this.project = project;
		this.registry = project.getPages();
		setProfile(project.getDocuments().getRoot());
		this.tagSet = new SelectionSet(this);
		this.legacyState = new LegacyState(this);
		this.modernState = new ModernState(this);
		this.links = new ItemSet(project);
	}

	/** Constructor for a synthetic node tied to a profile. */
	public ModuleNode(NodeGroup profile) {
		// Unlike the private constructor, this one assigns the profile directly, so there is no
		// canEdit check and no project.reset(). The node is marked synthetic, which changes its
		// labels and excludes it from upstream and downstream sets.
		this.serial = instanceCount++;
		synthetic = true;
		this.project = profile.context;
		this.profile = profile;
		this.registry = project.getPages();
		this.tagSet = new SelectionSet(this);
		this.legacyState = new LegacyState(this);
		this.modernState = new ModernState(this);
		this.links = new ItemSet(project);
	}

	public Set<Catalog> getExtensions() {
		return extensions;
	}

	/**
	 * Removes whatever status is stored for the entry, whether OFF or MANUAL.
	 */
	public void clearStatus(ThreatEntry type) {
		statusByTag.remove(type);
	}

	/**
	 * Enabled entries never get a MANUAL status. Calling this after setOff for the same entry
	 * replaces OFF.
	 */
	public void setManual(ThreatEntry type) {
		if (type.isEnabled()) {
			return;
		}
		statusByTag.put(type, Status.MANUAL);
	}

	public boolean isManual(ThreatEntry type) {
		// The checks run in a fixed order: an enabled entry is never manual, a forced preference
		// then makes every other entry manual, and suppression is checked only after forcing.
		if (type.isEnabled()) {
			return false;
		}
		if (project.getPreferencesEditor().isForced()) {
			return true;
		}
		if (project.getPreferencesEditor().isSuppressed()) {
			return false;
		}
		Status stage = statusByTag.get(type);
		return stage == Status.MANUAL;
	}

	/** Returns whether any entry is marked manual. */
	public boolean hasManualStatus() {
		int flag = NodeGroup.getGlobalFlag();
		// With suppression on, this returns false whatever statuses are stored.
		if (project.getPreferencesEditor().isSuppressed()) {
			return false;
		}
		for (ThreatEntry type : statusByTag.keySet()) {
			Status stage = statusByTag.get(type);
			if (stage == Status.MANUAL) {
				return true;
			}
			if (flag == 0) {
				break;
			}
		}
		return false;
	}

	/**
	 * Replaces any MANUAL status for the entry, because each entry holds a single status.
	 */
	public void setOff(ThreatEntry type) {
		statusByTag.put(type, Status.OFF);
	}

	public boolean isOff(ThreatEntry type) {
		// Under suppression, OFF statuses are kept in the map but read as absent.
		if (project.getPreferencesEditor().isSuppressed()) {
			return false;
		}
		Status stage = statusByTag.get(type);
		return stage == Status.OFF;
	}

	/** Saves the current state of this node and its children so that it can be restored by {@link #reset()}. */
	public void refresh() {
		// The child list is saved before the recursion, so the later reset() can restore this
		// node's children before it walks them.
		int flag = NodeGroup.getInverseFlag();
		snapshotChildren();
		tagSet.saveSnapshot();
		// In pro mode the modern state is flushed; otherwise the legacy state takes the snapshot.
		if (Display.isPro()) {
			modernState.flush();
			if (flag != 0) {
				legacyState.snapshot();
			}
		} else {
			legacyState.snapshot();
		}
		for (ModuleNode child : children) {
			child.refresh();
			if (flag != 0) {
				break;
			}
		}
	}

	/** Restores the state saved by {@link #refresh()} on this node and its children. */
	public void reset() {
		// Children are restored first so that the recursion below walks the saved child list
		// rather than the current one.
		restoreChildren();
		int flag = NodeGroup.getInverseFlag();
		tagSet.restoreSnapshot();
		if (Display.isPro()) {
			modernState.reset();
			if (flag != 0) {
				legacyState.restore();
			}
		} else {
			legacyState.restore();
		}
		for (ModuleNode child : children) {
			child.reset();
			if (flag != 0) {
				return;
			}
		}
		// A saved sort order would refer to the child list from before the restore, so it is
		// discarded.
		sortBackup = null;
	}

	public void unlockTags() {
		tagSet.saveSnapshotAndRefresh();
	}

	/** Saves the parent and the child list. */
	private void snapshotChildren() {
		// The parent is saved every time, but the child list is saved only when the node has its
		// own list. When it does not, the old backup stays in place and restoreChildren ignores it
		// because childrenSnapshotted is false.
		pendingParent = parent;
		int flag = NodeGroup.getGlobalFlag();
		childrenSnapshotted = hasChildrenList();
		if (hasChildrenList()) {
			// The backup list is reused between snapshots instead of being reallocated.
			if (childrenBackup == null) {
				childrenBackup = new ArrayList<ModuleNode>(children.size());
				if (flag == 0) {
					childrenBackup.clear();
				}
			} else {
				childrenBackup.clear();
			}
			childrenBackup.addAll(children);
		}
	}

	/** Restores the parent and the child list saved by {@link #snapshotChildren()}. */
	private void restoreChildren() {
		int flag = NodeGroup.getInverseFlag();
		// Only this node's side of the parent relation is restored; the old parent's child list is
		// put back by that parent's own reset.
		parent = pendingParent;
		if (childrenSnapshotted) {
			// The shared empty list is immutable, so a node that lost its own list needs a new
			// ArrayList before the saved children can be added.
			if (children == noChildren) {
				children = new ArrayList<ModuleNode>();
				if (flag != 0) {
					children.clear();
				}
			} else {
				children.clear();
			}
			children.addAll(childrenBackup);
			if (flag != 0) {
				children = noChildren;
			}
		} else {
			// A node that had no own list at snapshot time returns to the shared empty list,
			// dropping any children added since.
			children = noChildren;
		}
		sortBackup = null;
		// The restored parent may differ from the current one, so cached names and paths of the
		// whole subtree are cleared.
		invalidateQualifiedName();
	}

	/** Creates a copy of the given node; the project's copy options choose which parts are copied. */
	public ModuleNode(ModuleNode original) {
		this.serial = instanceCount++;
		this.project = original.project;
		this.registry = project.getPages();
		this.tagSet = new SelectionSet(this);

		this.links = new ItemSet(project);
		CopyOptions flags = project.getFiltersHolder();
		this.category = original.category;
		// The copy gets a registry-unique variant of the original name, so two nodes never share a
		// name through copying.
		this.name = registry.makeUniqueName(original.name);
		this.qualifiedName = null;
		this.comment = original.comment;
		this.owner = original.owner;
		this.profile = original.profile;
		// Each copy option below is checked on its own; with none set, only category, name,
		// comment, owner, profile and fresh state objects are taken over.
		if (flags.includeSettings()) {
			for (HeaderField field : original.settings.getEntries()) {
				settings.addEntry(field.getKey(), field.getValue(), field.getComment());
			}
		}
		if (flags.includeLinks()) {
			for (Tag tag : original.links) {
				links.add(tag);
			}
		}
		if (flags.includeTags()) {
			this.tagSet.addAll(original.tagSet);
		}
		if (flags.includeRelations()) {
			// For each node that links to the original, a matching link is created from that node
			// to the copy, so incoming links are duplicated, not moved.
			for (Map.Entry<ModuleNode, VariantWeights> entry : original.getIncomingLinks().entrySet()) {
				ModuleNode parent = entry.getKey();
				VariantWeights link = entry.getValue();
				parent.setLinkTo(this, new VariantWeights(parent, this, link));
			}
			// Outgoing links are recreated with the copy as origin, which lets setLink's origin
			// check pass.
			for (Map.Entry<ModuleNode, VariantWeights> entry : original.getOutgoingLinks().entrySet()) {
				VariantWeights link = entry.getValue();
				VariantWeights newLink = new VariantWeights(this, link.getDestination(), link);
				setLinkTo(link.getDestination(), newLink);
			}
		}
		// Both state fields are final, so each branch must assign them exactly once.
		if (flags.includeStates()) {
			this.legacyState = new LegacyState(this, original.legacyState);
			this.modernState = new ModernState(this, original.modernState);
		} else {
			this.legacyState = new LegacyState(this);
			this.modernState = new ModernState(this);
		}
		// The copy gets its own child list if the original had one, but the original's children
		// are not copied.
		setCustomChildren(original.hasChildrenList());
		if (flags.includeMetrics()) {
			PriceTable metrics = project.getMonitor();
			// Price and fee are copied only for threat entries that have a snapshot recorded for
			// the original.
			for (ThreatEntry type : ThreatCatalog.getFlatEntries()) {
				FlagSnapshot existing = metrics.find(original, type);
				if (existing == null) {
					continue;
				}
				FlagSnapshot col = new FlagSnapshot(existing);
				col.setText(existing.getText());
				metrics.setPriceAndFee(this, type, existing.getStyle(), existing.getFallback());
			}
		}
		if (flags.includeValues()) {
			// Descriptors are rebuilt with the copy as owner; null values are skipped.
			for (Map.Entry<Record, Descriptor> entry : original.settingValues.entrySet()) {
				Record step = entry.getKey();
				Descriptor descriptor = entry.getValue();
				if (descriptor == null) {
					continue;
				}
				Descriptor copy = new Descriptor(this, step, descriptor.getPosition(),
						descriptor.getMatch(), descriptor.getWeight());
				settingValues.put(step, copy);
			}
		}
	}

	/**
	 * String table indexed by position. It supplies XML element and attribute names, format
	 * patterns and log texts used throughout the class.
	 */
	private static final String[] texts;

	/** Decodes the string table and sets up the built-in tags. */
	static {
		String[] decoded = new String[70];
		Arrays.fill(decoded, "");
		int count = 0;
		String str = "";
		int strLength = str.length();
		char chunk = 2;
		int pos = -1;
		int key = 44;
		boolean lastBlock = false;
		while (strLength > 0) {
			String part = str.substring(++pos, pos + chunk);
			char[] data = part.toCharArray();
			int len = data.length;
			int k = 0;
			// parts of at most one char are decoded before the length is checked
			boolean checkFirst = len > 1;
			while (!checkFirst || k < len) {
				checkFirst = true;
				int salt;
				switch (k % 7) {
				case 0:
					salt = 63;
					break;
				case 1:
					salt = 78;
					break;
				case 2:
					salt = 101;
					break;
				case 3:
					salt = 18;
					break;
				case 4:
					salt = 78;
					break;
				case 5:
					salt = 39;
					break;
				default:
					salt = 33;
					break;
				}
				data[k] = (char) (data[k] ^ (key ^ salt));
				k++;
			}
			decoded[count++] = new String(data).intern();
			pos += chunk;
			if (pos < strLength) {
				chunk = str.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			str = "";
			strLength = str.length();
			chunk = 20;
			pos = -1;
			key = 43;
			lastBlock = true;
		}
		texts = decoded;
		// The shared empty list is the sentinel that hasChildrenList compares by identity; it must
		// be set before any node is created.
		noChildren = Collections.emptyList();
		// Serial numbers start at 1. load may overwrite a node's serial with the stored index.
		instanceCount = 1;
		// The built-in tags are resolved at class load. findOrCreate adds a tag to the registry if
		// it does not exist yet.
		DefinitionRegistry defs = ResourceHub.getMainService();
		folderTag = defs.getStandardType();
		leafTag = defs.getCommonType();
		rootTag = defs.getAlternativeType();
		hiddenRootTag = defs.getBasicType();
		fixedTag = defs.findOrCreate(texts[3]);
		disabledTag = defs.findOrCreate(texts[68]);
		hiddenTag = defs.findOrCreate(texts[19]);
		transientTag = defs.findOrCreate(texts[66]);
	}

	/** Creates a node, and its child nodes, from a parsed XML element. */
	public static ModuleNode load(Workspace project, Node2 node, String parentKey, Map<String, ModuleNode> outMap, Map<ModuleNode, BitSet> filter) {
		// The node is built through the private constructor, so it starts with the root profile
		// and the shared empty child list.
		ModuleNode created = new ModuleNode(project);
		int flag = NodeGroup.getGlobalFlag();

		created.name = node.putAttr("", texts[24]);
		// A stored index of 0 or more replaces the counter-assigned serial; a missing attribute
		// reads as -1 and keeps the counter value.
		int index = node.getIntAttr(texts[37], -1);
		if (index >= 0) {
			created.setSerial(index);
		}

		if (node.hasAttr(texts[41])) {
			project.putHandler(created, project.findHandlerByName(node.getAttr(texts[41])));
		}
		// The map key is built from the parent's key and the node's name, so callers can find
		// loaded nodes by their path. A duplicate key replaces the earlier node.
		String qualKey = parentKey == null ? created.name : parentKey + "" + created.name;
		if (outMap != null) {
			outMap.put(qualKey, created);
		}
		// The main profile is loaded before the extra profiles, because addExtraProfile skips the
		// group equal to getProfile() and must see the loaded profile.
		created.loadProfile(node);
		created.loadExtraProfiles(node);
		created.loadSettings(node);
		created.links.read(node);
		applyTagRules(created, node);
		created.loadNotes(node);
		created.loadTags(node);
		created.setCategory(node.getText());
		created.loadComment(node);

		List<Node2> entries = node.getElementsByAnyTag(new String[] {
				texts[58], texts[23]
		});
		boolean isFolder = node.getBooleanAttr(texts[8])
				|| node.getBooleanAttr(texts[31]);
		// A node marked as a folder gets its own child list even when it has no child elements.
		if (isFolder || !entries.isEmpty()) {
			created.children = new ArrayList<ModuleNode>(entries.size());
			for (Node2 entry : entries) {
				ModuleNode child = load(project, entry, qualKey, outMap, filter);
				// addChild goes through insertChild, which sets the parent and registers the
				// child, but it does nothing when canEdit is false.
				created.addChild(child);
				if (flag == 0) {
					break;
				}
			}
		}
		List<Node2> requirements = node.getElementsByTag(texts[45]);
		for (Node2 req : requirements) {
			String key = req.getAttr(texts[44]);
			String raw = req.getAttr(texts[54]);
			// When the value attribute is missing or empty, the element's text is used as the
			// value instead.
			if (raw == null || raw.isEmpty()) {
				raw = req.getText();
			}
			created.getAttributes().put(texts[30], key, raw);
			if (flag == 0) {
				break;
			}
		}

		return created;
	}

	/** Reads the off and manual status entries of a node. */
	private static void applyTagRules(ModuleNode itemNode, Node2 parent) {
		int flag = NodeGroup.getGlobalFlag();
		// The off section is read first; the manual section can then override any entry, because
		// each entry keeps only its last status.
		Node2 offNode = parent.findFirstByTag(texts[29]);
		Node2 section = parent;
		if (offNode != null) {
			List<Node2> offs = offNode.getElementsByTag(texts[47]);
			for (Node2 off : offs) {
				if (flag == 0) {
					section = off;
					break;
				}
				ThreatEntry type = ThreatCatalog.find(off.getText());
				if (type != null) {
					itemNode.setOff(type);
				}
			}
		}
		Node2 manualNode = section.findFirstByTag(texts[55]);
		if (manualNode != null) {
			List<Node2> matches = manualNode.getElementsByTag(texts[47]);
			for (Node2 match : matches) {
				String key = match.getAttr("");
				if (key == null) {
					key = match.getText();
				}
				ThreatEntry type = ThreatCatalog.find(key);
				if (type == null && flag != 0) {
					continue;
				}
				// The manual attribute is applied before the off attribute, so an entry with both
				// set to true ends up OFF.
				if (match.getBooleanAttr(texts[38], false)) {
					itemNode.setManual(type);
				}
				if (match.getBooleanAttr(texts[40], false)) {
					itemNode.setOff(type);
				}
				if (flag == 0) {
					return;
				}
			}
		}
	}

	/**
	 * The node starts with the shared empty child list, so it counts as a leaf until it gets its
	 * own list.
	 */
	public static ModuleNode create(Workspace project) {
		return new ModuleNode(project);
	}

	/** Creates a node with its own, empty child list. */
	public static ModuleNode createEmpty(Workspace project) {
		// Unlike create, the node gets its own empty list, so hasChildrenList is true at once.
		ModuleNode created = new ModuleNode(project);
		created.children = new ArrayList<ModuleNode>();
		return created;
	}

	private void loadProfile(Node2 model) {
		// The first element matching either of the two tag names is used.
		Node2 profileNode = model.findFirstByAnyTag(new String[] {
				texts[16], texts[15]
		});
		if (profileNode == null) {
			return;
		}
		String resolved = profileNode.getText();
		// An empty or missing profile name keeps the default profile, and so does a name that the
		// project does not know.
		if (resolved == null || resolved.isEmpty()) {
			return;
		}
		NodeGroup found = project.findDocument(resolved);
		if (found != null) {
			setProfile(found);
		}
	}

	private void loadExtraProfiles(Node2 defNode) {
		int flag = NodeGroup.getGlobalFlag();
		Node2 extraNode = defNode.findFirstByAnyTag(new String[] {
				texts[9]
		});
		if (extraNode == null) {
			return;
		}
		List<Node2> refs = extraNode.getElementsByTag(texts[5]);
		for (Node2 ref : refs) {
			// The name is read from an attribute with a null default, so a reference without it
			// gives null.
			String key = ref.putAttr("", (String) null);
			if (key == null && flag != 0) {
				continue;
			}
			NodeGroup found = project.findDocument(key);
			if (found != null) {
				addExtraProfile(found);
			}
			if (flag == 0) {
				break;
			}
		}
	}

	private void loadSettings(Node2 desc) {
		// A new block is built and then set in one step. setSettings does nothing when canEdit is
		// false, which keeps the old block.
		SettingsBlock list = new SettingsBlock();
		Node2 path = desc.findFirstByTag(texts[39]);
		if (path != null) {
			String pathText = path.getText();
			// The path and version elements become entries with fixed keys before the remaining
			// entries of the settings element are added.
			list.addEntry(texts[4], texts[25], pathText);
		}
		Node2 version = desc.findFirstByTag(texts[17]);
		if (version != null) {
			String ver = version.getText();
			list.addEntry(texts[35], texts[59], ver);
		}
		list.addAllFrom(desc.findFirstByTag(texts[50]));
		setSettings(list);
	}

	private void loadNotes(Node2 owner) {
		int flag = NodeGroup.getGlobalFlag();
		Node2 notesNode = owner.findFirstByTag(texts[2]);
		if (notesNode == null) {
			return;
		}
		List<Node2> notes = notesNode.getElementsByTag(texts[63]);
		for (Node2 noteNode : notes) {
			// Notes are stored in the project's linker, not on the node; addNote skips blank text
			// and needs an editable project.
			addNote(noteNode.getText());
			if (flag == 0) {
				break;
			}
		}
	}

	private void loadTags(Node2 element) {
		int flag = NodeGroup.getInverseFlag();
		// The tag named on the element itself is added first, then the tags listed in the tag
		// section.
		String tagName = element.putAttr("", (String) null);
		addTag(tagName);

		Node2 tagRoot = element.findFirstByAnyTag(new String[] {
				texts[52], texts[6]
		});
		if (tagRoot == null) {
			return;
		}
		List<Node2> tagElements = tagRoot.getElementsByAnyTag(new String[] {
				texts[18], texts[11]
		});
		for (Node2 tagElement : tagElements) {
			addTag(tagElement.putAttr("", (String) null));
			if (flag != 0) {
				break;
			}
		}
	}

	/** Adds the tag with the given name, creating it if it is not known yet. */
	private void addTag(String text) {
		if (text == null) {
			return;
		}
		// The name is normalized before the lookup, so spelling variants map to one tag.
		text = ResourceHub.getMainService().normalizeName(text);
		TreeNode5 tag = ResourceHub.getMainService().find(text);
		if (tag == null) {
			tag = ResourceHub.getMainService().findOrCreate(text);
		}
		// A tag below the default type is only logged with a warning; it is still added.
		if (tag.isDescendantOf(ResourceHub.getMainService().getDefaultType())) {
			LogConsole.logFormatted(LogLevel.WARNING, texts[33], name, text);
		}
		tagSet.add(tag);
	}

	private void loadComment(Node2 element) {
		Node2 nodeComment = element.findFirstByTag(texts[57]);
		if (nodeComment != null) {
			// Without a comment element, the current comment is kept.
			comment = nodeComment.getText();
		}
	}

	public void setOwner(Bookmark owner) {
		this.owner = owner;
	}

	/** Returns the owner of the root of this node's hierarchy. */
	public Bookmark getOwner() {
		// Only the root's owner counts; an owner set on a non-root node is ignored here.
		if (parent == null) {
			return owner;
		} else {
			return parent.getOwner();
		}
	}

	public void setProfile(NodeGroup profile) {
		// In trial mode the requested profile is always replaced by the root profile.
		if (Display.isTrial()) {
			profile = project.getDocuments().getRoot();
		}
		// Setting the same profile returns early and avoids a project.reset().
		if (this.profile == profile) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		this.profile = profile;
		project.reset();
	}

	/** Gets the assigned profile, falling back to the default profile. */
	public NodeGroup getProfile() {
		if (profile == null) {
			// A null profile falls back to the root, and trial mode overrides even a stored
			// profile; both cases write the result back to the field.
			profile = project.getDocuments().getRoot();
		}
		if (Display.isTrial()) {
			profile = project.getDocuments().getRoot();
		}
		return profile;
	}

	public void setSettings(SettingsBlock filters) {
		if (!canEdit()) {
			return;
		}
		this.settings = filters;
	}

	public SettingsBlock getSettings() {
		return settings;
	}

	public void setCategory(String category) {
		// Null and equal values are compared without calling equals on null; an unchanged category
		// leaves the caches alone.
		if (category == null) {
			if (this.category == null) {
				return;
			}
		} else if (category.equals(this.category)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		this.category = category;
		invalidateLabels();
	}

	public String getCategory() {
		return category;
	}

	/** Renames the node and re-registers it under the new name. */
	public void rename(String name) {
		if (name == null || name.isEmpty()) {
			return;
		}
		if (name.equals(this.name)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		// The node is unregistered while the old name is still set and registered again once the
		// new name is set.
		registry.unregisterItem(this);
		this.name = name;
		registry.registerItem(this);
		invalidateLabels();
	}

	/** Sets the name without checks or re-registration. */
	void setNameRaw(String name) {
		// The registry is not updated, so a caller that uses this on a registered node must keep
		// the registry in step.
		this.name = name;
		invalidateLabels();
	}

	public String getName() {
		return name;
	}

	/** Returns the name, or an index-based name in compatibility mode. */
	public String formatName(boolean compatibilityMode) {
		if (compatibilityMode) {
			// The index comes from the last collectIndex pass; a node never collected has index
			// -1.
			return texts[26] + index;
		} else {
			return name;
		}
	}

	/** Clears the cached qualified name, and the path and label built from it, of this node and its children. */
	private void invalidateQualifiedName() {
		// Children's qualified names are built from this node's name, so their caches must be
		// cleared too.
		int flag = NodeGroup.getGlobalFlag();
		qualifiedName = null;
		pathCache = null;
		labelCache = null;
		for (ModuleNode child : children) {
			child.invalidateQualifiedName();
			if (flag == 0) {
				break;
			}
		}
	}

	public String getQualifiedName() {
		int flag = NodeGroup.getGlobalFlag();
		if (qualifiedName == null) {
			// A root, or a node whose parent has a null or empty qualified name, uses just its own
			// name; otherwise the parent's qualified name is joined with this name.
			if (parent == null
				|| parent.getQualifiedName() == null
				|| parent.getQualifiedName().isEmpty()) {
				qualifiedName = name;
				if (flag != 0) {
					return qualifiedName;
				}
			}
			qualifiedName = parent.getQualifiedName() + "" + name;
		}
		return qualifiedName;
	}

	public String getLabel() {
		if (labelCache == null) {
			computeLabels();
		}
		return labelCache;
	}

	public String getDisplayName() {
		if (displayNameCache == null) {
			computeLabels();
		}
		return displayNameCache;
	}

	public String getPath() {
		if (pathCache == null) {
			computeLabels();
		}
		return pathCache;
	}

	/** Refreshes cached display labels based on current state. */
	private void computeLabels() {
		// Synthetic nodes use one text, formatted with the profile name, for label, display name
		// and path.
		if (synthetic) {
			labelCache = String.format(texts[61], profile.getName());
			displayNameCache = labelCache;
			pathCache = displayNameCache;
			return;
		}
		displayNameCache = String.format(texts[28], name, category);
		pathCache = String.format(texts[20], getQualifiedName(), category);
		// The label is the path up to and including the first ']'. For a path "p[k] rest" the
		// label is "p[k]"; with no ']' indexOf gives -1, so the label is empty.
		int ix = pathCache.indexOf(']');
		labelCache = pathCache.substring(0, ix + 1);
	}

	private void invalidateLabels() {
		labelCache = null;
		displayNameCache = null;
		pathCache = null;
		// The qualified name depends on the name, so it and the caches of the subtree are cleared
		// as well.
		invalidateQualifiedName();
	}

	@Override
	public String toString() {
		return getDisplayName();
	}

	/** Moves the child to this node at the given index; a negative index counts from the end. */
	public void insertChild(int index, ModuleNode child) {
		if (child == null) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		// The child is first removed from its old parent, which may be this node, so inserting an
		// existing child moves it to the new position.
		if (child.parent != null) {
			child.parent.children.remove(child);
		}
		child.parent = this;
		// The shared empty list cannot be changed, so the node gets its own list before the first
		// insert.
		if (children == noChildren) {
			children = new ArrayList<ModuleNode>();
		}
		try {
			if (index < 0) {
				// A negative index counts from the end after the removal above: with 3 children,
				// -1 becomes 3 and appends, and -2 becomes 2, before the last child.
				index = children.size() + 1 + index;
			}
			children.add(index, child);
		} catch (Exception ex) {
			// An index that is still out of range after adjustment appends the child instead.
			children.add(child);
		}
		sortBackup = null;
		// The child's ancestry has changed, so its cached names and its tag data are invalidated
		// before it is registered.
		child.invalidateQualifiedName();
		child.tagSet.invalidate();
		registry.registerItem(child);
	}

	public void addChild(ModuleNode child) {
		insertChild(-1, child);
	}

	/** Removes itself from the hierarchy. */
	public void detach() {
		if (!canEdit()) {
			return;
		}
		// Only this node is unregistered; its children stay attached to it and registered.
		registry.unregisterItem(this);
		if (owner != null) {
			owner.getPages().remove(this);
		}
		if (parent != null) {
			parent.children.remove(this);
			// The parent's child count changes, so its saved sort order no longer applies.
			parent.sortBackup = null;
		}
		parent = null;
		invalidateQualifiedName();
	}

	/** Deletes this node and its children. */
	public void delete() {
		if (!canEdit()) {
			return;
		}
		// Children are deleted before the node itself. The node stays in its parent's child list;
		// detach is what removes it there.
		deleteChildren();
		registry.unregisterItem(this);
		sortBackup = null;
		project.getTasks().removeItem(this);
	}

	private void deleteChildren() {
		int flag = NodeGroup.getGlobalFlag();
		if (children.isEmpty()) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		// The loop walks a copy of the child list, so changes to the list during deletion do not
		// disturb the iteration.
		List<ModuleNode> stored = new ArrayList<ModuleNode>(children);
		for (ModuleNode child : stored) {
			child.delete();
			if (flag == 0) {
				break;
			}
		}
	}

	/** Provides the distance from the root node. */
	public int getDepth() {
		if (parent == null) {
			return 0;
		} else {
			return 1 + parent.getDepth();
		}
	}

	/** Returns whether the node has its own child list. */
	public boolean hasChildrenList() {
		// Identity with the shared empty list marks a node without its own list; an own but empty
		// list still counts as having one.
		return children != noChildren;
	}

	/** Gives the node its own child list, or drops an empty one. */
	public void setCustomChildren(boolean toggle) {
		int flag = NodeGroup.getGlobalFlag();
		// Requesting the current mode returns before any change or project.reset().
		if (hasChildrenList() == toggle) {
			return;
		}
		if (toggle) {
			for (CatalogKey field : NameRegistry.getEntries()) {
				// Before the node gets its own list, its legacy field values are cleared through
				// setValue with null.
				setValue(field, (Slot) null);
				if (flag == 0) {
					break;
				}
			}
			children = new ArrayList<ModuleNode>();
		} else {
			// An own list is dropped only when it is empty; otherwise the call does nothing.
			if (!children.isEmpty()) {
				return;
			}
			children = noChildren;
		}
		project.reset();
	}

	public List<ModuleNode> getChildren() {
		return children;
	}

	/** Adds this node and its descendants to the list, recording each one's position. */
	void collectIndex(List<ModuleNode> accum) {
		// Positions follow pre-order: for a root with children A and B, where A has child A1, the
		// indexes are root 0, A 1, A1 2, B 3.
		index = accum.size();
		accum.add(this);
		for (ModuleNode child : children) {
			child.collectIndex(accum);
		}
	}

	/** Writes this node and its children. */
	void writeTo(CompactXmlWriter cb, boolean compatibilityMode) {
		int flag = NodeGroup.getInverseFlag();
		boolean isFolder = hasChildrenList();
		cb.name(texts[69]);
		cb.intProperty(texts[0], getSerial());
		if (isFolder) {
			cb.booleanProperty(texts[65], true);
		}
		// getOwner must return a non-null owner here, so the root of the hierarchy needs an owner
		// before it is written.
		cb.stringProperty(texts[46], getOwner().indexedTitle(compatibilityMode));
		cb.stringProperty("", formatName(compatibilityMode));
		if (getLinkedSource() != null) {
			cb.stringProperty(texts[49], getLinkedSource().getDisplayName(compatibilityMode));
		}
		// Compatibility mode leaves out the category and the comment and writes an index-based
		// name instead of the real one.
		if (!compatibilityMode) {
			if (category != null && !category.isEmpty()) {
				cb.nullProperty(category);
			}
			cb.element(texts[32], comment);
		}

		links.write(cb, compatibilityMode);
		writeDependencies(cb);
		tagSet.writeTo(cb);
		writeTagStates(cb);

		if (!compatibilityMode && settings != null) {
			settings.writeTo(cb);
		}

		// Children are written nested inside this node's element, before the profile, extra
		// profiles and attributes.
		for (ModuleNode child : children) {
			child.writeTo(cb, compatibilityMode);
			if (flag != 0) {
				break;
			}
		}

		cb.writeStringProperty(texts[5], getProfile().getDisplayName(compatibilityMode));

		if (extraProfiles != null && !extraProfiles.isEmpty()) {
			writeProfiles(cb, compatibilityMode);
		}
		writeAttributes(cb);
		cb.value(texts[58]);
	}

	private void writeAttributes(CompactXmlWriter cb) {
		int flag = NodeGroup.getInverseFlag();
		Map<String, String> attrs = getAttributes().getGroup(texts[21]);
		if (attrs.isEmpty()) {
			return;
		}
		for (String key : attrs.keySet()) {
			String value = attrs.get(key);
			// Null values are never written.
			if (value == null || (value.isEmpty() && flag == 0)) {
				continue;
			}
			cb.name(texts[12]);
			cb.stringProperty(texts[13], key);
			cb.nullProperty(value);
			cb.value(texts[45]);
			if (flag != 0) {
				break;
			}
		}
	}

	/** Writes the off entries, then every entry that is not on with its status. */
	private void writeTagStates(CompactXmlWriter cb) {
		int flag = NodeGroup.getGlobalFlag();
		// Under suppression no status section is written, which matches isOff and hasManualStatus
		// reading as empty.
		if (project.getPreferencesEditor().isSuppressed()) {
			return;
		}
		if (statusByTag.isEmpty()) {
			return;
		}
		cb.name(texts[64]);
		Set<ThreatEntry> keys = statusByTag.keySet();
		for (ThreatEntry type : keys) {
			boolean hasOff = isOff(type);
			if (flag == 0) {
				if (!hasOff) {
					cb.beginObject();
				}
				return;
			}
			if (hasOff) {
				cb.writeStringProperty(texts[43], type.getName());
			}
		}
		cb.beginObject();
		cb.name(texts[62]);
		for (ThreatEntry type : keys) {
			Status stage = statusByTag.get(type);
			if (flag == 0) {
				return;
			}
			if (stage == Status.ON && flag != 0) {
				continue;
			}
			// Each entry is written by name with a boolean attribute for MANUAL or OFF.
			cb.name(texts[47]);
			cb.stringProperty("", type.getName());
			if (stage == Status.MANUAL) {
				cb.booleanProperty(texts[7], true);
			}
			if (stage == Status.OFF) {
				cb.booleanProperty(texts[51], true);
			}
			cb.beginObject();
		}
		cb.beginObject();
	}

	private void writeProfiles(CompactXmlWriter cb, boolean compatibilityMode) {
		cb.name(texts[56]);
		int flag = NodeGroup.getGlobalFlag();
		for (NodeGroup extra : extraProfiles) {
			cb.name(texts[5]);
			cb.stringProperty("", extra.getDisplayName(compatibilityMode));
			cb.beginObject();
			if (flag == 0) {
				return;
			}
		}
		cb.beginObject();
	}

	/** Writes the notes of this node. */
	private void writeDependencies(CompactXmlWriter cb) {
		int flag = NodeGroup.getInverseFlag();
		// The notes come from the project's linker; a null or empty collection writes nothing.
		Collection<String> depNames = project.getLinker().getNotes(this);
		if (depNames == null || depNames.isEmpty()) {
			return;
		}
		cb.name(texts[42]);
		for (String depName : depNames) {
			cb.writeStringProperty(texts[48], depName);
			if (flag != 0) {
				return;
			}
		}
		cb.beginObject();
	}

	void writeProps(CompactXmlWriter destination, boolean compatibilityMode) {
		legacyState.write(destination, compatibilityMode);
	}

	void writeValues(CompactXmlWriter cb, boolean compatibilityMode) {
		modernState.write(cb, compatibilityMode);
	}

	void writeSettingValues(CompactXmlWriter destination, boolean compatibilityMode) {
		int flag = NodeGroup.getGlobalFlag();
		for (Descriptor step : settingValues.values()) {
			// Null descriptors are skipped.
			if (step != null) {
				step.write(destination, compatibilityMode);
			}
			if (flag == 0) {
				break;
			}
		}
	}

	/** Adds this node to the list if it is enabled and active, resolving its links on first use. */
	void collectEnabled(List<ModuleNode> bucket) {
		// Disabled or inactive nodes are neither collected nor resolved.
		if (!isEnabled() || !isActive()) {
			return;
		}
		bucket.add(this);
		// An empty map marks the links as not yet resolved, so a node whose resolution yields no
		// entries is resolved again on every call.
		if (resolvedLinks.isEmpty()) {
			resolveLinks();
		}
	}

	/** Propagates the ranges of the outgoing links and keeps the results for upstream nodes. */
	private void resolveLinks() {
		int flag = NodeGroup.getGlobalFlag();
		// Called for its side effect: it ensures that upstream and downstream exist before the
		// loop below reads them.
		getUpstream();
		Stack<ModuleNode> stack = new Stack<ModuleNode>();
		// This node sits at the bottom of the stack, so a path that leads back to it is reported
		// by propagate as a cycle.
		stack.push(this);
		for (Map.Entry<ModuleNode, VariantWeights> entry : getOutgoingLinks().entrySet()) {
			ModuleNode dependent = entry.getKey();
			if (!dependent.isEnabled() && flag != 0) {
				continue;
			}
			VariantWeights outlink = entry.getValue();
			if (outlink != null) {
				dependent.propagate(outlink, null, stack, resolvedLinks);
			}
			if (flag == 0) {
				break;
			}
		}
		// Removals and restrictions are gathered first and applied after the loop, because
		// changing a HashMap while iterating over it throws ConcurrentModificationException.
		List<ModuleNode> toRemove = new ArrayList<ModuleNode>();
		Map<ModuleNode, BucketSet> toExclude = new HashMap<ModuleNode, BucketSet>();
		CatalogKey field = NameRegistry.getNoneEntry();
		boolean hasUpstream = false;
		for (Map.Entry<ModuleNode, BucketSet> entry : resolvedLinks.entrySet()) {
			ModuleNode candidate = entry.getKey();
			hasUpstream = upstream.contains(candidate);
			if (flag == 0) {
				break;
			}
			if (!hasUpstream) {
				toRemove.add(candidate);
			}
			if (!downstream.contains(candidate)) {
				BucketSet set = entry.getValue();
				// Entries for nodes outside the downstream set are replaced with a restricted copy
				// of their ranges.
				toExclude.put(candidate, set.restrict(field, field, 0));
			}
		}
		// Restrictions are applied before removals, so a node that is neither upstream nor
		// downstream ends up removed.
		resolvedLinks.putAll(toExclude);
		for (ModuleNode item : toRemove) {
			resolvedLinks.remove(item);
			if (flag == 0) {
				break;
			}
		}
	}

	public boolean isActive() {
		if (!isEnabled()) {
			return false;
		}
		// In pro mode activity means the modern state has an override; otherwise the legacy state
		// decides.
		if (Display.isPro()) {
			return modernState.hasOverride();
		} else {
			return legacyState.isActive();
		}
	}

	public boolean isVisible() {
		if (!isEnabled()) {
			return false;
		}
		if (Display.isPro()) {
			return modernState.isCapped();
		} else {
			return legacyState.isVisible();
		}
	}

	/** Merges the link's ranges into the map for this node and its downstream nodes, logging cycles. */
	private void propagate(VariantWeights link, BucketSet inherited, Stack<ModuleNode> stack, Map<ModuleNode, BucketSet> init) {
		int flag = NodeGroup.getInverseFlag();
		if (link == null) {
			return;
		}
		// A node already on the stack closes a cycle; the part of the stack from its first
		// occurrence to the top is logged and the propagation stops there.
		if (stack.contains(this)) {
			LogConsole.logList(stack.subList(stack.indexOf(this), stack.size()));
			return;
		}
		// A node with its own child list passes the link to its children without pushing itself or
		// recording a range.
		if (hasChildrenList()) {
			List<ModuleNode> children = getChildren();
			for (ModuleNode child : children) {
				child.propagate(link, inherited, stack, init);
				if (flag != 0) {
					break;
				}
			}
		} else {
			stack.push(this);
			// The link's ranges are narrowed to the inherited ones. For example, link ranges
			// {1,2,3} and inherited {2,3,4} give {2,3}; an existing entry {5} then becomes
			// {2,3,5}.
			BucketSet localRanges = link.getRanges();
			if (inherited != null) {
				localRanges = localRanges.intersect(inherited);
			}
			// An empty intersection records nothing and stops the walk along this path.
			if (!localRanges.isEmpty()) {
				BucketSet existing = init.get(this);
				if (existing == null) {
					init.put(this, localRanges);
					if (flag != 0) {
						init.put(this, existing.union(localRanges));
					}
				} else {
					init.put(this, existing.union(localRanges));
				}
				for (Map.Entry<ModuleNode, VariantWeights> entry : getOutgoingLinks().entrySet()) {
					ModuleNode dependent = entry.getKey();
					if (flag != 0) {
						return;
					}
					if (!dependent.isEnabled() && flag == 0) {
						continue;
					}
					VariantWeights outlink = entry.getValue();
					if (outlink != null) {
						dependent.propagate(outlink, localRanges, stack, init);
					}
					if (flag != 0) {
						break;
					}
				}
			}
			// The pop matches the push above, so the stack holds only the current path and a node
			// reached by two different paths is visited twice.
			stack.pop();
		}
	}

	public Map<ModuleNode, VariantWeights> getIncomingLinks() {
		// Links are stored in the project's task store; the node keeps no link map of its own.
		return project.getTasks().getIncoming(this);
	}

	public Map<ModuleNode, VariantWeights> getOutgoingLinks() {
		return project.getTasks().getOutgoing(this);
	}

	/** Adds a link that starts at this node. */
	public void setLink(VariantWeights link) {
		// A link must start at this node; otherwise an error is logged and nothing is added.
		if (link.getOrigin() != this) {
			LogConsole.refreshMenuAndLog(LogLevel.ERROR, texts[14]);
			return;
		}
		if (!canEdit()) {
			return;
		}
		// A link to the node itself is ignored without a message.
		if (link.getDestination() == this) {
			return;
		}
		project.getTasks().addLink(link);
	}

	/** Links this node to the destination; null weights remove the link. */
	public void setLinkTo(ModuleNode destination, VariantWeights linkWeights) {
		int flag = NodeGroup.getGlobalFlag();
		if (linkWeights == null) {
			removeLink(destination);
			if (flag != 0) {
				return;
			}
		}
		// The weights are copied into a new link that has this node as origin, so setLink's origin
		// check passes.
		VariantWeights link = new VariantWeights(this, destination, linkWeights);
		setLink(link);
	}

	public void removeLink(ModuleNode to) {
		if (!canEdit()) {
			return;
		}
		project.getTasks().removeLink(this, to);
	}

	public VariantWeights getLink(ModuleNode to) {
		return project.getTasks().getLink(this, to);
	}

	/** Returns the enabled nodes whose upstream set contains this node. */
	public Set<ModuleNode> getDependents() {
		// Dependents, dependencies and reachableTags are computed together, so any one getter
		// fills all three.
		if (dependents == null) {
			computeDependencies();
		}
		return dependents;
	}

	/** Returns the enabled nodes whose downstream set contains this node. */
	public Set<ModuleNode> getDependencies() {
		if (dependencies == null) {
			computeDependencies();
		}
		return dependencies;
	}

	private void computeDependencies() {
		dependents = new HashSet<ModuleNode>();
		dependencies = new HashSet<ModuleNode>();
		// The sets are created before the enabled check, so a disabled node gets empty sets rather
		// than being recomputed on each call.
		reachableTags.clear();
		if (!isEnabled()) {
			return;
		}
		// Every item in the registry is tested, which may compute that item's upstream and
		// downstream sets on the way.
		for (ModuleNode candidate : registry.getAllItems()) {
			if (!candidate.isEnabled()) {
				continue;
			}
			if (candidate.getUpstream().contains(this)) {
				dependents.add(candidate);
			}
			if (candidate.getDownstream().contains(this)) {
				dependencies.add(candidate);
			}
		}
		// The closure of this node's own tags is always included, then that of each dependent.
		reachableTags.addAll(tagSet.getClosure());
		for (ModuleNode dependent : dependents) {
			reachableTags.addAll(dependent.tagSet.getClosure());
		}
	}

	public Set<ModuleNode> getUpstream() {
		// Upstream and downstream are computed together by computeUpstream.
		if (upstream == null) {
			computeUpstream();
		}
		return upstream;
	}

	public Set<ModuleNode> getDownstream() {
		if (downstream == null) {
			computeUpstream();
		}
		return downstream;
	}

	/** Computes the upstream and downstream sets; errors are logged. */
	private void computeUpstream() {
		try {
			// Both sets exist before any check or possible failure, so an exception or a disabled
			// node leaves empty or partial sets instead of null.
			upstream = new HashSet<ModuleNode>();
			downstream = new HashSet<ModuleNode>();

			if (!isEnabled()) {
				return;
			}
			collectUpstream(upstream, this);
			pruneSet(upstream);
			// Downstream is computed only when the upstream set is non-empty.
			if (!upstream.isEmpty()) {
				Stack<ModuleNode> stack = new Stack<ModuleNode>();
				collectAll(downstream, this, stack);
				pruneSet(downstream);
			}
		} catch (Exception ex) {
			DebugLog.unwrap(ex);
		}
	}

	/** Adds the enabled children, or the enabled link targets, of the node recursively. */
	private static void collectUpstream(Set<ModuleNode> result, ModuleNode node) {
		// A node with its own list contributes its enabled descendants through children only,
		// ignoring its outgoing links.
		if (node.hasChildrenList()) {
			for (ModuleNode subChild : node.getChildren()) {
				if (!subChild.isEnabled()) {
					continue;
				}
				result.add(subChild);
				collectUpstream(result, subChild);
			}
			return;
		}
		Map<ModuleNode, VariantWeights> outgoing = node.getOutgoingLinks();
		for (ModuleNode link : outgoing.keySet()) {
			if (!link.isEnabled()) {
				continue;
			}
			// A node already in the result is not walked again, which also ends cycles in the
			// links.
			if (!result.add(link)) {
				continue;
			}
			// Targets without outgoing links are added but not walked.
			if (!hasLinks(link)) {
				continue;
			}
			collectUpstream(result, link);
		}
	}

	/** Returns whether the node has at least one outgoing link. */
	private static boolean hasLinks(ModuleNode node) {
		Map<ModuleNode, VariantWeights> outgoing = node.getOutgoingLinks();
		return !outgoing.isEmpty();
	}

	/** Collects downstream nodes, skipping nodes already on the stack. */
	private static void collectAll(Set<ModuleNode> result, ModuleNode node, Stack<ModuleNode> visited) {
		// Only nodes on the current path are skipped, so a node reachable by two paths may be
		// walked twice.
		if (visited.contains(node)) {
			return;
		}
		visited.push(node);
		// Folder nodes keep only the nodes common to all their targets; other nodes take the
		// union.
		if (node.isFolder()) {
			collectRequired(result, node, visited);
		} else {
			collectChildrenRec(result, node, visited);
		}
		visited.pop();
	}

	/** Collects all movable, non-fixed children or link targets. */
	private static void collectChildrenRec(Set<ModuleNode> result, ModuleNode node, Stack<ModuleNode> visited) {
		if (node.hasChildrenList()) {
			for (ModuleNode subChild : node.getChildren()) {
				if (!subChild.isEnabled()) {
					continue;
				}
				// Fixed children are left out, and so is everything reached only through them.
				if (subChild.isFixed()) {
					continue;
				}
				result.add(subChild);
				collectAll(result, subChild, visited);
			}
			return;
		}

		// Only enabled, non-fixed targets are considered.
		Set<ModuleNode> movableTargets = new HashSet<ModuleNode>();
		Map<ModuleNode, VariantWeights> outgoing = node.getOutgoingLinks();
		for (ModuleNode link : outgoing.keySet()) {
			if (link.isEnabled() && link.isMovable()) {
				movableTargets.add(link);
			}
		}
		if (movableTargets.isEmpty()) {
			return;
		}
		for (ModuleNode link : movableTargets) {
			if (!link.isEnabled()) {
				continue;
			}
			if (link.isFixed()) {
				continue;
			}
			if (!result.add(link)) {
				continue;
			}
			if (!hasLinks(link)) {
				continue;
			}
			collectAll(result, link, visited);
		}
	}

	/** Like {@link #collectChildrenRec}, but for link targets keeps only the nodes common to every target. */
	private static void collectRequired(Set<ModuleNode> result, ModuleNode node, Stack<ModuleNode> visited) {
		if (node.hasChildrenList()) {
			for (ModuleNode subChild : node.getChildren()) {
				if (!subChild.isEnabled()) {
					continue;
				}
				if (subChild.isFixed()) {
					continue;
				}
				result.add(subChild);
				collectAll(result, subChild, visited);
			}
			return;
		}
		Set<ModuleNode> movableTargets = new HashSet<ModuleNode>();
		Map<ModuleNode, VariantWeights> outgoing = node.getOutgoingLinks();
		for (ModuleNode link : outgoing.keySet()) {
			if (link.isEnabled() && link.isMovable()) {
				movableTargets.add(link);
			}
		}
		if (movableTargets.isEmpty()) {
			return;
		}
		Set<ModuleNode> current = null;
		// Each non-synthetic target's reach set, including the target itself, is intersected with
		// the previous ones. Targets A reaching {A, C, D} and B reaching {B, C} give {C}.
		for (ModuleNode link : movableTargets) {
			if (!link.isEnabled()) {
				continue;
			}
			if (link.isFixed()) {
				continue;
			}
			// A synthetic target adds its reach straight to the result instead of taking part in
			// the intersection.
			if (link.isSynthetic()) {
				collectChildrenRec(result, link, visited);
				continue;
			}
			Set<ModuleNode> linkResult = new HashSet<ModuleNode>();
			if (linkResult.add(link)) {
				if (hasLinks(link)) {
					collectAll(linkResult, link, visited);
				}
			}
			if (current == null) {
				current = linkResult;
			} else {
				current.retainAll(linkResult);
			}
		}
		if (current != null) {
			result.addAll(current);
		}
	}

	/** Removes nodes with a child list and synthetic nodes. */
	private static void pruneSet(Set<ModuleNode> set) {
		if (set == null || set.isEmpty()) {
			return;
		}
		// Removals are collected first because removing from the set while iterating it would
		// throw ConcurrentModificationException.
		List<ModuleNode> toRemove = new ArrayList<ModuleNode>();
		for (ModuleNode node : set) {
			if (node.hasChildrenList() || node.isSynthetic()) {
				toRemove.add(node);
			}
		}
		set.removeAll(toRemove);
	}

	private boolean isFolder() {
		// A node is a folder when its tag closure contains the root tag; this picks the
		// intersection rule in collectAll.
		return tagSet.isInClosure(TreeNode5.root);
	}

	public String getDisplayTitle() {
		if (Display.isPro()) {
			return TextUtil.localize(texts[36]);
		}
		return legacyState.getTitle();
	}

	public BitSet getMask() {
		// The registry is activated before the mask is read.
		registry.activate();
		if (Display.isPro()) {
			return modernState.getBits();
		}
		return legacyState.getMask();
	}

	public void setValue(CatalogKey field, Slot value) {
		if (!canEdit()) {
			return;
		}
		// Values are always written to the legacy state, whatever the display mode.
		legacyState.setValue(field, value);
	}

	public void setQuantity(CatalogKey field, Quantity quantity) {
		if (!canEdit()) {
			return;
		}
		legacyState.setValue(field, new Slot(project, quantity, null, null));
	}

	public void setPositionValue(Adjustment position, Slot value) {
		if (!canEdit()) {
			return;
		}
		modernState.setAt(position, value);
	}

	public void setPositionIndex(Adjustment position, int value) {
		if (!canEdit()) {
			return;
		}
		modernState.shiftAt(position, value);
	}

	public Slot getValue(CatalogKey field) {
		if (!isEnabled()) {
			// A disabled node or a null field yields an empty slot, never null.
			return Slot.empty();
		}
		if (field == null) {
			return Slot.empty();
		}
		return legacyState.getValue(field);
	}

	public Quantity getQuantity(CatalogKey field) {
		if (!isEnabled()) {
			return Quantity.zero();
		}
		if (field == null) {
			return Quantity.zero();
		}
		return legacyState.getQuantity(field);
	}

	void writeLegacyValues(CompactXmlWriter cb, boolean compatibilityMode) {
		legacyState.write(cb, compatibilityMode);
	}

	public void clearPosition(Adjustment position) {
		if (!canEdit()) {
			return;
		}
		modernState.clearAt(position);
	}

	public void setPositionQuantity(Adjustment position, Quantity quantity) {
		putPositionValue(position, new Slot(project, quantity, null, null));
	}

	/** Sets the value without the edit check. */
	public void putPositionValue(Adjustment position, Slot value) {
		modernState.setAt(position, value);
	}

	public Slot getPositionValue(Adjustment position) {
		// Unlike getValue, a disabled node yields null here.
		if (!isEnabled()) {
			return null;
		}
		return modernState.lookup(position);
	}

	public Slot getValueAtPosition(Adjustment position) {
		if (position == null) {
			return Slot.empty();
		}
		return getValueAt(position.getValue());
	}

	public Slot getValueAt(int index) {
		if (!isEnabled()) {
			return Slot.empty();
		}
		return modernState.find(index);
	}

	public Quantity getQuantityAtPosition(Adjustment position) {
		// Unlike getQuantityAt, this does not check isEnabled.
		if (position == null) {
			return Quantity.zero();
		}
		return modernState.valueAt((double) position.getValue());
	}

	public Quantity getQuantityAt(double value) {
		if (!isEnabled()) {
			return Quantity.zero();
		}
		return modernState.valueAt(value);
	}

	public Quantity getDefaultQuantity() {
		if (!isEnabled()) {
			return Quantity.zero();
		}
		return modernState.valueAtEnd();
	}

	void writeModernValues(CompactXmlWriter cb, boolean compatibilityMode) {
		modernState.write(cb, compatibilityMode);
	}

	/** Replaces the items with the given set. */
	public void setItems(Set<Tag> items) {
		if (items == null) {
			return;
		}
		// An equal set returns early, before the edit check, so nothing is changed.
		if (links.getAll().equals(items)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		links.clear();
		links.addAll(items);
	}

	public void addItem(Tag item) {
		if (item == null) {
			return;
		}
		// A duplicate is ignored before the edit check is made.
		if (getItemSet().contains(item)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		links.add(item);
	}

	public void addItems(Set<Tag> items) {
		if (!canEdit()) {
			return;
		}
		links.addAll(items);
	}

	public boolean hasItem(Tag item) {
		return links.contains(item);
	}

	public ItemSet<Tag> getItemSet() {
		return links;
	}

	public int getIndex() {
		return index;
	}

	/** Saves copies of the setting values so that they can be restored. */
	public void saveSettingValues() {
		// The backup gets new Descriptor objects built from each live value, not the live objects
		// themselves.
		int flag = NodeGroup.getInverseFlag();
		settingValuesBackup.clear();
		for (Map.Entry<Record, Descriptor> entry : settingValues.entrySet()) {
			Record key = entry.getKey();
			Descriptor value = entry.getValue();
			settingValuesBackup.put(key, new Descriptor(value));
			if (flag != 0) {
				break;
			}
		}
	}

	public void restoreSettingValues() {
		settingValues.clear();
		// The backup keeps its entries, so the same restore can be repeated.
		settingValues.putAll(settingValuesBackup);
	}

	public Descriptor getSettingValue(Record record) {
		if (!isEnabled()) {
			return null;
		}
		return settingValues.get(record);
	}

	/** Returns the first position set on the record or one of its parents. */
	public Adjustment findPosition(Record record) {
		int flag = NodeGroup.getGlobalFlag();
		// Walks from the record up through its parents. If record C has a value without a position
		// and its parent P has one, P's position is returned.
		Record current = record;
		while (current != null) {
			Descriptor descriptor = settingValues.get(current);
			if (descriptor != null && descriptor.getPosition() != null) {
				return descriptor.getPosition();
			}
			current = current.getParent();
			if (flag == 0) {
				break;
			}
		}
		return null;
	}

	/** Returns the first match set on the record or one of its parents. */
	public Match findMatch(Record record) {
		int flag = NodeGroup.getGlobalFlag();
		Record current = record;
		while (current != null) {
			Descriptor descriptor = settingValues.get(current);
			if (descriptor != null && descriptor.getMatch() != null) {
				return descriptor.getMatch();
			}
			current = current.getParent();
			if (flag == 0) {
				break;
			}
		}
		// When no record in the chain has a match, ANY is returned rather than null.
		return Match.ANY;
	}

	public void putSettingValue(Descriptor descriptor) {
		if (descriptor == null) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		// Values are keyed by the descriptor's own record, so a second descriptor for the same
		// record replaces the first.
		settingValues.put(descriptor.record, descriptor);
	}

	public void removeSettingValue(Record record) {
		if (!canEdit()) {
			return;
		}
		settingValues.remove(record);
	}

	/** Returns the parent, or the parent's owner if the parent is a root. */
	public Object getContainer() {
		// The node must have a parent; when that parent is a root, the root's owner is returned in
		// its place.
		if (parent.parent == null) {
			return parent.owner;
		}
		return parent;
	}

	public String getComment() {
		return comment;
	}

	/** Sets the comment; an empty comment is stored as null. */
	public void setComment(String comment) {
		if (!canEdit()) {
			return;
		}
		this.comment = comment;
		// An empty comment is stored as null.
		if (comment == null || comment.isEmpty()) {
			this.comment = null;
		}
	}

	public void refreshModernState() {
		modernState.recompute();
	}

	public ModuleNode getParent() {
		return parent;
	}

	public SelectionSet getTagSnapshot() {
		// The copy is built without an owning node.
		SelectionSet copy = new SelectionSet();
		copy.addAll(tagSet);
		return copy;
	}

	public void replaceTags(SelectionSet tags) {
		tagSet.clear();
		tagSet.addAll(tags);
	}

	public RequestResult process(Request request) {
		// Uses the profile field directly, without getProfile's fallback to the root.
		return profile.process(request);
	}

	public HintResult apply(Hint hint) {
		return profile.apply(hint);
	}

	public boolean hasNotes() {
		if (!isEnabled()) {
			return false;
		}
		return !project.getLinker().getNotes(this).isEmpty();
	}

	public void addNote(String note) {
		if (StringUtil.isBlank(note)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		project.getLinker().addNote(this, note);
	}

	public Collection<String> getNotes() {
		if (!isEnabled()) {
			return Collections.emptySet();
		}
		return project.getLinker().getNotes(this);
	}

	public boolean isTransient() {
		// A disabled node always counts as transient.
		if (!isEnabled()) {
			return true;
		}
		return tagSet.isInClosure(transientTag);
	}

	public boolean isPersistent() {
		return !isTransient();
	}

	/** Sets the transient tag on this node and its children. */
	public void setTransient(boolean value) {
		int flag = NodeGroup.getGlobalFlag();
		if (!canEdit()) {
			return;
		}
		if (value) {
			tagSet.add(transientTag);
			if (flag == 0) {
				tagSet.remove(transientTag);
			}
		} else {
			tagSet.remove(transientTag);
		}
		// The setting is passed down to the children, then labels are cleared, the project reset
		// and the view updated.
		if (hasChildrenList()) {
			for (ModuleNode child : children) {
				child.setTransient(value);
				if (flag == 0) {
					return;
				}
			}
		}
		invalidateLabels();
		project.reset();
		project.getView().update();
	}

	public boolean isFixed() {
		// Read from the tag closure, so a tag below the fixed tag counts as well.
		return tagSet.isInClosure(fixedTag);
	}

	public boolean isMovable() {
		return !isFixed();
	}

	/** Sets or clears the fixed tag on this node and its children. */
	public void setMovable(boolean value) {
		int flag = NodeGroup.getGlobalFlag();
		if (!canEdit()) {
			return;
		}
		if (value) {
			tagSet.remove(fixedTag);
			if (flag == 0) {
				tagSet.add(fixedTag);
			}
		} else {
			tagSet.add(fixedTag);
		}
		if (hasChildrenList()) {
			for (ModuleNode child : children) {
				child.setMovable(value);
				if (flag == 0) {
					return;
				}
			}
		}
		invalidateLabels();
		project.reset();
	}

	public boolean isEnabled() {
		// A disabled node logs a debug entry on each check.
		if (tagSet.isInClosure(disabledTag)) {
			DebugLog.logPair(texts[34], Boolean.valueOf(false));
		}
		return !tagSet.isInClosure(disabledTag);
	}

	/** Sets or clears the disabled tag on this node and its children. */
	public void setEnabled(boolean value) {
		int flag = NodeGroup.getInverseFlag();
		if (!canEdit()) {
			return;
		}
		if (value) {
			tagSet.remove(disabledTag);
			if (flag != 0) {
				tagSet.add(disabledTag);
			}
		} else {
			tagSet.add(disabledTag);
		}
		// Children take over the enabled setting before the caches are cleared and the project is
		// reset.
		if (hasChildrenList()) {
			for (ModuleNode child : children) {
				child.setEnabled(value);
				if (flag != 0) {
					return;
				}
			}
		}
		invalidateLabels();
		project.reset();
	}

	public boolean isShown() {
		return !isHidden();
	}

	public boolean isHidden() {
		// A disabled node always counts as hidden.
		if (!isEnabled()) {
			return true;
		}
		return tagSet.isInClosure(hiddenTag);
	}

	/** Sets or clears the hidden tag on this node and its children. */
	public void setShown(boolean value) {
		int flag = NodeGroup.getInverseFlag();
		// Unlike setEnabled and setMovable, there is no edit check and no project.reset().
		if (value) {
			tagSet.remove(hiddenTag);
			if (flag != 0) {
				tagSet.add(hiddenTag);
			}
		} else {
			tagSet.add(hiddenTag);
		}
		if (hasChildrenList()) {
			for (ModuleNode child : children) {
				child.setShown(value);
				if (flag != 0) {
					return;
				}
			}
		}
		invalidateLabels();
	}

	public Set<NodeGroup> getExtraProfiles() {
		// Trial mode returns null even when extra profiles are stored.
		if (Display.isTrial()) {
			return null;
		}
		return extraProfiles;
	}

	/** Returns whether the node uses the given profile, as main or extra profile. */
	boolean usesProfile(NodeGroup group) {
		if (!isEnabled()) {
			return false;
		}
		// Compares with the profile field, not getProfile, so a null field does not match the root
		// profile.
		if (profile == group) {
			return true;
		}
		if (extraProfiles == null) {
			return false;
		}
		return extraProfiles.contains(group);
	}

	/** Replaces the extra profiles, leaving out the main profile. */
	void setExtraProfiles(List<NodeGroup> groups) {
		int flag = NodeGroup.getInverseFlag();
		// A null or empty list sets the field to null instead of keeping an empty set.
		if (groups != null && !groups.isEmpty()) {
			if (extraProfiles == null) {
				extraProfiles = new HashSet<NodeGroup>();
				if (flag != 0) {
					extraProfiles.clear();
				}
			} else {
				extraProfiles.clear();
			}
			for (NodeGroup group : groups) {
				// The main profile is never stored among the extras.
				if (group != profile) {
					extraProfiles.add(group);
				}
				if (flag != 0) {
					break;
				}
			}
			return;
		}
		extraProfiles = null;
	}

	public BucketSet getResolvedRange(ModuleNode other) {
		if (!isEnabled()) {
			return null;
		}
		// Reads the cache only; the map is filled by collectEnabled and may still be empty.
		return resolvedLinks.get(other);
	}

	public ResolvedLink getResolvedLink(ModuleNode other) {
		if (!isEnabled()) {
			return null;
		}
		BucketSet range = resolvedLinks.get(other);
		if (range == null) {
			return null;
		}
		return new ResolvedLink(this, other, range);
	}

	public Map<ModuleNode, BucketSet> getResolvedLinks() {
		return resolvedLinks;
	}

	void restoreStates() {
		int flag = NodeGroup.getGlobalFlag();
		// In pro mode the modern state is reset.
		if (Display.isPro()) {
			modernState.reset();
			if (flag != 0) {
				return;
			}
		}
		legacyState.restore();
	}

	void resetStates() {
		int flag = NodeGroup.getGlobalFlag();
		if (Display.isPro()) {
			modernState.recompute();
			if (flag != 0) {
				return;
			}
		}
		legacyState.reset();
	}

	void updateStates() {
		int flag = NodeGroup.getInverseFlag();
		if (!isEnabled()) {
			return;
		}
		if (Display.isPro()) {
			modernState.apply();
			if (flag == 0) {
				return;
			}
		}
		legacyState.update();
	}

	public void addExtraProfile(NodeGroup group) {
		// Null and the current main profile are ignored; there is no edit check.
		if (group != null && group != getProfile()) {
			if (extraProfiles == null) {
				extraProfiles = new HashSet<NodeGroup>();
			}
			extraProfiles.add(group);
		}
	}

	public boolean hasValue(CatalogKey field) {
		if (!isEnabled()) {
			return false;
		}
		if (Display.isPro()) {
			// In pro mode the answer does not depend on the field: it is whether the modern state
			// is locked.
			return modernState.isLocked();
		}
		return Quantity.isSet(getValue(field).pickMagnitude());
	}

	public boolean isLocked() {
		return modernState.isLocked();
	}

	public void setLocked(boolean locked) {
		modernState.setFrozen(locked);
		project.reset();
	}

	public void applyFilters(Set<Filter> filters) {
		int flag = NodeGroup.getGlobalFlag();
		// Disabled nodes do not take filters.
		if (!isEnabled()) {
			return;
		}
		if (!Display.isPro()) {
			legacyState.applyFilters(filters);
			if (flag != 0) {
				return;
			}
		}
		modernState.applyFilters(filters);
	}

	/** Returns whether any of the tags is reachable from this node or its dependents. */
	public boolean reachesAnyTag(Set<TreeNode5> tags) {
		int flag = NodeGroup.getGlobalFlag();
		// Called for its side effect of filling reachableTags.
		getDependents();
		for (TreeNode5 tag : tags) {
			boolean contains = reachableTags.contains(tag);
			if (flag == 0) {
				return contains;
			}
			if (contains) {
				return true;
			}
		}
		return false;
	}

	/** Merges the value of one record into another; parts unset on the target are taken from the source. */
	public void mergeSettingValue(Record from, Record to) {
		Descriptor source = settingValues.get(from);
		// A record without a value leaves the target unchanged.
		if (source == null) {
			return;
		}
		Descriptor target = settingValues.get(to);
		if (target == null) {
			// Without a target value, the source object itself is stored under the target record
			// as well.
			settingValues.put(to, source);
			return;
		}
		// Each part unset on the target is taken from the source: a null position, a null or ANY
		// match, or a negative weight. Target (null, ANY, -1) with source (P, M, 0.5) gives (P, M,
		// 0.5).
		Adjustment position = target.getPosition();
		if (position == null) {
			position = source.getPosition();
		}
		Match match = target.getMatch();
		if (match == null || match == Match.ANY) {
			match = source.getMatch();
		}
		double weight = target.getWeight();
		if (weight < 0.0) {
			weight = source.getWeight();
		}
		Descriptor merged = new Descriptor(this, to, position, match, weight);
		settingValues.put(to, merged);
	}

	/** Removes the value without the edit check. */
	public void dropSettingValue(Record record) {
		settingValues.remove(record);
	}

	public boolean hasReservedTag() {
		if (!isEnabled()) {
			return false;
		}
		Set<TreeNode5> reserved = ResourceHub.getMainService().getReachableTypes();
		// When the reserved set is empty, containsAll returns true.
		return tagSet.getClosure().containsAll(reserved);
	}

	public boolean hasStringType() {
		if (!isEnabled()) {
			return false;
		}
		TreeNode5 stringTag = ResourceHub.getMainService().getStandardType();
		return tagSet.isInClosure(stringTag);
	}

	public boolean hasBooleanOrCollectionType() {
		if (!isEnabled()) {
			return false;
		}
		TreeNode5 booleanTag = ResourceHub.getMainService().getCommonType();
		TreeNode5 collectionTag = ResourceHub.getMainService().getAlternativeType();
		return tagSet.isInClosure(booleanTag) || tagSet.isInClosure(collectionTag);
	}

	/** Returns the icon for the node's tags. */
	public Icon getIcon(boolean compatibilityMode) {
		// A node with its own child list gets the check icon before any tag is tested.
		if (hasChildrenList()) {
			return IconCatalog.getCheckIcon(compatibilityMode);
		}

		// tag-driven icons
		if (tagSet.isInClosure(folderTag)) {
			if (tagSet.isInClosure(leafTag)) {
				return IconCatalog.getExpandIcon();
			}
			if (tagSet.isInClosure(rootTag)) {
				return IconCatalog.getOpenIcon();
			}
			if (tagSet.isInClosure(hiddenRootTag)) {
				return IconCatalog.getLockIcon();
			}
			return IconCatalog.getFolderIcon();
		}
		if (tagSet.isInClosure(leafTag)) {
			return IconCatalog.getLeafIcon(null);
		}
		if (tagSet.isInClosure(rootTag)) {
			return IconCatalog.getHomeIcon();
		}
		if (tagSet.isInClosure(hiddenRootTag)) {
			return IconCatalog.getLockIcon();
		}
		TreeNode5 mapTag = ResourceHub.getMainService().getCompositeType();
		// The composite, special and reserved types all give the same icon.
		if (tagSet.isInClosure(mapTag)) {
			return IconCatalog.getKindIcon(Severity.VERY_IMPORTANT);
		}
		TreeNode5 listTag = ResourceHub.getMainService().getSpecialType();
		if (tagSet.isInClosure(listTag)) {
			return IconCatalog.getKindIcon(Severity.VERY_IMPORTANT);
		}
		TreeNode5 setTag = ResourceHub.getMainService().getReservedType();
		if (tagSet.isInClosure(setTag)) {
			return IconCatalog.getKindIcon(Severity.VERY_IMPORTANT);
		}

		return IconCatalog.getNodeIcon();
	}

	/** Returns the icon name for the node's tags. */
	public String getIconName() {
		// tag-driven icons
		if (tagSet.isInClosure(folderTag)) {
			if (tagSet.isInClosure(leafTag)) {
				return texts[22];
			}
			if (tagSet.isInClosure(rootTag)) {
				return texts[53];
			}
			if (tagSet.isInClosure(hiddenRootTag)) {
				return texts[1];
			}
			return "";
		}
		if (tagSet.isInClosure(leafTag)) {
			return "";
		}
		if (tagSet.isInClosure(rootTag)) {
			return "";
		}
		if (tagSet.isInClosure(hiddenRootTag)) {
			return "";
		}
		return "";
	}

	/** Sorts the children by name, keeping the previous order for {@link #restoreOrder()}. */
	public void sortByName() {
		if (!canEdit()) {
			return;
		}
		// The order is saved only before the first sort, so restoreOrder returns to the order from
		// before a run of several sorts.
		if (sortBackup == null) {
			sortBackup = new ArrayList<ModuleNode>(children);
		}
		children.sort((n1, n2) -> n1.getName().compareTo(n2.getName()));
	}

	/** Sorts the children by category, keeping the previous order for {@link #restoreOrder()}. */
	public void sortByKind() {
		if (!canEdit()) {
			return;
		}
		if (sortBackup == null) {
			sortBackup = new ArrayList<ModuleNode>(children);
		}
		children.sort((n1, n2) -> n1.getCategory().compareTo(n2.getCategory()));
	}

	/** Restores the child order from before the first sort, unless the child count has changed. */
	public void restoreOrder() {
		if (!canEdit()) {
			return;
		}
		if (sortBackup == null) {
			return;
		}
		// A changed child count makes the saved order stale; it is discarded without restoring.
		if (sortBackup.size() != children.size()) {
			sortBackup = null;
			return;
		}
		children.clear();
		children.addAll(sortBackup);
	}

	public boolean isSynthetic() {
		return synthetic;
	}

	public boolean canEdit() {
		// Editing is allowed only while the node's workspace is the active one.
		return Workspace.isActive(project);
	}

	public void setExtensions(Set<Catalog> newExtensions) {
		this.extensions = newExtensions;
	}

	/** Returns the flags of a kind, adding the kind's default element when there are none. */
	public Set<Element> getFlagsFor(Category kind) {
		Set<Element> flags = flagsOf(kind);
		if (flags.isEmpty()) {
			// The default element is added to the stored set, so it stays there; this skips the
			// edit and editable checks and does not reset the channel state.
			flags.add(project.getChannel(kind).getDefaultElement());
		}
		return flags;
	}

	private Set<Element> flagsOf(Category kind) {
		Set<Element> set = flagsByKind.get(kind);
		if (set == null) {
			set = new HashSet<Element>();
			flagsByKind.put(kind, set);
		}
		return set;
	}

	public boolean hasFlag(Element flag) {
		// Unlike flagsOf, this does not create a set for a kind that has none.
		Set<Element> flags = flagsByKind.get(flag.getKind());
		if (flags == null) {
			return false;
		} else {
			return flags.contains(flag);
		}
	}

	public void addFlag(Element flag) {
		if (flag == null) {
			return;
		}
		Set<Element> flags = flagsOf(flag.getKind());
		// The duplicate check runs first, then the edit check and the element's editable check;
		// the kind's channel state is reset only after a real change.
		if (flags.contains(flag)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		if (!flag.isEditable()) {
			return;
		}
		flags.add(flag);
		project.getChannelState(flag.getKind()).reset();
	}

	public void removeFlag(Element flag) {
		if (flag == null) {
			return;
		}
		Set<Element> flags = flagsOf(flag.getKind());
		if (!flags.contains(flag)) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		if (!flag.isEditable()) {
			return;
		}
		flags.remove(flag);
		project.getChannelState(flag.getKind()).reset();
	}

	public void clearFlags(Category kind) {
		int flag = NodeGroup.getGlobalFlag();
		Set<Element> flags = flagsOf(kind);
		if (flags.isEmpty()) {
			return;
		}
		if (!canEdit()) {
			return;
		}
		// Iterates a copy because removeFlag changes the set. Non-editable elements stay in the
		// set.
		Set<Element> stored = new HashSet<Element>(flags);
		for (Element element : stored) {
			removeFlag(element);
			if (flag == 0) {
				break;
			}
		}
	}

	protected LegacyState getLegacyState() {
		return legacyState;
	}

	protected ModernState getModernState() {
		return modernState;
	}

	/** Invalidates the incoming links and clears the resolved links of this node and its dependents. */
	public void clearResolvedLinks() {
		// Incoming links are invalidated, and the dependents, computed if needed, lose their
		// resolved ranges as well.
		for (VariantWeights link : getIncomingLinks().values()) {
			link.invalidate();
		}
		resolvedLinks.clear();
		for (ModuleNode dependent : getDependents()) {
			dependent.resolvedLinks.clear();
		}
	}

	public Quantity getEffectiveValue(CatalogKey field) {
		CatalogKey limitPos = NameRegistry.find(texts[10]);
		CatalogKey limitNeg = NameRegistry.find(texts[67]);
		CatalogKey flowField = NameRegistry.find(texts[27]);
		CatalogKey iterField = NameRegistry.find(texts[60]);
		Quantity raw = getValue(field).pickMagnitude();
		if (field == flowField) {
			if (limitPos != null && limitNeg != null) {
				return raw;
			}
			return raw;
		}
		if (field == iterField) {
			if (limitPos != null && limitNeg != null) {
				return raw;
			}
			return raw;
		}
		return raw;
	}

	public AttributeMap getAttributes() {
		return attributes;
	}

	public FileSet getProfileSettings() {
		return getProfile().resolveScope();
	}

	/** Copies the value of the source record to the target record. */
	void copySettingValue(Record target, Record source) {
		// Nothing changes when the source record has no value.
		Descriptor descriptor = settingValues.get(source);
		if (descriptor != null) {
			Descriptor copy = new Descriptor(this, target, descriptor.getPosition(), descriptor.getMatch(), descriptor.getWeight());
			settingValues.put(target, copy);
		}
	}

	public void backupStatuses() {
		statusBackup.clear();
		statusBackup.putAll(statusByTag);
	}

	public void restoreStatuses() {
		statusByTag.clear();
		statusByTag.putAll(statusBackup);
	}

	/** Takes over the statuses and notes of a node of another project. */
	public void copyFrom(ModuleNode source) {
		// Statuses of the source overwrite entries with the same key and keep the others; notes go
		// through addNote, so blank ones are skipped and the project must be editable.
		statusByTag.putAll(source.statusByTag);
		for (String note : source.getNotes()) {
			addNote(note);
		}
	}

	public void invalidateDependencies() {
		dependents = null;
		upstream = null;
		dependencies = null;
		downstream = null;
		// reachableTags is not cleared here; it is rebuilt the next time dependents are computed.
		resolvedLinks.clear();
	}

	public boolean hasMapListOrSetType() {
		DefinitionRegistry defs = ResourceHub.getMainService();
		if (tagSet.isInClosure(defs.getCompositeType())) {
			return true;
		}
		if (tagSet.isInClosure(defs.getSpecialType())) {
			return true;
		}
		return tagSet.isInClosure(defs.getReservedType());
	}

	public TerminalNode getLinkedSource() {
		return project.getHandler(this);
	}

	public TerminalNode getSourceRef() {
		return project.findHandler(this);
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		// No uniqueness check is made, and instanceCount is not moved past this value.
		this.serial = serial;
	}

	public Collection<TreeNode5> getTags() {
		return tagSet.getSelected();
	}

	public boolean hasTag(TreeNode5 tag) {
		return tagSet.isSelected(tag);
	}

	public Set<TreeNode5> getTagCopy() {
		// Returns the tag closure, not only the selected tags.
		return tagSet.getClosure();
	}

	public boolean containsTag(TreeNode5 tag) {
		return tagSet.isInClosure(tag);
	}

	public Set<TreeNode5> getLeafTags() {
		return tagSet.getLeaves();
	}

	/** Whether the node is of the root type of the types (a shape, as the class documents call it). */
	public boolean matchesAllTags() {
		return tagSet.isInClosure(ResourceHub.getMainService().getRootType());
	}

	public boolean hasAllTags(Set<TreeNode5> tids) {
		return tagSet.getClosure().containsAll(tids);
	}

	public void addTagObj(TreeNode5 tag) {
		tagSet.add(tag);
	}

	public boolean isTagged() {
		return !tagSet.isSelectionEmpty();
	}

	public BucketSet getTagWeight() {
		return tagSet.computeSpec();
	}

	public void clearTags() {
		tagSet.clear();
	}

	public void compactTags() {
		tagSet.invalidate();
	}

	public void absorbTags(ModuleNode other) {
		tagSet.addAll(other.tagSet);
	}

	public void removeTag(TreeNode5 tag) {
		tagSet.remove(tag);
	}

	public void lockTags() {
		// Keeps only the leaf tags of the selection.
		tagSet.keepLeaves();
	}

	public String describeTags() {
		return tagSet.toString();
	}

	public void addTagRule(SelectionListener2 rule) {
		tagSet.addListener(rule);
	}

	public void removeTagRule(SelectionListener2 rule) {
		tagSet.removeListener(rule);
	}

	/** The tags of the node. */
	public Set<Tag> getRefs() {
		// Reads from the item set in links, not from tagSet.
		return links.getItems();
	}

	/** The node's key: its name. */
	public String getKey() {
		return getName();
	}
}
