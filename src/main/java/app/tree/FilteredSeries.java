/*
 * Keeps the candidates from a CandidateSolver whose module equals the given ModuleNode. It then
 * sums their values for a record range, counting only items whose key is in the allowed collection
 * and whose axis equals the given key. Results come back either as a CashFlow or as a workspace
 * Quantity.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class FilteredSeries {
	private final Workspace context;
	private final ModuleNode source;
	private final ArrayList<Item> matching;

	/**
	 * Filtering happens once, into this object's own list, so candidates the solver reports later
	 * are not seen.
	 */
	public FilteredSeries(ModuleNode source, CandidateSolver it) {
		this.source = source;
		this.context = source.project;
		this.matching = new ArrayList<Item>();

		for (Item item : it.getCandidates())
			if (Objects.equals(item.getModule(), source))
				this.matching.add(item);
	}

	public CashFlow aggregate(Record range, Collection<ThreatEntry> allowed, CatalogKey key) {
		CashFlow value = Fee.ZERO;
		for (Item item : this.matching) {
			if (allowed.contains(item.getKey()) && Objects.equals(item.getAxis(), key))
				value = Fee.add(value, item.getBrushFor(range));
		}
		return value;
	}

	/**
	 * Sums as double and converts once at the end through the workspace; with no matching item the
	 * result is built from 0.0.
	 */
	public Quantity total(Record range, Collection<ThreatEntry> allowed, CatalogKey key) {
		double value = 0.0;
		for (Item item : this.matching) {
			if (allowed.contains(item.getKey()) && Objects.equals(item.getAxis(), key))
				value += item.getQuantity(range).getDoubleValue();
		}
		return Quantity.fromDouble(this.context, value);
	}
}
