/*
 * Computes a per-record risk estimate by walking the workspace's sections, keeping those whose
 * options match one of the topic's hosts, and rating each kept section's node tree. evaluate
 * drives the walk, and evaluateNode renders a section and hands its nodes to evaluateTarget.
 * evaluateTarget scores leaves through computeScores and passes branches to evaluateByKind, which
 * recurses back into evaluateTarget through accumulateDescendants or accumulateChildren.
 * ListEstimate and RowScores are sized by the workspace's buffer item count, so each index lines
 * up with one source record. Several loops change course on a ScoreBase flag read at each call,
 * and after the walk publishOutputs and checkOutputs run checks on configured outputs.
 */
package app.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Evaluates risk over the tree.
 */
public abstract class RiskEvaluator extends Interpolator {
	/** Evaluates risk for a scenario. */
	public static Interpolator evaluate(final ChartErrors connection) {
		final boolean injected = ScoreBase.isNotFlagged();
		TagFilter bundle = null;

		try {
			final ThreatEntry topic = connection.getThreatEntry();
			// The TagFilter that collects matched sections is created only when the topic key
			// equals table entry 10; publishOutputs depends on it and the finally block logs it.
			if (topic != null
					&& topic.getKey().equals(lookupStrings[10])) {
				bundle = new TagFilter(connection.getThreatEntry());
			}

			final Workspace workspace = connection.getWorkspace();
			final ConfigStore options = workspace.getTreeHolder();
			final List<Record> sources = workspace.getBuffers().getAllItems();

			// The default result, built from the record count and 10.0, is returned unchanged when
			// there is no topic or the topic has no threat rules.
			final Interpolator result = new ListEstimate(sources.size(), 10.0);

			if (topic == null) {
				return ((ListEstimate) result);
			}

			final Rules scope = topic.getThreats();
			if (scope == null || scope.isEmpty()) {
				return ((ListEstimate) result);
			}

			final Set<Rule2> triggers = new HashSet<Rule2>();

			/*
			 * Interpret risk sections.
			 */
			for (final Catalog section : workspace.getSourceList()) {
				boolean triggered = false;

				// With the flag set, the method returns at the first section before any section is
				// rated, so the default result comes back.
				if (injected) {
					return ((ListEstimate) result);
				}

				/*
				 * This is triggered if the section is in one of the specified
				 * hosts.
				 */
				for (final Rule2 category : scope
						.copyHosts()) {
					// The OR collects over every host, so a single host whose base name is an
					// option of the section is enough to trigger it.
					triggered |= options.hasOption(section, category
							.getBaseName());

					if (injected) {
						break;
					}
				}

				/*
				 * Otherwise, this is not a target node.
				 */
				if (!triggered && !injected) {
					continue;
				}

				/*
				 * Mark the section.
				 */
				if (triggered) {
					Marker.mark(section, lookupStrings[3],
							connection.toString());
				}

				/*
				 * Add the section to the list for debugging.
				 */
				if (triggered || injected) {
					if (bundle != null) {
						bundle.addEntry(section);
					}
				}

				/*
				 * Interpret this section.
				 */
				triggered = true;
				// triggered has just been forced true, so every section that reaches this point is
				// rated by evaluateNode and merged into the total with copyFrom.
				if (triggered || injected) {
					/*
					 * Evaluate this section.
					 */
					final Interpolator est = evaluateNode(section,
							connection, scope);

					/*
					 * Add it to the total.
					 */
					result.copyFrom(est);
				}
			}

			// publishOutputs returns at once without a bundle, while checkOutputs always runs.
			publishOutputs(bundle, options);
			checkOutputs(topic, options);

			return ((ListEstimate) result);
		} catch (final Exception e) {
			// The exception goes to DebugLog.unwrap and is rethrown unchanged; the finally block
			// still logs the bundle.
			DebugLog.unwrap(e);
			throw e;
		} finally {
			/*
			 * Show debug info.
			 */
			if (bundle != null) {
				DebugLog.debug(bundle);
			}
		}
	}

	/** Publish graph outputs when the decision list includes them. */
	private static void publishOutputs(final TagFilter bundle,
			final ConfigStore options) {
		// Without a bundle there are no recorded section names to check outputs against.
		if (bundle == null) {
			return;
		}

		final String[] leaves = new String[] {
			lookupStrings[8], lookupStrings[2]
		};
		for (final String leaf : leaves) {
			publishOutput(bundle, options, leaf);
		}
	}

