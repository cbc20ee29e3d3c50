/*
 * Merges a second project, loaded from a chosen source, into an existing Workspace. mergeProjects
 * loads the other project and lets the user pick parts through OptionsDialog. run then calls a
 * fixed series of merge steps, each gated by an option. Each step walks the new project's entries,
 * finds the base counterpart by name, key or title, creates it in the base when absent, and
 * combines text with StringUtil.merge. Later steps resolve tags, scopes and items that earlier
 * steps add, so the order in run matters, and unmatched items collect in options until logPending
 * reports them.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JFrame;

public class ProjectMerger {
	/**
	 * Holds the user's choices (boolean switches plus optionStates per Category) and collects
	 * items that could not be matched in the base.
	 */
	private final OptionsDialog options;

	/**
	 * Workspace that receives every change; the base* fields below are its sub-models, fetched
	 * once in the constructor.
	 */
	private final Workspace base;

	private final CategoryGroup baseReader;

	private final ModuleTree baseDocuments;

	private final Context2 basePages;

	private final PriceTable baseMonitor;

	private final ToolbarModel baseBuffers;

	/**
	 * Workspace whose contents are copied into base; the new* fields are its sub-models, fetched
	 * once in the constructor.
	 */
	private final Workspace newProject;

	private final CategoryGroup newReader;

	private final Context2 newPages;

	private final ModuleTree newDocuments;

	private final ValueList newStats;

	private final PriceTable newMonitor;

	private final ToolbarModel newBuffers;

	/**
	 * Filled by the static initializer; indices 0 to 2 name attribute sections in createMember,
	 * and indices 3 and 4 are error message text.
	 */
	private static final String[] strings;

	/**
	 * Returns false with no change when the workspace is unmodified, when no source is chosen, or
	 * when loading fails (the error is shown first). Returns true once the other project is
	 * loaded, even if the options dialog returns false and run is skipped.
	 */
	public static boolean mergeProjects(int mode, Workspace workspace, GraphicsConfiguration gc) {
		if (workspace.isUnmodified()) {
			return false;
		}

		try {
			DocumentHandler io = workspace.getSourceHolder().chooseSource(mode, gc);

			if (io == null) {
				return false;
			}

			final Workspace merged = new Workspace(io, true, gc);
			merged.showWarning((JFrame) null);

			ProjectMerger projectMerger = new ProjectMerger(workspace, merged);
			// Merging only happens when showDialog returns true, so returning false from the
			// dialog leaves the base untouched.
			if (projectMerger.applyMerge(gc)) {
				projectMerger.run();
			}

			return true;
		} catch (ConnectionException keyError) {
			// ConnectionException gets its own message (strings[4]); the last catch uses the
			// overload without a GraphicsConfiguration.
			DialogReporter.reportError(gc, strings[4], keyError);
		} catch (IOException e) {
			DialogReporter.reportError(gc, strings[3], e);
		} catch (Exception e) {
			DialogReporter.reportError(strings[3], (Throwable) e);
		}

		return false;
	}

	/**
	 * Both workspaces must already be loaded: every getter is called here once, and the merge
	 * methods use these captured references rather than asking the workspaces again.
	 */
	public ProjectMerger(Workspace base, Workspace newProject) {
		options = new OptionsDialog(0, newProject);

		this.base = base;
		this.baseReader = base.getReader();
		this.baseDocuments = base.getDocuments();
		this.basePages = base.getPages();
		this.baseMonitor = base.getMonitor();
		this.baseBuffers = base.getBuffers();

		this.newProject = newProject;
		this.newReader = newProject.getReader();
		this.newDocuments = newProject.getDocuments();
		this.newPages = newProject.getPages();
		this.newStats = newProject.getStats();
		this.newMonitor = newProject.getMonitor();
		this.newBuffers = newProject.getBuffers();
	}

	/**
	 * Shows the option dialog; its result decides whether mergeProjects calls run.
	 */
	private boolean applyMerge(GraphicsConfiguration gc) {
		return options.showDialog(gc);
	}

	/**
	 * Steps run in dependency order: tags (mergeClassList) and scopes (mergeFieldList) come before
	 * members, which resolve both by name, and members come before references, annotations and
	 * values, which look up base items by name. run can also be called directly after the public
	 * setters, without the dialog.
	 */
	public void run() {
		int flag = Workspace.getFlag();
		try {
			// Skipped when both references are the same workspace, where the description would be
			// merged with itself.
			if (base != newProject) {
				mergeTitles();
			}

			if (options.showTitles) {
				mergeClassList();
			}

			if (options.showBorders) {
				mergeFieldList();
			}

			if (options.showNumbers) {
				mergeMethodList();
				mergeConstructors();
			}

			// When getFlag returns nonzero, every enabled Category is merged and copyReferences
			// then takes showFooter. When it returns zero, the loop stops at the first Category
			// and that category's enabled state decides copyReferences instead. With no categories
			// at all, showFooter decides.
			Category[] catalogs = Category.values();
			int count = catalogs.length;
			int index = 0;
			boolean copyReferences;
			while (true) {
				if (index < count) {
					Category catalog = catalogs[index];
					boolean enabled = options.optionStates.get(catalog).booleanValue();
					if (flag == 0) {
						copyReferences = enabled;
						break;
					}
					if (enabled) {
						mergeVariables(catalog);
					}
					index++;
					continue;
				}
				copyReferences = options.showFooter;
				break;
			}

			if (copyReferences) {
				mergeReferences();
				mergeUsages();
			}

			if (options.showHeader) {
				mergeAnnotations();
			}

			if (options.showPageNumbers) {
				mergeTypes();
				mergeValues();
			}

			if (options.showDates) {
				mergeNames();
			}

			if (options.showLinks) {
				mergeInheritance();
			}

			if (options.showNotes) {
				mergeSignatures();
			}

			if (options.showSummary) {
				mergeImports();
			}
		} catch (Exception e) {
			DialogReporter.reportError(strings[3], (Throwable) e);
		}
		// Runs even after a failure, so items queued by addPending are still reported.
		options.logPending();
	}

	private void mergeTitles() {
		String baseDescription = base.getDescription();
		String newDescription = newProject.getDescription();
		base.setDescription(StringUtil.merge(baseDescription, newDescription));
	}

	/**
	 * Copies each tag of the new reader into the base reader, matched by key, creating it with the
	 * source name, value and description when absent, then merging the descriptions. When getDepth
	 * returns nonzero only the first tag is handled.
	 */
	void mergeClassList() {
		int depth = Workspace.getDepth();
		Iterator iterator = newReader.getItems().iterator();
		while (iterator.hasNext()) {
			Tag source = (Tag) iterator.next();
			String name = source.getName();
			Tag target = baseReader.findByKey(name);
			if (target == null) {
				target = new Tag(base);
				target.init(name, source.getValue());
				target.setDescription(source.getDescription());
				baseReader.add(target);
			}
			target.setDescription(StringUtil.merge(target.getDescription(), source.getDescription()));
			if (depth != 0) {
				break;
			}
		}
	}

	/**
	 * Two passes over the new scope groups. The first creates missing groups and merges comments
	 * and property bags; the second moves each base group under the base group named like its
	 * source parent. Linking waits for the first pass because a parent may appear after its child
	 * in flatten order. When getFlag returns zero, only the first group is looked up and moved,
	 * without being created.
	 */
	private void mergeFieldList() {
		int flag = Workspace.getFlag();
		Iterator iterator = newDocuments.flatten().iterator();
		NodeGroup source = null;
		NodeGroup target = null;
		boolean linkPending;
		while (true) {
			if (iterator.hasNext()) {
				source = (NodeGroup) iterator.next();
				String name = source.getName();
				NodeGroup merged = baseDocuments.findByName(name);
				target = merged;
				if (flag == 0) {
					linkPending = true;
					break;
				}
				if (target == null) {
					merged = new NodeGroup(base, name, source.getDescription());
					baseDocuments.addChild(merged);
				}
				// merged holds either the existing base group or the one just added, so comment
				// and tag merging applies to both cases.
				if (merged != null) {
					merged.setComment(StringUtil.merge(merged.getComment(), source.getComment()));
					mergeRefs(merged.getPropertyBag(), source.getPropertyBag());
				}
				continue;
			}
			// second pass links every scope to its parent
			iterator = newDocuments.flatten().iterator();
			linkPending = false;
			break;
		}
		while (true) {
			if (linkPending) {
				NodeGroup parent = source.getParent();
				NodeGroup baseParent = null;
				if (parent != null) {
					baseParent = baseDocuments.findByName(parent.getName());
				}
				// baseParent is null when the source group has no parent or the parent's name has
				// no base match, and moveNode receives that null as the parent.
				baseDocuments.moveNode(baseParent, target);
				if (flag == 0) {
					return;
				}
				linkPending = false;
			}
			if (!iterator.hasNext()) {
				return;
			}
			source = (NodeGroup) iterator.next();
			target = baseDocuments.findByName(source.getName());
			linkPending = true;
		}
	}

	/**
	 * Matches page groups by title, creating a missing one with the source subtitle, then merges
	 * notes and tags. When getDepth returns nonzero only the first group is handled.
	 */
	private void mergeMethodList() {
		int depth = Workspace.getDepth();
		Iterator iterator = newPages.getGroups().iterator();
		while (iterator.hasNext()) {
			Bookmark source = (Bookmark) iterator.next();
			String title = source.getTitle();
			Bookmark target = basePages.findGroup(title);
			if (target == null) {
				target = new Bookmark(basePages, title, source.getSubtitle());
				basePages.addGroup(target);
			}
			target.setNote(StringUtil.merge(target.getNote(), source.getNote()));
			mergeRefs(target.getTags(), source.getTags());
			if (depth != 0) {
				break;
			}
		}
	}

	/**
	 * Places every page of every new group into the base group with the same title, or into base
	 * group 0 when none matches, so mergeMethodList must run first and the base needs at least one
	 * group.
	 */
	private void mergeConstructors() {
		int flag = Workspace.getFlag();
		Iterator iterator = newPages.getGroups().iterator();
		while (iterator.hasNext()) {
			Bookmark source = (Bookmark) iterator.next();
			String title = source.getTitle();
			Bookmark target = basePages.findGroup(title);
			if (target == null) {
				target = basePages.getGroup(0);
			}
			Iterator members = source.getPages().iterator();
			while (true) {
				if (!members.hasNext()) {
					if (flag == 0) {
						return;
					}
					break;
				}
				mergeMember(target, (ModuleNode) members.next());
				if (flag == 0) {
					break;
				}
			}
		}
	}

	/**
	 * Looks the member up across all base pages, not only in category, and adds it to category
	 * only when it is newly created. Children are merged recursively through mergeNestedMember.
	 */
	private ModuleNode mergeMember(Bookmark category, ModuleNode source) {
		String name = source.getName();
		int flag = Workspace.getFlag();
		ModuleNode target = basePages.findItem(name);
		if (target == null) {
			target = createMember(source);
			category.addPage(target);
		}
		Iterator children = source.getChildren().iterator();
		while (children.hasNext()) {
			ModuleNode child = (ModuleNode) children.next();
			if (flag == 0) {
				return child;
			}
			// missing is read before the recursive call, and only then is the merged child
			// attached, so a child that the base already has is not attached to target again.
			boolean missing = !basePages.hasItem(child);
			ModuleNode merged = mergeNestedMember(child);
			if (missing) {
				target.addChild(merged);
			}
		}
		return target;
	}

	/**
	 * Same name lookup and recursion as mergeMember, but the node is not added to a page group;
	 * the caller attaches it when it was missing.
	 */
	private ModuleNode mergeNestedMember(ModuleNode source) {
		int depth = Workspace.getDepth();
		String name = source.getName();
		ModuleNode target = basePages.findItem(name);
		if (target == null) {
			target = createMember(source);
		}
		Iterator children = source.getChildren().iterator();
		while (children.hasNext()) {
			ModuleNode child = (ModuleNode) children.next();
			if (depth != 0) {
				return child;
			}
			boolean missing = !basePages.hasItem(child);
			ModuleNode merged = mergeNestedMember(child);
			if (missing) {
				target.addChild(merged);
			}
		}
		return target;
	}

	/**
	 * Builds a base copy of a source member: name, category, comment and settings are copied, the
	 * profile scope is remapped to the base scope of the same name (logged when absent), and tags
	 * are resolved through mergeRefs. source.getProfile() must not be null, because its name is
	 * read.
	 */
	private ModuleNode createMember(ModuleNode source) {
		int flag = Workspace.getFlag();
		ModuleNode target = ModuleNode.create(base);
		String name = source.getName();
		target.setCustomChildren(source.hasChildrenList());
		target.rename(name);
		target.setCategory(source.getCategory());
		target.setComment(source.getComment());
		NodeGroup scope = source.getProfile();
		NodeGroup baseScope = baseDocuments.findByName(scope.getName());
		if (baseScope == null) {
			LogConsole.logMissingValue(scope.getName());
			if (flag == 0) {
				target.setProfile(baseScope);
			}
		} else {
			target.setProfile(baseScope);
		}
		target.setSettings(source.getSettings());
		mergeRefs(target.getItemSet(), source.getItemSet());
		// copyFrom runs before the attribute sections are merged, so those per-key merges act on
		// the copied values.
		target.copyFrom(source);
		String[] sections = new String[3];
		sections[0] = strings[1];
		sections[1] = strings[2];
		sections[2] = strings[0];
		for (String section : sections) {
			Map targetValues = target.getAttributes().get(section);
			if (flag == 0) {
				return source;
			}
			Map sourceValues = source.getAttributes().get(section);
			// Union of keys from both maps, so a key present on only one side is still merged. For
			// example, target keys {a} and source keys {a, b} give {a, b}, and each pair goes to
			// StringUtil.merge; a null result leaves the target entry as it was. Both section maps
			// must be non-null.
			Set<String> keys = new HashSet<>();
			keys.addAll(targetValues.keySet());
			keys.addAll(sourceValues.keySet());
			for (String key : keys) {
				String merged = StringUtil.merge((String) targetValues.get(key), (String) sourceValues.get(key));
				if (merged != null) {
					targetValues.put(key, merged);
				}
			}
		}
		return target;
	}

	/**
	 * Recreates each outgoing link of every new item between the base items with the same names.
	 * Items or targets without a base match are queued with addPending.
	 */
	private void mergeReferences() {
		int flag = Workspace.getFlag();
		Iterator iterator = newPages.getAllItems().iterator();
		while (iterator.hasNext()) {
			ModuleNode item = (ModuleNode) iterator.next();
			ModuleNode current = item;
			scan:
			while (true) {
				Map relations = current.getOutgoingLinks();
				// A null link map skips the item; an empty map skips it too when getFlag returns
				// nonzero.
				if (relations == null || relations.isEmpty() && flag != 0) {
					break;
				}
				for (Map.Entry entry : (Set<Map.Entry>) relations.entrySet()) {
					ModuleNode related = (ModuleNode) entry.getKey();
					VariantWeights relation = (VariantWeights) entry.getValue();
					ModuleNode baseItem = basePages.findItem(item.getName());
					current = baseItem;
					if (flag == 0) {
						continue scan;
					}
					if (baseItem == null) {
						options.addPending(item);
					}
					ModuleNode baseRelated = basePages.findItem(related.getName());
					if (baseRelated == null) {
						options.addPending(related);
					}
					// && binds tighter than ||, so this reads baseItem == null || (baseRelated ==
					// null && flag != 0): any missing end skips the entry when the flag is
					// nonzero.
					if (baseItem == null || baseRelated == null && flag != 0) {
						continue;
					}
					baseItem.setLinkTo(baseRelated, relation);
					// The link is read back after setLinkTo, so the note merge applies to whatever
					// link the base now stores for this pair.
					VariantWeights existing = baseItem.getLink(baseRelated);
					if (existing != null) {
						existing.setNote(StringUtil.merge(existing.getNote(), relation.getNote()));
					}
				}
				if (flag == 0) {
					return;
				}
				break;
			}
		}
	}

	/**
	 * Adds each extra scope of a selectable item to the base item with the same name, remapped by
	 * scope name. The base item must exist; findByName may return null, and that null is passed
	 * on.
	 */
	private void mergeUsages() {
		int depth = Workspace.getDepth();
		Iterator iterator = newPages.getSelectableItems().iterator();
		while (iterator.hasNext()) {
			ModuleNode item = (ModuleNode) iterator.next();
			Set used = item.getExtraProfiles();
			if (used != null && (!used.isEmpty() || depth != 0)) {
				ModuleNode baseItem = basePages.findItem(item.getName());
				Iterator scopes = used.iterator();
				while (true) {
					if (!scopes.hasNext()) {
						if (depth != 0) {
							return;
						}
						break;
					}
					NodeGroup scope = (NodeGroup) scopes.next();
					baseItem.addExtraProfile(baseDocuments.findByName(scope.getName()));
					if (depth != 0) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Merges per-item cell data for items without a children list, queuing unmatched items.
	 * Display.isPro() chooses the data set: NameRegistry axes (mergeMetadata) otherwise, stats
	 * adjustments (mergeAttributes) in the pro case.
	 */
	private void mergeAnnotations() {
		int depth = Workspace.getDepth();
		Iterator iterator = newPages.getAllItems().iterator();
		while (iterator.hasNext()) {
			ModuleNode item = (ModuleNode) iterator.next();
			if (item.hasChildrenList() && depth == 0) {
				continue;
			}
			String name = item.getName();
			ModuleNode baseItem = basePages.findItem(name);
			if (baseItem == null) {
				options.addPending(item);
				if (depth == 0) {
					continue;
				}
			}
			if (!Display.isPro()) {
				mergeMetadata(baseItem, item);
				if (depth != 0) {
					mergeAttributes(baseItem, item);
				}
			} else {
				mergeAttributes(baseItem, item);
			}
			if (depth != 0) {
				break;
			}
		}
	}

	/**
	 * For each axis, a source cell with no target cell is copied as is. When both exist, a new
	 * Slot combines them: magnitude by pickType, keys by pickSet (source wins when both are
	 * non-empty) and label by StringUtil.merge.
	 */
	private void mergeMetadata(ModuleNode target, ModuleNode source) {
		int flag = Workspace.getFlag();
		Iterator iterator = NameRegistry.getEntries().iterator();
		while (iterator.hasNext()) {
			CatalogKey axis = (CatalogKey) iterator.next();
			Slot sourceCell = source.getValue(axis);
			if (sourceCell == null && flag != 0) {
				continue;
			}
			Slot targetCell = target.getValue(axis);
			if (targetCell == null) {
				target.setValue(axis, sourceCell);
				if (flag != 0) {
					continue;
				}
			}
			Quantity magnitude = pickType(target.getValue(axis).pickMagnitude(), source.getValue(axis).pickMagnitude());
			Set keys = pickSet(targetCell.getKeys(), sourceCell.getKeys());
			String label = StringUtil.merge(targetCell.getLabel(), sourceCell.getLabel());
			target.setValue(axis, new Slot(base, magnitude, keys, label));
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * Same combination as mergeMetadata, keyed by the new project's stats adjustments. A missing
	 * source cell returns at once, so later keys for this item are not merged.
	 */
	private void mergeAttributes(ModuleNode target, ModuleNode source) {
		int depth = Workspace.getDepth();
		Iterator iterator = newProject.getStats().getItems().iterator();
		while (iterator.hasNext()) {
			Adjustment key = (Adjustment) iterator.next();
			Slot sourceCell = source.getPositionValue(key);
			if (sourceCell == null) {
				return;
			}
			Slot targetCell = target.getPositionValue(key);
			if (targetCell == null) {
				target.setPositionValue(key, sourceCell);
				if (depth == 0) {
					continue;
				}
			}
			Quantity magnitude = pickType(targetCell.pickMagnitude(), sourceCell.pickMagnitude());
			Set keys = pickSet(targetCell.getKeys(), sourceCell.getKeys());
			String label = StringUtil.merge(targetCell.getLabel(), sourceCell.getLabel());
			target.setPositionValue(key, new Slot(base, magnitude, keys, label));
			if (depth != 0) {
				break;
			}
		}
	}

	/**
	 * Two passes for one Category. The first copies every variable into the base channel, creating
	 * missing ones and merging properties and bindings. The second flags each base item with the
	 * base variables its source item uses. The variables must all exist before the second pass,
	 * because it looks each one up by name.
	 */
	private void mergeVariables(Category catalog) {
		int flag = Workspace.getFlag();
		Iterator iterator = newProject.getChannel(catalog).getElements().iterator();
		Object current = null;
		boolean pending;
		while (true) {
			if (iterator.hasNext()) {
				Element source = (Element) iterator.next();
				Element target = base.getChannel(catalog).find(source.getName());
				current = target;
				if (flag == 0) {
					pending = true;
					break;
				}
				if (current == null) {
					target = new Element(catalog, base, source.getName(), source.getLabel());
					// Only for a newly created base variable: the new variable's note is written
					// onto the source variable.
					source.setNote(target.getNote());
				}
				mergeRefs(target.getProperties(), source.getProperties());
				target.getBindings().copyFrom(source.getBindings());
				// add is called whether the variable was found or created.
				base.getChannel(catalog).add(target);
				continue;
			}
			// second pass attaches the variables each item uses
			iterator = newProject.getPages().getAllItems().iterator();
			pending = false;
			break;
		}
		items:
		while (true) {
			boolean uses;
			if (pending) {
				ModuleNode item = (ModuleNode) current;
				ModuleNode baseItem = base.getPages().findItem(item.getName());
				// Items with no base counterpart are skipped when getFlag returns nonzero.
				if (baseItem == null && flag != 0) {
					pending = false;
					continue;
				}
				Iterator variables = newProject.getChannel(catalog).getElements().iterator();
				while (true) {
					if (variables.hasNext()) {
						Element sourceVariable = (Element) variables.next();
						Element targetVariable = base.getChannel(catalog).find(sourceVariable.getName());
						uses = item.hasFlag(sourceVariable);
						if (flag == 0) {
							break;
						}
						if (uses) {
							baseItem.addFlag(targetVariable);
						}
						continue;
					}
					if (flag == 0) {
						return;
					}
					pending = false;
					continue items;
				}
			} else {
				uses = iterator.hasNext();
			}
			if (!uses) {
				return;
			}
			current = iterator.next();
			pending = true;
		}
	}

	/**
	 * For each scope group with a base counterpart, copies every TypeInfo modifier the source
	 * scope has onto the base scope. Scopes without a counterpart are logged and skipped when
	 * getFlag returns nonzero.
	 */
	private void mergeTypes() {
		ModifierRegistry targetModifiers = base.getSensors();
		int flag = Workspace.getFlag();
		ModifierRegistry sourceModifiers = newProject.getSensors();
		Iterator iterator = newDocuments.flatten().iterator();
		scopes:
		while (true) {
			boolean proceed = iterator.hasNext();
			while (proceed) {
				NodeGroup source = (NodeGroup) iterator.next();
				NodeGroup target = baseDocuments.findByName(source.getName());
				if (target == null) {
					LogConsole.logMissingValue(source.getName());
					if (flag != 0) {
						continue scopes;
					}
				}
				Iterator factors = ItemRegistry2.getAll().iterator();
				while (true) {
					if (factors.hasNext()) {
						TypeInfo factor = (TypeInfo) factors.next();
						proceed = sourceModifiers.hasModifier(source, factor);
						if (flag == 0) {
							break;
						}
						if (proceed) {
							targetModifiers.addModifier(target, factor);
						}
						continue;
					}
					if (flag == 0) {
						return;
					}
					continue scopes;
				}
			}
			return;
		}
	}

	/**
	 * For each item with a base counterpart and each flat ThreatCatalog entry, merges the new
	 * project's snapshot into the base snapshot, creating it when absent. Style, fallback and text
	 * favour the source when both are set, and each axis takes pickLevel's larger value.
	 */
	private void mergeValues() {
		int flag = Workspace.getFlag();
		Iterator iterator = newPages.getAllItems().iterator();
		items:
		while (iterator.hasNext()) {
			Object current = iterator.next();
			while (true) {
				ModuleNode item = (ModuleNode) current;
				if (item.hasChildrenList() && flag != 0) {
					break;
				}
				ModuleNode baseItem = basePages.findItem(item.getName());
				if (baseItem == null) {
					options.addPending(item);
					if (flag != 0) {
						break;
					}
				}
				Iterator keys = ThreatCatalog.getFlatEntries().iterator();
				while (true) {
					if (keys.hasNext()) {
						ThreatEntry key = (ThreatEntry) keys.next();
						FlagSnapshot sourceFlags = newMonitor.find(item, key);
						current = sourceFlags;
						if (flag == 0) {
							break;
						}
						if (current == null && flag != 0) {
							continue;
						}
						// The key is looked up again by name so the base snapshot is keyed by the
						// base catalog's entry.
						ThreatEntry baseKey = ThreatCatalog.find(key.getName());
						FlagSnapshot targetFlags = baseMonitor.find(baseItem, baseKey);
						if (targetFlags == null) {
							targetFlags = baseMonitor.create(baseItem, baseKey);
						}
						targetFlags.setStyle(pickValue(targetFlags.getStyle(), sourceFlags.getStyle()));
						Iterator axes = NameRegistry.getEntries().iterator();
						while (axes.hasNext()) {
							CatalogKey axis = (CatalogKey) axes.next();
							targetFlags.setCellValue(axis, pickLevel(targetFlags.getValue(axis), sourceFlags.getValue(axis)));
						}
						targetFlags.setFallback(pickTarget(targetFlags.getFallback(), sourceFlags.getFallback()));
						targetFlags.setText(StringUtil.merge(targetFlags.getText(), sourceFlags.getText()));
						continue;
					}
					if (flag == 0) {
						return;
					}
					continue items;
				}
			}
		}
	}

	/**
	 * Adds every name from the new project's linker holder to the base, then attaches it as a note
	 * to each base item whose source item carries it. The work grows with names times items, since
	 * all items are scanned for each name.
	 */
	private void mergeNames() {
		int depth = Workspace.getDepth();
		Iterator iterator = newProject.getLinkerHolder().names().iterator();
		names:
		while (true) {
			boolean proceed = iterator.hasNext();
			while (proceed) {
				String name = (String) iterator.next();
				base.getLinkerHolder().add(name);
				ItemSorter baseLinker = base.getLinker();
				ItemSorter newLinker = newProject.getLinker();
				Iterator items = newProject.getPages().getAllItems().iterator();
				while (true) {
					if (items.hasNext()) {
						ModuleNode item = (ModuleNode) items.next();
						proceed = newLinker.getNotes(item).contains(name);
						if (depth != 0) {
							break;
						}
						if (!proceed) {
							continue;
						}
						ModuleNode baseItem = basePages.findItem(item.getName());
						if (baseItem != null) {
							baseLinker.addNote(baseItem, name);
						}
						continue;
					}
					if (depth != 0) {
						return;
					}
					continue names;
				}
			}
			return;
		}
	}

	/**
	 * Copies all extras into the base indexer holder, then recreates each requirement on the base
	 * item of the same name. requirement.getSource() is reused as is, not looked up in the base.
	 */
	private void mergeInheritance() {
		int flag = Workspace.getFlag();
		Iterator iterator = newProject.getIndexerHolder().extras().iterator();
		while (iterator.hasNext()) {
			Extras extras = (Extras) iterator.next();
			if (flag == 0) {
				break;
			}
			base.getIndexerHolder().add(extras);
		}
		Indexer baseIndexer = base.getIndexer();
		Indexer newIndexer = newProject.getIndexer();
		for (ModuleNode item : newIndexer.items()) {
			ModuleNode baseItem = basePages.findItem(item.getName());
			if (baseItem == null && flag != 0) {
				continue;
			}
			Iterator requirements = newIndexer.requirementsFor(item).iterator();
			while (true) {
				if (!requirements.hasNext()) {
					if (flag == 0) {
						return;
					}
					break;
				}
				Requirement requirement = (Requirement) requirements.next();
				baseIndexer.add(new Requirement(baseItem, requirement.getSource()));
				if (flag == 0) {
					break;
				}
			}
		}
	}

	/**
	 * Copies each date schedule with its rule remapped to the base item of the same name. When
	 * getDepth returns zero, schedules whose rule has no base counterpart are skipped. The range
	 * object is shared, and the dates are added to the copy's own list.
	 */
	private void mergeSignatures() {
		int depth = Workspace.getDepth();
		base.getSorter();
		for (DateSchedule schedule : newProject.getSorter().schedules()) {
			ModuleNode rule = schedule.getRule();
			ModuleNode baseRule = basePages.findItem(rule.getName());
			if (baseRule == null && depth == 0) {
				continue;
			}
			ThreatEntry range = schedule.getRange();
			List dates = schedule.getDates();
			DateSchedule copy = new DateSchedule(base);
			copy.setRule(baseRule);
			copy.setRange(range);
			copy.getDates().addAll(dates);
			base.getSorter().add(copy);
			if (depth != 0) {
				break;
			}
		}
	}

	/**
	 * Matches buffer records by title, creating missing ones with the source subtitle, then merges
	 * the source text and data tags. When getFlag returns zero only the first record is handled.
	 */
	private void mergeImports() {
		int flag = Workspace.getFlag();
		Iterator iterator = newBuffers.getAllItems().iterator();
		while (iterator.hasNext()) {
			Record source = (Record) iterator.next();
			String title = source.getTitle();
			Record target = baseBuffers.findItem(title);
			if (target == null) {
				target = new Record(base);
				target.update(title, source.getSubtitle());
				baseBuffers.addItem(target);
			}
			target.setSource(StringUtil.merge(target.getSource(), source.getSource()));
			mergeRefs(target.getData(), source.getData());
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * Resolves each source tag to the base tag with the same key and adds that tag to dest, so
	 * dest never holds the other project's tags. Names with no base tag go to verifyTag; this
	 * relies on mergeClassList having copied the tags first.
	 */
	private void mergeRefs(ItemSet dest, ItemSet source) {
		int flag = Workspace.getFlag();
		Iterator iterator = source.iterator();
		while (iterator.hasNext()) {
			Tag tag = (Tag) iterator.next();
			Tag baseTag = baseReader.findByKey(tag.getName());
			if (baseTag == null) {
				LogConsole.verifyTag(tag.getName());
				if (flag == 0) {
					dest.add(baseTag);
				}
			} else {
				dest.add(baseTag);
			}
			if (flag == 0) {
				break;
			}
		}
	}

	/**
	 * The second value wins when both are non-empty, otherwise whichever is non-empty. For
	 * example, c1 = 5 and c2 empty gives c1; when both are empty, c2 is returned.
	 */
	private Quantity pickType(Quantity c1, Quantity c2) {
		if (Quantity.isEmptyOrNull(c1)) {
			return c2;
		}
		if (Quantity.isEmptyOrNull(c2)) {
			return c1;
		}
		return c2;
	}

	/**
	 * Same rule for sets: non-empty c2 wins, else non-empty c1, else c2, which may be null or
	 * empty.
	 */
	private Set<Footnote> pickSet(Set<Footnote> c1, Set<Footnote> c2) {
		if (c1 != null && !c1.isEmpty()) {
			if (c2 != null && !c2.isEmpty()) {
				return c2;
			}
			return c1;
		}
		return c2;
	}

	private Measure pickValue(Measure c1, Measure c2) {
		if (c1 == null) {
			return c2;
		}
		if (c2 == null) {
			return c1;
		}
		return c2;
	}

	/**
	 * Prefers extents over kinds: the larger getDoubleValue wins, and a tie goes to ct2 because
	 * the comparison is strict. For example, extents 3.0 and 5.0 give Scope2 of 5.0. When neither
	 * has an extent, both kinds must be non-null, and the larger getValue wins.
	 */
	private Scope2 pickLevel(Scope2 ct1, Scope2 ct2) {
		if (ct1 == null) {
			return ct2;
		}
		if (ct2 == null) {
			return ct1;
		}
		Quantity extent1 = null;
		Quantity extent2 = null;
		DayCount kind1 = null;
		DayCount kind2 = null;
		if (ct1.getExtent() != null) {
			extent1 = ct1.getExtent();
		}
		if (ct2.getExtent() != null) {
			extent2 = ct2.getExtent();
		}
		if (ct1.getKind() != null) {
			kind1 = ct1.getKind();
		}
		if (ct2.getKind() != null) {
			kind2 = ct2.getKind();
		}
		if (extent1 != null) {
			if (extent2 != null) {
				return new Scope2(extent1.getDoubleValue() > extent2.getDoubleValue() ? extent1 : extent2);
			}
			return new Scope2(extent1);
		}
		if (extent2 != null) {
			return new Scope2(extent2);
		}
		return Scope2.of(kind1.getValue() > kind2.getValue() ? kind1 : kind2);
	}

	/**
	 * Null-aware choice in which t2 wins when both are set, as in pickValue.
	 */
	private Adjustment pickTarget(Adjustment t1, Adjustment t2) {
		if (t1 == null) {
			return t2;
		}
		if (t2 == null) {
			return t1;
		}
		return t2;
	}

	/**
	 * Sets showTitles, which gates mergeClassList.
	 */
	public void setCopyClasses(boolean nw) {
		options.showTitles = nw;
	}

	/**
	 * Sets showNumbers, which gates both mergeMethodList and mergeConstructors.
	 */
	public void setCopyFields(boolean nd) {
		options.showNumbers = nd;
	}

	/**
	 * Sets showFooter, which decides reference and usage merging only when the category loop in
	 * run finishes.
	 */
	public void setCopyEvents(boolean mv) {
		options.showFooter = mv;
	}

	/**
	 * Sets showHeader, which gates mergeAnnotations.
	 */
	public void setCopyMethods(boolean mg) {
		options.showHeader = mg;
	}

	/**
	 * Sets showPageNumbers, which gates mergeTypes and mergeValues.
	 */
	public void setCopyProperties(boolean cp) {
		options.showPageNumbers = cp;
	}

	/**
	 * When answer is true, passes all preference settings of the new project to the base through
	 * putSettings; false leaves the base preferences untouched.
	 */
	public void syncProperties(boolean answer) {
		if (!answer)
			return;
		Map properties = newProject.getPreferencesEditor().getSettings();
		base.getPreferencesEditor().putSettings(properties);
	}

	// decodes the string table
	static {
		// All five slots start as empty strings, so an index that no segment fills still holds a
		// non-null value.
		String[] decoded = new String[5];
		Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 9;
		int position = -1;
		int key = 30;
		boolean lastBlock = false;
		while (dataLength > 0) {
			position++;
			// Reads a segment of partLength characters that starts just after position.
			char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 21;
					break;
				case 2:
					mask = 80;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 26;
					break;
				case 5:
					mask = 63;
					break;
				default:
					mask = 62;
					break;
				}
				// Each character is XORed with key ^ mask, where mask repeats every seven
				// characters by index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				// The character after a segment gives the length of the next segment.
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// A second block follows with its own segment length and key; lastBlock makes the loop
			// stop after that block.
			lastBlock = true;
			data = "";
			dataLength = data.length();
			partLength = 6;
			position = -1;
			key = 38;
		}
		strings = decoded;
	}
}
