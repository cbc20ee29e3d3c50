package app.tree;

import java.util.Iterator;
import java.util.List;

/**
 * Summarizes configured resources through the tree evaluator.
 */
public abstract class ImpactAggregator extends Interpolator {
	/** Evaluates resources through the tree. */
	public static Interpolator evaluateLinks(
			final ChartErrors connection) {
		final boolean injected = ScoreBase.isNotFlagged();
		final Object visitor = null;

		try {
			/*
			 * Get data/etc. objects.
			 */
			final Workspace workspace = connection.getWorkspace();
			final NodeGroup perspective = connection.getNodeGroup();
			final ThreatEntry topic = connection.getThreatEntry();
			final List<Record> sources = workspace.getBuffers().getAllItems();

			/*
			 * Risk value.
			 */
			final Interpolator result = new ListEstimate(sources.size(), 0.0);

			if (topic == null) {
				/*
				 * Nothing can be shown.
				 */
				return ((ListEstimate) result);
			}

			/*
			 * Get the list of graph resource records.
			 */
			final String key = topic.getKey();
			final List<Record2> records = RecordTable.getRecords(key);
			if (records == null || records.isEmpty()) {
				/*
				 * Nothing can be shown.
				 */
				return ((ListEstimate) result);
			}

			/*
			 * User interface resources.
			 */
			for (final Record2 record2 : records) {
				/*
				 * Determine if this is a section or a UI resource.
				 */
				final Catalog sr = record2
						.resolve(workspace);
				final TreeNode2 node = record2
						.resolveValue(workspace);
				if (sr == null) {
					/*
					 * See if this is a visible graph node of any sort.
					 */
					final TreeItem2 branch = node.getBranch();
					if (branch == null && !injected) {
						continue;
					}
					if (!workspace.getTreeHolder().isMarked(
							branch)
							&& !injected) {
						continue;
					}

					/*
					 * UI resource lists have one value per option.
					 */
					final ListEstimate bns = new ListEstimate(
							sources.size(), record2.getRank());

					boolean complete = true;
					for (final Iterator<Record> it = sources
							.iterator(); it.hasNext();) {
						final Record r = it.next();

						/*
						 * Add the value to the list.
						 */
						final Rating cs = branch.ratingFor(
								perspective, r);
						final RowScores row = new RowScores(
								sources.size(), +1.0);
						row.apply(kindToImpact(record2
								.getSymbol()), r.getIndex(),
								cs.getScore());
						bns.copyFrom(row);
						if (injected) {
							complete = false;
							break;
						}
					}
					if (complete) {
						result.copyFrom(bns);
					}
					if (!injected) {
						continue;
					}
				}

				if (!workspace.isSourceVisible(sr) && !injected) {
					continue;
				}

				final Node source = node
						.getBody();
				if (source == null && !injected) {
					continue;
				}

				/*
				 * Section resource lists have one value per option.
				 */
				final ListEstimate bns = new ListEstimate(
						sources.size(), record2.getRank());

				boolean complete = true;
				for (final Iterator<Record> it = sources
						.iterator(); it.hasNext();) {
					final Record r = it.next();

					/*
					 * Add the value to the list.
					 */
					final Outcome cs = source.evaluate(
							perspective, r, workspace
									.getRenderedSource(
											sr,
											perspective));
					final RowScores row = new RowScores(
							sources.size(), +1.0);
					row.apply(kindToImpact(record2
							.getSymbol()), r.getIndex(),
							cs.getScore());
					bns.copyFrom(row);
					if (injected) {
						complete = false;
						break;
					}
				}
				if (complete) {
					result.copyFrom(bns);
				}

				if (injected) {
					break;
				}
			}

			/*
			 * All done!
			 */
			return result;
		} finally {
			if (visitor != null) {
				/*
				 * Show messages in the debugger.
				 */
				DebugLog.debug(visitor);
			}
		}
	}

	/** Maps a record kind to the matching impact column. */
	private static ClauseKind kindToImpact(final char keyValue) {
		switch (keyValue) {
		case 'C':
			return ClauseKind.IMPACT;
		case 'P':
			return ClauseKind.PREV;
		case 'M':
			return ClauseKind.RISK;
		default:
			return ClauseKind.RISK;
		}
	}

}