	/** Publish one graph output if the decision list includes it. */
	private static void publishOutput(final TagFilter bundle,
			final ConfigStore options, final String leaf) {
		// An output is checked only when its alias is found in the Catalog and adding it under the
		// default host's name succeeds; the check then asserts that the bundle recorded a section
		// by that name.
		if (Catalog.findByAlias(leaf) == null) {
			return;
		}

		if (!options.addOption(leaf, Registry.defaultHost
				.getName())) {
			return;
		}

		Check.check(lookupStrings[1], bundle.containsName(leaf));
	}

	/** Check graph outputs when the decision list includes them. */
	private static void checkOutputs(final ThreatEntry topic,
			final ConfigStore options) {
		final String[] leaves = new String[] {
			lookupStrings[9], lookupStrings[5]
		};
		for (final String leaf : leaves) {
			checkOutput(topic, options, leaf);
		}
	}

	/** Check one graph output. */
	private static void checkOutput(final ThreatEntry topic,
			final ConfigStore options, final String leaf) {
		if (Catalog.findByAlias(leaf) == null) {
			return;
		}

		final Rule2 option = Registry.defaultHost;
		if (!options.addOption(leaf, option.getName())) {
			return;
		}

		Rule2 est = null;
		// Picks the first host category that the default host covers, leaving est null when none
		// does.
		for (final Rule2 cat : topic.getThreats()
				.copyHosts()) {
			if (option.covers(cat)) {
				est = cat;
				break;
			}
		}

		// When this check fails for a missing category, the name-membership check is skipped.
		if (!Check.check(lookupStrings[7], est)) {
			return;
		}

		Check
				.check(
						lookupStrings[0],
						Registry.namesOf(option).contains(leaf));
	}

	/** Rates a risk section. */
	private static Interpolator evaluateNode(final Catalog section,
			final ChartErrors connection, final Rules scope) {
		final boolean injected = ScoreBase.getFlag();
		final Workspace workspace = connection.getWorkspace();
		final List<Record> sources = workspace.getBuffers().getAllItems();

		// triggered copies the flag and decides both whether unaccepted nodes are skipped here and
		// whether the loop stops after one node.
		boolean triggered = injected;

		final Catalog attr = workspace.addSource(section);
		final Interpolator result = new ListEstimate(sources.size(), 10.0);

		/*
		 * Evaluate source graph.
		 */
		final CachingRule sourceGraph = workspace.getRenderedSource(attr, connection
				.getNodeGroup());
		connection.record(sourceGraph);

		/*
		 * Evaluate the section's nodes.
		 */
		final List<Node> nodes = attr.getItems();
		// With the flag false, the loop stops after the first node and this loop's acceptance test
		// is bypassed; evaluateTarget then applies its own test and returns null, which is not
		// merged.
		for (final Node node : nodes) {
			if (!connection.accepts(node) && triggered) {
				continue;
			}

			/*
			 * Evaluate this node.
			 */
			final Interpolator est = evaluateTarget(node, connection,
					scope, 0.5);

			/*
			 * Add it to the total.
			 */
			if (est != null) {
				result.copyFrom(est);
			}

			if (!triggered) {
				break;
			}
		}

		return result;
	}

	/**
	 * Evaluates an eligible item or branch.
	 */
	private static Interpolator evaluateTarget(
			final Node node,
			final ChartErrors connection,
			final Rules scope,
			final double focus) {
		final boolean injected = ScoreBase.getFlag();

		/*
		 * Check to see if we should evaluate this node.
		 */
		if (!connection.accepts(node)) {
			return null;
		}

		/*
		 * Check to see if this node's likelihood is nonnegative.
		 */
		double likelihood = focus;

		// The scaled likelihood is only used to reject the node when it is negative; the unscaled
		// focus is what gets passed on.
		likelihood = node.scale(likelihood, connection);
		if (likelihood < 0.0) {
			return null;
		}

		/*
		 * Check to see if this node is a leaf (and hence whose score values
		 * exist).
		 */
		Interpolator result;
		// A node for which collectChildren returns nothing is treated as a leaf with direct
		// scores.
		final List<Node> childnodes = node.collectChildren(true,
				true, false, false);
		if (childnodes.isEmpty()) {
			result = computeScores(node, connection);
			// The leaf row is returned only when the flag is set; otherwise the node also goes
			// through evaluateByKind, whose result is returned.
			if (injected) {
				return result;
			}
		}

		/*
		 * Otherwise, evaluate the node as a branch.
		 */
		result = evaluateByKind(node, connection, scope, focus, node
				.getDepth());
		return result;
	}

