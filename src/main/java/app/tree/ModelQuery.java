/*
 * Collects a report's filter choices over a Workspace, driven by a set of ReportOption flags. The
 * constructor seeds the filters from the workspace: all documents as planes, enabled items without
 * a child list as assets, phase records depending on the phase flags, and channel elements when
 * zones are allowed. The getters then derive filtered lists from those sets. Planes and assets are
 * cached after their first build, while phases are rebuilt on every call. The allows methods only
 * test flags, and a getter whose ASK flag is missing logs a message but still returns its data.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ModelQuery {
	private final Workspace model;
	private final EnumSet<ReportOption> flags;
	/**
	 * Package-visible and mutable, so code in the package can narrow the sources before the
	 * getters run; it starts empty.
	 */
	final Set<Tag> sourceFilter;
	/**
	 * Starts with every document in the workspace.
	 */
	final Set<NodeGroup> planeFilter;
	private List<NodeGroup> planes;
	final Set<ModuleNode> assetFilter;
	private List<ModuleNode> assets;
	boolean askedPhase0;
	boolean askedPhases;
	boolean initialised;
	Set<Record> phaseFilter;
	Set<Element> zoneFilter;
	private static final String[] messages;

	public ModelQuery(Workspace wm, EnumSet<ReportOption> flags) {
		boolean oFlag = SignatureVisitor.isTestMode();
		boolean oFlag2 = oFlag;
		this.initialised = true;
		this.model = wm;
		this.flags = flags;
		this.sourceFilter = new HashSet();
		this.planeFilter = new HashSet();
		this.planeFilter.addAll(wm.getDocumentList());
		this.assetFilter = new HashSet();
		boolean check;
		// Enabled items that have no child list go into assetFilter; when the items run out,
		// phaseFilter is created and check takes the phase-0 flag for the test after the loop.
		Iterator items = wm.getPages().getAllItems().iterator();

		while(true) {
			if (items.hasNext()) {
				ModuleNode item = (ModuleNode)items.next();
				check = item.isEnabled();
				if (oFlag2) {
					break;
				}

				if (check && !item.hasChildrenList()) {
					this.assetFilter.add(item);
				}

				if (!oFlag2) {
					continue;
				}
			}

			this.phaseFilter = new HashSet();
			check = this.allowsPhase0();
			break;
		}

		if (check) {
			// Record.SENTINEL stands in the phase set for phase 0 and is listed first by
			// getPhases.
			this.phaseFilter.add(Record.SENTINEL);
		}

		Iterator entries;
		Record entry;
		phases: {
			if (this.allowsPhases()) {
				entries = wm.getBuffers().getItems().iterator();

				do {
					if (!entries.hasNext()) {
						break;
					}

					entry = (Record)entries.next();
					check = entry.hasTags();
					if (oFlag2) {
						break phases;
					}

					// Buffer records without tags are always kept; tagged ones only when ASK_EXTRA
					// is set.
					if (!check || this.allowsExtra()) {
						this.phaseFilter.add(entry);
					}
				} while(!oFlag2);
			}

			this.zoneFilter = new HashSet();
			// check is reused here for the zone flag tested just below.
			check = this.allowsZones();
		}

		if (check) {
			Category[] types = Category.values();
			int count = types.length;

			// Every Category's channel contributes all of its elements, so the zone set is the
			// union across channels.
			for(int i = 0; i < count; ++i) {
				Category type = types[i];
				Bundle bundle = wm.getChannel(type);
				this.zoneFilter.addAll(bundle.getElements());
				if (oFlag2) {
					break;
				}
			}
		}

	}

	public Set<Tag> getSources() {
		if (!this.allowsSources()) {
			String[] texts = messages;
			DebugLog.logPair(texts[2], (Object)texts[4]);
		}

		// The live field is returned, so changes made by the caller also change this query.
		return this.sourceFilter;
	}

	public List<NodeGroup> getPlanes() {
		boolean oFlag = SignatureVisitor.isLive();
		if (!this.allowsPlanes()) {
			String[] texts = messages;
			DebugLog.logPair(texts[0], (Object)texts[5]);
		}

		// With no plane filter, the workspace's own document list is used and stored as the cached
		// result.
		if (this.planeFilter == null || this.planeFilter.isEmpty()) {
			this.planes = this.model.getDocumentList();
		}

		// Once built, the cached list is returned as is and does not follow later changes to
		// planeFilter.
		if (this.planes != null) {
			return this.planes;
		} else {
			this.planes = new ArrayList();
			Iterator documents = this.model.getDocumentList().iterator();

			NodeGroup plane;
			do {
				if (!documents.hasNext()) {
					return this.planes;
				}

				plane = (NodeGroup)documents.next();
				if (!oFlag) {
					break;
				}

				if (this.planeFilter != null && this.planeFilter.contains(plane)) {
					this.planes.add(plane);
				}
			} while(oFlag);

			return this.planes;
		}
	}

	public List<CatalogKey> getFilters() {
		return this.model.getVisibleIssues();
	}

	public List<Adjustment> getReferences() {
		return this.model.getStats().getItems();
	}

	public List<ModuleNode> getAssets() {
		boolean oFlag = SignatureVisitor.isTestMode();
		if (!this.allowsAssets()) {
			String[] texts = messages;
			DebugLog.logPair(texts[3], (Object)texts[4]);
		}

		if (this.assetFilter == null) {
			return Collections.emptyList();
		} else if (this.assets != null) {
			return this.assets;
		} else {
			this.assets = new ArrayList();

			// An item is dropped if it has a child list or is disabled. It is also dropped if it
			// falls outside any nonempty asset filter, if its profile is not in a nonempty plane
			// filter, or if it matches none of a nonempty source filter.
			for (ModuleNode item : this.model.getPages().getAllItems()) {
				if (item.hasChildrenList() && !oFlag || !item.isEnabled() && !oFlag
						|| this.assetFilter.size() > 0 && !this.assetFilter.contains(item) && !oFlag
						|| this.planeFilter != null && this.planeFilter.size() > 0 && !this.planeFilter.contains(item.getProfile()) && !oFlag
						|| this.sourceFilter != null && this.sourceFilter.size() > 0 && !this.matchesSources(item, this.sourceFilter) && !oFlag) {
					continue;
				}

				this.assets.add(item);
				if (oFlag) {
					break;
				}
			}

			return this.assets;
		}
	}

	private boolean matchesSources(ModuleNode item, Set<Tag> sourceSet) {
		boolean oFlag = SignatureVisitor.isLive();
		// A null or empty source set means no narrowing, so every item matches; an item whose item
		// set is empty matches no nonempty set.
		if (sourceSet != null && !sourceSet.isEmpty()) {
			boolean contains;
			for (Tag ref : item.getItemSet()) {
				contains = sourceSet.contains(ref);
				if (!oFlag) {
					return contains;
				}

				if (contains) {
					return true;
				}

				if (!oFlag) {
					break;
				}
			}

			return false;
		} else {
			return true;
		}
	}

	public List<Record> getPhases() {
		boolean oFlag = SignatureVisitor.isLive();
		if (!this.allowsPhases()) {
			String[] texts = messages;
			DebugLog.logPair(texts[1], (Object)texts[4]);
		}

		// A fresh list is built each call, so unlike planes and assets it reflects later changes
		// to phaseFilter.
		List<Record> result = new ArrayList();
		// Both the flag and the sentinel's presence are needed, so removing the sentinel from
		// phaseFilter drops phase 0 even when ASK_PHASE0 is set.
		if (this.allowsPhase0() && this.phaseFilter.contains(Record.SENTINEL)) {
			result.add(Record.SENTINEL);
		}

		for (Record entry : this.model.getBuffers().getItems()) {
			if (this.phaseFilter.contains(entry)) {
				result.add(entry);
			}

			if (!oFlag) {
				break;
			}
		}

		return result;
	}

	// ---- the names that the report generator (ReportGenerator, its rows and columns) asks by

	/** The phases that the report covers. */
	public List<Record> getRecords() {
		return this.getPhases();
	}

	/** The planes that the report covers. */
	public List<NodeGroup> getScopes() {
		return this.getPlanes();
	}

	/** The sources chosen: the items that the report's trees are narrowed to (none: all). */
	public Set<Tag> getOptions() {
		return this.getSources();
	}

	/** The sources chosen, by the name that the tree report writer gives them. */
	public Set<Tag> getSettings() {
		return this.getSources();
	}

	/** The assets that the report covers. */
	public List<ModuleNode> getModules() {
		return this.getAssets();
	}

	boolean allowsSources() {
		return this.flags.contains(ReportOption.ASK_SOURCES);
	}

	boolean allowsPlanes() {
		return this.flags.contains(ReportOption.ASK_PLANES);
	}

	boolean allowsCas() {
		return this.flags.contains(ReportOption.ASK_CAS);
	}

	boolean allowsAssets() {
		return this.flags.contains(ReportOption.ASK_ASSETS);
	}

	boolean allowsByPlane() {
		return this.flags.contains(ReportOption.ASK_BYPLANE);
	}

	boolean allowsZones() {
		return this.flags.contains(ReportOption.ASK_ZONES);
	}

	boolean allowsPhase0() {
		return this.flags.contains(ReportOption.ASK_PHASE0);
	}

	boolean allowsPhase() {
		return this.flags.contains(ReportOption.ASK_PHASE);
	}

	boolean allowsPhaseTarget() {
		return this.flags.contains(ReportOption.ASK_PHASE_TARGET);
	}

	boolean allowsPhases() {
		return this.flags.contains(ReportOption.ASK_PHASES);
	}

	boolean allowsExtra() {
		return this.flags.contains(ReportOption.ASK_EXTRA);
	}

	boolean allowsUpTo() {
		return this.flags.contains(ReportOption.ASK_UP_TO);
	}

	boolean allowsExpertise() {
		return this.flags.contains(ReportOption.ASK_EXPERTISE);
	}

	boolean allowsEvl() {
		return this.flags.contains(ReportOption.ASK_EVL);
	}

	boolean allowsShape() {
		return this.flags.contains(ReportOption.ASK_SHAPE);
	}

	boolean allowsSelection() {
		return this.flags.contains(ReportOption.ASK_SELECTION);
	}

	boolean allowsApp() {
		return this.flags.contains(ReportOption.ASK_APP);
	}

	boolean allowsM() {
		return this.flags.contains(ReportOption.ASK_M);
	}

	boolean allowsEvlCopy() {
		return this.flags.contains(ReportOption.ASK_EVL);
	}

	static {
		// Decodes the packed string table.
		String[] lines = new String[6];
		// Entries not set by decoding stay empty strings rather than null, so the log calls never
		// receive null.
		Arrays.fill(lines, "");
		int index = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '"';
		int pos = -1;

		decoding:
		while (packedLength > 0) {
			int len = 117;
			++pos;
			// Each part's length is read from the char just before it in the packed text, so parts
			// are length-prefixed runs.
			String part = packed.substring(pos, pos + partLength);
			int stage = -1;

			while (true) {
				char[] chars = part.toCharArray();
				int i = 0;

				do {
					byte keyVal;
					switch(i % 7) {
					case 1:
						keyVal = 98;
						break;
					case 2:
						keyVal = 102;
						break;
					case 3:
						keyVal = 84;
						break;
					case 4:
						keyVal = 16;
						break;
					case 5:
						keyVal = 122;
						break;
					case 6:
						keyVal = 124;
						break;
					default:
						keyVal = 43;
					}

					// Each char is XORed with this stage's len combined with one of seven key
					// values chosen by the char's position.
					chars[i] = (char)(chars[i] ^ (len ^ keyVal));
					++i;
				} while (i < chars.length);

				String text = new String(chars).intern();

				switch(stage) {
				case 0:
					lines[index++] = text;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						break;
					}

					break decoding;
				default:
					lines[index++] = text;
					if ((pos += partLength) < packedLength) {
						partLength = packed.charAt(pos);
						continue decoding;
					}

					// After the first packed text is used up, decoding restarts over a second one
					// with part length 5 and a different len.
					packed = "";
					packedLength = packed.length();
					partLength = 5;
					pos = -1;
					break;
				}

				len = 95;
				++pos;
				part = packed.substring(pos, pos + partLength);
				stage = 0;
			}
		}
		// The getters read indexes 0 to 5 of this table for their log messages.
		messages = lines;
	}
}