	/**
	 * Computes scores only for the lowest-level nodes.
	 */
	private static RowScores computeScores(final Node node,
			final ChartErrors connection) {
		final double wi = node.getImportance().rank();
		final Workspace workspace = connection.getWorkspace();
		final List<Record> sources = workspace.getBuffers().getAllItems();

		final RowScores row = new RowScores(sources.size(), wi);
		final List<Record> items = sources;
		final boolean injected = ScoreBase.getFlag();
		final PreferencesEditor filters = workspace.getPreferencesEditor();
		final int filterMode = filters.getMode();
		for (int i = 0; i < items.size(); ++i) {
			/*
			 * Get the score value.
			 */
			final double sval = connection.scoreOf(node, items
					.get(i));
			// A score of exactly -2.0 is skipped when the flag is set, and scores above 1.0 are
			// logged but kept; other negatives clamp to 0.0, so -1.0 becomes 0.0 while 0.7 stays
			// 0.7.
			if (sval == -2.0 && injected) {
				continue;
			}
			if (sval > 1.0) {
				DebugLog.logf(lookupStrings[6],
						new Object[] { Double.valueOf(sval) });
			}

			/*
			 * Use the score value.
			 */
			double score;
			score = sval < 0.0 ? 0.0 : sval;

			connection.mark((node));

			/*
			 * Set the score.
			 */
			if (filterMode == 0) {
				// In filter mode 0 the score goes into the node's own kind column, plus the RISK
				// column when the flag is false; any other mode puts it into RISK only.
				row.apply(((node)).getMode(), i, score);

				if (!injected) {
					row.apply(ClauseKind.RISK, i,
							score);
				}
			} else {
				/*
				 * Put all scores into the risk list.
				 */
				row.apply(ClauseKind.RISK, i,
						score);
			}

			// With the flag false, only index 0 is scored before the loop ends.
			if (!injected) {
				break;
			}
		}
		return row;
	}

	/**
	 * Evaluates a branch according to its depth.
	 */
	private static Interpolator evaluateByKind(
			final Node node,
			final ChartErrors connection,
			final Rules scope,
			final double focus,
			final int depth) {
		final boolean injected = ScoreBase.isNotFlagged();
		final Workspace workspace = connection.getWorkspace();
		boolean triggered;
		final ToolbarModel si = workspace.getBuffers();
		triggered = injected;
		final List<Record> sources = si.getAllItems();
		final double wi = node.getImportance().rank();

		ScoreBase result = null;

		// Stages are tried in order: depth 0 builds a ListEstimate over descendants, a supported
		// level a LevelEstimate, and depth 2 a BranchEstimate filled per source. With the flag
		// false the first matching stage returns; with it set every matching stage runs and
		// control reaches the unsupported-depth path, which logs the node key and returns a fresh
		// ListEstimate.
		if (depth == 0) {
			result = ((result = new ListEstimate(sources.size(),
					wi)));
			accumulateDescendants(node, result, connection, scope,
					focus);

			if (!triggered) {
				return result;
			}
		}

		if (connection.supportsLevel(depth)) {
			result = (result = new LevelEstimate(workspace, wi));
			accumulateDescendants(node, result, connection, scope,
					focus);

			if (!triggered) {
				return result;
			}
		}

		if (depth == 2) {
			result = (result = new BranchEstimate(workspace, wi));
			accumulateChildren(node, (BranchEstimate) result,
					connection, scope, focus);

			if (!triggered) {
				return result;
			}
		}

		/*
		 * Unsupported depth.
		 */
		DebugLog.logPair(lookupStrings[4], node.getKey());
		result = new ListEstimate(sources.size(), wi);
		return result;
	}

	/**
	 * Evaluates eligible subtrees under one branch.
	 */
	private static void accumulateChildren(
			final Node parent,
			final BranchEstimate target,
			final ChartErrors connection,
			final Rules scope,
			final double focus) {
		final List<Record> sources = connection.getWorkspace()
				.getBuffers().getAllItems();
		boolean injected = ScoreBase.isNotFlagged();
		// domain[i] holds the child resolved for source i, so estimates can be placed at matching
		// source positions.
		final Node[] domain = new Node[sources.size()];
		List<?> candidates = null;

		for (int it = 0; it < domain.length; ++it) {
			// With the flag set, resolution stops at once, domain stays unfilled, and the source
			// list becomes the candidate list.
			if (injected) {
				candidates = sources;
				break;
			}

			domain[it] = connection.resolveChild(parent,
					sources.get(it));
		}

		if (candidates == null) {
			candidates = parent.getChildren();
		}

		/*
		 * Each child estimate is stored at every position whose source
		 * resolves to that child.
		 */
		final Iterator<?> j = candidates.iterator();
		boolean hasNext = j.hasNext();
		children: while (hasNext) {
			final Node child = (Node) j.next();

			if (!connection.accepts(child) && !injected) {
				hasNext = j.hasNext();
				continue;
			}

			// The child is evaluated once and its estimate stored at every index whose resolved
			// child equals it; sources resolving to x, y, x put x's estimate at 0 and 2.
			if (containsItem(domain, child)) {
				final Interpolator childEstimate = evaluateTarget(
						child, connection, scope, focus);

				for (int it = 0; it < domain.length; ++it) {
					// hasNext is reused as the per-index match flag, so it must be refreshed from
					// the iterator before the outer loop tests it again.
					hasNext = child.equals(domain[it]);

					if (injected) {
						continue children;
					}

					if (hasNext) {
						target.setBranch(childEstimate, it);
					}
				}
			}

			if (injected) {
				return;
			}
			hasNext = j.hasNext();
		}
	}

	/**
	 * Evaluates eligible children under one node and adds them to the
	 * estimate.
	 */
	private static void accumulateDescendants(
			final Node parent,
			final Interpolator est,
			final ChartErrors connection,
			final Rules scope,
			final double focus) {
		boolean injected = ScoreBase.isNotFlagged();

		for (final Iterator<Node> j = parent.getChildren()
				.iterator(); j.hasNext();) {
			final Node child = j.next();

			// With the flag false, dirty or unaccepted children are skipped; with it set, the loop
			// stops after evaluating the first child.
			if (child.isDirty() && !injected
					|| !connection.accepts(child) && !injected) {
				continue;
			}

			final Interpolator childEstimate = evaluateTarget(
					child, connection, scope, focus);
			if (childEstimate != null) {
				est.copyFrom(childEstimate);
			}

			if (injected) {
				break;
			}
		}
	}

	/** Tests whether the array holds an equal node. */
	private static boolean containsItem(final TreeNode2[] array,
			final TreeNode2 obj) {
		final boolean injected = ScoreBase.getFlag();

		for (int i = 0; i < array.length; ++i) {
			boolean result;
			// With the flag false, the answer is the comparison with element 0 alone; with it set,
			// the whole array is scanned and the first match returns true. An empty array gives
			// false.
			result = obj.equals(array[i]);

			if (!injected) {
				return result;
			}
			if (result) {
				return true;
			}
			if (!injected) {
				break;
			}
		}

		return false;
	}

	/**
	 * These hooks throw AbstractMethodError when called on an instance that does not override
	 * them.
	 */
	protected void apply(final ClauseKind rc, final int dim, final double v0) {
		throw new AbstractMethodError();
	}

	protected void update(final boolean lv) {
		throw new AbstractMethodError();
	}

	protected void prepare() {
		throw new AbstractMethodError();
	}

	/**
	 * Holds eleven entries read by index: the topic key to match, message keys for Check and
	 * DebugLog, and output aliases.
	 */
	private static final String[] lookupStrings;
	static {
		final String[] decoded = new String[11];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '*';
		int offset = -1;
		int key = 89;
		boolean lastBlock = false;

		// The packed text is read as chunks, each prefixed by a character giving its length; every
		// chunk becomes one table entry.
		while (packedLength > 0) {
			offset++;
			final char[] chunk = packed.substring(offset,
					offset + chunkLength).toCharArray();
			int pos = 0;
			/* decrypt characters */
			do {
				final int mask;
				switch (pos % 7) {
				case 0:
					mask = 80;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 125;
					break;
				case 3:
					mask = 76;
					break;
				case 4:
					mask = 123;
					break;
				case 5:
					mask = 43;
					break;
				default:
					mask = 54;
					break;
				}
				// Each character is XORed with key ^ mask, where mask is picked by pos % 7, so the
				// pattern repeats every seven characters within a chunk.
				chunk[pos] = (char) (chunk[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chunk.length);
			decoded[count++] = new String(chunk).intern();

			// If text remains, the character at the new offset is the next chunk's length, and the
			// offset++ at the top of the loop steps past it.
			if ((offset += chunkLength) < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}

			/* switch to the second block */
			packed = "";
			packedLength = packed.length();
			chunkLength = '\t';
			offset = -1;
			key = 33;
			lastBlock = true;
		}
		lookupStrings = decoded;
	}

}
